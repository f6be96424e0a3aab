package cicero.minhasfinancas.util;

import android.content.Context;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dialog.base.AlertDialog;

public class ExceptionUtil {

    /**
     * Builds an OK-button alert with the "error" title and the generic unexpected-error message,
     * the same text for every exception.
     */
    public static void showUnexpectedError(Context context, Exception exception) {
        AlertDialog.createWithOkButton(context,
                context.getString(R.string.error),
                context.getString(R.string.ocorreu_erro_inesperado));
    }

}
