/*
 * Bottom-sheet dialog that edits the description and memo of an OFX transaction passed in through
 * the arguments. The fields are filled from the transaction when the view is ready. Pressing save
 * writes their text back into that transaction object before the base class decides whether to
 * close.
 */
package cicero.minhasfinancas.dialog;

import android.os.Bundle;
import android.view.View;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.ofx.Transacao;

import com.rengwuxian.materialedittext.MaterialEditText;

public class DialogEditarTransacaoOFX extends BottomSheetDialogFragmentBase {

    private MaterialEditText descricaoField;
    private MaterialEditText observacoesField;
    private Transacao transacao;

    public static DialogEditarTransacaoOFX newInstance(Transacao transacao, ResultReceiverIon resultReceiverIon) {

        Bundle args = BottomSheetDialogFragmentBase.createArguments(R.string.editar,
                R.string.tip_editar_transacao_ofx, R.layout.dialog_editar_transacao_ofx,
                R.string.btn_save, R.string.btn_cancel, resultReceiverIon);

        args.putSerializable("transacao", transacao);
        DialogEditarTransacaoOFX dialogEditarTransacaoOFX = new DialogEditarTransacaoOFX();
        dialogEditarTransacaoOFX.setArguments(args);
        return dialogEditarTransacaoOFX;
    }

    @Override
    protected void onCustomViewReady(View customView, Bundle savedInstanceState) {
        super.onCustomViewReady(customView, savedInstanceState);
        // Kept in a field so isPositiveBlocked can write the edited text into the same object
        // whose values fill the fields.
        transacao = (Transacao) getArguments().get("transacao");

        descricaoField = (MaterialEditText) findViewById(R.id.txtDescricao);
        observacoesField = (MaterialEditText) findViewById(R.id.txtObservacoes);

        descricaoField.setText(transacao.getName());
        observacoesField.setText(transacao.getMemo());
    }

    @Override
    public boolean isPositiveBlocked() {

        // Copies the text on every positive press with no validation, so empty fields become empty
        // strings in the transaction.
        transacao.setName(descricaoField.getText().toString());
        transacao.setMemo(observacoesField.getText().toString());

        return super.isPositiveBlocked();
    }
}
