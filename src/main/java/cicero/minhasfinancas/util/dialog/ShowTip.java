package cicero.minhasfinancas.util.dialog;
import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.util.PrefsDefault;

/**
 * Has no members.
 */
public class ShowTip {

    /**
     * Mostra a dica uma única vez (a chave fica gravada nas preferências); com showOnce false ela
     * é mostrada sempre. Retorna se a dica foi mostrada.
     */
    public static boolean showTip(Activity activity, Integer imageRes, boolean showOnce, int titleRes, int messageRes, String key) {
        if (showOnce && PrefsDefault.getBoolean(key, false))
            return false;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleRes);
        builder.setMessage(messageRes);
        if (imageRes != null)
            builder.setIcon(imageRes);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();

        if (showOnce)
            PrefsDefault.putBoolean(key, true);
        return true;
    }
}
