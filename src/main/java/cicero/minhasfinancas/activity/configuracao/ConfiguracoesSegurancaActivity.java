/*
 * Security settings screen: require login on opening, ask for the password after inactivity (with
 * a timeout entry), and define or change the password. The Preferencia object is fetched from App
 * in onCreate and changed by the handlers. onDestroy saves it through Preferencias, after which
 * App reloads it. With no password set, turning a feature on first opens DefinirSenha (request
 * codes 2 and 3). Turning one off with a password set requires confirmation in LoginActivity
 * (codes 32 and 33). Changing the password is confirmed first (code 34) and then opens
 * DefinirSenha in change mode.
 */
package cicero.minhasfinancas.activity.configuracao;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.seguranca.DefinirSenhaActivity_;
import cicero.minhasfinancas.activity.seguranca.LoginActivity_;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.entity.Preferencia;

import com.pixplicity.easyprefs.library.Prefs;

public class ConfiguracoesSegurancaActivity extends ConfiguracaoBaseActivity {
    CheckBoxPreference loginAtivoPref;
    CheckBoxPreference pedirSenhaInatividadePref;
    Preference tempoPedirSenhaPref;
    /**
     * Changes to this object are persisted only in onDestroy.
     */
    Preferencia preferencia;

    @Override
    protected int getTitleRes() { return R.string.seguranca; }

    @Override
    protected int getPreferencesRes() {
        return R.xml.configuracao_seguranca;
    }

    @Override
    protected String getScreenName() {
        return "ConfiguracoesSegurancaActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferencia = App.getInstance().getPreferencia();

        tempoPedirSenhaPref = findPreference("TEMPO_PEDIR_SENHA");
        pedirSenhaInatividadePref = (CheckBoxPreference)findPreference("CHK_PEDIR_SENHA_INATIVIDADE");

        loginAtivoPref = (CheckBoxPreference)findPreference("LOGIN_ATIVO");

        // If App has no Preferencia, the login checkbox keeps its stored state.
        if (preferencia != null){
            loginAtivoPref.setChecked(preferencia.isLoginAtivo());
        }

        // The timeout entry is usable only while the inactivity check is on.
        tempoPedirSenhaPref.setEnabled(pedirSenhaInatividadePref.isChecked());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            // Code 32 returns from confirming the password to turn login off. On success the
            // unchecked state is stored, and the inactivity lock is also switched off and written
            // to Prefs. On failure or cancel, inverting the box undoes the click, leaving it
            // checked again.
            case 32:
                if (resultCode == RESULT_OK){
                    if (preferencia != null){
                        preferencia.setLoginAtivo(loginAtivoPref.isChecked());
                    }
                    pedirSenhaInatividadePref.setChecked(false);
                    tempoPedirSenhaPref.setEnabled(pedirSenhaInatividadePref.isChecked());

                    Prefs.putBoolean("CHK_PEDIR_SENHA_INATIVIDADE", pedirSenhaInatividadePref.isChecked());
                } else {
                    loginAtivoPref.setChecked(!loginAtivoPref.isChecked());
                }
                break;
            // Code 2 returns from defining a first password for login: login is on only if a
            // password was actually set.
            case 2:
                loginAtivoPref.setChecked(resultCode == RESULT_OK);

                if (preferencia != null){
                    preferencia.setLoginAtivo(loginAtivoPref.isChecked());
                }
                break;
            case 3:
                // Code 3 returns from defining a first password for the inactivity lock, which
                // stays on only if the password was set.
                pedirSenhaInatividadePref.setChecked(resultCode == RESULT_OK);
                break;
            case 33:
                // Stays enabled unless the password was confirmed
                pedirSenhaInatividadePref.setChecked(resultCode != RESULT_OK);
                tempoPedirSenhaPref.setEnabled(pedirSenhaInatividadePref.isChecked());

                Prefs.putBoolean("CHK_PEDIR_SENHA_INATIVIDADE", pedirSenhaInatividadePref.isChecked());
                break;
            // Code 34: after the current password is confirmed, the change-password screen opens;
            // a cancel does nothing.
            case 34:
                if (resultCode == RESULT_OK){
                    DefinirSenhaActivity_.intentForContext(this)
                                .changingPassword(true)
                                .start();
                }
                break;
        }
    }

    @Override
    protected void onPreferenceSelected(Preference preference, String key) {
        super.onPreferenceSelected(preference, key);

        switch (key){
            case "LOGIN_ATIVO":
                // An empty stored password means none exists yet, so one must be defined first,
                // and result code 2 decides the checkbox.
                if(App.getInstance().getPreferencia().getSenha().isEmpty()) {
                    startActivityForResult(DefinirSenhaActivity_.intentForContext(this).get(), 2);
                } else{
                    // The checkbox already shows the state after the click. Unchecked means login
                    // is being turned off, which needs password confirmation; turning it on
                    // applies at once.
                    if (!loginAtivoPref.isChecked()) {
                        LoginActivity_.intentBuilder(this)
                                .confirmPassword(true)
                                .openMainActivity(false)
                                .startForResult(32);
                    } else{
                        if (preferencia != null){
                            preferencia.setLoginAtivo(loginAtivoPref.isChecked());
                        }
                    }
                }
                break;
            case "DEFINIR_SENHA":
                if (App.getInstance().getPreferencia().getSenha().isEmpty()) {
                    DefinirSenhaActivity_.intentForContext(this)
                            .changingPassword(false)
                            .start();
                } else{
                    LoginActivity_.intentBuilder(this)
                            .confirmPassword(true)
                            .openMainActivity(false)
                            .changingPassword(true)
                            .startForResult(34);
                }
                break;
            case "CHK_PEDIR_SENHA_INATIVIDADE":
                if (App.getInstance().getPreferencia().getSenha().isEmpty()) {
                    startActivityForResult(DefinirSenhaActivity_.intentForContext(this).get(), 3);
                } else {
                    // Turning the lock off asks for confirmation. The timeout entry follows the
                    // clicked state immediately, and result code 33 corrects both if the password
                    // is not confirmed.
                    if (!pedirSenhaInatividadePref.isChecked()) {
                        LoginActivity_.intentBuilder(this)
                                .confirmPassword(true)
                                .openMainActivity(false)
                                .startForResult(33);
                    }
                    tempoPedirSenhaPref.setEnabled(pedirSenhaInatividadePref.isChecked());
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The Preferencia is saved and the store disposed before App reloads, so the reload reads
        // the values just written.
        if (preferencia != null){
            Preferencias preferencias = new Preferencias();
            preferencias.savePreferencia(preferencia);
            preferencias.dispose();

            App.getInstance().loadPreferencia();
        }
    }
}
