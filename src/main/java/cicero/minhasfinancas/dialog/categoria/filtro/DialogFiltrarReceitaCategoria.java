/*
 * Bottom-sheet dialog with two linked spinners for choosing an income category and then one of its
 * subcategories. Categories load on loader id 1. Once one is selected, subcategories load on
 * loader id 2, filtered by the selected category's id, and each later category change restarts
 * that load. Defaults passed to newInstance drive the initial selections, with rate-based
 * fallbacks when they are missing or not found. Unlike the expense version, isPositiveBlocked does
 * not block on its own and writes -1 as the category when none is selected.
 */
package cicero.minhasfinancas.dialog.categoria.filtro;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.categorias.CategoriaReceitaSpinnerAdapter;
import cicero.minhasfinancas.adapter.categorias.SubcategoriaReceitaSpinnerAdapter;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.views.util.SpinnerManager;

public class DialogFiltrarReceitaCategoria extends BottomSheetDialogFragmentBase {
    private SpinnerManager<CategoriaReceita> categoriaSpinner;
    private SpinnerManager<SubcategoriaReceita> subcategoriaSpinner;
    private SubcategoriaReceitaSpinnerAdapter subcategoriaAdapter;

    /**
     * Restarting the subcategory loader makes its getFilter pick up the category that is now
     * selected.
     */
    private void onCategoriaSelected(int itemCount, CategoriaReceita cat) {
        subcategoriaAdapter.restartLoading();
    }

    public static DialogFiltrarReceitaCategoria newInstance(ResultReceiverIon resultReceiver, Integer defaultCategoria,
                                                                  Integer defaultSubcategoria) {

        Bundle args = BottomSheetDialogFragmentBase.createArguments(R.string.filtrar_por_categoria,
                                                                    -1, R.layout.dialog_filtro_receita_categoria,
                                                                    R.string.filtrar, R.string.cancelar,
                                                                    resultReceiver);

        // For example, newInstance(r, 7, null) stores cat=7 and subcat=1, so the first subcategory
        // lookup uses category 7 with subcategory 1. It falls back to findMaxRate if that pair is
        // not found.
        if(defaultCategoria != null) {
            args.putInt("cat", defaultCategoria);

            if(defaultSubcategoria != null) {
                args.putInt("subcat", defaultSubcategoria);
            }
            else {
                // we assume that default subcategory is 1
                args.putInt("subcat", 1);
            }
        }

        DialogFiltrarReceitaCategoria dialog = new DialogFiltrarReceitaCategoria();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void onCustomViewReady(View customView, Bundle args) {
        super.onCustomViewReady(customView, args);

        // -1 marks an absent default, which happens only when newInstance received a null
        // category.
        int defaultCategoria = args.getInt("cat", -1);
        int defaultSubcategoria = args.getInt("subcat", -1);

        categoriaSpinner = new SpinnerManager<>((Spinner)findCustomView(R.id.spinnerCategorias));
        // The listener is registered before the adapter is attached, so selections made during
        // loading also reach onCategoriaSelected.
        categoriaSpinner.setListener(this::onCategoriaSelected);

        BaseLoaderAdapter<CategoriaReceita, FiltroReceita> categoryAdapter = new CategoriaReceitaSpinnerAdapter(getActivity(), LoaderManager.getInstance(DialogFiltrarReceitaCategoria.this),
                1);
        categoryAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroReceita>() {
            @Override
            public void onDataLoaded() {

                // A data-access object is opened per completed load and disposed once the default
                // category is resolved.
                CategoriasReceita receitas = new CategoriasReceita();
                CategoriaReceita categoriaDefault = null;
                if (defaultCategoria != -1)
                    categoriaDefault = receitas.findById(defaultCategoria);

                // The fallback is findMaxRate for the current profile. It is also used when the
                // requested id matches no category.
                if (categoriaDefault == null)
                    categoriaDefault = receitas.findMaxRate(ProfileManager.getInstance().getProfileId());
                receitas.dispose();

                if (categoriaDefault != null) {
                    categoriaSpinner.selectItem(categoriaDefault);
                    // The subcategory loader is started here rather than earlier, because its
                    // filter reads the selected category and would have none before this point.
                    subcategoriaAdapter.startLoading();
                }

                // An empty category list, or a failed selection, ends in the toast and dismissal.
                if (categoriaSpinner.getSelectedItem() == null) {
                    Toast.makeText(getActivity(), R.string.nenhuma_categoria_encontrada, Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }

            @NonNull
            @Override
            public FiltroReceita getFilter() {
                return new FiltroReceita();
            }

            @Override
            public void onLoaderReset() {

            }
        });

        categoriaSpinner.setAdapter(categoryAdapter);
        categoryAdapter.startLoading();

        subcategoriaSpinner = new SpinnerManager<>((Spinner)findCustomView(R.id.spinnerSubcategorias));
        subcategoriaAdapter = new SubcategoriaReceitaSpinnerAdapter(getActivity(), LoaderManager.getInstance(DialogFiltrarReceitaCategoria.this), 2);
        subcategoriaAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroReceita>() {
            @Override
            public void onDataLoaded() {

                SubcategoriasReceitas subcategoriasReceitas = new SubcategoriasReceitas();
                SubcategoriaReceita subcategoriaDefault = null;
                // The lookup argument order is the category id first, then the subcategory id.
                if(defaultCategoria != -1 && defaultSubcategoria != -1)
                    subcategoriaDefault = subcategoriasReceitas.findByIdAndCategoria(defaultCategoria, defaultSubcategoria);

                if(subcategoriaDefault == null)
                    subcategoriaDefault = subcategoriasReceitas.findMaxRate(categoriaSpinner.getSelectedItem().getId());
                subcategoriasReceitas.dispose();

                if(subcategoriaDefault != null) {
                    subcategoriaSpinner.selectItem(subcategoriaDefault);
                } else {
                    // Position 0 is selected when no subcategory could be resolved.
                    subcategoriaSpinner.setSelectionPosition(0, false);
                }
            }

            @NonNull
            @Override
            public FiltroReceita getFilter() {
                FiltroReceita filtro = new FiltroReceita();
                // Asks for canceled entries too, and passes the selected category's id through
                // setMonthFilter.
                filtro.setShowCanceled(true);
                filtro.setMonthFilter(categoriaSpinner.getSelectedItem().getId());
                return filtro;
            }

            @Override
            public void onLoaderReset() {

            }
        });

        subcategoriaSpinner.setAdapter(subcategoriaAdapter);
    }

    @Override
    public boolean isPositiveBlocked() {
        Bundle args = new Bundle();
        // When no category is selected, "cat" is written as -1 instead of blocking the positive
        // button.
        args.putInt("cat", categoriaSpinner.getSelectedItem() != null ? categoriaSpinner.getSelectedItem().getId() : -1);
        args.putSerializable("categoria", categoriaSpinner.getSelectedItem());
        // The subcategory object may be null here and is stored as-is.
        args.putSerializable("subcategoria", subcategoriaSpinner.getSelectedItem());

        // "subcat" is only written for a selected subcategory with a non-null id, so the receiver
        // must handle a missing key.
        if(subcategoriaSpinner.getSelectedItem() != null && subcategoriaSpinner.getSelectedItem().getId() != null)
            args.putInt("subcat", subcategoriaSpinner.getSelectedItem().getId());

        // Any previous result bundle is replaced rather than merged.
        getArguments().putBundle("result_receiver_data_key", args);

        return super.isPositiveBlocked();
    }
}
