/*
 * Bottom-sheet dialog with two linked spinners for choosing an expense category and then one of
 * its subcategories. The category adapter loads first on loader id 1. When it finishes, a default
 * category is selected and the subcategory adapter (loader id 2) starts, using the selected
 * category's id as its filter. Later changes to the category restart the subcategory load through
 * onCategoriaSelected. The positive button stays blocked until a category is selected, and then
 * the choice is written to the result bundle.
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
import cicero.minhasfinancas.adapter.categorias.CategoriaDespesaSpinnerAdapter;
import cicero.minhasfinancas.adapter.categorias.SubcategoriaDespesaSpinnerAdapter;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.views.util.SpinnerManager;

public class DialogFiltrarDespesaCategoria extends BottomSheetDialogFragmentBase {
    private SpinnerManager<CategoriaDespesa> categoriaSpinner;
    private SpinnerManager<SubcategoriaDespesa> subcategoriaSpinner;
    private SubcategoriaDespesaSpinnerAdapter subcategoriaAdapter;

    /**
     * Re-running the subcategory loader makes its getFilter read the newly selected category, so
     * the subcategory list follows the category spinner.
     */
    private void onCategoriaSelected(int itemCount, CategoriaDespesa cat) {
        subcategoriaAdapter.restartLoading();
    }

    public static DialogFiltrarDespesaCategoria newInstance(ResultReceiverIon resultReceiver,
                                                                  Integer defaultCategoria, Integer defaultSubcategoria) {

        Bundle args = BottomSheetDialogFragmentBase.createArguments(R.string.filtrar_por_categoria,
                                                                    -1, R.layout.dialog_filtro_despesa_categoria,
                                                                    R.string.filtrar, R.string.cancelar,
                                                                    resultReceiver);

        // A subcategory default is only stored together with a category. For example,
        // newInstance(r, null, 5) stores neither key, so both are read back as -1.
        if(defaultCategoria != null) {
            args.putInt("cat", defaultCategoria);

            if(defaultSubcategoria != null) {
                args.putInt("subcat", defaultSubcategoria);
            }
        }

        DialogFiltrarDespesaCategoria dialog = new DialogFiltrarDespesaCategoria();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void onCustomViewReady(View customView, Bundle args) {
        super.onCustomViewReady(customView, args);

        int defaultCategoria = args.getInt("cat", -1);
        int defaultSubcategoria = args.getInt("subcat", -1);

        categoriaSpinner = new SpinnerManager<>((Spinner)findCustomView(R.id.spinnerCategorias));
        // The listener is registered before the adapter is attached, so selections made during
        // loading also trigger onCategoriaSelected.
        categoriaSpinner.setListener(this::onCategoriaSelected);

        BaseLoaderAdapter<CategoriaDespesa, FiltroDespesa> categoryAdapter = new CategoriaDespesaSpinnerAdapter(getActivity(), LoaderManager.getInstance(DialogFiltrarDespesaCategoria.this), 1);
        categoryAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroDespesa>() {
            @Override
            public void onDataLoaded() {

                // Category lookups go through CategoriasDespesa, which is released right after the
                // default has been resolved.
                CategoriasDespesa despesa = new CategoriasDespesa();
                CategoriaDespesa categoriaDefault = null;
                if (defaultCategoria != -1)
                    categoriaDefault = despesa.findCategoriaById(defaultCategoria);

                // The fallback is findCategoriaByProfile for the current profile. It also applies
                // when the requested id is not found.
                if (categoriaDefault == null)
                    categoriaDefault = despesa.findCategoriaByProfile(ProfileManager.getInstance().getProfileId());
                despesa.release();

                if (categoriaDefault != null) {
                    categoriaSpinner.selectItem(categoriaDefault);
                    // The subcategory load starts only after a category is selected, because the
                    // subcategory filter and fallback both read
                    // categoriaSpinner.getSelectedItem().
                    subcategoriaAdapter.startLoading();
                }

                if (categoriaSpinner.getSelectedItem() == null) {
                    Toast.makeText(getActivity(), R.string.nenhuma_categoria_encontrada, Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }

            @NonNull
            @Override
            public FiltroDespesa getFilter() {
                return new FiltroDespesa();
            }

            @Override
            public void onLoaderReset() {

            }
        });

        categoriaSpinner.setAdapter(categoryAdapter);
        categoryAdapter.startLoading();

        subcategoriaSpinner = new SpinnerManager<>((Spinner)findCustomView(R.id.spinnerSubcategorias));
        subcategoriaAdapter = new SubcategoriaDespesaSpinnerAdapter(getActivity(), LoaderManager.getInstance(DialogFiltrarDespesaCategoria.this), 2);
        subcategoriaAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroDespesa>() {
            @Override
            public void onDataLoaded() {

                SubcategoriasDespesas subcategoriasDespesas = new SubcategoriasDespesas();
                SubcategoriaDespesa subcategoriaDefault = null;
                // The exact subcategory is looked up only when both defaults were supplied. It is
                // found by the category id together with the subcategory id.
                if(defaultCategoria != -1 && defaultSubcategoria != -1)
                    subcategoriaDefault = subcategoriasDespesas.findById(defaultCategoria, defaultSubcategoria);

                if(subcategoriaDefault == null)
                    subcategoriaDefault = subcategoriasDespesas.findMaxRate(categoriaSpinner.getSelectedItem().getId());
                subcategoriasDespesas.dispose();

                if(subcategoriaDefault != null) {
                    subcategoriaSpinner.selectItem(subcategoriaDefault);
                } else {
                    // When no subcategory is found, the first position is selected, so the spinner
                    // never stays without a selection after a load.
                    subcategoriaSpinner.setSelectionPosition(0, false);
                }
            }

            @NonNull
            @Override
            public FiltroDespesa getFilter() {
                FiltroDespesa filtro = new FiltroDespesa();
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
        // The positive button stays blocked until a category is selected.
        if (categoriaSpinner.getSelectedItem() == null)
            return true;

        // A new bundle is built on each call, so it replaces any earlier result data rather than
        // merging with it.
        Bundle args = new Bundle();
        args.putInt("cat", categoriaSpinner.getSelectedItem().getId());
        args.putSerializable("categoria", categoriaSpinner.getSelectedItem());
        // The subcategory object is stored even when it is null, so the receiver must allow a null
        // "subcategoria".
        args.putSerializable("subcategoria", subcategoriaSpinner.getSelectedItem());

        // "subcat" is only added when a subcategory with a non-null id is selected, so the
        // receiver has to handle a missing key.
        if(subcategoriaSpinner.getSelectedItem() != null && subcategoriaSpinner.getSelectedItem().getId() != null)
            args.putInt("subcat", subcategoriaSpinner.getSelectedItem().getId());

        getArguments().putBundle("result_receiver_data_key", args);

        return super.isPositiveBlocked();
    }
}
