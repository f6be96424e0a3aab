package cicero.minhasfinancas.util.dialog;

import android.app.Dialog;

/**
 * Holds the dialog that the button listener dismisses through its tip field.
 */
public class DialogTip {

    Dialog dialog;

}
