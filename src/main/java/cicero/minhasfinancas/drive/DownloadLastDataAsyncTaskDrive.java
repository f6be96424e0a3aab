/*
 * Restores the user's data from Drive after login. In the background it lists the app's Drive
 * files, restores the first SQLite file that succeeds (scanning the list from its end) over the
 * local database, reads the licence record from Firestore, and then deletes every other Drive
 * file. Back on the UI thread it re-checks the licence and hands the message and PRO state to the
 * listener. Messages reach the dialog through progressReceiver, which the constructor registers
 * and onPostExecute unregisters, so each instance is meant to run once to completion.
 * restoreDatabase keeps a local copy of the current database and calls rollbackDatabase when
 * download or validation fails.
 */
package cicero.minhasfinancas.drive;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.data.DataManagerConnectionCache;
import cicero.minhasfinancas.data.DatabaseHelper;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.manager.BackupManager;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.CryptUtil;
import cicero.minhasfinancas.util.MimeTypes;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.util.security.ValidateLicencePro;

import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class DownloadLastDataAsyncTaskDrive extends ApiClientAsyncTask<Void, String, String> {

    /**
     * Callback run at the end of onPostExecute with the text already toasted and whether the
     * licence check there found a valid PRO licence.
     */
    public interface OnPostExecuteListener {
        public void onResult(String result, boolean isPro);
    }

    private final ProgressDialog progressDialog;

    /**
     * Becomes true after the first successful restoreDatabase call; from then on any further
     * SQLite file goes to the delete list instead of being restored.
     */
    private boolean dataRestored = false;

    /**
     * Stays null unless set, in which case onPostExecute just skips the callback.
     */
    private OnPostExecuteListener postExecuteListener;

    public DownloadLastDataAsyncTaskDrive(final Context context) {
        super(context);
        // The dialog theme follows the current light or dark app theme; the style starts
        // horizontal so it can switch to a real percentage once progressReceiver gets a positive
        // value.
        this.progressDialog = new ProgressDialog(context, ThemeApplication.isLightTheme() ? R.style.AppTheme_AlertDialogTheme_Progress : R.style.AppTheme_AlertDialogTheme_Dark_Progress);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Registered here and only removed in onPostExecute, so a task that never reaches
        // onPostExecute keeps this receiver registered.
        LocalBroadcastManager.getInstance(context).registerReceiver(this.progressReceiver, new IntentFilter("BROADCAST_PROCESS_UPDATE_DATABASE"));
    }

    @Override
    protected boolean requiresDriveConnection() {
        // Returns false for the base class check, while doInBackgroundConnected still reaches
        // Drive through getDriveHelper().
        return false;
    }

    /**
     * Background task to query Drive.
     *
     * @param params no parameters needed for this task.
     */
    @Override
    protected String doInBackgroundConnected(Void... params) {

        try {
            FirebaseCrashlytics.getInstance().log("Obtendo arquivos da pasta do app no Drive...");
            // Blocks the background thread until the query ends; any failure here falls to the
            // outer catch, which returns the download-problem message.
            FileList result = Tasks.await(getDriveHelper().queryFiles());

            final List<File> fileInfoList = result.getFiles();

            if (fileInfoList == null) {
                FirebaseCrashlytics.getInstance().log("Não foi possível obter os dados.");
                return App.getInstance().getString(R.string.erro_conexao);
            }

            List<File> filesToDelete = new ArrayList<>();

            FirebaseCrashlytics.getInstance().log("Arquivos encontrados: "+fileInfoList.size());

            // Holds the Drive id of the restored file; it is written to Prefs only when a restore
            // succeeded.
            String fileId = "";

            // Walks the list backwards. For files [A sqlite, B other, C sqlite], C is tried first
            // and B is queued for deletion; if C restored, A is also queued, otherwise A is
            // restored next.
            for (int i = fileInfoList.size() - 1; i >= 0; i--) {

                File file = fileInfoList.get(i);

                FirebaseCrashlytics.getInstance().log("Iterando arquivo: "+file.getName());

                if (MimeTypes.sqliteMimeType.equals(file.getMimeType())) {
                    if(dataRestored) {
                        filesToDelete.add(file);
                        FirebaseCrashlytics.getInstance().log("Banco de dados já foi restaurado.");
                    } else {
                        BroadcastManager.getInstance().sendIndeterminateProgress(App.getInstance().getString(R.string.restaurando_base_dados));
                        FirebaseCrashlytics.getInstance().log("Restaurando banco de dados...");
                        dataRestored = restoreDatabase(file);
                        // A failed restore leaves dataRestored false, so an earlier SQLite file in
                        // the list gets its own attempt.
                        fileId = dataRestored ? file.getId() : null;
                    }
                } else {
                    filesToDelete.add(file);
                }
            }

            //Restaura dados do Firestore
            try {
                // This block has its own catch, so a Firestore or cast failure only gets recorded
                // and never aborts the restore result.
                FirebaseCrashlytics.getInstance().log("Restaurando licença pelo Firebase...");

                if(FirebaseAuth.getInstance().getCurrentUser() != null) {
                    BroadcastManager.getInstance().sendIndeterminateProgress(App.getInstance().getString(R.string.validando_recursos));

                    FirebaseFirestore db = FirebaseFirestore.getInstance();
                    // Every dot in the email becomes an underscore to form the document id in the
                    // users collection.
                    String userId = UserManager.getInstance().getUser().getEmail().replace(".", "_");

                    DocumentSnapshot receiveData = Tasks.await(db.collection("users").document(userId).get());

                    if(receiveData != null && receiveData.exists()) {
                        String licenceKey = (String) receiveData.get("key");
                        // A key with enabled true is saved with the email, a key with enabled
                        // false clears the saved licence, and an empty key leaves preferences
                        // untouched.
                        boolean isEnabled = (boolean) receiveData.get("enabled");

                        if(!TextUtils.isEmpty(licenceKey)) {
                            if(isEnabled) {
                                FirebaseCrashlytics.getInstance().log("Chave encontrada!");
                                BroadcastManager.getInstance().sendIndeterminateProgress(App.getInstance().getString(R.string.concluido));

                                //Atualiza as preferências com a chave da licença encontrada
                                App.getInstance().getPreferencia().salvarLicenca(licenceKey, UserManager.getInstance().getUser().getEmail());
                            } else {
                                App.getInstance().getPreferencia().salvarLicenca("", "");
                                FirebaseCrashlytics.getInstance().log("Chave encontrada, mas usuário está desativado.");
                            }
                        } else {
                            FirebaseCrashlytics.getInstance().log("Nenhuma chave encontrada.");
                        }
                    }
                } else {
                    FirebaseCrashlytics.getInstance().log("O usuário ainda não foi logado no Firebase.");
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            //Se os dados do usuário não forem encontrados...
            if(!dataRestored) {
                // No file was restored: this path returns early, so the old-file cleanup below
                // never runs for it.
                BroadcastManager.getInstance().sendIndeterminateProgress(App.getInstance().getString(R.string.sem_info_recuperar));

                FirebaseCrashlytics.getInstance().log("Primeiro login do usuário. Salva dados de login.");

                //Salva a data do login atual, senão for comprado PRO...
                if(!FeaturesAccess.isProEnabled()) {
                    UserManager.getInstance().getUser().setDataLogin(DateTime.now().toDate());

                    Preferencias refPrefs = new Preferencias();
                    if (App.getInstance().getPreferencia() == null) {
                        // Preferences are loaded on demand; if they are still null afterwards,
                        // only the user object gets the login time.
                        App.getInstance().loadPreferencia();
                    }
                    if (App.getInstance().getPreferencia() != null) {
                        App.getInstance().getPreferencia().setDataHoraLogin(DateTime.now());
                        refPrefs.savePreferencia(App.getInstance().getPreferencia());
                    }
                    refPrefs.dispose();
                }

                BackupManager.getInstance().sendBackupBroadcast(false);

                return App.getInstance().getString(R.string.nao_ha_dados_a_serem_restaurados);
            }

            BroadcastManager.getInstance().sendIndeterminateProgress(App.getInstance().getString(R.string.concluindo_recuperacao));

            String message;

            if (dataRestored) {

                // Remembers which Drive file backs the local database.
                Prefs.putString("DATABASE_DRIVE_ID", fileId);

                FirebaseCrashlytics.getInstance().log("Dados restaurados com sucesso");
                // Brings the restored database to the current schema before the message is
                // returned.
                DatabaseUpdater.updateDatabase();
                FirebaseCrashlytics.getInstance().log("Banco de dados atualizado.");

                message = App.getInstance().getString(R.string.dados_atualizados);
            } else {
                FirebaseCrashlytics.getInstance().log("Não foi possível restaurar os dados do usuário.");

                message = App.getInstance().getString(R.string.problema_baixar_dados_usuario);
            }

            //Exclui os arquivos antigos do Drive
            if (!filesToDelete.isEmpty()) {
                BroadcastManager.getInstance().sendIndeterminateProgress(App.getInstance().getString(R.string.otimizando_arquivos));
                try {
                    // Drives the "n/total" counter, e.g. the third of five files shows "3/5" after
                    // the label.
                    int count = 1;
                    for (File file : filesToDelete) {
                        BroadcastManager.getInstance().sendIndeterminateProgress(App.getInstance().getString(R.string.otimizando_arquivos) + "  " + count + "/" + filesToDelete.size());
                        // deleteFile comes from the base class; a false result is only logged and
                        // the loop moves on.
                        if (deleteFile(file.getId())) {
                            FirebaseCrashlytics.getInstance().log("Arquivo antigo excluído: " + file.getName());
                        } else {
                            FirebaseCrashlytics.getInstance().log("Não foi possível excluir um arquivo antigo: " + file.getName());
                        }
                        count++;
                    }
                } catch (Exception e) {
                    // An exception stops the remaining deletions but the restore message is still
                    // returned.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            BroadcastManager.getInstance().sendIndeterminateProgress(App.getInstance().getString(R.string.concluido));

            return message;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return App.getInstance().getString(R.string.problema_baixar_dados_usuario);
        }
    }

    public OnPostExecuteListener getPostExecuteListener() {
        return postExecuteListener;
    }

    public void setPostExecuteListener(final OnPostExecuteListener postExecuteListener) {
        this.postExecuteListener = postExecuteListener;
    }

    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);

        FirebaseCrashlytics.getInstance().log("Result: "+result);

        //Verifica se usuário está com licença PRO
        boolean isPro = false;

        try {
            // Toast or dismiss failures are swallowed so preference reload, licence checks and the
            // listener still run.
            Toast.makeText(App.getInstance(), result, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }

        // Reset so the SMS permission question and default folder setup are asked again against
        // the restored data.
        Prefs.putBoolean("sms_permission_asked", false);
        Prefs.putBoolean("definir_pasta_padrao", false);
        // Matches the registration in the constructor.
        LocalBroadcastManager.getInstance(App.getInstance()).unregisterReceiver(this.progressReceiver);

        //É importante fechar a conexão com a base, pois é possível que ela tenha sido atualizada
        //pelo processo
        try {
            DataManagerConnectionCache.closeAll();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log("Erro: "+ex.getMessage());
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        try {
            // Reloads preferences because restoreDatabase may have replaced them and the Firestore
            // step may have saved a licence.
            App.getInstance().loadPreferencia();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log("Erro: "+ex.getMessage());
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        //Verifica se o usuário possuia uma chave de ativação já no aparelho
        if(App.getInstance().getPreferencia() != null && !TextUtils.isEmpty(App.getInstance().getPreferencia().getChaveLicenca())) {
            // A currently valid licence is re-issued as a key generated from the user's email and
            // saved, which is the only path that sets isPro.
            ValidateLicencePro licence = new ValidateLicencePro(App.getInstance());

            //1. Verifica se a licença atual ainda é válida...
            ValidateLicencePro.ResultValidation rt = licence.validateCurrentLicence();
            if (rt.getResult() == ValidateLicencePro.ResultValidation.Result.VALID) {

                if (UserManager.getInstance().getUser() != null && !TextUtils.isEmpty(UserManager.getInstance().getUser().getEmail())) {
                    final String email = UserManager.getInstance().getUser().getEmail();
                    String generateKey = licence.createLicenseKey(email, 0);
                    isPro = true;

                    FeaturesAccess.setPieChartEnabled(true);

                    App.getInstance().getPreferencia().salvarLicenca(generateKey, email);
                }
            } else {
                //2. Valida a chave salva para este email
                if (UserManager.getInstance().getUser() != null && !TextUtils.isEmpty(UserManager.getInstance().getUser().getEmail())) {
                    // With the current licence not valid, the stored key is checked against the
                    // user's email: INVALID clears it and disables the pie chart, VALID enables
                    // the chart, and any other result changes nothing.
                    ValidateLicencePro.ResultValidation resultKeyValidation = licence.validateKey(App.getInstance().getPreferencia().getChaveLicenca(), UserManager.getInstance().getUser().getEmail());

                    //Se chave for inválida, retira configurações pro do usuário
                    if (resultKeyValidation.getResult() == ValidateLicencePro.ResultValidation.Result.INVALID) {
                        FeaturesAccess.setPieChartEnabled(false);
                        App.getInstance().getPreferencia().salvarLicenca("", "");
                    } else if (resultKeyValidation.getResult() == ValidateLicencePro.ResultValidation.Result.VALID)
                        FeaturesAccess.setPieChartEnabled(true);
                }
            }
        }

        // Called last so the listener sees reloaded preferences and the final isPro value.
        if(getPostExecuteListener() != null) {
            getPostExecuteListener().onResult(result, isPro);
        }
    }

    @Override
    public void onPreExecute() {
        try {
            // Non-cancelable and indeterminate until progressReceiver receives a positive progress
            // value; show failures are ignored.
            this.progressDialog.setCancelable(false);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setMessage(App.getInstance().getString(R.string.buscando_informacoes_usuario));
            this.progressDialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Undoes a failed restore by deleting the current database and copying the internal backup
     * back to DatabaseHelper.databasePath, then deleting the backup. A null backup means nothing
     * can be restored and the method returns at once. A copy failure is only printed, leaving
     * whatever deleteDatabase left behind.
     */
    private void rollbackDatabase(java.io.File backupFile) {
        if(backupFile == null) {
            FirebaseCrashlytics.getInstance().log("Backup interno inexistente. Rollback não realizado.");
            return;
        }

        FirebaseCrashlytics.getInstance().log("Exclunido dados atuais para fazer roolback");

        if(!DatabaseUpdater.deleteDatabase()) {
            FirebaseCrashlytics.getInstance().log("Dados atuais não foram excluídos completamente");
        } else {
            FirebaseCrashlytics.getInstance().log("Dados atuais foram excluídos completamente");
        }

        //Restaura o backup interno da base de dados antiga
        try {
            FileUtils.copyFile(backupFile, new java.io.File(DatabaseHelper.databasePath));
            FirebaseCrashlytics.getInstance().log("Backup interno restaurado!");

            if(backupFile.delete())
                FirebaseCrashlytics.getInstance().log("Backup interno excluído");
            else
                FirebaseCrashlytics.getInstance().log("Não foi possível excluir o backup interno.");

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the local database with the given Drive file and reports whether the result passed
     * validation. Steps: back up and delete the current database, download into a temp file,
     * decrypt into the database path (or copy raw), update the schema, then check that accounts
     * can be listed. Any failure after the backup calls rollbackDatabase; true is returned only
     * from the validation branch.
     */
    private boolean restoreDatabase(File file) {

        // This message goes through the task's own publishProgress, unlike the BroadcastManager
        // messages used elsewhere.
        publishProgress(App.getInstance().getString(R.string.excluindo_base_atual));

        //Cria um backup do banco de dados atual
        java.io.File actualDatabase = BackupManager.getInstance().createLocalBackup();

        //Exclui a base de dados atual
        if(actualDatabase != null && actualDatabase.exists()) {
            // Deletion happens only when a backup file exists, so the old data stays on disk if no
            // backup could be made.
            if (!DatabaseUpdater.deleteDatabase()) {
                FirebaseCrashlytics.getInstance().log("Dados atuais não foram excluídos completamente");
            } else {
                FirebaseCrashlytics.getInstance().log("Dados atuais foram excluídos completamente");
            }
        } else {
            // The restore continues anyway; a later rollback with this null backup will then do
            // nothing.
            FirebaseCrashlytics.getInstance().log("Não foi possível fazer o backup interno para então excluir a base de dados atual.");
        }

        // The download lands in a separate file so the encrypted bytes never sit at the live
        // database path.
        String tmpPath = DatabaseHelper.databasePath+"_temp";
        String databasePath = DatabaseHelper.databasePath;

        FileOutputStream outputStream = null;
        Contas contas = null;
        Preferencias prefs = null;

        boolean result = false;

        try {
            FirebaseCrashlytics.getInstance().log("Restaurando dados da nuvem...");

            // outputStream keeps a second reference so the outer finally can close the stream if
            // the download throws.
            final OutputStream os = outputStream = new FileOutputStream(tmpPath);
            Drive.Files.Get get = getDriveHelper().getDriveService().files().get(file.getId());
            final MediaHttpDownloader downloader = get.getMediaHttpDownloader();
            downloader.setProgressListener(new MediaHttpDownloaderProgressListener() {
                @Override
                public void progressChanged(MediaHttpDownloader mediaHttpDownloader) {
                    if(mediaHttpDownloader.getDownloadState() == MediaHttpDownloader.DownloadState.MEDIA_IN_PROGRESS) {
                        // getProgress is a fraction; 0.42 is sent as 42, with the receiver's max
                        // left at its default of 100.
                        BroadcastManager.getInstance().sendProgressUpdate(App.getInstance().getString(R.string.restaurando_base_dados), (int)(mediaHttpDownloader.getProgress() * 100));
                    }
                }
            });
            // Downloads in requests of 1,000,000 bytes, so the listener fires once per chunk.
            downloader.setChunkSize(1000000);
            get.executeMediaAndDownloadTo(os);

            try {
                os.close();
                // Cleared so the outer finally doesn't close an already closed stream.
                outputStream = null;
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            try {
                java.io.File originalFile = new java.io.File(tmpPath);
                java.io.File dataBaseFile = new java.io.File(databasePath);

                try {
                    FirebaseCrashlytics.getInstance().log("Desencriptando o arquivo...");
                    // Decrypts the temp file into the database path; if that throws, the
                    // downloaded file is copied unchanged, so unencrypted backups also restore.
                    CryptUtil.decryptFile(tmpPath, databasePath, "DECRYPTION_KEY_PLACEHOLDER");
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().log("Não foi possível desencriptar. Usando o arquivo original");

                    //Faz a cópia do arquivo
                    FileUtils.copyFile(originalFile, dataBaseFile);
                }

                FirebaseCrashlytics.getInstance().log("Excluindo arquivo temporário...");
                if(originalFile.delete())
                    FirebaseCrashlytics.getInstance().log("Excluído com sucesso!");
            } catch (Exception ex) {
                // Decrypt, copy or temp-delete failures are only recorded; the method still goes
                // on to validation, which decides on rollback.
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            //Atualiza a localização da base no Drive
            UserManager.getInstance().getUser().setDataBaseDriveId(file.getId());
            // The user record points to this Drive file before validation, and a later rollback
            // does not undo it.
            UserManager.getInstance().saveUser(UserManager.getInstance().getUser());

            FirebaseCrashlytics.getInstance().log("Concluído!");

            try {
                //Atualiza banco para a nova versão
                DatabaseUpdater.updateDatabase();

                //Valida a nova base de dados...
                FiltroConta filtro = new FiltroConta();
                // Filter starts on the first day of the current month, e.g. a restore on the 17th
                // lists accounts from the 1st.
                filtro.setStartDate(LocalDate.now().withDayOfMonth(1).toDate());
                Contas ref = new Contas();
                contas = ref;

                List<?> theList = ref.listarContas(filtro);

                // An empty account list is treated as a bad backup; the Contas reference is
                // disposed and cleared first so the finally block doesn't dispose it twice.
                if(theList.isEmpty()) {
                    FirebaseCrashlytics.getInstance().log("Backup do Drive era inválido. Preparando rollback.");
                    ref.dispose();
                    contas = null;

                    //Restaura o backup interno!
                    rollbackDatabase(actualDatabase);
                } else {
                    FirebaseCrashlytics.getInstance().log("Backup do Drive válido!");

                    //Se a base for válida, exclui o backup interno da base antiga
                    if (actualDatabase != null && actualDatabase.delete())
                        FirebaseCrashlytics.getInstance().log("Backup interno excluído.");
                    else
                        FirebaseCrashlytics.getInstance().log("Não foi possível excluir o backup interno.");

                    //Carrega preferências
                    prefs = new Preferencias();

                    // Preferences stored inside the restored database as JSON are applied; an
                    // empty value keeps the current preferences.
                    String json = prefs.getPrefsJson();

                    if(!TextUtils.isEmpty(json))
                        Preferencias.restoreFromJson(json);

                    result = true;
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);

                //Restaura o backup interno!
                rollbackDatabase(actualDatabase);
            } finally {
                // Releases whichever helpers are still open, whether validation passed, failed or
                // threw.
                if(contas != null)
                    contas.dispose();

                if(prefs != null)
                    prefs.dispose();
            }
        } catch (Exception e) {
            // Download or stream errors end up here; result stays false and the internal backup is
            // put back.
            FirebaseCrashlytics.getInstance().log("Erro: "+e.getMessage());

            //Restaura o backup interno!
            rollbackDatabase(actualDatabase);

        } finally {
            // Only non-null when the download failed before the normal close above.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Mirrors progress broadcasts into the dialog and ignores them once it is no longer showing.
     */
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (progressDialog == null || !progressDialog.isShowing())
                return;

            int progress = intent.getIntExtra("progress", 0);

            // A positive value switches the dialog to determinate with the sent max (100 by
            // default); zero or missing progress keeps the current mode and only updates the text.
            if (progress > 0) {
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(intent.getIntExtra("max", 100));
                progressDialog.setProgress(progress);
            }

            // The message is replaced on every broadcast, even when it carries no text.
            progressDialog.setMessage(intent.getStringExtra("message"));
        }
    };

    /**
     * Same as setPostExecuteListener, under another name.
     */
    public void setOnFinishListener(final OnPostExecuteListener postExecuteListener) {
        setPostExecuteListener(postExecuteListener);
    }
}
