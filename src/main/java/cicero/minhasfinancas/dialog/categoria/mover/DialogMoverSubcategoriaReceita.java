/*
 * Shows a bottom sheet that moves one income subcategory under a different income category.
 * newInstance stores the subcategory in the fragment arguments. onCustomViewReady restores it,
 * displays it and fills an income-category spinner from a loader-backed adapter. isPositiveBlocked
 * validates the choice, moves the subcategory through the income data-access class and announces
 * the change on EventBus. Every field is assigned in onCustomViewReady, which must run before
 * isPositiveBlocked.
 */
package cicero.minhasfinancas.dialog.categoria.mover;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.categorias.CategoriaReceitaSpinnerAdapter;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.views.row.SubcategoriaReceitaSpinnerRowView;
import cicero.minhasfinancas.views.util.SpinnerManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.greenrobot.eventbus.EventBus;

public class DialogMoverSubcategoriaReceita extends BottomSheetDialogFragmentBase {

    private SubcategoriaReceita subcategory;
    private CategoriaReceitaSpinnerAdapter adapter;
    private SpinnerManager<CategoriaReceita> categorySpinner;

    /**
     * Public and empty so the fragment framework can re-create the dialog, with its data carried
     * in the arguments Bundle.
     */
    public DialogMoverSubcategoriaReceita() {
    }

    public static DialogMoverSubcategoriaReceita newInstance(SubcategoriaReceita subcategoria) {
        Bundle args = createArguments(R.string.tornar_subcategoria, R.string.mover_subcategoria_tip, R.layout.dialog_mover_subcategoria_receita, R.string.btn_save, R.string.btn_cancel, null);
        // Stored under "categoria", the same key onCustomViewReady reads.
        args.putSerializable("categoria", subcategoria);
        DialogMoverSubcategoriaReceita fragment = new DialogMoverSubcategoriaReceita();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onCustomViewReady(View customView, Bundle arguments) {
        super.onCustomViewReady(customView, arguments);

        // Read back from the arguments rather than kept from newInstance, so the value is present
        // after re-creation.
        this.subcategory = (SubcategoriaReceita) arguments.get("categoria");
        ((SubcategoriaReceitaSpinnerRowView) findCustomView(R.id.subcategoriaSelecionada)).bind(subcategory, 0, false);

        // Inicializa e configura o spinner de categorias
        categorySpinner = new SpinnerManager<>((Spinner) findCustomView(R.id.spinnerCategorias));
        adapter = new CategoriaReceitaSpinnerAdapter(getActivity(), LoaderManager.getInstance(this), 1);
        // Each getFilter call builds a new default income filter, and the load and reset callbacks
        // are empty.
        adapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroReceita>() {
            @NonNull
            @Override
            public FiltroReceita getFilter() {
                return new FiltroReceita();
            }

            @Override
            public void onDataLoaded() {
            }

            @Override
            public void onLoaderReset() {

            }
        });
        categorySpinner.setAdapter(adapter);

        // Started after setAdapter, so the spinner is already bound when loading begins.
        adapter.startLoading();
    }

    /**
     * Blocks the positive action and shows a toast when the selected category's id equals the
     * subcategory's current category id. Any other choice runs the move and defers to the base
     * class result. A null subcategory bypasses the id check.
     */
    @Override
    public boolean isPositiveBlocked() {
        //verifica se a categoria selecionada é igual a atual
        if (subcategory != null && subcategory.getIdCategoria() == categorySpinner.getSelectedItem().getId()) {
            Toast.makeText(getContext(), R.string.escolha_categoria_diferente, Toast.LENGTH_SHORT).show();
            return true;
        }

        // One data-access instance per confirmation. The finally block disposes it on both the
        // success and the exception path.
        SubcategoriasReceitas dal = new SubcategoriasReceitas();
        try {
            dal.moveToCategoria(subcategory, categorySpinner.getSelectedItem());
            // Reached only when moveToCategoria does not throw, so listeners and the success toast
            // never follow a failed move.
            EventBus.getDefault().post(new CategoryMovedEvent(subcategory));
            Toast.makeText(getContext(), R.string.operacao_sucesso, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Failures are recorded in Crashlytics and their message handed to an error dialog.
            // Control then continues to the base class result.
            FirebaseCrashlytics.getInstance().recordException(e);
            AlertDialog.createWithOkButton(getContext(), getString(R.string.error), e.getMessage());
        } finally {
            dal.dispose();
        }
        return super.isPositiveBlocked();
    }

    /**
     * Event posted after a successful income move. It carries no readable data.
     */
    public class CategoryMovedEvent {
        public CategoryMovedEvent(SubcategoriaReceita subcategoria) {
        }
    }
}
