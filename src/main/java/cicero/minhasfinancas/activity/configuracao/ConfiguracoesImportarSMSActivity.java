/*
 * Settings screen for importing transactions from notifications of financial apps and from SMS.
 * onCreate matches the notification checkbox to the system's notification-listener access, warns
 * MIUI users and may open an introductory dialog. onResume adapts the battery-optimization entry
 * to the platform level and the current exemption. Taps are handled in onPreferenceSelected, which
 * can send the user to the notification-listener settings with request code 5. onActivityResult
 * then reads the real access state back into the checkbox.
 */
package cicero.minhasfinancas.activity.configuracao;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ShowDialogFragmentActivity_;
import cicero.minhasfinancas.services.NotificationFinancialAppsService;
import cicero.minhasfinancas.util.SystemUtil;

import com.pixplicity.easyprefs.library.Prefs;

public class ConfiguracoesImportarSMSActivity extends ConfiguracaoBaseActivity {
    private CheckBoxPreference ultimoLancamentoPref;
    private CheckBoxPreference maiorRecorrenciaPref;
    private CheckBoxPreference importarNotificacoesPref;

    @Override
    protected int getTitleRes() { return R.string.importar_notifica_es_e_sms; }

    @Override
    protected int getPreferencesRes() { return R.xml.configuracao_importacao_sms;}

    @Override
    protected String getScreenName() {
        return "ConfiguracoesImportarSMSActivity";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 5 belongs to the notification-listener settings screen. Re-reading access
        // on return makes the checkbox show what the user actually granted, not what they tapped.
        if (requestCode == 5){
            importarNotificacoesPref.setChecked(NotificationFinancialAppsService.isNotificationAccessEnabled());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        importarNotificacoesPref = (CheckBoxPreference)findPreference("CHK_IMPORTAR_NOTIFICACOES");
        // The box is checked only when system access is granted and the stored flag (default true)
        // is on. With access revoked it shows unchecked, even if the stored flag is still true.
        importarNotificacoesPref.setChecked(NotificationFinancialAppsService.isNotificationAccessEnabled() && Prefs.getBoolean("CHK_IMPORTAR_NOTIFICACOES", true));

        // The MIUI warning is shown on each creation of this screen for as long as listener access
        // is missing. "Later" only closes it.
        if (!NotificationFinancialAppsService.isNotificationAccessEnabled() && SystemUtil.isMiui()){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.importaca_problemas)
                    .setMessage(R.string.importacao_problemas_miui)
                    .setPositiveButton(R.string.assistir_video, (dialog, which) -> openTutorialVideo(dialog, which))
                    .setNegativeButton(R.string.depois, null);
            builder.show();
        }

        // Dialog type 1 opens each time the screen is created until something stores true under
        // this key. Nothing in this screen writes it.
        if (!Prefs.getBoolean("aviso_sms_auto_listagem", false)) {
            ShowDialogFragmentActivity_.intent(this)
                    .dialogType(1)
                    .start();
        }

        ultimoLancamentoPref = (CheckBoxPreference)findPreference("SMS_ULTIMO_LANC_LOCAL");
        maiorRecorrenciaPref = (CheckBoxPreference)findPreference("SMS_MAIOR_RECORRENCIA_LOCAL");
    }

    /**
     * Opens the tutorial address in whichever app handles ACTION_VIEW for it.
     */
    private void openTutorialVideo(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://videos.example/tutorial"));
        startActivity(intent);
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Below Android 6 (M) there is no per-app battery-optimization exemption, so the entry is
        // removed. The null checks matter because the removal lasts for the screen's lifetime: on
        // any later onResume the entry is already gone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            PreferenceCategory category = (PreferenceCategory)findPreference("FEATURES_CATEGORY");
            if (category != null){
                Preference pref = findPreference("CHK_INFO_BATTERY_OPTMIZATION");
                if (pref != null){
                    category.removePreference(pref);
                }
            }
        } else{
            // This runs in onResume, so coming back from the system battery settings refreshes the
            // title and summary. A null PowerManager counts as not exempt.
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            boolean isIgnoring = powerManager != null && powerManager.isIgnoringBatteryOptimizations(getPackageName());


            Preference pref = findPreference("CHK_INFO_BATTERY_OPTMIZATION");
            if (pref != null){
                pref.setTitle(getString(R.string.otimizacao_bateria) + ": " + getString(isIgnoring ? R.string.nao_otimizar : R.string.otimizar));
                pref.setSummary(isIgnoring ? R.string.info_otimizacao_bateria_configurada : R.string.info_otimizacao_bateria);
            }
        }
    }

    @Override
    protected void onPreferenceSelected(Preference preference, String key) {
        super.onPreferenceSelected(preference, key);

        switch (key){
            case "CHK_SEGUNDO_PLANO":
                HelperConfiguracaoSegundoPlanoActivity_.getIntentBuilder(this).start();
                break;
            // The two SMS lookup options exclude each other
            case "SMS_ULTIMO_LANC_LOCAL":
                // Only the other box is cleared; the clicked one keeps the state the click gave
                // it, so both can end up unchecked.
                maiorRecorrenciaPref.setChecked(false);
                break;
            case "SMS_MAIOR_RECORRENCIA_LOCAL":
                ultimoLancamentoPref.setChecked(false);
                break;
            case "CHK_IMPORTAR_NOTIFICACOES":
                // Without listener access, importing cannot work, so the box is unchecked at once.
                // The state is set again from real access in onActivityResult with code 5. When
                // access already exists, the click's state stands.
                if (!NotificationFinancialAppsService.isNotificationAccessEnabled()){
                    importarNotificacoesPref.setChecked(false);
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
                        startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 5);
                    else
                        startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"),5);
                }
                break;
            case "CHK_INFO_BATTERY_OPTMIZATION":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // Any exception from starting the system screen, such as no activity handling
                    // the action, is swallowed, so the tap then does nothing.
                    try{
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                        startActivity(intent);
                    } catch (Exception ignored){ }
                }
                break;
        }
    }
}
