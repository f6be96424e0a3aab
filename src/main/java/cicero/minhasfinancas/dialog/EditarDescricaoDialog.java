/*
 * Lets the user edit the description and notes of a single expense, income or transfer, and saves
 * the change on a background thread. newInstance serializes the transaction into the arguments,
 * and onCreate builds the attached view, restores the transaction and prefills both fields. When
 * save is tapped, isPositiveBlocked copies the text into the transaction and starts
 * updateTransactionsAsync. That method picks the data-access class matching the transaction's
 * runtime type, writes the change, disposes that class and posts a confirmation toast.
 */
package cicero.minhasfinancas.dialog;

import androidx.fragment.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.dal.Transferencias;
import cicero.minhasfinancas.dal.base.DataAccessLayerBase;
import cicero.minhasfinancas.dialog.base.AttachViewDialogBuilder;
import cicero.minhasfinancas.dialog.base.DialogFragmentBase;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.Transferencia;
import cicero.minhasfinancas.entity.base.Transacao;
import cicero.minhasfinancas.util.UIUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rengwuxian.materialedittext.MaterialEditText;

public class EditarDescricaoDialog extends DialogFragmentBase {

    private MaterialEditText descriptionInput;
    private MaterialEditText observationInput;
    private Transacao transacao;

    /**
     * Each branch passes the same object as both the old and new value, with 0 as the third
     * argument. The date argument is the due date moved to day 1 of its month, so a due date on
     * the 17th yields the 1st of that month. Any exception is recorded to Crashlytics.
     */
    private void updateTransactionsAsync() {
        DataAccessLayerBase dalBase = null;

        try {
            if (transacao instanceof Despesa) {
                dalBase = new Despesas();
                ((Despesas) dalBase).updateDespesa(
                        (Despesa) transacao,
                        (Despesa) transacao,
                        0,
                        true,
                        ((Despesa) transacao).getDataVencimentoDT().withDayOfMonth(1).toDate()
                );
            } else if (transacao instanceof Receita) {
                dalBase = new Receitas();
                ((Receitas) dalBase).atualizarReceita(
                        (Receita) transacao,
                        (Receita) transacao,
                        0,
                        ((Receita) transacao).getDataVencimentoDT().withDayOfMonth(1).toDate()
                );
            } else if (transacao instanceof Transferencia) {
                dalBase = new Transferencias();
                ((Transferencias) dalBase).updateTransferencia(
                        (Transferencia) transacao,
                        (Transferencia) transacao,
                        0,
                        ((Transferencia) transacao).getDataVencimentoDT().withDayOfMonth(1).toDate()
                );
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            // dalBase stays null when the transaction is none of the three types, so there is then
            // nothing to dispose. The finally block also disposes the object when the update
            // throws.
            if (dalBase != null) {
                dalBase.dispose();
            }
        }

        // Runs on a background thread, so the toast is posted to the main handler
        App.getInstance()
                .getHandler()
                .post(() -> Toast.makeText(App.getInstance(), R.string.operacao_sucesso, Toast.LENGTH_SHORT)
                        .show()
                );
    }

    public static EditarDescricaoDialog newInstance(Transacao transaction) {
        // Title, message and button labels are left empty and no result receiver is passed.
        // onCreate supplies the real labels through the AttachViewDialogBuilder.
        Bundle arguments = DialogFragmentBase.createArguments("", "", "", "", null);
        arguments.putSerializable("transacao", transaction);

        EditarDescricaoDialog dialog = new EditarDescricaoDialog();
        dialog.setArguments(arguments);

        return dialog;
    }

    /**
     * Runs when the save button is tapped. The edits are written into the in-memory transaction
     * before the thread starts. Whether the dialog stays open is left to the base class, so it
     * does not wait for the write to finish.
     */
    @Override
    public boolean isPositiveBlocked() {
        transacao.setDescricao(descriptionInput.getText().toString());
        transacao.setObs(observationInput.getText().toString());

        new Thread(() -> {
            updateTransactionsAsync();
        }).start();

        return super.isPositiveBlocked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before the inputs are looked up with findView below. It sets the edit title and
        // the save and cancel labels.
        attachViewBuilder = new AttachViewDialogBuilder(
                getActivity(),
                R.layout.dialog_editar_descricao,
                getString(R.string.editar),
                "",
                getString(R.string.btn_save),
                getString(R.string.btn_cancel),
                false
        );


        // Read back from the arguments set by newInstance. Both inputs are prefilled from it.
        transacao = (Transacao) getArguments().get("transacao");

        descriptionInput = (MaterialEditText) findView(R.id.txtDescricao);
        observationInput = (MaterialEditText) findView(R.id.txtObservacoes);
        descriptionInput.setText(transacao.getDescricao());
        observationInput.setText(transacao.getObs());

        // The keyboard is toggled and focus moved to the description so the user can type right
        // away. onDismiss calls showKeyboard when the dialog closes.
        UIUtils.toggleKeyboard();
        descriptionInput.requestFocus();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        UIUtils.showKeyboard();
    }

    public void showDialogFragment(FragmentManager manager, String tag) {
        showFragment(manager, tag);
    }
}
