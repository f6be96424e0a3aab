/*
 * Customization settings screen that stores display options and applies their effects at once:
 * startup menu, text style, the mutually exclusive keyboard and calculator options, and the app
 * theme. onCreate wires the startup-menu listener and sets the theme row's summary from
 * TEMA_AUTOMATICO and TEMA_APP. onPreferenceSelected handles each tapped key and marks
 * customizationChanged, and onThemeSelected applies a theme picked from the dialog. Theme changes
 * set both the static themeChanged flag and the stored TEMA_CHANGING flag, and finish refreshes
 * PrefsAppCache once the screen closes.
 */
package cicero.minhasfinancas.activity.configuracao;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.PrefsAppCache;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.UIUtils;

import com.pixplicity.easyprefs.library.Prefs;

public class ConfiguracoesCustomizarActivity extends ConfiguracaoBaseActivity {

    /**
     * Set whenever this screen applies a theme; as a static field it outlives this activity
     * instance and other classes can read it.
     */
    public static boolean themeChanged;

    private CheckBoxPreference autoOpenCalculatorPreference;
    private CheckBoxPreference showKeyboardPreference;

    /**
     * A customization was changed here: the settings screen reloads its theme once when it comes
     * back.
     */
    public static boolean customizationChanged;

    @Override
    public void finish() {
        super.finish();

        // Runs after super.finish so the cache reloads with every value written while this screen
        // was open.
        PrefsAppCache.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListPreference menuInicial = (ListPreference) findPreference("KEY_CONFIGURAR_MENU_INICIAL");
        // Returning false keeps the framework from storing or showing the new value itself; the
        // listener writes it through Prefs and marks the app for restart. Integer.parseInt throws
        // NumberFormatException for a non-numeric entry value.
        menuInicial.setOnPreferenceChangeListener((preference, newValue) -> {

            App.getInstance().setRestart(true);

            String prefValue = (String) newValue;

            Prefs.putString("KEY_CONFIGURAR_MENU_INICIAL", prefValue);
            App.getInstance().setStartupMenu(Integer.parseInt(prefValue));

            return false;
        });

        autoOpenCalculatorPreference = (CheckBoxPreference) findPreference("AUTO_OPEN_CALCULATOR");
        showKeyboardPreference       = (CheckBoxPreference) findPreference("SHOW_KEYBOARD_NEW_TRANSACTION");

        Preference tema = findPreference("TEMA_APP");

        // With automatic theme on, the manual choice is disabled and TEMA_APP is reset to 0.
        // Otherwise 0 shows light, 1 shows dark and any other value shows system default.
        if(Prefs.getBoolean("TEMA_AUTOMATICO", false)) {
            tema.setEnabled(false);
            Prefs.putInt("TEMA_APP", 0);
            tema.setSummary(R.string.title_tema_automatico);
        } else {
            switch (Prefs.getInt("TEMA_APP", 0)) {
                case 0: tema.setSummary(R.string.claro);            break;
                case 1: tema.setSummary(R.string.escuro);           break;
                default: tema.setSummary(R.string.padrao_sistema);  break;
            }
        }
    }

    @Override
    protected void onPreferenceSelected(Preference preference, String key) {
        super.onPreferenceSelected(preference, key);
        // Set for every tapped row, including keys that have no case below.
        customizationChanged = true;

        switch(key) {
            case "KEY_CONFIGURAR_TELA_TRANSACOES":
                ConfigurarMenuTransacoesActivity_.intent(this).start();
                break;

            case "KEY_CONFIGURAR_TELA_RESUMO":
                ConfiguracoesWidgetsResumoActivity_.intent(this).start();
                break;

            // Keyboard and calculator are exclusive: checking one unchecks the other, on screen
            // and in storage, while unchecking changes nothing.
            case "SHOW_KEYBOARD_NEW_TRANSACTION":
                if(((CheckBoxPreference) preference).isChecked()) {
                    autoOpenCalculatorPreference.setChecked(false);
                    Prefs.putBoolean("AUTO_OPEN_CALCULATOR", false);
                }
                break;

            case "AUTO_OPEN_CALCULATOR":
                if(((CheckBoxPreference) preference).isChecked()) {
                    showKeyboardPreference.setChecked(false);
                    Prefs.putBoolean("SHOW_KEYBOARD_NEW_TRANSACTION", false);
                }
                break;

            case "BOLD_TEXT":
                // The style change goes to UIUtils, then the transaction-saved broadcast is sent
                // with null, as for the other display options below.
                UIUtils.setBoldText(((CheckBoxPreference) preference).isChecked());

                BroadcastManager.getInstance().sendTransactionSaved(null);
                break;

            case "KEY_UPPER_CASE_DESRIPTION":
                UIUtils.setUpperCaseDescription(((CheckBoxPreference) preference).isChecked());

                BroadcastManager.getInstance().sendTransactionSaved(null);
                break;

            case "CHK_SEPARAR_MENU_TRANSACAO":
                // Options that change the layout only mark the app for restart here.
                App.getInstance().setRestart(true);
                break;

            case "INVERTER_MARCACAO_CATEGORIAS":
                BroadcastManager.getInstance().sendTransactionSaved(null);
                break;

            case "CHK_TELA_RESUMO_COM_GRAFICO_E_SALDO":
                App.getInstance().setRestart(true);
                break;

            case "TEMA_AUTOMATICO":

                Preference preferenceTema = findPreference("TEMA_APP");

                if(((CheckBoxPreference) preference).isChecked()) {
                    preferenceTema.setEnabled(false);
                    preferenceTema.setSummary(R.string.title_tema_automatico);

                    // A theme is applied only when the wanted mode differs from the active one,
                    // and only then are the change flags set; for example, wanting dark while
                    // light is active applies dark.
                    boolean isDarkTheme = ThemeApplication.shouldUseDarkTheme();

                    if (isDarkTheme && !ThemeApplication.isDarkThemeActive()) {
                        ThemeApplication.applyDarkTheme(this, false);

                        Prefs.putBoolean("TEMA_CHANGING", true);
                        themeChanged = true;
                    } else if (!isDarkTheme && ThemeApplication.isDarkThemeActive()) {
                        ThemeApplication.applyLightTheme(this, false);

                        Prefs.putBoolean("TEMA_CHANGING", true);
                        themeChanged = true;
                    }
                } else {
                    preferenceTema.setEnabled(true);

                    // The active theme is stored as the manual choice, 1 for dark and 0 for light,
                    // so the summary below takes one of its first two cases.
                    Prefs.putInt("TEMA_APP", ThemeApplication.isDarkThemeActive() ? 1 : 0);

                    switch (Prefs.getInt("TEMA_APP", 0)) {
                        case 0: preferenceTema.setSummary(R.string.claro); break;
                        case 1: preferenceTema.setSummary(R.string.escuro); break;
                        default: preferenceTema.setSummary(R.string.padrao_sistema); break;
                    }
                }

                break;

            case "TEMA_APP":

                String[] temas;

                // Android 10 (API 29) and later get a third entry that follows the system. List
                // positions equal the stored TEMA_APP values, so the stored value marks the
                // checked item.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    temas = new String[]{getString(R.string.claro), getString(R.string.escuro), getString(R.string.padrao_sistema)};
                } else {
                    temas = new String[]{getString(R.string.claro), getString(R.string.escuro)};
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(getString(R.string.tema));
                dialogBuilder.setSingleChoiceItems(temas, Prefs.getInt("TEMA_APP", 0), (dialog, which) -> onThemeSelected(dialog, which));
                dialogBuilder.show();
                break;
        }
    }

    /**
     * which is the picked list position: 2 follows the system dark mode and passes true, while 0
     * applies light and 1 applies dark, both with false. The change flags are set on every pick,
     * even when the theme already matched.
     */
    private void onThemeSelected(DialogInterface dialog, int which) {
        Prefs.putInt("TEMA_APP", which);

        if (which == 2) {
            if (ThemeApplication.isSystemDarkMode()) {
                ThemeApplication.applyDarkTheme(this, true);
            } else {
                ThemeApplication.applyLightTheme(this, true);
            }
        } else  {
            if (which == 0) {
                ThemeApplication.applyLightTheme(this, false);
            } else {
                ThemeApplication.applyDarkTheme(this, false);
            }
        }

        Prefs.putBoolean("TEMA_CHANGING", true);
        themeChanged = true;
    }

    @Override
    protected int getTitleRes() {
        return R.string.customizar;
    }

    @Override
    protected int getPreferencesRes() {
        return R.xml.configuracao_customizar;
    }

    @Override
    protected String getScreenName() {
        return "ConfiguracoesCustomizarActivity";
    }

}
