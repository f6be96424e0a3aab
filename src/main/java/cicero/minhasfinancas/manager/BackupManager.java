/*
 * Copies the app's database file into backup files. createBackup writes one dated copy into a
 * "Backup" folder under the document tree that AppDirectoryManager supplies, pruning old entries
 * there first, and a second copy into the app's external files "Backup" directory.
 * createLocalBackup writes a third kind of copy under the internal files "backup" directory. Both
 * run Preferencias.savePrefs before copying, so whatever it persists is in place first. The
 * singleton caches the external copy in lastBackup, and actual backups are requested by an
 * explicit broadcast to BackupReceiver.
 */
package cicero.minhasfinancas.manager;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.broadcast.BackupReceiver;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.data.DatabaseHelper;
import cicero.minhasfinancas.util.MimeTypes;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public final class BackupManager {
    /**
     * Only stored and returned by setWorking/getWorking; no method here changes it on its own.
     */
    private boolean working;
    /**
     * The copy in getBackupDirectory; createBackup deletes it before writing the next one and then
     * points this field at the new file.
     */
    private File lastBackup;
    private static BackupManager instance;

    private BackupManager() {
        // The first getInstance call therefore lists both the local backup directory and the
        // document folder on the calling thread.
        checkLastBackup();
    }

    /**
     * Lazy singleton with no lock.
     */
    public static BackupManager getInstance() {
        if (instance == null)
            instance = new BackupManager();
        return instance;
    }

    /**
     * Cria um backup do banco de dados, excluindo os backups com mais de <b>manterBackups</b> dias
     */
    public DocumentFile createBackup() {
        // Stays null unless a document folder exists and both createFile and the copy into it
        // succeed.
        DocumentFile file = null;
        try {
            File database = new File(DatabaseHelper.databasePath);

            if (!database.exists()) {
                FirebaseCrashlytics.getInstance().log("Banco de dados não existe");
                return null;
            }
            LocalDateTime now = LocalDateTime.now();
            // Parts are not zero-padded: with month 3, day 5 and time 9:07:02 the name ends in
            // "-3-5-9-7-2.mf", and two backups in the same second get the same name.
            String backupFileName = "backup-" + now.getYear() + "-" + now.getMonthOfYear() + "-" + now.getDayOfMonth() + "-" + now.getHourOfDay() + "-" + now.getMinuteOfHour() + "-" + now.getSecondOfMinute() + ".mf";
            // Retention in days, stored as a string with default "3"; a non-numeric value throws
            // NumberFormatException, which the outer catch turns into a null result.
            int manterNoMax = Integer.parseInt(Prefs.getString("KEY_CHK_BACKUP_MANTER_BACKUPS", "3"));
            // Files last modified on a day strictly before this cutoff are deleted, so with 3 days
            // a file from exactly three days ago survives.
            LocalDate maxBackupDaysDate = LocalDate.now().minusDays(manterNoMax);

            // A failure while saving preferences is only reported; the backup still goes ahead,
            // and dispose runs either way.
            Preferencias pref = new Preferencias();
            try {
                pref.savePrefs();
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            } finally {
                pref.dispose();
            }

            DocumentFile backupFolder = getBackupFolder();
            if (backupFolder != null) {
                FirebaseCrashlytics.getInstance().log("Pasta de backups não existe");
                // Apaga backups antigos que ultrapassaram o limite
                List<DocumentFile> backups = new ArrayList<>();
                DocumentFile[] files = backupFolder.listFiles();
                // Every entry is judged by age alone, whatever its name, unlike checkLastBackup,
                // which filters with isBackupFile.
                for (DocumentFile backupFile : files) {
                    LocalDate fileDate = LocalDate.fromDateFields(new Date(backupFile.lastModified()));
                    if (fileDate.isBefore(maxBackupDaysDate))
                        backups.add(backupFile);
                }
                if (!backups.isEmpty()) {
                    for (DocumentFile backupFile : backups) {
                        // A failed delete is only logged, and the remaining files are still tried.
                        if (!backupFile.delete()) {
                            FirebaseCrashlytics.getInstance().log("Não foi possível excluir o backup: " + backupFile.getName());
                        }
                    }
                    FirebaseCrashlytics.getInstance().log("Backups antigos excluídos: " + backups.size());
                }
                // Cria um novo backup
                file = backupFolder.createFile(MimeTypes.DATABASE, backupFileName);
                // When createFile returns null, no copy is attempted and file stays null.
                if (file != null && AppDirectoryManager.getInstance().copyToDocument(database, file) == null) {
                    // The copy failed: the partial document is removed and not returned as a backup.
                    file.delete();
                    file = null;
                }
            }

            // The previous local copy is removed before the new one is written, so if the copy
            // below throws there is no local copy until the next success.
            File fileToDelete = getLastBackup();
            if (fileToDelete != null && fileToDelete.exists())
                fileToDelete.delete();
            try {
                // getBackupDirectory creates the directory when it is missing.
                File newFile = new File(getBackupDirectory(), backupFileName);
                InputStream in = new FileInputStream(database);
                OutputStream out = new FileOutputStream(newFile);

                IOUtils.copy(in, out);

                out.flush();
                out.close();
                in.close();

                // Updated only once every byte is copied and both streams are closed without an
                // exception.
                lastBackup = newFile;
            } catch (Exception ex) {
                // A failed local copy does not change the document result returned below.
                ex.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("Backup_MF", e.getMessage());
            // Running out of space is recognised by the message text and recorded as a preference
            // flag instead of being reported as a crash.
            if (e.getMessage() != null && e.getMessage().contains("No space left on device"))
                Prefs.putBoolean("erro_backup_no_space", true);
            else
                FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
        // Returns the document written to the chosen folder, or null when no folder is set or the
        // copy into it failed, even if the local copy succeeded.
        return file;
    }

    /**
     * Copies the database into filesDir/backup under the same naming scheme and returns that file.
     * It returns null when the files directory is not writable, the database file is missing, or
     * any step throws.
     */
    public File createLocalBackup() {
        try {
            File curDir = App.getInstance().getFilesDir();
            if (!curDir.canWrite())
                return null;
            LocalDateTime now = LocalDateTime.now();
            String backupFileName = "backup-" + now.getYear() + "-" + now.getMonthOfYear() + "-" + now.getDayOfMonth() + "-" + now.getHourOfDay() + "-" + now.getMinuteOfHour() + "-" + now.getSecondOfMinute() + ".mf";
            File diretorio = new File(curDir.getAbsolutePath() + "/" + "backup");
            if (diretorio.mkdirs() && !diretorio.exists()) {
                FirebaseCrashlytics.getInstance().log("Não foi possível criar o diretório de backup.");
            }
            Preferencias pref = new Preferencias();
            try {
                pref.savePrefs();
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            } finally {
                pref.dispose();
            }
            File current = new File(DatabaseHelper.databasePath);
            File backup = new File(curDir.getAbsolutePath() + "/" + "backup", backupFileName);
            if (current.exists()) {
                // transferFrom copies src.size() bytes starting at position 0 of the destination.
                FileChannel src = new FileInputStream(current).getChannel();
                FileChannel dst = new FileOutputStream(backup).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                return backup;
            } else {
                FirebaseCrashlytics.getInstance().recordException(new Exception("Banco de dados não existe. Por isso não foi possível realizar o backup."));
            }
        } catch (Exception e) {
            Log.e("Backup_MF", e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    /**
     * setClass makes the intent explicit, so it reaches BackupReceiver alone; the flag travels as
     * the SAVE_VISIBLE_FILE extra.
     */
    public void sendBackupBroadcast(boolean saveVisibleFile) {
        Intent intent = new Intent("RECEIVER_BACKUP_REALIZADO");
        intent.putExtra("SAVE_VISIBLE_FILE", saveVisibleFile);
        intent.setClass(App.getInstance(), BackupReceiver.class);
        App.getInstance().sendBroadcast(intent);
    }

    public File getBackupDirectory() {
        File f = App.getInstance().getExternalFilesDir(null);
        // App-specific external storage plus "Backup"; mkdirs runs on every call and its result is
        // ignored.
        File targetDir = new File(f.getAbsolutePath() + File.separator + "Backup");
        targetDir.mkdirs();
        return targetDir;
    }

    /**
     * Returns the "Backup" child of the default directory, creating it when absent; null when
     * AppDirectoryManager has no default directory.
     */
    public DocumentFile getBackupFolder() {
        DocumentFile file = null;
        DocumentFile directory = AppDirectoryManager.getInstance().getDefaultDirectory();
        if (directory != null) {
            DocumentFile backupFolder = directory.findFile("Backup");
            if (backupFolder == null)
                backupFolder = directory.createDirectory("Backup");
            file = backupFolder;
        }
        return file;
    }

    public String getDriveDatabaseId() {
        // The stored preference wins; otherwise the current user's id is used, or null when no
        // user is loaded.
        return Prefs.getString("DATABASE_DRIVE_ID", UserManager.getInstance().getUser() != null ? UserManager.getInstance().getUser().getDataBaseDriveId() : null);
    }

    @Nullable
    public File getLastBackup() {
        // Rescans when nothing is cached or the cached file was removed from outside.
        if (lastBackup == null || !lastBackup.exists())
            updateLastBackup();
        return lastBackup;
    }

    /**
     * Matching is by suffix only and is case-sensitive, so "a.MF" is rejected.
     */
    public boolean isBackupFile(String fileName) {
        return
                fileName != null &&
                        (
                                fileName.endsWith(".mf")
                                        || fileName.endsWith(".s3db")
                                        || fileName.endsWith(".cryptMF")
                        );
    }

    public boolean getWorking() {
        return working;
    }

    public void onBackupFolderPicked(DocumentFile folder) {

    }

    /**
     * Refreshes the local lastBackup, then looks for the newest recognised backup in the document
     * folder; that result goes only to the Crashlytics log.
     */
    public void checkLastBackup() {
        FirebaseCrashlytics.getInstance().log("Atualizando último backup...");
        updateLastBackup();

        DocumentFile backupFolder = getBackupFolder();
        if (backupFolder == null) {
            FirebaseCrashlytics.getInstance().log("Pasta de backups não existe");
            return;
        }
        DocumentFile[] files = backupFolder.listFiles();
        List<DocumentFile> backups = new ArrayList<>();
        for (DocumentFile f : files) {
            if (isBackupFile(f.getName())) {
                backups.add(f);
            }
        }
        if (!backups.isEmpty()) {
            // Ascending by lastModified, so the final element is the most recent.
            Collections.sort(backups, (o1, o2) -> Long.compare(o1.lastModified(), o2.lastModified()));
            DocumentFile lastBackup = backups.get(backups.size() - 1);
            FirebaseCrashlytics.getInstance().log("Último backup foi atualizado!");
        } else {
            FirebaseCrashlytics.getInstance().log("Nenhum arquivo de backup foi encontrado");
        }
    }

    /**
     * Clears the cache, then takes the first entry listFiles returns; lastBackup stays null when
     * the directory is empty or listFiles returns null.
     */
    public void updateLastBackup() {
        lastBackup = null;
        File[] files = getBackupDirectory().listFiles();
        if (files != null && files.length > 0)
            lastBackup = files[0];
    }

    public void setWorking(boolean working) {
        this.working = working;
    }

    /** Pede um backup ao receptor de backups. */
    public void requestBackup(boolean saveVisibleFile) {
        sendBackupBroadcast(saveVisibleFile);
    }

    /**
     * Identical to requestBackup: it only sends the broadcast.
     */
    public void runBackup(boolean saveVisibleFile) {
        sendBackupBroadcast(saveVisibleFile);
    }

    public boolean isBackupFileName(String fileName) {
        // Alias of isBackupFile.
        return isBackupFile(fileName);
    }

    @Nullable
    public File getLastBackupFile() {
        // Alias of getLastBackup.
        return getLastBackup();
    }
}
