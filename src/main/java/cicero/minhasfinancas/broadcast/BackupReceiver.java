/*
 * Makes an encrypted backup of the database and, when enabled, schedules its upload to Drive.
 * onReceive returns while BackupManager reports it is working, otherwise reads SAVE_VISIBLE_FILE
 * and runs performBackup in the background. performBackup calls the onPrepareBackup hook, updates
 * the database, writes a backup document when external storage is mounted, encrypts it and the
 * last backup file, removes the unencrypted copies, then enqueues a BackupWorker that needs a
 * network connection. Subclasses change behaviour only through onPrepareBackup, isSaveInAppFolder
 * and isDriveBackupEnabled.
 */
package cicero.minhasfinancas.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.manager.AppDirectoryManager;
import cicero.minhasfinancas.manager.BackupManager;
import cicero.minhasfinancas.util.CryptUtil;
import cicero.minhasfinancas.work.backup.BackupWorker;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

public class BackupReceiver extends BroadcastReceiverBase {

    private void performBackup(final Context context, final Intent intent, boolean saveVisibleFile) {
        onPrepareBackup(context, intent);

        // Runs after the hook and before the copy, so the backup is taken of a database already
        // brought up to date.
        DatabaseUpdater.updateDatabaseIfNeeded();

        DocumentFile backupDocFile = null;
        // Writable implies readable, since MEDIA_MOUNTED passes both checks; without mounted
        // storage backupDocFile stays null and only the last-backup file is encrypted.
        if (isExternalStorageWritable() && isExternalStorageReadable()) {
            backupDocFile = BackupManager.getInstance().createBackup();
        }

        File encryptedFile = null;

        try {
            FirebaseCrashlytics.getInstance().log("Backup salvo localmente também.");

            DocumentFile encryptedDocFile = null;
            if (backupDocFile != null && backupDocFile.exists()) {
                encryptedDocFile = AppDirectoryManager.getInstance().encryptFile(backupDocFile, "KEY_PLACEHOLDER_");
            }

            // The plain last-backup file is deleted once its encrypted copy exists, and
            // updateLastBackup is called afterwards.
            File backup = BackupManager.getInstance().getLastBackup();
            if (backup != null) {
                encryptedFile = CryptUtil.encryptFile(backup.getAbsolutePath(), "KEY_PLACEHOLDER_");
                backup.delete();
                BackupManager.getInstance().updateLastBackup();
            }

            FirebaseCrashlytics.getInstance().log("Backup encriptado!");

            if (backupDocFile != null) {
                // A failed delete is only logged; the unencrypted document then stays where
                // createBackup put it.
                boolean deleted = backupDocFile.delete();
                if (!deleted) {
                    FirebaseCrashlytics.getInstance().log("Arquivo não excluído.");
                }
            }

            // Called even when encryptedDocFile is null, i.e. when no backup document was created
            // or it no longer existed.
            BackupManager.getInstance().onBackupFolderPicked(encryptedDocFile);
        } catch (Exception ex) {
            Log.e("BackupReceiver", ex.getMessage(), ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        if (isDriveBackupEnabled()) {
            FirebaseCrashlytics.getInstance().log("Executando backup no Drive...");

            // Without an encrypted file no work is enqueued and an exception is recorded instead
            // of an upload.
            if (encryptedFile != null && encryptedFile.exists()) {
                FirebaseCrashlytics.getInstance().log("Executando pelo BackupGcmTaskService");

                Constraints.Builder constraintBuilder = new Constraints.Builder();
                constraintBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
                Constraints constraints = constraintBuilder.build();

                Data.Builder inputDataBuilder = new Data.Builder();
                // The worker saves into the app folder when the subclass asks for it or the
                // broadcast passed SAVE_VISIBLE_FILE as true.
                inputDataBuilder.putBoolean("save_in_mf_app_folder", isSaveInAppFolder() || saveVisibleFile);
                Data inputData = inputDataBuilder.build();

                OneTimeWorkRequest.Builder workRequestBuilder = new OneTimeWorkRequest.Builder(BackupWorker.class);

                OneTimeWorkRequest task = workRequestBuilder
                        .setConstraints(constraints)
                        .setInputData(inputData)
                        .build();

                WorkManager.getInstance()
                        .enqueue(task);
            } else {
                FirebaseCrashlytics.getInstance().recordException(new Exception("Backup não foi realizado com sucesso."));
            }
        }
    }

    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Hook that runs first in performBackup, before the database update; empty by default.
     */
    protected void onPrepareBackup(Context context, Intent intent) {

    }

    protected boolean isSaveInAppFolder() { return false; }

    protected boolean isDriveBackupEnabled() { return true; }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (BackupManager.getInstance().getWorking()) {
            return;
        }

        // The extra is read before going async so the lambda only captures a plain boolean.
        final boolean saveVisibleFile = intent.getBooleanExtra("SAVE_VISIBLE_FILE", false);

        runAsync(() -> performBackup(context, intent, saveVisibleFile));
    }
}
