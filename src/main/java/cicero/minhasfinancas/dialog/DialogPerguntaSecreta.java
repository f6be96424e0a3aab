/*
 * Bottom-sheet dialog that either sets the secret question and answer or checks a typed answer
 * against the stored one, chosen by the boolean stored under "check". It is created
 * non-cancelable. isPositiveBlocked does the validation and returns true to keep the sheet open on
 * empty or wrong input.
 */
package cicero.minhasfinancas.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.util.Resources;
import cicero.minhasfinancas.util.ResultReceiverIon;

import com.rengwuxian.materialedittext.MaterialEditText;

public class DialogPerguntaSecreta extends BottomSheetDialogFragmentBase {

    private MaterialEditText perguntaField;
    private MaterialEditText respostaField;

    /**
     * False means setup mode; the real value is read in onCustomViewReady.
     */
    private boolean validationMode = false;

    public static DialogPerguntaSecreta newInstance(boolean validationMode,
                                                    @NonNull ResultReceiverIon resultReceiverIon) {

        Bundle args = BottomSheetDialogFragmentBase.createArguments(R.string.pergunta_secreta,
                (validationMode ? R.string.responda_pergunta_secreta : R.string.dica_pergunta_secreta),
                R.layout.dialog_pergunta_secreta,
                (validationMode ? R.string.validar : R.string.btn_save),
                R.string.btn_cancel,
                resultReceiverIon);

        args.putBoolean("check", validationMode);
        DialogPerguntaSecreta dialogPerguntaSecreta = new DialogPerguntaSecreta();
        dialogPerguntaSecreta.setArguments(args);
        dialogPerguntaSecreta.setCancelable(false);
        return dialogPerguntaSecreta;
    }

    @Override
    protected void onCustomViewReady(View customView, Bundle savedInstanceState) {
        super.onCustomViewReady(customView, savedInstanceState);

        validationMode = savedInstanceState.getBoolean("check");

        perguntaField = (MaterialEditText) findViewById(R.id.txtQuestion);
        respostaField = (MaterialEditText) findViewById(R.id.txtAnswer);
        TextView questionLabel = (TextView) findViewById(R.id.labelQuestion);

        // In validation mode the question appears only as a label prefixed by "> ", and just the
        // answer can be typed. In setup mode an existing question is prefilled and selected, so
        // typing replaces it.
        if (validationMode) {
            perguntaField.setVisibility(View.GONE);
            questionLabel.setText("> " + App.getInstance().getPreferencia().getQuestion());
        } else {
            if (!TextUtils.isEmpty(App.getInstance().getPreferencia().getQuestion())) {
                perguntaField.setText(App.getInstance().getPreferencia().getQuestion());
                perguntaField.selectAll();
            }
            questionLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isPositiveBlocked() {

        boolean isInvalid = false;

        // The answer is required in both modes and is checked first, so an empty answer returns
        // before the question is examined.
        if (respostaField.getText().toString().isEmpty()) {
            respostaField.setError(getString(R.string.obrigatorio));
            isInvalid = true;
        }

        if (isInvalid) {
            return true;
        }

        // Setup mode also requires a question, then saves both through Preferencias and reloads
        // App's preference so a later validation compares against the new values.
        if (!validationMode) {
            if (perguntaField.getText().toString().isEmpty()) {
                perguntaField.setError(getString(R.string.obrigatorio));
                isInvalid = true;
            }

            if (isInvalid) {
                return true;
            }

            Preferencias dao = new Preferencias();
            dao.saveCredentials(perguntaField.getText().toString(),
                    respostaField.getText().toString());
            dao.dispose();

            App.getInstance().loadPreferencia();
        } else {
            // The typed answer is lowercased and hashed with Resources.md5 before it is compared
            // with the stored answer, so "Rex" and "rex" match the same way. A mismatch shows an
            // error and keeps the sheet open.
            if (!App.getInstance().getPreferencia().getAnswer()
                    .equals(Resources.md5(respostaField.getText().toString().toLowerCase()))) {
                respostaField.setError(getString(R.string.resposta_incorreta));
                return true;
            }
        }
        // Only input that passed every check reaches the base class's decision.
        return super.isPositiveBlocked();
    }
}
