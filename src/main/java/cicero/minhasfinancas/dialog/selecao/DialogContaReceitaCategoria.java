/*
 * Lets the user pick an account and an income category and subcategory, then returns them to the
 * caller. onCustomViewReady builds three loader-backed spinners: accounts and categories start
 * loading at once, and subcategories load only after the category default has been applied.
 * Changing the category reloads the subcategories. isPositiveBlocked writes the current selections
 * into the fragment arguments.
 */
package cicero.minhasfinancas.dialog.selecao;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.categorias.CategoriaReceitaSpinnerAdapter;
import cicero.minhasfinancas.adapter.categorias.SubcategoriaReceitaSpinnerAdapter;
import cicero.minhasfinancas.adapter.contas.ContaSpinnerAdaper;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.views.util.SpinnerManager;

import java.util.Date;

public class DialogContaReceitaCategoria extends BottomSheetDialogFragmentBase {

    private SpinnerManager<Conta> accountSpinner;
    private SpinnerManager<CategoriaReceita> categorySpinner;
    private SpinnerManager<SubcategoriaReceita> subcategorySpinner;
    private SubcategoriaReceitaSpinnerAdapter subcategoryAdapter;

    /**
     * Builds the dialog with the save/cancel buttons, its layout and the callback that receives
     * the result bundle.
     */
    public static DialogContaReceitaCategoria newInstance(

            ResultReceiverIon callback) {

        Bundle args = BottomSheetDialogFragmentBase.createArguments(R.string.salvar_como,
                -1,
                R.layout.dialog_conta_receita_categoria,
                R.string.btn_save, R.string.btn_cancel, callback);

        DialogContaReceitaCategoria dialog = new DialogContaReceitaCategoria();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Any category change reloads the subcategories, whose filter and default both read the
     * selected category.
     */
    private void onCategorySelected(int position, CategoriaReceita selected){

        //Carrega as subcategorias.
        subcategoryAdapter.restartLoading();
    }

    /**
     * Loader ids 0, 1 and 2 keep the three adapters separate in this fragment's LoaderManager.
     */
    @Override
    protected void onCustomViewReady(View customView, Bundle savedInstanceState) {
        super.onCustomViewReady(customView, savedInstanceState);

        accountSpinner = new SpinnerManager<>((Spinner)findCustomView(R.id.spinnerConta));

        BaseLoaderAdapter<Conta, FiltroConta> accountAdapter = new ContaSpinnerAdaper(getActivity(),
                LoaderManager.getInstance(this), 0);

        accountSpinner.setAdapter(accountAdapter);

        accountAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroConta>() {
            @Override
            public void onDataLoaded() {

                //Padrão será a conta atual.
                Contas contas = new Contas();
                // The default account is looked up for the current profile and today's date and
                // selected once the list exists.
                Conta contaPadrao = contas.findContaPadrao(ProfileManager.getInstance().getProfileId(), new Date());
                contas.dispose();
                accountSpinner.selectItem(contaPadrao);
            }

            @NonNull
            @Override
            public FiltroConta getFilter() {

                return new FiltroConta();
            }

            @Override
            public void onLoaderReset() {

            }
        });

        accountAdapter.startLoading();

        categorySpinner = new SpinnerManager<>((Spinner)findCustomView(R.id.spinnerCategorias));

        BaseLoaderAdapter<CategoriaReceita, FiltroReceita> categoryAdapter = new CategoriaReceitaSpinnerAdapter(getActivity(),
                                                            LoaderManager.getInstance(this), 1);

        categoryAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroReceita>() {
            @Override
            public void onDataLoaded() {

                //Categoria será padrão a com a maior rate.
                CategoriasReceita receitaDAL = new CategoriasReceita();

                // The profile's category with the highest rate becomes the default when one is
                // found; otherwise the spinner keeps whatever it shows.
                CategoriaReceita padrao = receitaDAL.findMaxRate(ProfileManager.getInstance().getProfileId());
                receitaDAL.dispose();

                if(padrao != null){

                    categorySpinner.selectItem(padrao);
                }

                // Subcategories load only after the category default is applied, because their
                // filter and default both read the selected category; with no category there is
                // nothing to load.
                if (categorySpinner.getSelectedItem() != null)
                    subcategoryAdapter.startLoading();
            }

            @NonNull
            @Override
            public FiltroReceita getFilter() {

                FiltroReceita filtro = new FiltroReceita();
                filtro.setShowPaid(true);

                return filtro;
            }

            @Override
            public void onLoaderReset() {

            }
        });

        categorySpinner.setAdapter(categoryAdapter);

        // The listener is attached after the adapter so a category change triggers a subcategory
        // reload.
        categorySpinner.setListener((position, selected) -> onCategorySelected(position, selected));

        categoryAdapter.startLoading();

        subcategorySpinner = new SpinnerManager<>((Spinner)findCustomView(R.id.spinnerSubcategorias));

        subcategoryAdapter = new SubcategoriaReceitaSpinnerAdapter(getActivity(),
                                        LoaderManager.getInstance(this), 2);

        subcategoryAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroReceita>() {
            @Override
            public void onDataLoaded() {

                //Subcategoria será padrão a com a maior rate da maior categoria.
                SubcategoriasReceitas subDAL = new SubcategoriasReceitas();
                // If the category list is empty, getSelectedItem() may give null and no default
                // is looked up.
                CategoriaReceita categoria = categorySpinner.getSelectedItem();
                SubcategoriaReceita padrao = categoria != null ? subDAL.findMaxRate(categoria.getId()) : null;
                subDAL.dispose();

                // With no default subcategory found, the first entry is selected.
                if(padrao != null){

                    subcategorySpinner.selectItem(padrao);
                }else{

                    subcategorySpinner.setSelectionPosition(0, false);
                }
            }

            @NonNull
            @Override
            public FiltroReceita getFilter() {

                FiltroReceita filtro = new FiltroReceita();
                // Only subcategories of the selected category are loaded, including paid entries.
                filtro.setMonthFilter(categorySpinner.getSelectedItem().getId());
                filtro.setShowPaid(true);

                return filtro;
            }

            @Override
            public void onLoaderReset() {

            }
        });

        subcategorySpinner.setAdapter(subcategoryAdapter);
    }

    /**
     * Collects the account, category and subcategory into a bundle under fixed keys and stores it
     * in the arguments before the base implementation runs.
     */
    @Override
    public boolean isPositiveBlocked() {

        Bundle data = new Bundle();
        data.putSerializable("conta", this.accountSpinner.getSelectedItem());
        data.putSerializable("categoria", this.categorySpinner.getSelectedItem());
        data.putSerializable("subcat", this.subcategorySpinner.getSelectedItem());

        this.getArguments().putBundle("result_receiver_data_key", data);

        return super.isPositiveBlocked();
    }
}
