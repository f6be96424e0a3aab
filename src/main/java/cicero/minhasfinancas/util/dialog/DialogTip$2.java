package cicero.minhasfinancas.util.dialog;

import android.content.DialogInterface;
import android.widget.CheckBox;

import cicero.minhasfinancas.util.PrefsDefault;

/**
 * Cancel handler, for back or an outside tap. It saves the checkbox under the same rule as the
 * button, so either way of closing keeps the choice.
 */
class DialogTip_2 implements DialogInterface.OnCancelListener {
    boolean saveChoice;
    String prefKey;
    CheckBox checkBox;

    @Override
    public void onCancel(DialogInterface dialog) {
        if (saveChoice) PrefsDefault.putBoolean(prefKey, checkBox.isChecked());
    }
}
