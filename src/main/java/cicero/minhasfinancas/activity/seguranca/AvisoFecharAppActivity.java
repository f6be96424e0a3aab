/*
 * Dialog-themed screen that warns the user before the app leaves the foreground. On creation it
 * sets the DEVE_ENTRAR_COM_SENHA preference to true and shows an alert that cannot be cancelled.
 * Its OK button finishes the screen and moves the whole task to the background. The password check
 * is turned off for this screen.
 */
package cicero.minhasfinancas.activity.seguranca;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;

import com.pixplicity.easyprefs.library.Prefs;

public class AvisoFecharAppActivity extends BaseActivity {

    @Override
    protected String getScreenName() {
        return "AvisoFecharAppActivity";
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.RoundedDialogTheme_Dark;
    }

    @Override
    protected int getThemeRes() {
        return R.style.RoundedDialogTheme;
    }

    @Override
    protected boolean isPasswordCheckEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_aviso_fechar_app);

        // The preference is written before the dialog appears, so it is stored even if OK is never
        // tapped.
        Prefs.putBoolean("DEVE_ENTRAR_COM_SENHA", true);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.atencao);
        // Back and outside taps cannot dismiss the alert, so OK is the only way out.
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.alerta_fechar_app));
        builder.setPositiveButton(R.string.ok, (dialog, which) -> closeApp(dialog, which));
        builder.show();
    }

    private void closeApp(DialogInterface dialog, int which) {
        finish();
        // Passing true moves the whole task to the background, so the app leaves the foreground
        // instead of showing the previous screen.
        moveTaskToBack(true);
    }
}
