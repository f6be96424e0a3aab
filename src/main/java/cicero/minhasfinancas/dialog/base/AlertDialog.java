/*
 * Static helpers that build an appcompat alert dialog with one positive button, show it at once
 * and return it already on screen. show, showMessage, createFromResIds, createWithOkButton,
 * createWithListener and createWithButton all end in createDialog, which parses the message as
 * HTML before showDialog creates and shows the dialog. createWithSpannedMessage is a separate path
 * for a message that is already styled.
 */
package cicero.minhasfinancas.dialog.base;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;

@SuppressWarnings("unused")
public class AlertDialog {

    /**
     * Mostra uma mensagem com o botão OK
     */
    public static androidx.appcompat.app.AlertDialog show(Context context, String title, String message) {
        return createWithOkButton(context, title, message);
    }

    /**
     * Mostra uma mensagem de erro ou aviso com o botão OK
     */
    public static androidx.appcompat.app.AlertDialog showMessage(Context context, String title, String message) {
        return createWithOkButton(context, title, message);
    }

    public static androidx.appcompat.app.AlertDialog createFromResIds(Context context, int titleId, int messageId) {
        // Resource ids are turned into strings first, so their text then goes through the same
        // HTML parsing as plain strings.
        return createWithOkButton(context, context.getString(titleId), context.getString(messageId));
    }

    public static androidx.appcompat.app.AlertDialog createWithSpannedMessage(Context context, String title, Spanned message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // With a null listener, a click on the button still closes the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        // Builder.show creates and shows in one call, giving the same result as showDialog.
        return builder.show();
    }

    private static androidx.appcompat.app.AlertDialog showDialog(androidx.appcompat.app.AlertDialog.Builder builder) {
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public static androidx.appcompat.app.AlertDialog createWithOkButton(Context context, String title, String message) {
        // The button text is the literal "OK", not the localized android.R.string.ok used by
        // createWithSpannedMessage.
        return createWithButton(context, title, message, "OK");
    }

    public static androidx.appcompat.app.AlertDialog createWithListener(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        return createDialog(context, title, message, "OK", listener);
    }

    public static androidx.appcompat.app.AlertDialog createWithButton(Context context, String title, String message, String button) {
        return createDialog(context, title, message, button, null);
    }

    public static androidx.appcompat.app.AlertDialog createDialog(Context context, String title, String message, String button, DialogInterface.OnClickListener listener) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        // The message is parsed as HTML, so markup such as <b> is rendered, and plain newlines
        // collapse to spaces unless written as <br>.
        builder.setMessage(Html.fromHtml(message));
        builder.setPositiveButton(button, listener);
        return showDialog(builder);
    }
}
