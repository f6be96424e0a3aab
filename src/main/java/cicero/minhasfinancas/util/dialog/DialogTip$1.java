package cicero.minhasfinancas.util.dialog;

import android.view.View;
import android.widget.CheckBox;

import cicero.minhasfinancas.util.PrefsDefault;

/**
 * Button handler for the tip dialog. It stores the checkbox state first, then closes the dialog.
 */
class DialogTip_1 implements View.OnClickListener {
    boolean saveChoice;
    String prefKey;
    CheckBox checkBox;
    DialogTip tip;

    @Override
    public void onClick(View v) {
        // The checkbox value is written only when saveChoice is set, under prefKey.
        if (saveChoice) PrefsDefault.putBoolean(prefKey, checkBox.isChecked());
        tip.dialog.dismiss();
    }
}
