/*
 * Bottom-sheet dialog for picking a single account category from a spinner that a loader fills.
 * newInstance can store a default category id under "cat". Once loading finishes, the dialog
 * selects that default or falls back to a profile-based choice. It shows a toast and dismisses
 * itself if the spinner ends up with nothing selected. On the positive button, the chosen
 * category's id is written to the result bundle under the same "cat" key.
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
import cicero.minhasfinancas.adapter.categorias.CategoriaContaSpinnerAdapter;
import cicero.minhasfinancas.dal.CategoriasConta;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.views.util.SpinnerManager;

public class DialogFiltrarContaCategoria extends BottomSheetDialogFragmentBase {
    private SpinnerManager<CategoriaConta> categoriaSpinner;

    public static DialogFiltrarContaCategoria newInstance(ResultReceiverIon resultReceiver,
                                                                 Integer defaultCategoria) {

        Bundle args = BottomSheetDialogFragmentBase.createArguments(R.string.filtrar_por_categoria,
                -1, R.layout.dialog_filtro_conta_categoria,
                R.string.filtrar, R.string.cancelar,
                resultReceiver);

        // A null default leaves the key absent, and onCustomViewReady then reads it back as -1.
        if(defaultCategoria != null) {
            args.putInt("cat", defaultCategoria);
        }

        DialogFiltrarContaCategoria dialog = new DialogFiltrarContaCategoria();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void onCustomViewReady(View customView, Bundle args) {
        super.onCustomViewReady(customView, args);

        // -1 means no default was given. For example, newInstance(receiver, null) skips
        // findByTipoId and goes straight to findMaxRateByProfile.
        int defaultCategoria = args.getInt("cat", -1);

        categoriaSpinner = new SpinnerManager<>((Spinner)findCustomView(R.id.spinnerCategorias));
        BaseLoaderAdapter<CategoriaConta, FiltroConta> categoryAdapter = new CategoriaContaSpinnerAdapter(getActivity(), LoaderManager.getInstance(DialogFiltrarContaCategoria.this), 1);
        categoryAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroConta>() {
            @Override
            public void onDataLoaded() {
                // A data-access object is opened for each completed load and disposed once both
                // lookups are done, before any UI work.
                CategoriasConta categoriasConta = new CategoriasConta();
                CategoriaConta categoriaDefault = null;
                if (defaultCategoria != -1)
                    categoriaDefault = categoriasConta.findByTipoId(defaultCategoria);

                // This also covers a default id that no longer matches a category, because
                // findByTipoId then yields null.
                if (categoriaDefault == null)
                    categoriaDefault = categoriasConta.findMaxRateByProfile(ProfileManager.getInstance().getProfileId());
                categoriasConta.dispose();

                if (categoriaDefault != null) {
                    categoriaSpinner.selectItem(categoriaDefault);
                }

                // This check runs even when no default was found, so an empty category list also
                // ends in the toast and dismissal.
                if (categoriaSpinner.getSelectedItem() == null) {
                    Toast.makeText(getActivity(), R.string.nenhuma_categoria_encontrada, Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }

            @NonNull
            @Override
            public FiltroConta getFilter() {
                // The category list is loaded with a fresh FiltroConta, with no criteria set here.
                return new FiltroConta();
            }

            @Override
            public void onLoaderReset() {

            }
        });

        // The adapter is attached to the spinner before loading starts, so onDataLoaded can select
        // items through categoriaSpinner.
        categoriaSpinner.setAdapter(categoryAdapter);
        categoryAdapter.startLoading();
    }

    @Override
    public boolean isPositiveBlocked() {
        // The result bundle is only replaced when a category is selected. Otherwise any existing
        // result data is left as it is, and the decision is still left to the base class.
        if (getArguments() != null && categoriaSpinner != null && categoriaSpinner.getSelectedItem() != null) {
            Bundle args = new Bundle();
            args.putInt("cat", categoriaSpinner.getSelectedItem().getId());
            getArguments().putBundle("result_receiver_data_key", args);
        }

        return super.isPositiveBlocked();
    }
}
