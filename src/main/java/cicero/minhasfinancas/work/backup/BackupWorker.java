/*
 * Runs one backup of the app's SQLite database to Google Drive as a WorkManager job, posting
 * progress text on the default EventBus. A shared BackupManager working flag keeps runs from
 * overlapping: it is set before the Drive work and cleared in the finally block. Until a
 * preference marks the Drive app folder as cleaned, a run empties that folder. Later runs remember
 * the previous Drive file id, upload the latest local backup, and delete the old file only after
 * the new upload returns an id. On request, the backup is also copied into a Backups folder under
 * an MF App folder.
 */
package cicero.minhasfinancas.work.backup;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.data.DatabaseHelper;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.drive.DriveServiceHelper;
import cicero.minhasfinancas.drive.SendDataToDriveAsyncTask;
import cicero.minhasfinancas.manager.BackupManager;
import cicero.minhasfinancas.util.NetworkUtil;
import cicero.minhasfinancas.util.PrefsDefault;

import com.google.android.gms.tasks.Tasks;
import com.google.api.services.drive.model.File;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public class BackupWorker extends Worker
{
    public BackupWorker(@NonNull Context context, @NonNull WorkerParameters workerParams)
    {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork()
    {
        // Another run already holds the working flag, so this one exits as succeeded instead of
        // uploading at the same time, and leaves that flag untouched.
        if(BackupManager.getInstance().getWorking())
            return Result.success();

        boolean success = false;
        // The database update runs before the flag is set and outside the try, so an exception
        // here leaves doWork without setting or clearing the working flag.
        DatabaseUpdater.updateDatabaseIfNeeded();
        BackupManager.getInstance().setWorking(true);
        Context applicationContext = App.getInstance();

        // Defaults to false when the caller passes no such key, so the extra copy in the MF App
        // folder happens only when asked for.
        boolean saveInMfAppFolder = getInputData().getBoolean(
                "save_in_mf_app_folder", false);

        try
        {
            DriveServiceHelper driveServiceHelper = DriveServiceHelper.getInstance(App.getInstance());

            FirebaseCrashlytics.getInstance().log("GcmService backup in background");
            // With no helper, every Drive step is skipped, yet success is still set below, so the
            // job reports success.
            if(driveServiceHelper != null)
            {
                String oldDriveDatabaseId = null;
                // On this path oldDriveDatabaseId stays null, so after the upload no single old
                // file is deleted; the whole folder was emptied instead.
                if(!Prefs.getBoolean("drive_app_folder_cleaned", false))
                {
                    FirebaseCrashlytics.getInstance().log("Excluindo todos os arquivos atualmente...");

                    try
                    {
                        List<File> filesLocal = Tasks.await(driveServiceHelper.listFilesAsync()).getFiles();
                        if(filesLocal != null && !filesLocal.isEmpty())
                        {
                            for(File f : filesLocal)
                            {
                                FirebaseCrashlytics.getInstance().log("Excluindo: " + f.getName());
                                try
                                {
                                    // A failed deletion is only logged, so the loop goes on with
                                    // the remaining files.
                                    Tasks.await(driveServiceHelper.deleteFileAsync(f.getId()));
                                    FirebaseCrashlytics.getInstance().log("Excluido!");
                                }
                                catch(Exception e)
                                {
                                    FirebaseCrashlytics.getInstance().log("Não foi possível excluir o arquivo: " + e
                                            .getMessage());
                                }
                            }
                        }
                        // Reached only when listing the files worked; failed single deletions do
                        // not stop the flag from being stored, so cleanup is not attempted again
                        // for those files.
                        Prefs.putBoolean("drive_app_folder_cleaned", true);
                    }
                    catch(Exception e)
                    {
                        FirebaseCrashlytics.getInstance().recordException(e);

                    }
                }
                else {
                    EventBus.getDefault().post(new SendDataToDriveAsyncTask.BackupStatusEvent(
                            applicationContext.getString(R.string.preparando_arquivos)));

                    FirebaseCrashlytics.getInstance().log("Fazendo upload do arquivo de backup...");
                    try
                    {
                        //Remember old file, deleted after the new upload succeeds
                        if(!TextUtils.isEmpty(BackupManager.getInstance().getDriveDatabaseId()))
                        {
                            // The id is only remembered here; that file is removed after the new
                            // upload returns an id, so a failed upload leaves the previous file in
                            // place.
                            oldDriveDatabaseId = BackupManager.getInstance().getDriveDatabaseId();
                        }
                        else
                        {
                            FirebaseCrashlytics.getInstance().log("Não há arquivo de DB para ser excluído no Drive.");
                        }
                    }
                    catch(Exception e)
                    {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }

                EventBus.getDefault().post(new SendDataToDriveAsyncTask.BackupStatusEvent(
                        applicationContext.getString(R.string.enviando_backup_drive)));

                //Save new file
                FirebaseCrashlytics.getInstance().log("Fazendo upload do arquivo de backup...");
                // A null backup leaves fileId empty, which is logged as a failed save and also
                // skips the MF App folder copy.
                java.io.File backupFile = BackupManager.getInstance().getLastBackup();
                String fileId = "";

                //save file in app folder
                if(backupFile != null)
                {
                    fileId = driveServiceHelper.uploadToAppFolder(DatabaseHelper.databaseFileName,
                            "application/x-sqlite3", backupFile, null);
                }
                if(TextUtils.isEmpty(fileId))
                {
                    FirebaseCrashlytics.getInstance().log("Não foi possível salvar o arquivo no Drive.");
                }
                else
                {
                    FirebaseCrashlytics.getInstance().log("Arquivo salvo com sucesso.");

                    // The new id is stored before the old file is deleted, so a failed deletion
                    // does not lose track of the new backup.
                    Prefs.putString("DATABASE_DRIVE_ID", fileId);

                    //Delete old file
                    if(!TextUtils.isEmpty(oldDriveDatabaseId))
                    {
                        try
                        {
                            FirebaseCrashlytics.getInstance().log("Excluindo base de dados antiga");

                            Tasks.await(driveServiceHelper.deleteFileAsync(oldDriveDatabaseId));

                            FirebaseCrashlytics.getInstance().log("Excluido!");
                        }
                        catch(Exception e)
                        {
                            FirebaseCrashlytics.getInstance().log("Não foi possível excluir o arquivo: " + e
                                    .getMessage());
                        }
                    }
                }

                //User asked for saving in MF App folder
                if(saveInMfAppFolder && backupFile != null)
                {
                    // Folders are looked up or created on each run; Backups sits inside MF App and
                    // gets the file under its local name.
                    String mfAppFolderId = driveServiceHelper.findOrCreateFolder("MF App");

                    EventBus.getDefault().post(new SendDataToDriveAsyncTask.BackupStatusEvent(
                            applicationContext.getString(R.string.enviando_para_pasta_mf_app)));

                    String backupFolderId = driveServiceHelper.findOrCreateFolder("Backups",
                            mfAppFolderId);

                    driveServiceHelper.uploadLocalFile(backupFile.getName(),
                            "application/x-sqlite3", backupFile, null, backupFolderId);
                }
                // Stored whenever the helper exists and nothing threw, even when fileId stayed
                // empty and nothing was saved.
                PrefsDefault.putLong("KEY_LAST_EXECUTATION_BACKUP_AUTO",
                        DateTime.now().getMillis());

                FirebaseCrashlytics.getInstance().log("Fim da task de backup.");
            }
            success = true;
        }
        catch(Exception e)
        {
            // Without a network the job fails at once; the finally block still clears the working
            // flag.
            if(!NetworkUtil.isNetworkAvailable())
            {
                return Result.failure();
            }

            // A quota error is flagged in preferences instead of being sent to Crashlytics, and
            // the job still ends as a failure.
            if(e.getMessage() != null && e.getMessage().contains("storageQuotaExceeded"))
            {
                Prefs.putBoolean("storageQuotaExceeded", true);
            }
            else
            {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        finally
        {
            BackupManager.getInstance().setWorking(false);
        }

        // success is true only when the try block finished; every caught exception gives failure,
        // and since retry is never returned WorkManager does not retry this run.
        return success ? Result.success() : Result.failure();
    }
}
