/*
 * Shows how an expense's value is split across its categories, in a bottom sheet with no button
 * labels set. onCustomViewReady shows a loading view and starts a worker thread. That thread reads
 * the per-category values for the expense's id and due date, then passes the list to the UI
 * thread, which builds the rows and hides the loading view.
 */
package cicero.minhasfinancas.dialog.despesa;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.categorias.CategoriasValorAdapter;
import cicero.minhasfinancas.dal.CategoriasDespesaValores;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.views.NotificationView;
import cicero.minhasfinancas.views.ViewGroupDynamic;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;

public class CategoriasValorDespesaDialog extends BottomSheetDialogFragmentBase {
    private View loadingView;

    private void showCategorias(ArrayList categorias, Despesa despesa) {
        loadingView.setVisibility(View.GONE);
        NotificationView notificationView = (NotificationView) findCustomView(R.id.dicaAlterarValor);

        ViewGroupDynamic listaCategorias = (ViewGroupDynamic) findCustomView(R.id.listaCategoriasValor);
        CategoriasValorAdapter adapter = new CategoriasValorAdapter(getActivity(), categorias, despesa);
        listaCategorias.setAdapter(adapter);

        // The tip appears only on the first opening; the flag is saved before the tip is shown, so
        // later openings skip it.
        if (!Prefs.getBoolean("tip_editar_valor_categoria", false)) {
            Prefs.putBoolean("tip_editar_valor_categoria", true);
            notificationView.setVisibility(View.VISIBLE);
        }
    }

    private void loadValores() {
        if (getArguments() == null) {
            dismiss();
            return;
        }

        Despesa despesa = (Despesa) getArguments().get("despesa");
        if (despesa == null) {
            dismiss();
            return;
        }

        CategoriasDespesaValores bll = new CategoriasDespesaValores();
        // The query uses the expense's entity id and due date, and the data object is disposed
        // right after it.
        ArrayList categorias = bll.listByDespesa(despesa.getEntityId(), despesa.getDataVencimentoDT());
        bll.dispose();

        // If the activity went away during the query, the result is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> showCategorias(categorias, despesa));
        }
    }

    /**
     * Cria uma nova instância do diálogo
     *
     * @param despesa Despesa
     * @return Diálogo com os dados da despesa
     */
    public static CategoriasValorDespesaDialog newInstance(@NonNull Despesa despesa) {
        Bundle bundle = BottomSheetDialogFragmentBase.createArguments(R.string.categorias,
                -1,
                R.layout.dialog_categorias_despesa,
                -1,
                -1,
                null);
        bundle.putSerializable("despesa", despesa);
        CategoriasValorDespesaDialog dialog = new CategoriasValorDespesaDialog();
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    protected void onCustomViewReady(View view, Bundle savedInstanceState) {
        super.onCustomViewReady(view, savedInstanceState);

        // It returns before loadingView is assigned and before the thread starts, so
        // showCategorias never runs without that view.
        if (getArguments() == null || getActivity() == null || getContext() == null) {
            return;
        }

        loadingView = findCustomView(R.id.viewLoading);
        loadingView.setVisibility(View.VISIBLE);

        // loadValores runs off the UI thread and posts its own result back.
        Thread th = new Thread(() -> loadValores());

        th.start();
    }
}
