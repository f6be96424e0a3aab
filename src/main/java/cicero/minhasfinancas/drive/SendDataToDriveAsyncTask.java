/*
 * Uploads the newest local database backup to Drive and, with autoBackup, a second copy into a
 * Backups folder under the app's root folder. onPreExecute reads whether the user asked for the
 * backup and marks BackupManager as busy. runInBackground removes the previous Drive copy,
 * uploads, stores the new id and records the run time. onPostExecute clears the request flag and
 * the busy state, then posts BackupSentToDriveEvent. Progress and a chain of delayed status
 * messages reach the UI as BackupStatusEvent on EventBus; progress notifications appear only for
 * user-requested runs.
 */
package cicero.minhasfinancas.drive;

import android.text.TextUtils;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.data.DatabaseHelper;
import cicero.minhasfinancas.manager.BackupManager;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.util.PrefsDefault;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

/**
 * Replaces the Drive copy of the last local backup and, when created with autoBackup set, also
 * uploads a copy to the visible Backups folder.
 */
public class SendDataToDriveAsyncTask extends ApiClientAsyncTask<Void, Void, Void> {

    /**
     * Read from the solicitacao_usuario preference in onPreExecute. It decides whether
     * notifications mirror the EventBus progress.
     */
    private boolean userRequested;
    /**
     * Fixed at construction; enables the second upload into the Backups folder.
     */
    private boolean autoBackup;

    // Flags that stop the delayed status messages once each upload has finished.
    private boolean uploadDone;
    private boolean folderUploadDone;

    /**
     * Starts the main message chain. Messages appear 30, 50 and 70 s after the upload begins, and
     * each step posts and schedules the next only while uploadDone is still false.
     */
    private void scheduleUploadStatus() {
        App.getInstance().getHandler().postDelayed(() -> showAlmostDoneMessage(), 30000);
    }

    /**
     * Same chain for the folder upload, at 30, 50 and 70 s, guarded by folderUploadDone.
     */
    private void scheduleFolderUploadStatus() {
        App.getInstance().getHandler().postDelayed(() -> showFolderAlmostDoneMessage(), 30000);
    }

    /**
     * Called by the uploader as chunks complete. Only the in-progress state is reported, as a
     * percentage: a getProgress of 0.37 becomes 37 out of 100.
     */
    private void onUploadProgress(MediaHttpUploader uploader) throws IOException {
        if (uploader.getUploadState() == MediaHttpUploader.UploadState.MEDIA_IN_PROGRESS) {
            EventBus.getDefault().post(new BackupStatusEvent(
                    getContext().getString(R.string.enviando_backup_drive),
                    100, (int) (uploader.getProgress() * 100)));
            if (userRequested) {
                NotificationManager.getInstance().updateProgressNotification(getContext(),
                        getContext().getString(R.string.enviando_backup_drive),
                        100, (int) (uploader.getProgress() * 100));
            }
        }
    }

    private void onFolderUploadProgress(MediaHttpUploader uploader) throws IOException {
        if (uploader.getUploadState() == MediaHttpUploader.UploadState.MEDIA_IN_PROGRESS) {
            EventBus.getDefault().post(new BackupStatusEvent(
                    getContext().getString(R.string.enviando_para_pasta_mf_app),
                    100, (int) (uploader.getProgress() * 100)));
            if (userRequested) {
                NotificationManager.getInstance().updateProgressNotification(getContext(),
                        getContext().getString(R.string.enviando_para_pasta_mf_app),
                        100, (int) (uploader.getProgress() * 100));
            }
        }
    }

    private void showSlowUploadMessage() {
        if (!uploadDone) {
            EventBus.getDefault().post(new BackupStatusEvent(
                    getContext().getString(R.string.enviando_backup_drive) +
                            "\nDemora mesmo"));
        }
    }

    private void showWaitMessage() {
        if (!uploadDone) {
            EventBus.getDefault().post(new BackupStatusEvent(
                    getContext().getString(R.string.enviando_backup_drive) +
                            "\nEspera mais um pouco"));
            App.getInstance().getHandler().postDelayed(() -> showSlowUploadMessage(), 20000);
        }
    }

    private void showAlmostDoneMessage() {
        if (!uploadDone) {
            EventBus.getDefault().post(new BackupStatusEvent(
                    getContext().getString(R.string.enviando_backup_drive) +
                            "\nEspera, quase lá"));
            App.getInstance().getHandler().postDelayed(() -> showWaitMessage(), 20000);
        }
    }

    private void showFolderLargeBackupMessage() {
        if (!folderUploadDone) {
            EventBus.getDefault().post(new BackupStatusEvent(
                    getContext().getString(R.string.enviando_para_pasta_mf_app) +
                            "\nNossa, que backup rsrs"));
        }
    }

    private void showFolderWaitMessage() {
        if (!folderUploadDone) {
            EventBus.getDefault().post(new BackupStatusEvent(
                    getContext().getString(R.string.enviando_para_pasta_mf_app) +
                            "\nEspera aí, tá bom?"));
            App.getInstance().getHandler().postDelayed(() -> showFolderLargeBackupMessage(), 20000);
        }
    }

    private void showFolderAlmostDoneMessage() {
        if (!folderUploadDone) {
            EventBus.getDefault().post(new BackupStatusEvent(
                    getContext().getString(R.string.enviando_para_pasta_mf_app) +
                            "\nSó mais um pouco"));
            App.getInstance().getHandler().postDelayed(() -> showFolderWaitMessage(), 20000);
        }
    }

    @Override
    protected void onPostExecute(Void args) {
        super.onPostExecute(args);
        // Reset so the next run reads false unless the flag is set again.
        Prefs.putBoolean("solicitacao_usuario", false);
        BackupManager.getInstance().setWorking(false);
        NotificationManager.getInstance().cancelNotification(13);
        EventBus.getDefault().post(new BackupSentToDriveEvent());
    }

    /**
     * Background task to upload data.
     */
    @Override
    protected Void runInBackground(Void... params) {
        EventBus.getDefault().post(new BackupStatusEvent(
                getContext().getString(R.string.preparando_arquivos)));
        FirebaseCrashlytics.getInstance().log("Fazendo upload do arquivo de backup...");
        try {
            // The old Drive copy is deleted before uploading, so if the upload then fails, Drive
            // holds no database copy; with no local backup to upload it is kept.
            if (!TextUtils.isEmpty(BackupManager.getInstance().getDriveDatabaseId())
                    && BackupManager.getInstance().getLastBackup() != null) {
                boolean deleted = deleteDriveFile(BackupManager.getInstance().getDriveDatabaseId());
                if (deleted) {
                    FirebaseCrashlytics.getInstance().log("Arquivo DB antigo foi excluído com sucesso");
                } else {
                    FirebaseCrashlytics.getInstance().log("Arquivo DB antigo NÃO foi excluído com sucesso");
                }
            } else {
                FirebaseCrashlytics.getInstance().log("Não há arquivo de DB para ser excluído no Drive.");
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        EventBus.getDefault().post(new BackupStatusEvent(getContext().getString(R.string.enviando_backup_drive)));
        File backup;
        String driveFileId;
        FirebaseCrashlytics.getInstance().log("Fazendo upload do arquivo de backup...");
        // The same backup file feeds both uploads. Without one, neither upload runs and only the
        // run time is recorded.
        backup = BackupManager.getInstance().getLastBackup();
        // Scheduled even without a backup; the chain then stops at its first step because
        // uploadDone is set right after.
        scheduleUploadStatus();
        if (backup != null) {
            // Uploaded under the fixed database file name, not the backup's own name, so the Drive
            // copy always has the same name.
            driveFileId = uploadFile(DatabaseHelper.databaseFileName, "application/x-sqlite3", backup, (uploader) -> {
                        onUploadProgress(uploader);
                    }
            );
        } else {
            driveFileId = null;
        }
        // Set whether or not the upload succeeded, so the message chain stops either way.
        uploadDone = true;
        if (TextUtils.isEmpty(driveFileId)) {
            FirebaseCrashlytics.getInstance().log("Não foi possível salvar o arquivo no Drive.");
        } else {
            FirebaseCrashlytics.getInstance().log("Arquivo salvo com sucesso.");
            // On failure, whatever id the preference already held is left untouched.
            Prefs.putString("DATABASE_DRIVE_ID", driveFileId);
        }

        if (autoBackup && backup != null) {
            EventBus.getDefault().post(new BackupStatusEvent(
                    getContext().getString(R.string.enviando_para_pasta_mf_app)));
            if (userRequested) {
                NotificationManager.getInstance().updateProgressNotification(getContext(),
                        getContext().getString(R.string.enviando_para_pasta_mf_app),
                        100, 0);
            }
            scheduleFolderUploadStatus();
            // Reuses any folder named Backups or creates one under the root folder. A null id from
            // a failed lookup is passed on unchanged.
            String folderId = getDriveHelper().findOrCreateFolder("Backups", getRootFolderId());
            // This copy keeps the backup's own file name, unlike the database copy above.
            uploadFileToFolder(backup.getName(), "application/x-sqlite3",
                    backup, (uploader) -> {
                        onFolderUploadProgress(uploader);
                    }, folderId);
            folderUploadDone = true;
        }
        // Recorded after every run, even when both uploads failed or there was no backup.
        PrefsDefault.putLong("KEY_LAST_EXECUTATION_BACKUP_AUTO", DateTime.now().getMillis());
        FirebaseCrashlytics.getInstance().log("Fim da task de backup.");
        return null;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        userRequested = Prefs.getBoolean("solicitacao_usuario", false);
        BackupManager.getInstance().setWorking(true);
        if (userRequested) {
            NotificationManager.getInstance().showBackupUploadProgress(getContext());
        }
    }

    protected SendDataToDriveAsyncTask(boolean autoBackup) {
        super(null);
        this.autoBackup = autoBackup;
    }

    /**
     * Status line for the UI, posted on the default EventBus both from the background work and
     * from the delayed handler callbacks.
     */
    public static class BackupStatusEvent {
        public final String message;

        public BackupStatusEvent(String message) {
            this.message = message;
        }

        public BackupStatusEvent(String message, int maxProgress, int progress) {
            this.message = message;
        }
    }

    /**
     * Posted once per run from onPostExecute, whatever the outcome.
     */
    public static class BackupSentToDriveEvent {

    }
}
