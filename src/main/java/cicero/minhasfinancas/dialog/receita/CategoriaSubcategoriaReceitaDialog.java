/*
 * Lets the user change an income's category and subcategory from a bottom sheet, then saves the
 * change. newInstance puts the Receita into the arguments. onCustomViewReady builds two spinners,
 * each backed by a loader adapter. Categories load first and the receita's current category is
 * selected; only then do subcategories load, with the selected category's id in their filter, and
 * the receita's subcategory is selected. Choosing another category reloads the subcategories. When
 * isPositiveBlocked is asked, it writes the selected ids through Receitas and passes the selected
 * items to the optional listener.
 */
package cicero.minhasfinancas.dialog.receita;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.categorias.CategoriaReceitaSpinnerAdapter;
import cicero.minhasfinancas.adapter.categorias.SubcategoriaReceitaSpinnerAdapter;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.base.TransacaoPrincipal;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.views.util.SpinnerManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CategoriaSubcategoriaReceitaDialog extends BottomSheetDialogFragmentBase {

    /**
     * Receives the selected category and subcategory after a save; isPositiveBlocked calls it only
     * when atualizarCategoria returns without throwing.
     */
    public interface OnCategoriaSubcategoriaChangedListener{
        void onChanged(CategoriaReceita categoria, SubcategoriaReceita subcategoria);
    }

    /**
     * Both managers are created in onCustomViewReady, so they are null until the custom view is
     * ready; isPositiveBlocked reads their selected items.
     */
    private SpinnerManager<CategoriaReceita> categoriaSpinner;
    private SpinnerManager<SubcategoriaReceita> subcategoriaSpinner;
    private OnCategoriaSubcategoriaChangedListener changedListener;

    /**
     * Kept as a field because the category callback's onDataLoaded starts its loading and
     * onCategoriaSelected restarts it.
     */
    private SubcategoriaReceitaSpinnerAdapter subcategoriaAdapter;

    /**
     * The receita is stored under the "receita" key, which onCustomViewReady and isPositiveBlocked
     * both read back; the buttons use the save and cancel labels.
     */
    public static CategoriaSubcategoriaReceitaDialog newInstance(Receita receita){
        Bundle args = BottomSheetDialogFragmentBase.createArguments(
                R.string.alterar_categorias,
                -1,
                R.layout.dialog_categoria_subcategoria,
                R.string.btn_save,
                R.string.btn_cancel,
                null
        );
        args.putSerializable("receita", receita);
        CategoriaSubcategoriaReceitaDialog fragment = new CategoriaSubcategoriaReceitaDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void onCustomViewReady(View customView, Bundle args) {
        super.onCustomViewReady(customView, args);

        Bundle fragArgs = getArguments();
        // With no argument bundle the method stops before any spinner or adapter is created.
        if(fragArgs == null) return;

        TransacaoPrincipal receita = (Receita) fragArgs.get("receita");
        // With no receita there is nothing to edit, so dismiss() runs and the spinners are never set
        // up.
        if(receita == null){
            dismiss();
            return;
        }

        // These captured values are what the two onDataLoaded callbacks select once each list has
        // loaded.
        CategoriaReceita categoria = (CategoriaReceita) receita.getCategoria();
        SubcategoriaReceita subcategoria = (SubcategoriaReceita) receita.getSubcategoria();

        // Both adapters use this fragment's LoaderManager, so they need different ids to get
        // separate loaders.
        int categoriaLoaderId = 3;
        int subcategoriaLoaderId = 4;

        Spinner spinCategorias = (Spinner) findCustomView(R.id.spinnerCategorias);
        categoriaSpinner = new SpinnerManager<>(spinCategorias);
        categoriaSpinner.setListener(this::onCategoriaSelected);

        BaseLoaderAdapter<CategoriaReceita, FiltroReceita> categoriaAdapter = new CategoriaReceitaSpinnerAdapter(
                getActivity(),
                LoaderManager.getInstance(this),
                categoriaLoaderId
        );
        categoriaAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroReceita>() {
            @Override
            public void onDataLoaded() {
                // Subcategory loading starts only here, after the category list is in and the
                // current category is selected, because the subcategory filter reads
                // categoriaSpinner's selected item.
                CategoriaSubcategoriaReceitaDialog.this.categoriaSpinner.selectItem(categoria);
                subcategoriaAdapter.startLoading();
            }

            @NonNull
            @Override
            public FiltroReceita getFilter() {
                FiltroReceita filtro = new FiltroReceita();
                filtro.setShowPaid(true);

                return filtro;
            }

            @Override
            public void onLoaderReset() { }
        });

        categoriaSpinner.setAdapter(categoriaAdapter);
        categoriaAdapter.startLoading();

        Spinner spinSubcategorias = (Spinner) findCustomView(R.id.spinnerSubcategorias);
        subcategoriaSpinner = new SpinnerManager<>(spinSubcategorias);
        subcategoriaAdapter = new SubcategoriaReceitaSpinnerAdapter(getActivity(), LoaderManager.getInstance(this), subcategoriaLoaderId);
        subcategoriaAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroReceita>() {
            @Override
            public void onDataLoaded() {
                CategoriaSubcategoriaReceitaDialog.this.subcategoriaSpinner.selectItem(subcategoria);
            }

            @NonNull
            @Override
            public FiltroReceita getFilter() {
                FiltroReceita filtro = new FiltroReceita();
                // The selected category's id goes into the filter through setMonthFilter, so the
                // subcategory list depends on the category selected when the load runs.
                filtro.setMonthFilter(categoriaSpinner.getSelectedItem().getId());
                filtro.setShowPaid(true);

                return filtro;
            }

            @Override
            public void onLoaderReset() { }
        });

        // No startLoading here; the first subcategory load comes from the category adapter's
        // onDataLoaded.
        subcategoriaSpinner.setAdapter(subcategoriaAdapter);
    }

    // Reloads the subcategories whenever another category is chosen
    private void onCategoriaSelected(int position, CategoriaReceita item){
        // restartLoading forces a new query, so getFilter runs again and reads the newly selected
        // category.
        subcategoriaAdapter.restartLoading();
    }

    @Override
    public boolean isPositiveBlocked() {
        // The save happens here: the selected category and subcategory ids are written for the
        // stored receita, then the listener gets the selected items.
        Bundle fragArgs = getArguments();
        if(fragArgs != null){
            Receitas receitas = new Receitas();
            try{
                receitas.atualizarCategoria(
                        (Receita) fragArgs.get("receita"),
                        categoriaSpinner.getSelectedItem().getId(),
                        subcategoriaSpinner.getSelectedItem().getId()
                );

                if(getCategoriaSubcategoriaChangedListener() != null){
                    getCategoriaSubcategoriaChangedListener().onChanged(
                            categoriaSpinner.getSelectedItem(),
                            subcategoriaSpinner.getSelectedItem()
                    );
                }
            }catch (Exception e){
                // A failure is only recorded to Crashlytics; the listener is skipped and the
                // return value still comes from super.
                FirebaseCrashlytics.getInstance().recordException(e);
            }finally {
                // dispose is called whether the update succeeds or throws.
                receitas.dispose();
            }
        }

        return super.isPositiveBlocked();
    }

    public OnCategoriaSubcategoriaChangedListener getCategoriaSubcategoriaChangedListener() {
        return changedListener;
    }

    /**
     * Returns this so the call can be chained onto newInstance.
     */
    public CategoriaSubcategoriaReceitaDialog setCategoriaSubcategoriaChangedListener(OnCategoriaSubcategoriaChangedListener changedListener) {
        this.changedListener = changedListener;
        return this;
    }
}
