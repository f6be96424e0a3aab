/*
 * "More" settings screen: it routes taps to dialogs, external links and other screens, and reacts
 * to changes of receipt-image sync and language. The "start from zero" reset runs in steps. A
 * confirmation dialog with keep-options is validated by onResetConfirmClick. startReset then shows
 * a modal progress dialog and launches a worker thread that calls ApplicationUtil.resetData.
 * postResetFinished hands back to the UI thread, where onResetFinished closes the progress dialog,
 * flags a restart and finishes. The progressDialog field is the state shared between the start and
 * end of that path. A language change stores the new locale, applies it through Lingver and
 * restarts the app.
 */
package cicero.minhasfinancas.activity.configuracao;

import cicero.minhasfinancas.activity.edit_currency.ActConfigurarCurrency;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.FuncionamentoGeralActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.broadcast.UpdaloadComprovantesReceiver;
import cicero.minhasfinancas.manager.BackupManager;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.ChangeLog;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.finances.ApplicationUtil;
import cicero.minhasfinancas.util.finances.CategoriasUtils;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.pixplicity.easyprefs.library.Prefs;
import com.yariksoffice.lingver.Lingver;

public class ConfiguracoesMaisActivity extends ConfiguracaoBaseActivity {
    /**
     * Created in startReset and dismissed in onResetFinished. It is not cancelable, so the user
     * cannot leave it while the worker thread runs.
     */
    private ProgressDialog progressDialog;

    @Override
    protected int getTitleRes() { return R.string.menu_mais; }

    @Override
    protected int getPreferencesRes() {
        return R.xml.configuracao_mais;
    }

    @Override
    protected String getScreenName() {
        return "ConfiguracoesMaisActivity";
    }

    @Override
    protected void onPreferenceSelected(Preference preference, String key) {
        super.onPreferenceSelected(preference, key);

        switch (key){
            case "KEY_COMECAR_ZERO":
                // Each option below is inserted at index 0, so whatever the helper built stays at
                // the end. The acknowledgement checkbox is read from the last child further down.
                LinearLayout linearLayout = UIUtils.createCheckBoxLayout(this, R.string.li_estou_ciente);

                CheckBox manterObjetivos = new CheckBox(this);
                manterObjetivos.setText(R.string.manter_objetivos);
                linearLayout.addView(manterObjetivos, 0);

                CheckBox manterOrcamentos = new CheckBox(this);
                manterOrcamentos.setText(R.string.manter_orcamentos);
                manterOrcamentos.setEnabled(false);
                // Budgets can be kept only together with categories. The box starts disabled, and
                // the listener below enables it with categories and clears it when categories are
                // unchecked.
                linearLayout.addView(manterOrcamentos, 0);

                CheckBox manterCategorias = new CheckBox(this);
                manterCategorias.setText(R.string.manter_categorias);
                // Because every insert goes to index 0, the final top-to-bottom order is
                // categories, budgets, goals, then the helper's content.
                linearLayout.addView(manterCategorias, 0);

                manterCategorias.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    manterOrcamentos.setEnabled(isChecked);
                    if (!isChecked){
                        manterOrcamentos.setChecked(false);
                    }
                });

                // The cast assumes the helper's last child is a CheckBox.
                CheckBox chkAvisoEstouCiente = (CheckBox)linearLayout.getChildAt(linearLayout.getChildCount() - 1);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.comecar_zero) + "?")
                        .setView(linearLayout)
                        .setMessage(getString(R.string.aviso_comecar_zero))
                        .setPositiveButton(R.string.comecar_zero, null)
                        .setNegativeButton(R.string.btn_cancel, null);

                AlertDialog alertDialog = builder.create();

                // The positive button was given a null listener, and its real listener is attached
                // only after show, once the button exists. Replacing the listener this way
                // replaces the dialog's automatic dismiss, so an unacknowledged click leaves the
                // dialog open.
                alertDialog.setOnShowListener(dialog -> setupResetConfirmButton(alertDialog, chkAvisoEstouCiente, manterCategorias, manterOrcamentos, manterObjetivos, dialog));

                alertDialog.show();
                break;
            case "PRINCIPAIS_PERMISSOES":
                cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(this, getString(R.string.principais_permissoes), getString(R.string.principais_permissoes_explicacao));
                break;
            case "POLITICA":
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/privacy-policy"));
                startActivity(intent);
                break;
            case "KEY_AJUDAR_TRADUZIR":
                Intent iVote = new Intent(Intent.ACTION_VIEW);
                iVote.setData(Uri.parse("https://translations.example/project"));
                startActivity(iVote);
                break;
            case "KEY_FUNCIONAMENTO":
                FuncionamentoGeralActivity_.intentBuilder(this).start();
                break;
            case "KEY_ALTERAR_MOEDA":
                this.startActivity(new Intent(this, ActConfigurarCurrency.class));
                break;
            case "KEY_CHANGE_LOG":
                ChangeLog cl = new ChangeLog(this);
                cl.getLogDialog().show();
                break;
        }
    }

    /**
     * Reset starts only when the acknowledgement box is checked. Otherwise the box shakes, a toast
     * asks the user to tick it, and the dialog stays open.
     */
    private void onResetConfirmClick(CheckBox checkBox, AlertDialog dialog, CheckBox chkManterCategorias, CheckBox chkManterOrcamentos, CheckBox chkManterObjetivos, View v){
        if (checkBox.isChecked()){
            dialog.dismiss();
            // The dialog is dismissed before startReset, so the progress dialog is the only one
            // visible during the reset.
            startReset(chkManterCategorias.isChecked(), chkManterOrcamentos.isChecked(), chkManterObjetivos.isChecked());
        } else{
            YoYo.with(Techniques.Shake).playOn(checkBox);
            Toast.makeText(this, R.string.marque_opcao_para_continuar, Toast.LENGTH_SHORT).show();
        }
    }

    private void setupResetConfirmButton(AlertDialog alertDialog, CheckBox checkBox, CheckBox chkManterCategorias, CheckBox chkManterOrcamentos, CheckBox chkManterObjetivos, DialogInterface dialog) {
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setOnClickListener(v -> onResetConfirmClick(checkBox, alertDialog, chkManterCategorias, chkManterOrcamentos, chkManterObjetivos, v));
    }

    /**
     * Runs on the worker thread from launchResetThread. Finishing is passed back through
     * postResetFinished because dialogs, toasts and finish must run on the main thread.
     */
    private void performReset(boolean manterCategorias, boolean manterOrcamentos, boolean manterObjetivos){
        ApplicationUtil.resetData(null, manterCategorias, manterOrcamentos, manterObjetivos);
        postResetFinished();
    }

    /**
     * Runs on the UI thread after resetData returns. It uses progressDialog, which startReset set
     * before the thread was started.
     */
    private void onResetFinished() {
        BackupManager.getInstance().sendBackupBroadcast(false);

        progressDialog.dismiss();

        Toast.makeText(this, R.string.operacao_sucesso, Toast.LENGTH_SHORT).show();

        // The restart flag is set before finish, so whatever reads it sees it once this screen
        // closes.
        App.getInstance().setRestart(true);
        finish();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // SYNC_IMAGES_DESP is written when chosen from the list. Value "3" turns receipt image sync
        // off and cancels its alarm; any other value (default "2") schedules the check.
        if ("SYNC_IMAGES_DESP".equals(key)) {
            if (!Prefs.getString("SYNC_IMAGES_DESP", "2").equals("3")){
                BroadcastManager.getInstance().scheduleReceiptImageCheck(this);
            } else{
                BroadcastManager.getInstance().cancelAlarm(this, "RECEIVER_VERIFICAR_IMAGENS_COMPROVANTES", UpdaloadComprovantesReceiver.class);
            }
        }
        if(key.equals("IDIOMA_VALUE")) {
            NumberUtil.clearCache();

            // These defaults are overwritten by every branch of the switch. A non-numeric stored
            // value makes parseInt throw before anything is stored.
            String language = "pt";
            String locale = "BR";
            int idioma = Integer.parseInt(Prefs.getString("IDIOMA_VALUE", "1"));

            // Mapping: 0 gives en-US, 1 gives pt-BR, and any other number, for example 2, gives
            // es-ES.
            switch (idioma){
                case 0:
                    language = "en";
                    locale = "US";
                    break;
                case 1:
                    language = "pt";
                    locale = "BR";
                    break;
                default:
                    language = "es";
                    locale = "ES";
                    break;
            }

            // Language and country are saved under their own keys as well as being passed to
            // Lingver.
            Prefs.putString("IDIOMA", language);
            Prefs.putString("IDIOMA_COUNTRY", locale);

            Lingver.getInstance().setLocale(this, language, locale);

            // Category names are fixed on a separate thread, and the restart below does not wait
            // for it.
            new Thread(CategoriasUtils::fixDefaultCategoryNames).start();

            // These two flags are set before the restart so it goes through the theme-change path
            // and every screen is rebuilt in the new language.
            Prefs.putBoolean("TEMA_CHANGING", true);
            ConfiguracoesCustomizarActivity.themeChanged = true;
            ThemeApplication.restartApp(this);
        }
    }

    /**
     * Must be called on the UI thread because it shows a dialog. progressDialog is assigned before
     * the worker starts, so onResetFinished never sees it unset.
     */
    void startReset(boolean manterCategorias, boolean manterOrcamentos, boolean manterObjetivos){
        progressDialog = new ProgressDialog(this, ThemeApplication.isLightTheme() ? R.style.AppTheme_AlertDialogTheme_Progress : R.style.AppTheme_AlertDialogTheme_Dark_Progress);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.comecando_zero));
        progressDialog.show();

        launchResetThread(manterCategorias, manterOrcamentos, manterObjetivos);
    }

    void launchResetThread(boolean manterCategorias, boolean manterOrcamentos, boolean manterObjetivos){
        new Thread(() -> performReset(manterCategorias, manterOrcamentos, manterObjetivos)).start();
    }

    /**
     * The worker thread cannot touch views, so completion is queued on the main thread.
     */
    void postResetFinished(){
        runOnUiThread(this::onResetFinished);
    }
}
