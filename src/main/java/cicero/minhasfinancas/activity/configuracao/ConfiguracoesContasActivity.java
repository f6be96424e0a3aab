/*
 * Settings screen for accounts that opens the account order screen and shows or hides the fixed
 * quick-actions notification as its checkbox is toggled.
 */
package cicero.minhasfinancas.activity.configuracao;

import android.preference.Preference;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.conta.ConfigurarOrdemContasActivity_;
import cicero.minhasfinancas.manager.NotificationManager;

import com.pixplicity.easyprefs.library.Prefs;

public class ConfiguracoesContasActivity extends ConfiguracaoBaseActivity {

    @Override
    protected void onPreferenceSelected(Preference preference, String key) {
        super.onPreferenceSelected(preference, key);

        switch(key) {
            case "KEY_CONFIGURAR_ORDEM":
                ConfigurarOrdemContasActivity_.intentBuilder(this).start();
                break;

            case "CHK_NOTIFICACAO_FIXA":
                // The stored value decides: on shows the quick-actions notification, off cancels
                // the notification with id 1. This case is the last one, so it needs no break.
                if(Prefs.getBoolean("CHK_NOTIFICACAO_FIXA", false))
                    NotificationManager.getInstance().showQuickActionsNotification();
                else
                    NotificationManager.getInstance().cancelNotification(1);

        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.contas;
    }

    @Override
    protected int getPreferencesRes() {
        return R.xml.configuracao_contas;
    }

    @Override
    protected String getScreenName() {
        return "ConfiguracoesContasActivity";
    }

}
