/*
 * Lets the user change the single category and subcategory of an expense with two dependent
 * spinners. The category list loads first; when it arrives, the expense's category is selected and
 * only then does the subcategory list start loading, filtered by the selected category id. Each
 * later category change restarts that load. Pressing the positive button writes both selected ids
 * through Despesas.updateCategory and, if that call succeeds, tells the registered listener.
 * Expenses with multiple categories are rejected with an exception.
 */
package cicero.minhasfinancas.dialog.despesa;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.categorias.CategoriaDespesaSpinnerAdapter;
import cicero.minhasfinancas.adapter.categorias.SubcategoriaDespesaSpinnerAdapter;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.views.util.SpinnerManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CategoriaSubcategoriaDespesaDialog extends BottomSheetDialogFragmentBase {
    private SpinnerManager<CategoriaDespesa> categoriaSpinner;
    private SpinnerManager<SubcategoriaDespesa> subcategoriaSpinner;
    /**
     * Kept as a field so that category selection changes can restart its load.
     */
    private SubcategoriaDespesaSpinnerAdapter subcategoriaAdapter;

    /**
     * Listener
     */
    private OnCategoriaSubcategoriaChangedListener listener;

    /**
     * The parameters are unused; any selection change simply reloads the subcategories, whose
     * filter reads the spinner's current item.
     */
    private void onCategoriaChanged(int position, CategoriaDespesa despesa) {
        subcategoriaAdapter.restartLoading();
    }

    /**
     * Cria uma nova instância do diálogo
     * @param despesa Despesa
     * @return Diálogo com os dados da despesa
     */
    public static CategoriaSubcategoriaDespesaDialog newInstance(Despesa despesa) {
        Bundle bundle = BottomSheetDialogFragmentBase.createArguments(R.string.alterar_categorias,
                -1,
                R.layout.dialog_categoria_subcategoria,
                R.string.btn_save,
                R.string.btn_cancel,
                null);
        bundle.putSerializable("despesa", despesa);
        CategoriaSubcategoriaDespesaDialog dialog = new CategoriaSubcategoriaDespesaDialog();
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    protected void onCustomViewReady(View view, Bundle savedInstanceState) {
        super.onCustomViewReady(view, savedInstanceState);

        // Without arguments it returns before the spinners are set up, while a missing expense or
        // activity dismisses the dialog.
        if (getArguments() == null) {
            return;
        }

        Despesa despesa = (Despesa) getArguments().get("despesa");

        if (despesa == null || getActivity() == null) {
            dismiss();
            return;
        }

        // Only one category and one subcategory can be edited here, so multicategory expenses
        // throw.
        if (despesa.isMultiplasCategorias()) {
            throw new IllegalArgumentException("Esse diálogo não pode ser usado para despesas multicategorias.");
        }

        final CategoriaDespesa categoria = despesa.getCategoria();
        final SubcategoriaDespesa subcategoria = despesa.getSubcategoria();

        // Inicia o spinner de categorias
        categoriaSpinner = new SpinnerManager<>((Spinner)findCustomView(R.id.spinnerCategorias));
        categoriaSpinner.setListener((i, itemSelecionado) -> onCategoriaChanged(i, itemSelecionado));
        // Loader id 3 here and id 4 for subcategories keep the two loads apart within this
        // fragment's LoaderManager.
        BaseLoaderAdapter<CategoriaDespesa, FiltroDespesa> adapter = new CategoriaDespesaSpinnerAdapter(getActivity(), LoaderManager.getInstance(this), 3);
        adapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroDespesa>() {
            @Override
            public void onDataLoaded() {
                // Selects the expense's current category first, then starts the subcategory load
                // so that its filter reads that category.
                categoriaSpinner.selectItem(categoria);
                subcategoriaAdapter.startLoading();
            }

            @NonNull
            @Override
            public FiltroDespesa getFilter() {
                FiltroDespesa f = new FiltroDespesa();
                f.setShowPaid(true);

                return f;
            }

            @Override
            public void onLoaderReset() {

            }
        });

        categoriaSpinner.setAdapter(adapter);
        adapter.startLoading();

        // Inicia o spinner de subcategorias
        subcategoriaSpinner = new SpinnerManager<>((Spinner)findCustomView(R.id.spinnerSubcategorias));
        subcategoriaAdapter = new SubcategoriaDespesaSpinnerAdapter(getActivity(), LoaderManager.getInstance(this), 4);
        subcategoriaAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroDespesa>() {
            @Override
            public void onDataLoaded() {
                // Selects the expense's original subcategory every time the list loads, including
                // after a category change.
                subcategoriaSpinner.selectItem(subcategoria);
            }

            @NonNull
            @Override
            public FiltroDespesa getFilter() {
                FiltroDespesa f = new FiltroDespesa();
                // The selected category id goes through setMonthFilter; calling getId needs a
                // selected item, which the load order above provides.
                f.setMonthFilter(categoriaSpinner.getSelectedItem().getId());
                f.setShowPaid(true);

                return f;
            }

            @Override
            public void onLoaderReset() {

            }
        });
        subcategoriaSpinner.setAdapter(subcategoriaAdapter);
    }

    @Override
    public boolean isPositiveBlocked() {
        if (getArguments() != null) {
            Despesas bll = new Despesas();
            try {
                // Runs synchronously on the calling thread, using the expense from the arguments
                // and the two selected ids.
                bll.updateCategory((Despesa) getArguments().get("despesa"), categoriaSpinner.getSelectedItem().getId(),
                        subcategoriaSpinner.getSelectedItem().getId());

                // The listener is told only after updateCategory returns without throwing; a
                // failure is only recorded, and the base class still decides the button result.
                if (getListener() != null) {
                    getListener().onCategoriaSubcategoriaChanged(categoriaSpinner.getSelectedItem(),
                            subcategoriaSpinner.getSelectedItem());
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance()
                        .recordException(e);
            } finally {
                bll.dispose();
            }
        }

        return super.isPositiveBlocked();
    }

    /** Getters and setters **/
    public OnCategoriaSubcategoriaChangedListener getListener() {
        return listener;
    }

    /**
     * Returns this so the listener can be set in a chain after newInstance.
     */
    public CategoriaSubcategoriaDespesaDialog setListener(OnCategoriaSubcategoriaChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnCategoriaSubcategoriaChangedListener {
        void onCategoriaSubcategoriaChanged(CategoriaDespesa categoriaDespesa, SubcategoriaDespesa subcategoriaDespesa);
    }


}
