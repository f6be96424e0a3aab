/*
 * Lets the user pick the expense category that another expense category should become a
 * subcategory of. The category arrives through the fragment arguments and is shown in a row view,
 * while a loader-backed adapter fills a spinner with expense categories. On confirmation both
 * categories are handed to BroadcastManager. No storage work happens in this class.
 */
package cicero.minhasfinancas.dialog.categoria.tornar_subcategoria;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.categorias.CategoriaDespesaSpinnerAdapter;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.views.row.CategoriaDespesaSpinnerRowView;
import cicero.minhasfinancas.views.util.SpinnerManager;

public class DialogTornarSubcategoriaDespesa extends BottomSheetDialogFragmentBase {

    private CategoriaDespesa category;
    private CategoriaDespesaSpinnerAdapter adapter;
    private SpinnerManager<CategoriaDespesa> categorySpinner;

    /**
     * Required public no-argument constructor for fragment re-creation. Data comes through the
     * arguments set in newInstance.
     */
    public DialogTornarSubcategoriaDespesa() {
    }

    public static DialogTornarSubcategoriaDespesa newInstance(CategoriaDespesa categoria) {
        Bundle args = createArguments(R.string.tornar_subcategoria, R.string.tornar_categoria_tip, R.layout.dialog_tornar_subcategoria_despesa, R.string.continuar, R.string.btn_cancel, null);
        // Key shared with onCustomViewReady, which casts the value back to CategoriaDespesa.
        args.putSerializable("categoria", categoria);
        DialogTornarSubcategoriaDespesa fragment = new DialogTornarSubcategoriaDespesa();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onCustomViewReady(View customView, Bundle arguments) {
        super.onCustomViewReady(customView, arguments);

        // Restored from the arguments so the dialog still has its category after re-creation.
        this.category = (CategoriaDespesa) arguments.get("categoria");
        ((CategoriaDespesaSpinnerRowView) findCustomView(R.id.categoriaSelecionada)).bind(category, 0, false);

        // Inicializa e configura o spinner de categorias
        categorySpinner = new SpinnerManager<>((Spinner) findCustomView(R.id.spinnerCategorias));
        adapter = new CategoriaDespesaSpinnerAdapter(getActivity(), LoaderManager.getInstance(this), 1);
        // Supplies a new default expense filter per request. The remaining callbacks are empty.
        adapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroDespesa>() {
            @NonNull
            @Override
            public FiltroDespesa getFilter() {
                return new FiltroDespesa();
            }

            @Override
            public void onDataLoaded() {
            }

            @Override
            public void onLoaderReset() {

            }
        });
        categorySpinner.setAdapter(adapter);

        // Begins loading once the spinner has its adapter.
        adapter.startLoading();
    }

    /**
     * Keeps the sheet open with a toast when the spinner's selection equals the category being
     * converted, compared with equals rather than by id. Otherwise it broadcasts the request and
     * returns the base class result.
     */
    @Override
    public boolean isPositiveBlocked() {
        //verifica se a categoria selecionada é igual a atual
        if (category.equals(categorySpinner.getSelectedItem())) {
            Toast.makeText(getContext(), R.string.escolha_categoria_diferente, Toast.LENGTH_SHORT).show();
            return true;
        }
        // Sent only after the equality check passes, with the category being converted first and
        // the chosen parent second.
        BroadcastManager.getInstance().sendCategoryToSubcategory(category, categorySpinner.getSelectedItem());
        return super.isPositiveBlocked();
    }
}
