/*
 * Presents the tools preference screen and turns each selected preference key into an action:
 * launching a tool screen, showing a dialog, or opening the shared document picker. The CSV and
 * OFX imports both go through createDocument, whose result arrives later in onExportFileSelected,
 * so the two boolean fields record which import asked for the picker and are cleared on cancel or
 * on selection. The single-message import parses pasted text either on the UI thread or on a
 * worker thread. It then reports back through small dialog helpers that can send the text to
 * Crashlytics.
 */
package cicero.minhasfinancas.activity.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileUtils;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.CalcularBoletoVencidoDialogFragmentActivity_;
import cicero.minhasfinancas.activity.configuracao.ConfiguracaoBaseActivity;
import cicero.minhasfinancas.activity.configuracao.ConfiguracoesImportarSMSActivity;
import cicero.minhasfinancas.activity.ferramentas.CalcularInvestimentoActivity_;
import cicero.minhasfinancas.activity.ferramentas.ConversorMoedasActivity_;
import cicero.minhasfinancas.activity.ferramentas.ImportarOFXActivity_;
import cicero.minhasfinancas.activity.ferramentas.ImportarSMSActivity_;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.system.SmsTransaction;
import cicero.minhasfinancas.manager.AppDirectoryManager;
import cicero.minhasfinancas.manager.android_permissions.AndroidPermissionsManager;
import cicero.minhasfinancas.task.csv.PreProcessarArquivoImportacao;
import cicero.minhasfinancas.util.IntentUtils;
import cicero.minhasfinancas.util.MimeTypes;
import cicero.minhasfinancas.util.Resources;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.notification.NotificationHandler;
import cicero.minhasfinancas.util.sms.SmsHandler;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The three getters supply the title, preference XML and screen name; everything else reacts to
 * preference clicks and picker results.
 */
public class FerramentasActivity extends ConfiguracaoBaseActivity {

    /**
     * Set just before the picker opens for a CSV import, then reset in onExportFileSelected or
     * onExportCancelled; the CSV branch is checked first there, so it wins if both flags are set.
     */
    private boolean importingCsv;
    private boolean importingOfx;

    @Override
    protected int getTitleRes() {
        return R.string.ferramentas;
    }

    @Override
    protected int getPreferencesRes() {
        return R.xml.ferramentas;
    }

    @Override
    protected String getScreenName() {
        return "FerramentasActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the SMS import option
        PreferenceCategory category = (PreferenceCategory) findPreference("importar");
        // Removing this entry from the "importar" category each time the screen is built keeps it
        // off the list.
        category.removePreference(findPreference("key_importar_sms"));
    }

    @Override
    protected void onExportCancelled() {
        // The superclass runs first, then both import flags are reset so a later picker result is
        // not taken as an import.
        super.onExportCancelled();

        // Clear flags
        importingCsv = importingOfx = false;
    }

    @Override
    protected void onPreferenceSelected(Preference preference, String key) {
        // Keys not listed here do nothing in this switch; every path except the
        // disabled-notification branch ends by calling the superclass handler.
        switch (key) {
            case "key_conversor":
                ConversorMoedasActivity_.intentBuilder(this).start();
                break;
            case "key_importar_sms":
                // Without READ_SMS, a request is posted with a rationale string and the import
                // screen is not opened, so the user must tap again after granting.
                if (AndroidPermissionsManager.getInstance().isPermissionGranted("android.permission.READ_SMS")) {
                    ImportarSMSActivity_.newIntentBuilder(this).start();
                } else {
                    AndroidPermissionsManager.getInstance().postPermissionsRequest(new String[]{"android.permission.READ_SMS"}, R.string.motivo_permissoes_mf);
                }
                break;
            case "key_importar_csv":
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.importar_csv);
                builder.setMessage(Html.fromHtml(getString(R.string.informacoes_importar_csv)));
                // The flag must be set before createDocument, because the chosen file is delivered
                // later to onExportFileSelected, which uses it to tell a CSV pick from an OFX
                // pick.
                builder.setPositiveButton(R.string.selecionar_arquivo, (dialogInterface, i) -> {
                    importingCsv = true;
                    createDocument("text/*", null);
                });
                builder.setNegativeButton(R.string.abrir_exemplo, (dialog, which) -> {
                    try {
                        // A non-null default directory means the sample is written through the
                        // document tree; otherwise it goes to the app's external files directory.
                        DocumentFile mfDirectory = AppDirectoryManager.getInstance().getDefaultDirectory();
                        if (mfDirectory != null) {
                            DocumentFile file = mfDirectory.findFile("sample.csv");
                            // The asset is copied only when no sample.csv exists yet, so an
                            // existing sample is reopened as is.
                            if (file == null || !file.exists()) {
                                file = mfDirectory.createFile(MimeTypes.csvMimeType, "sample.csv");

                                FileUtils.copy(App.getInstance().getAssets().open("exemplo.csv"), AppDirectoryManager.getInstance().openOutputStream(file));
                            }

                            IntentUtils.openDocumentFile(FerramentasActivity.this, file);
                        } else {
                            // Take a copy of the example from the assets
                            File example = new File(getExternalFilesDir(null), "sample.csv");
                            if (!example.exists()) {
                                // The fallback writes the asset text with ISO-8859-1 encoding, and
                                // only when the file is missing.
                                org.apache.commons.io.FileUtils.writeStringToFile(example, Resources.readAssetLatin1("exemplo.csv"), StandardCharsets.ISO_8859_1);
                            }

                            IntentUtils.openFile(FerramentasActivity.this, example);
                        }
                    } catch (Exception ex) {
                        // Any failure while copying or opening the sample is logged to Crashlytics
                        // and shown as a short toast instead of propagating.
                        FirebaseCrashlytics.getInstance().recordException(ex);

                        Toast.makeText(FerramentasActivity.this, "Error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                builder.show();
                break;
            case "key_importar_um_sms":
                // This import runs only when the notification import setting is on; otherwise the
                // else branch opens that settings screen.
                if (Prefs.getBoolean("CHK_IMPORTAR_NOTIFICACOES", false)) {
                    View view = LayoutInflater.from(this).inflate(R.layout.dialog_importar_sms, null);
                    MaterialEditText edt = (MaterialEditText) view.findViewById(R.id.txtText);
                    // Clipboard text, when not empty, pre-fills the field so a copied message
                    // needs no typing.
                    String clipboard = Resources.getClipboardText();
                    if (!TextUtils.isEmpty(clipboard))
                        edt.setText(clipboard);

                    builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.importar_um_sms);
                    builder.setView(view);
                    builder.setPositiveButton(R.string.importar, (dialogInterface, i) -> {
                        // Empty input marks the field as required and stops without parsing.
                        if (edt.getText().toString().isEmpty()) {
                            edt.setError(getString(R.string.obrigatorio));
                            return;
                        }

                        // Text containing "==" is split and handed to NotificationHandler on the
                        // UI thread; for example "A==B" gives "A" and "B" as the two arguments.
                        // Text such as "A==" splits into one element, so reading str[1] throws and
                        // the catch below shows its message.
                        if (edt.getText().toString().contains("==")) {
                            try {
                                String[] str = edt.getText().toString().split("==");
                                NotificationHandler sms = new NotificationHandler();
                                // A false result means the text was not recognised, which is
                                // reported with a toast.
                                if (!sms.processMessage(str[0], str[1]))
                                    Toast.makeText(FerramentasActivity.this, R.string.sms_nao_reconhecido, Toast.LENGTH_SHORT).show();
                            } catch (Exception error) {
                                Toast.makeText(FerramentasActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Plain SMS text is parsed off the UI thread; whichever of the two
                            // helpers runs afterwards dismisses the wait dialog opened here.
                            UIUtils.showPleaseWait(FerramentasActivity.this);

                            new Thread(() -> {
                                SmsHandler sms = new SmsHandler();
                                SmsTransaction result = sms.parseSms(edt.getText().toString());
                                // A null parse result means the text was not recognised; the
                                // dialog goes through runOnUiThread because this code runs on the
                                // worker thread.
                                if (result == null)
                                    runOnUiThread(() -> showUnrecognizedSmsDialog(edt));
                                else {
                                    // An expense is created only when notifyNonExpense returns
                                    // false; when it returns true, the message was handled another
                                    // way and no expense is made.
                                    boolean isParsed = sms.notifyNonExpense(result, true);
                                    Despesa expense = null;
                                    if (!isParsed)
                                        expense = sms.createExpense(result, true);
                                    // A final copy is needed because the lambda passed to
                                    // runOnUiThread may only capture effectively final locals.
                                    Despesa finalExpense = expense;

                                    // The helper dismisses the wait dialog, and it shows a failure
                                    // dialog only when no expense was made and the message was not
                                    // handled as a non-expense.
                                    runOnUiThread(() -> showSaveExpenseFailure(finalExpense, isParsed, edt));
                                }
                            }).start();
                        }
                    });
                    builder.setNegativeButton(R.string.btn_cancel, null);
                    builder.show();
                } else {
                    Toast.makeText(this, R.string.ative_importacao_notificacoes, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, ConfiguracoesImportarSMSActivity.class));
                    // Returning here skips the superclass call at the end of this method for this
                    // case.
                    return;
                }
                break;
            case "key_calculadora_investimento":
                CalcularInvestimentoActivity_.intentBuilder(this).start();
                break;
            case "key_calc_boleto":
                CalcularBoletoVencidoDialogFragmentActivity_.intentBuilder(this).start();
                break;
            case "key_importar_ofx":
                // This uses the same picker as the CSV import, and the flag routes the result to
                // the OFX branch of onExportFileSelected.
                importingOfx = true;
                createDocument("application/*", null);
                break;
            case "key_mf_plugin_access":
                Intent pluginIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plugin-docs.example/README.md"));
                startActivity(pluginIntent);
                break;
        }

        // Runs after each key except the disabled-notification case, which returns early.
        super.onPreferenceSelected(preference, key);
    }

    /**
     * Called when the user chooses to send an unrecognized SMS to the developer
     */
    private void reportUnrecognizedSms(MaterialEditText edt, DialogInterface dialogInterface, int i) {
        // The pasted text is recorded as a non-fatal exception so that it reaches Crashlytics,
        // followed by a thank-you toast.
        FirebaseCrashlytics.getInstance().recordException(new Exception("SMS Não Reconhecido: " + edt.getText().toString()));

        Toast.makeText(FerramentasActivity.this, R.string.obrigado, Toast.LENGTH_SHORT).show();
    }

    private void showUnrecognizedSmsDialog(MaterialEditText edt) {
        // Dismisses the wait dialog opened before the worker thread started.
        UIUtils.dismissProgressDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sms_nao_reconhecido);
        builder.setMessage(R.string.sms_nao_reconhecido_message);
        builder.setPositiveButton(R.string.enviar, (dialogInterface, i) -> reportUnrecognizedSms(edt, dialogInterface, i));
        builder.setNegativeButton(R.string.nao, null);
        builder.show();
    }

    /**
     * Called when the user chooses to send an SMS whose expense could not be saved to the developer
     */
    private void reportSmsProblem(MaterialEditText edt, DialogInterface dialogInterface, int i) {
        // Same reporting path as reportUnrecognizedSms, with a different message prefix so the two
        // cases can be told apart in Crashlytics.
        FirebaseCrashlytics.getInstance().recordException(new Exception("SMS com Problema: " + edt.getText().toString()));

        Toast.makeText(FerramentasActivity.this, R.string.obrigado, Toast.LENGTH_SHORT).show();
    }

    private void showSaveExpenseFailure(Despesa expense, boolean isParsed, MaterialEditText edt) {
        UIUtils.dismissProgressDialog();

        // When an expense was created or the message was handled as a non-expense, nothing more is
        // shown; only when both failed does the user get asked to report it.
        if (expense != null || isParsed)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Problemas ao Salvar Despesa");
        builder.setMessage("Seu SMS foi reconhecido, mas não foi possível salvar nenhum lançamento. Deseja que ele seja enviado ao desenvolvedor?");
        builder.setPositiveButton(R.string.enviar, (dialogInterface, i) -> reportSmsProblem(edt, dialogInterface, i));
        builder.setNegativeButton(R.string.nao, null);
        builder.show();
    }

    @Override
    protected void onExportFileSelected(DocumentFile fileToExportTo) {
        // The superclass runs first, and then the flags decide whether this selection belongs to
        // an import.
        super.onExportFileSelected(fileToExportTo);

        if (importingCsv) {
            // The flag is cleared before validation, so a rejected file does not leave the screen
            // waiting for a CSV.
            importingCsv = false;

            // The check is case-insensitive through toLowerCase, so "Extrato.CSV" passes; a file
            // whose name is null is rejected.
            if (fileToExportTo.getName() == null || !fileToExportTo.getName().toLowerCase().endsWith("csv")) {
                // Invalid file
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.error);
                builder.setMessage(R.string.arquivo_invalido);
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
                return;
            }

            // Accepted files go to PreProcessarArquivoImportacao, started with execute().
            new PreProcessarArquivoImportacao(this, fileToExportTo).execute();
        } else if (importingOfx) {
            importingOfx = false;

            // Same check as the CSV branch, this time for names ending in "ofx".
            if (fileToExportTo.getName() == null || !fileToExportTo.getName().toLowerCase().endsWith("ofx")) {
                // Invalid file
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.error);
                builder.setMessage(R.string.arquivo_invalido);
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
                return;
            }

            String conta = getString(R.string.conta).toLowerCase();
            // In Portuguese, the account label is replaced by a fixed word, so the first choice
            // reads as the statement word followed by "bancário".
            if (App.getInstance().isPortuguese())
                conta = "bancário";

            String[] types = {getString(R.string.extrato) + " " + conta, getString(R.string.extrato) + " " + getString(R.string.fatura).toLowerCase()};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.tipo_ofx));
            // List order fixes the mapping: index 0 imports as an account statement, and index 1
            // sets fatura to true.
            builder.setItems(types, (dialog, which) -> ImportarOFXActivity_.intentBuilder(this).fileUri(fileToExportTo.getUri()).fatura(which == 1).start());
            builder.setNegativeButton(R.string.btn_cancel, null);
            builder.show();
        }
    }
}
