/*
 * Backup settings screen with five actions: request a manual backup, restore from a locally picked
 * file, from a file opened through an ACTION_VIEW intent, or from a Drive download, share the
 * latest backup, and choose the default backup folder. Every restore path ends in
 * startRestoreTask. It shows a non-cancelable progress dialog and runs ExecuteOperation in the
 * background. That task copies or decrypts the backup into a temp file, points DatabaseHelper's
 * static directory and file name at it while DatabaseUpdater runs, then puts the live database
 * back and overwrites it with the temp copy. Progress arrives through a local broadcast that
 * drives the dialog. After the task, onPostExecute puts back the user and license captured in
 * onCreate.
 */
package cicero.minhasfinancas.activity.configuracao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.fentanix.libraries.ionmodules.dialog.CustomDialog;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.data.DataManagerConnectionCache;
import cicero.minhasfinancas.data.DatabaseHelper;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.dialog.base.ConfirmDialog;
import cicero.minhasfinancas.drive.DriveServiceHelper;
import cicero.minhasfinancas.entity.Preferencia;
import cicero.minhasfinancas.entity.User;
import cicero.minhasfinancas.manager.AppDirectoryManager;
import cicero.minhasfinancas.manager.BackupManager;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.util.CryptUtil;
import cicero.minhasfinancas.util.FileUtils;
import cicero.minhasfinancas.util.MimeTypes;
import cicero.minhasfinancas.util.PrefsDefault;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.util.security.ValidateLicencePro;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractInstant;

public class ConfiguracoesBackupActivity extends ConfiguracaoBaseActivity {

    /**
     * Registered in onCreate and unregistered in onDestroy, so progress broadcasts are only
     * handled while this activity exists.
     */
    private BroadcastReceiver restoreReceiver;
    /**
     * Created anew for each restore by startRestoreTask; the receiver ignores broadcasts until it
     * exists.
     */
    private ProgressDialog progressDialog;
    /**
     * Reset to true at each restore start, so the first broadcast always switches the dialog to
     * determinate whatever its extras say.
     */
    private boolean firstProgressUpdate = true;

    /**
     * Captured before any restore so onPostExecute can put the logged-in user back after the
     * database is replaced; kept across recreation through the saved instance state.
     */
    private User user;
    /**
     * Taken from App in onCreate and not saved in the bundle, so after recreation it is read again
     * from App; its license key and email are reapplied after the restore.
     */
    private Preferencia preferencia;
    /**
     * Boxed so null means not loaded yet; onCreate fills it from the bundle or from
     * FeaturesAccess.
     */
    private Boolean userPro = null;

    /**
     * Set only when the Drive restore action is chosen; restoreFromDrive does nothing while it is
     * null.
     */
    private DriveServiceHelper driveHelper;

    /**
     * Positive button of the manual backup dialog. It marks the request as user-made before
     * requestBackup(true); onPostExecute later clears that flag and calls requestBackup(false).
     */
    private void startBackup(DialogInterface dialog, int whichButton) {
        Toast.makeText(this, R.string.backup_iniciado, Toast.LENGTH_SHORT).show();
        Prefs.putBoolean("solicitacao_usuario", true);
        BackupManager.getInstance().requestBackup(true);
    }

    /**
     * Success callback of the Drive download. It hides the download progress, rejects a null file
     * with a toast, and otherwise asks for confirmation. The restore passes fromDrive true so the
     * downloaded copy is deleted after a successful restore.
     */
    private void confirmRestoreFile(File file) {
        UIUtils.hideProgressDialog();
        if (file == null) {
            Toast.makeText(App.getInstance(), getString(R.string.nao_foi_possivel_abrir_arquivo_selecionado), Toast.LENGTH_SHORT).show();
            return;
        }

        final String nome = file.getName();
        ConfirmDialog.createWithButtons(this, getString(R.string.confirmacao)
                , getString(R.string.restaurar_categoria, nome)
                , getString(R.string.restaurar), getString(R.string.btn_cancel), new CustomDialog.ClickListener() {
            @Override
            public boolean onPositiveClick() {
                restoreFromFile(null, file.getAbsolutePath(), true);
                return false;
            }

            @Override
            public boolean onNegativeClick() {
                return false;
            }
        }).show();
    }

    /**
     * Failure callback of the Drive download: hides the progress, tells the user, and reports the
     * exception to Crashlytics.
     */
    private void showRestoreError(Exception e) {
        UIUtils.hideProgressDialog();
        Toast.makeText(App.getInstance(), getString(R.string.nao_foi_possivel_abrir_arquivo_selecionado), Toast.LENGTH_SHORT).show();
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * Splits a full path into a directory with a trailing slash and a bare name, e.g.
     * "/sdcard/bk/a.s3db" gives "/sdcard/bk/" and "a.s3db". When fileName is null both stay empty
     * and the task takes them from the local copy of documentFile instead.
     */
    private void restoreFromFile(DocumentFile documentFile, String fileName, boolean fromDrive) {
        String databasePath = "";
        String completeFileName = "";
        if (fileName != null) {
            File file = new File(fileName);
            databasePath = file.getParent() + "/";
            completeFileName = file.getName();
        }

        startRestoreTask(documentFile, databasePath, completeFileName, fromDrive);
    }

    /**
     * Shows a download progress, then routes the result to confirmRestoreFile or showRestoreError;
     * no restore starts until the user confirms the downloaded file.
     */
    private void restoreFromDrive(Uri uri) {
        if (driveHelper != null) {
            UIUtils.showProgressDialog(this, getString(R.string.baixando_dados));
            driveHelper.downloadFile(this, uri)
                    .addOnSuccessListener(file -> confirmRestoreFile(file))
                    .addOnFailureListener(e -> showRestoreError(e));
        }
    }

    /**
     * Path of a backup file received through ACTION_VIEW; empty when the activity was not opened
     * that way or the name failed the backup-name check.
     */
    private String pendingFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Feeds the restore progress dialog from broadcasts sent during the database update; the
        // extra "inderteminate" is read under that exact key. Max defaults to 100 and progress to
        // 0 when absent.
        this.restoreReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ConfiguracoesBackupActivity.this.progressDialog != null) {
                    if (ConfiguracoesBackupActivity.this.firstProgressUpdate) {
                        ConfiguracoesBackupActivity.this.firstProgressUpdate = false;
                        ConfiguracoesBackupActivity.this.progressDialog.setIndeterminate(false);
                    } else {
                        ConfiguracoesBackupActivity.this.progressDialog.setIndeterminate(intent.getBooleanExtra("inderteminate", false));
                    }
                    ConfiguracoesBackupActivity.this.progressDialog.setMax(intent.getIntExtra("max", 100));
                    ConfiguracoesBackupActivity.this.progressDialog.setMessage(intent.getStringExtra("message"));
                    ConfiguracoesBackupActivity.this.progressDialog.setProgress(intent.getIntExtra("progress", 0));
                }
            }
        };
        // Registered on the application context's LocalBroadcastManager, so only broadcasts sent
        // locally with this action reach it.
        LocalBroadcastManager.getInstance(App.getInstance()).registerReceiver(this.restoreReceiver, new IntentFilter("BROADCAST_PROCESS_UPDATE_DATABASE"));

        // After recreation the user and pro flag come from the bundle, so a restore running across
        // a rotation still restores the values seen when the screen first opened.
        if (savedInstanceState != null) {
            user = (User) savedInstanceState.get("usuario");
            userPro = savedInstanceState.getBoolean("usuarioPro");
        }

        if (user == null) {
            user = UserManager.getInstance().getUser();
        }

        if (userPro == null) {
            userPro = FeaturesAccess.isUserPro();
        }

        if (preferencia == null) {
            preferencia = App.getInstance().getPreferencia();
        }

        // An ACTION_VIEW intent's data path is treated as a file path; it is accepted only if
        // BackupManager recognises the file name as a backup, otherwise a toast is shown and
        // nothing is restored.
        if (getIntent() != null
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_VIEW)
                && getIntent().getData() != null) {
            File viewFile = new File(getIntent().getData().getPath());
            if (BackupManager.getInstance().isBackupFileName(viewFile.getName())) {
                pendingFilePath = viewFile.getAbsolutePath();
            } else {
                pendingFilePath = "";
                Toast.makeText(App.getInstance(), getString(R.string.nao_foi_possivel_abrir_arquivo_selecionado), Toast.LENGTH_SHORT).show();
            }

        } else {
            pendingFilePath = "";
        }

        // Asks before restoring the viewed file; fromDrive is false, so the opened file is left in
        // place after the restore.
        if (!TextUtils.isEmpty(pendingFilePath)) {
            ConfirmDialog.create(this, getString(R.string.confirmacao)
                    , getString(R.string.restaurar_categoria, pendingFilePath)
                    , new CustomDialog.ClickListener() {
                        @Override
                        public boolean onPositiveClick() {
                            restoreFromFile(null, pendingFilePath, false);
                            return false;
                        }

                        @Override
                        public boolean onNegativeClick() {
                            return false;
                        }
                    }).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(App.getInstance()).unregisterReceiver(this.restoreReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the user and the pro flag are saved; preferencia is re-read from App on recreation.
        outState.putSerializable("usuario", user);
        outState.putBoolean("usuarioPro", userPro);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Cancelled or failed pickers are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Result of the restore picker started with code 3. The uri is wrapped as a
            // DocumentFile, and the task copies it to a local file before checking its name.
            case 3: {
                Uri file = FileUtils.getUriFromResult(requestCode, resultCode, resultData, requestCode);
                if (file != null) {
                    DocumentFile documentFile = DocumentFile.fromSingleUri(this, file);
                    restoreFromFile(documentFile, null, false);
                }
                break;
            }
            // Result of the Drive picker started with code 4; the chosen uri is downloaded before
            // any confirmation.
            case 4: {
                if (resultData != null) {
                    Uri uri = resultData.getData();
                    if (uri != null) {
                        restoreFromDrive(uri);
                    }
                }
                break;
            }
            // Result of the folder picker started with code 5. It records that a default folder
            // was set and stores the uri with its result intent in AppDirectoryManager.
            case 5: {
                Uri file = FileUtils.getUriFromResult(requestCode, resultCode, resultData, requestCode);
                if (file != null) {
                    Prefs.putBoolean("definir_pasta_padrao", true);
                    AppDirectoryManager.getInstance().setDefaultDirectory(file, resultData);
                    Toast.makeText(this, getString(R.string.pasta_padrao_definida_com_sucesso), Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    @Override
    protected String getSubtitle() {
        // Reads the last automatic backup time; when none is stored the default is the current
        // time, so the subtitle then shows now.
        AbstractInstant dataUltimaExecucao = new DateTime(PrefsDefault.getLong("KEY_LAST_EXECUTATION_BACKUP_AUTO", DateTime.now().getMillis()));
        return getString(R.string.ultima_sincronizacao_em) + " " + DateUtils.formatDateTime(dataUltimaExecucao.toDate());
    }

    @Override
    protected String getScreenName() {
        return "ConfiguracoesBackupActivity";
    }

    @Override
    protected int getTitleRes() {
        return R.string.backup;
    }

    @Override
    protected int getPreferencesRes() {
        return R.xml.configuracao_backup;
    }

    @Override
    protected void onPreferenceSelected(Preference preference, String key) {
        super.onPreferenceSelected(preference, key);

        // Keys come from the configuracao_backup preferences resource returned by
        // getPreferencesRes.
        switch (key) {
            case "KEY_FAZER_BACKUP": {
                // A new manual backup is refused with a wait message while NotificationManager
                // reports the notification with this id as active.
                if (NotificationManager.getInstance().isActive(13)) {
                    Toast.makeText(this, getString(R.string.aguarde_backup_terminar), Toast.LENGTH_SHORT).show();
                    return;
                }

                androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
                dialog.setTitle(R.string.so_mais_uma_coisa);
                dialog.setMessage(Html.fromHtml(getString(R.string.info_backup_action)));
                dialog.setPositiveButton(R.string.continuar, (dialogInterface, whichButton) -> startBackup(dialogInterface, whichButton));
                dialog.setNegativeButton(R.string.btn_cancel, null);
                dialog.show();

                break;
            }
            // Opens a document picker for any type, starting at the default backup folder; the
            // answer comes back in onActivityResult with code 3.
            case "KEY_RESTAURAR_BACKUP": {
                try {
                    Intent intent = FileUtils.createOpenFileIntent("*/*", AppDirectoryManager.getInstance().getDefaultDirectory());
                    startActivityForResult(intent, 3);

                } catch (Exception e) {
                    Toast.makeText(this, "2131886959: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                break;
            }
            case "KEY_COMPARTILHAR_ULTIMO_BACKUP": {
                // Sharing requires a default folder; without one the user is told and no backup
                // file is looked up.
                if (!AppDirectoryManager.getInstance().isDefaultDirectoryDefined()) {
                    Toast.makeText(this, getString(R.string.pasta_padrao_nao_definida), Toast.LENGTH_SHORT).show();
                    return;
                }

                File fileToSend = BackupManager.getInstance().getLastBackupFile();
                if (fileToSend != null) {
                    String mimeType = "*/*";

                    String extension = MimeTypeMap.getFileExtensionFromUrl(fileToSend.getName());
                    String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    if (mimeTypeFromExtension != null) {
                        mimeType = mimeTypeFromExtension;
                    }

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType(mimeType);
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + getString(R.string.backup));
                    // Shared through the app's FileProvider: a file:// uri leaving the app throws on Android 7+.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", fileToSend));
                    // The read grant lets the receiving app open the content uri produced by
                    // FileProvider.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, getString(R.string.enviar)));

                } else {
                    Toast.makeText(this, "Backup not available", Toast.LENGTH_SHORT).show();
                }

                break;
            }

            // Opens a folder picker with code 5; any exception while starting it is reported as
            // the device not supporting document picking.
            case "KEY_PASTA_PADRAO": {
                try {
                    Intent intent = FileUtils.createPickDirectoryIntent();
                    startActivityForResult(intent, 5);

                } catch (Exception e) {
                    Toast.makeText(this, R.string.open_document_not_supported, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case "KEY_RESTAURAR_BACKUP_DRIVE": {
                // getInstance returns null when no Drive session is available, which is shown as a
                // login request; otherwise the picker is limited to the SQLite MIME type and
                // answers with code 4.
                driveHelper = DriveServiceHelper.getInstance(this);
                if (driveHelper == null) {
                    Toast.makeText(this, R.string.voce_deve_fazer_login_primeiro, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = driveHelper.createFilePickerIntent(MimeTypes.sqliteMimeType);
                    startActivityForResult(intent, 4);
                }
                break;
            }
        }
    }

    /**
     * Common entry point of every restore path. It builds the progress dialog first so the
     * receiver has a target, then starts the task with params[0] as the directory and params[1] as
     * the file name.
     */
    void startRestoreTask(DocumentFile documentFile, String databasePath, String completeFileName, boolean fromDrive) {
        this.firstProgressUpdate = true;

        int themeId = ThemeApplication.isLightTheme()
                ? R.style.AppTheme_AlertDialogTheme_Progress
                : R.style.AppTheme_AlertDialogTheme_Dark_Progress;

        this.progressDialog = new ProgressDialog(this, themeId);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the user cannot leave the dialog while the database is being
        // replaced. It starts indeterminate until the first progress broadcast arrives.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setMessage(getString(R.string.importanto_dados));
        this.progressDialog.show();

        new ExecuteOperation(documentFile, fromDrive).execute(new String[]{databasePath, completeFileName});
    }

    /**
     * Runs the restore off the main thread. doInBackground returns either the success message or
     * an error text starting with "*", and onPostExecute branches on that marker.
     */
    private class ExecuteOperation extends AsyncTask<String, String, String> {
        String databaseDir, databaseFileName;
        DocumentFile sourceDocument;
        String previousDatabaseDir, previousDatabaseFileName;
        /**
         * The temp copy is written in the same directory as the source backup, and its "-journal"
         * sidecar is removed with it in the finally block.
         */
        String tempFileName = "backup_restore_temp.s3db";
        private boolean fromDrive;

        public ExecuteOperation(DocumentFile sourceDocument, boolean fromDrive) {
            this.fromDrive = fromDrive;
            this.sourceDocument = sourceDocument;
        }

        @Override
        protected String doInBackground(String... params) {
            // DatabaseHelper's static directory and file name are switched during the restore.
            // These saved values are put back after the update, again in finally, and again in
            // onPostExecute.
            previousDatabaseDir = DatabaseHelper.databaseDir;
            previousDatabaseFileName = DatabaseHelper.databaseFileName;
            // A Drive download is a throwaway copy, so it is deleted after success. The local copy
            // made from a DocumentFile is deleted too, while a file opened through ACTION_VIEW is
            // kept.
            boolean deleteOriginalFile = fromDrive;

            try {
                // Picked documents are first copied to a local file; a name that is not a backup
                // name deletes that copy and throws, which ends in the error result.
                if (sourceDocument != null && sourceDocument.getName() != null) {
                    File file = AppDirectoryManager.getInstance().copyToLocalFile(sourceDocument);
                    if (!BackupManager.getInstance().isBackupFileName(file.getName())) {
                        file.delete();
                        throw new IllegalArgumentException("O arquivo selecionado não é um arquivo de backup inválido para o Minhas Finanças.");
                    }

                    databaseDir = file.getParent() + "/";
                    databaseFileName = file.getName();
                    deleteOriginalFile = true;

                } else {
                    databaseDir = params[0];
                    databaseFileName = params[1];
                }

                // DatabaseHelper points at the source backup from here until the temp name
                // replaces the file name below.
                DatabaseHelper.databaseDir = databaseDir;
                DatabaseHelper.databaseFileName = databaseFileName;

                File originalFile = new File(databaseDir + databaseFileName);

                // Files ending in ".cryptMF" are decrypted into the temp file; any other backup is
                // copied byte for byte with file channels. Either way the update below works on
                // the temp copy, never on the picked file.
                if (originalFile.getAbsolutePath().endsWith(".cryptMF")) {
                    FirebaseCrashlytics.getInstance().log("Descriptografando...");
                    CryptUtil.decryptFile(originalFile.getAbsolutePath(), databaseDir + tempFileName, "BACKUP_PASSWORD_PLACEHOLDER");
                    FirebaseCrashlytics.getInstance().log("Pronto!");

                } else {
                    FirebaseCrashlytics.getInstance().log("Criando arquivo temporário...");
                    FileInputStream input = new FileInputStream(databaseDir + databaseFileName);
                    FileChannel srcChannel = input.getChannel();
                    FileOutputStream output = new FileOutputStream(databaseDir + tempFileName);
                    FileChannel dstChannel = output.getChannel();
                    dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
                    srcChannel.close();
                    dstChannel.close();
                    FirebaseCrashlytics.getInstance().log("Arquivo temporário criado!");
                }

                // DatabaseHelper now names the temp copy while DatabaseUpdater.updateDatabase
                // runs, so the source backup itself stays untouched.
                DatabaseHelper.databaseFileName = tempFileName;
                this.publishProgress(new String[]{getString(R.string.atualizar_backup)});
                DatabaseUpdater.updateDatabase();

                try {
                    // Cached connections are closed before the pointers go back and the live
                    // database is deleted; a failure here is only logged and the restore
                    // continues.
                    DataManagerConnectionCache.closeAll();
                } catch (Exception e) {
                    Log.e("Backup_MF", e.getMessage(), e);
                }

                // Back to the app's own database, so deleteDatabase and dstFile below target the
                // live file rather than the backup.
                DatabaseHelper.databaseDir = this.previousDatabaseDir;
                DatabaseHelper.databaseFileName = this.previousDatabaseFileName;

                // Checked before anything is deleted; throwing here leaves the live database
                // intact and returns the error text.
                File externalFilesDir = getExternalFilesDir(null);
                if (externalFilesDir == null || !externalFilesDir.canWrite()) {
                    throw new IllegalStateException("External storage is not available for writing.");
                }

                this.publishProgress(new String[]{getString(R.string.excluindo_base_atual)});
                // Context.deleteDatabase removes the live database by name; its result is only
                // logged and the copy goes ahead either way.
                if (deleteDatabase(DatabaseHelper.databaseFileName)) {
                    Log.i("Backup_MF", "Banco de dados atual foi excluído!");

                } else {
                    Log.w("Backup_MF", "Banco de dados atual NÃO foi excluído!");
                }

                this.publishProgress(new String[]{getString(R.string.copiando_dados_backup)});

                // The destination is the live database path and the source is the updated temp
                // copy; the copy runs only if the temp file exists.
                File dstFile = new File(DatabaseHelper.databaseDir + DatabaseHelper.databaseFileName);
                File srcFile = new File(databaseDir + tempFileName);
                if (srcFile.exists()) {
                    FileInputStream in = new FileInputStream(srcFile);
                    FileChannel srcChannel = in.getChannel();
                    FileOutputStream out = new FileOutputStream(dstFile);
                    FileChannel dstChannel = out.getChannel();
                    dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
                    srcChannel.close();
                    dstChannel.close();
                }

                // Preferences are read as JSON through Preferencias, presumably from the
                // just-copied database, and applied when non-empty. Any exception is ignored so
                // the restore still reports success, and dispose runs in every case.
                Preferencias preferencias = null;
                try {
                    preferencias = new Preferencias();
                    String json = preferencias.getPrefsJson();
                    if (!TextUtils.isEmpty(json)) {
                        Preferencias.restoreFromJson(json);
                    }

                } catch (Exception e) {

                } finally {
                    if (preferencias != null) {
                        preferencias.dispose();
                    }
                }

                this.publishProgress(new String[]{getString(R.string.dados_restaurados)});

                // originalFile is the file the data came from, i.e. the Drive download or the
                // local copy of the picked document.
                if (deleteOriginalFile) {
                    File originFile = originalFile;
                    if (originFile.delete()) {
                        Log.d("ConfiguracoesBackup", this.fromDrive ? "Arquivo baixado do Drive foi excluído com sucesso." : "Cópia do arquivo selecionado foi excluída com sucesso");
                    }
                }

            } catch (Exception e) {
                // The leading "*" marks the result as an error for onPostExecute; the text carries
                // the message and the full stack trace for the dialog.
                this.publishProgress(new String[]{"\nError:  " + e.getMessage()});
                return "*" + getString(R.string.erro_restaurar_dados) + "\n\nError: " + e.getMessage() + "\n\n" + Arrays.toString(e.getStackTrace());

            } finally {
                // Runs after both success and the error return. It puts DatabaseHelper back on the
                // live database and removes the temp file, plus its journal only when the temp
                // file itself was deleted.
                DatabaseHelper.databaseDir = this.previousDatabaseDir;
                DatabaseHelper.databaseFileName = this.previousDatabaseFileName;

                if (new File(databaseDir + this.tempFileName).delete()) {
                    FirebaseCrashlytics.getInstance().log("Arquivo temporário excluído!");

                    try {
                        new File(databaseDir + this.tempFileName + "-journal").delete();

                    } catch (Exception e) {
                    }

                } else {
                    FirebaseCrashlytics.getInstance().log("Arquivo temporário não foi excluído!");
                }
            }

            // Reached only on success, since the catch block already returned the error text.
            return getString(R.string.dados_restaurados);
        }

        @Override
        protected void onPostExecute(String status) {
            String licenseWarningMessage = "";

            if (status != null) {
                // Any "*" in the status counts as an error; all "*" characters are stripped before
                // the text is shown in the error dialog.
                boolean error = status.contains("*");
                if (error) {
                    AlertDialog.show(ConfiguracoesBackupActivity.this, ConfiguracoesBackupActivity.this.getString(R.string.error), status.replace("*", ""));

                } else {
                    try {
                        // On success, removes a "-journal" file left beside the source file.
                        File originFile = new File(databaseDir + databaseFileName + "-journal");
                        originFile.delete();

                    } catch (Exception e) {
                    }

                    Toast.makeText(ConfiguracoesBackupActivity.this, status, Toast.LENGTH_SHORT).show();
                }
            }

            // Resets the database pointers once more before the restored preferences are reloaded
            // through App.
            DatabaseHelper.databaseDir = this.previousDatabaseDir;
            DatabaseHelper.databaseFileName = this.previousDatabaseFileName;

            try {
                // Reloads preferences from the restored data; a failure is logged and reported but
                // does not stop the user and license steps below.
                App.getInstance().refreshPreferencias();

            } catch (Exception e) {
                Log.e("Configuracoes", "Erro em  App.getInstance().refreshPreferencias()", e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            boolean licencaOk = false;

            // Puts back the user captured in onCreate. If preferences were captured too, their
            // license key is copied into the freshly loaded preferences and saved through the
            // Preferencias DAL.
            if (user != null) {
                UserManager.getInstance().setUser(user);

                if (preferencia != null) {
                    App.getInstance().getPreferencia().setChaveLicenca(preferencia.getChaveLicenca());

                    Preferencias dal = new Preferencias();
                    dal.savePreferencia(App.getInstance().getPreferencia());
                    dal.dispose();
                }

            } else {
                UserManager.getInstance().setUser(user);
            }

            // The license is resolved in three ways. A pro user with a captured key gets that key
            // and email saved and revalidated. Otherwise, a key found in the restored preferences
            // is checked against the current user. With neither, the captured pro flag is simply
            // restored.
            if (preferencia != null && userPro && !TextUtils.isEmpty(preferencia.getChaveLicenca())) {
                App.getInstance().getPreferencia().salvarLicenca(preferencia.getChaveLicenca(), preferencia.getEmail());
                FeaturesAccess.setUserPro(true);

                boolean valid = new ValidateLicencePro(ConfiguracoesBackupActivity.this).validate(preferencia.getChaveLicenca(), preferencia.getEmail()).getResult() == ValidateLicencePro.ResultValidation.Result.VALID;
                FeaturesAccess.setLicenceValidated(valid);

            } else if (App.getInstance().getPreferencia() != null && !TextUtils.isEmpty(App.getInstance().getPreferencia().getChaveLicenca())) {
                ValidateLicencePro validateLicencePro = new ValidateLicencePro(ConfiguracoesBackupActivity.this);
                // A valid current license with a known user email gets a new key generated for
                // that email and saved, and licencaOk then triggers the link notice below. Without
                // an email the license is marked not validated.
                if (validateLicencePro.validateCurrent().getResult() == ValidateLicencePro.ResultValidation.Result.VALID) {
                    String email = UserManager.getInstance().getUser() != null && !TextUtils.isEmpty(UserManager.getInstance().getUser().getEmail())
                            ? UserManager.getInstance().getUser().getEmail()
                            : "";

                    if (!TextUtils.isEmpty(email)) {
                        String licenseKey = validateLicencePro.generateLicenceKey(email, 0);
                        FeaturesAccess.setUserPro(true);
                        App.getInstance().getPreferencia().salvarLicenca(licenseKey, email);
                        licencaOk = true;

                    } else {
                        FeaturesAccess.setLicenceValidated(false);
                    }

                } else if (App.getInstance().getPreferencia() != null && UserManager.getInstance().getUser() != null && !TextUtils.isEmpty(UserManager.getInstance().getUser().getEmail())) {
                    // When the restored license is not valid as it stands, it is checked against
                    // the logged-in user's email. INVALID clears the license and pro flag and
                    // queues a warning, while VALID only restores the pro flag.
                    ValidateLicencePro.ResultValidation resultValidation = validateLicencePro.validate(App.getInstance().getPreferencia().getChaveLicenca(), UserManager.getInstance().getUser().getEmail());
                    if (resultValidation.getResult() == ValidateLicencePro.ResultValidation.Result.INVALID) {
                        FeaturesAccess.setUserPro(false);
                        App.getInstance().getPreferencia().salvarLicenca("", "");
                        licenseWarningMessage = "Os dados foram restaurados, mas a licença do backup restaurado não é válida para o usuário atualmente logado.";

                    } else if (resultValidation.getResult() == ValidateLicencePro.ResultValidation.Result.VALID) {
                        FeaturesAccess.setUserPro(true);
                    }
                }
            } else {
                FeaturesAccess.setUserPro(userPro);
            }

            // Clears the user-request flag set by startBackup, then requests a non-user backup of
            // the restored data.
            Prefs.putBoolean("solicitacao_usuario", false);
            BackupManager.getInstance().requestBackup(false);

            // Tells the rest of the app to reload data and views on their next refresh.
            App.getInstance().setRefreshData(true);
            App.getInstance().setRefreshViews(true);

            // The progress dialog is closed only after all state is reset, and any exception while
            // closing it is ignored.
            try {
                if (progressDialog != null)
                    progressDialog.dismiss();
            } catch (Exception e) {
            }

            // licencaOk is only set when a key was generated for the user's email; in that case
            // the license is marked validated and the user is told it is now tied to that email.
            if (licencaOk) {
                FeaturesAccess.setLicenceValidated(true);
                AlertDialog.show(ConfiguracoesBackupActivity.this,
                        getString(R.string.atencao),
                        getString(R.string.info_vinculo_licenca, UserManager.getInstance().getUser().getEmail()));

            } else if (!TextUtils.isEmpty(licenseWarningMessage)) {
                AlertDialog.show(ConfiguracoesBackupActivity.this,
                        getString(R.string.atencao),
                        licenseWarningMessage);
            }
        }
    }
}
