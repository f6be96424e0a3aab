/*
 * Holds a dialog plus two listeners that, when their saveChoice flag is set, store the checkbox
 * state under prefKey in the default preferences; the click listener then dismisses the tip's
 * dialog, while the cancel listener only saves.
 */
package cicero.minhasfinancas.util.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import cicero.minhasfinancas.util.PrefsDefault;

public class DialogTip {

    Dialog dialog;

    static class SaveChoiceClickListener implements View.OnClickListener {
        boolean saveChoice;
        String prefKey;
        CheckBox checkBox;
        /**
         * Must be set before any click, since onClick reads tip.dialog.
         */
        DialogTip tip;

        @Override
        public void onClick(View v) {
            if (saveChoice) PrefsDefault.putBoolean(prefKey, checkBox.isChecked());
            tip.dialog.dismiss();
        }
    }

    static class SaveChoiceCancelListener implements DialogInterface.OnCancelListener {
        boolean saveChoice;
        String prefKey;
        CheckBox checkBox;

        @Override
        public void onCancel(DialogInterface dialog) {
            if (saveChoice) PrefsDefault.putBoolean(prefKey, checkBox.isChecked());
        }
    }

}
