/*
 * Sends encrypted backups to Drive through the DriveStandIn that contaGoogleComDrive returns for a
 * temporary folder, and reads them back by their Drive id. The tests judge results by what appears
 * in that folder: .json metadata files, and files named by Drive id. Each test stops the
 * DriveStandIn in finally, so a failing assertion does not leave it running into the next test.
 */
package cicero.minhasfinancas.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cicero.minhasfinancas.activity.configuracao.ConfiguracoesBackupActivity;
import cicero.minhasfinancas.data.DatabaseHelper;
import cicero.minhasfinancas.drive.DriveServiceHelper;
import cicero.minhasfinancas.drive.RetrieveDriveFileContentsAsyncTask;
import cicero.minhasfinancas.drive.SendDataToDriveAsyncTask;
import cicero.minhasfinancas.manager.BackupManager;
import drivestandin.DriveStandIn;

/**
 * "Fazer backup" in the backup settings with a Google account signed in: the encrypted backup goes, through the
 * backup worker, to the Drive stand-in, and comes back from it by its Drive id. (Restoring it can't work: it is
 * encrypted with the placeholder key "KEY_PLACEHOLDER_" and the restores decrypt with other placeholder keys.)
 */
@Config(shadows = ShadowGoogleAccountCredential.class)
public class DriveBackupTest extends BackupTestBase {

    /**
     * TemporaryFolder gives each test fresh folders and deletes them afterwards, so files received
     * in one test are never seen by the next.
     */
    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    @Test
    public void backupVaiParaODriveEVolta() throws Exception {
        DriveStandIn drive = contaGoogleComDrive(pasta.newFolder());
        try {
            // Called before the click, so the worker that uploads the backup can run during
            // settle.
            workManagerOnline();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            novaDespesa(lista(), "Mercado", 150.5);

            PreferenceActivity tela = (PreferenceActivity) open(new Intent(app, ConfiguracoesBackupActivity.class));
            // The backup preference is clicked, then its confirmation dialog's positive button
            // starts the backup.
            tela.onPreferenceTreeClick(tela.getPreferenceScreen(), tela.findPreference("KEY_FAZER_BACKUP"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();

            File local = BackupManager.getInstance().getLastBackup();
            // The message shows the file found, or null, so a failure says what the last backup
            // was.
            assertTrue(String.valueOf(local), local != null && local.getName().endsWith(".cryptMF"));
            // The id saved under DATABASE_DRIVE_ID is the sign that the upload finished; null
            // means the backup never reached Drive.
            String id = Prefs.getString("DATABASE_DRIVE_ID", null);
            assertNotNull("backup not sent to Drive", id);

            // An empty file in the cache folder, wrapped as a DocumentFile, receives the download.
            File volta = new File(app.getCacheDir(), "volta.cryptMF");
            assertTrue(volta.createNewFile());
            // Uses the id saved by the upload, so this reads back exactly that file.
            new RetrieveDriveFileContentsAsyncTask(app, id, DocumentFile.fromFile(volta)).execute();
            settle();
            // Byte-for-byte equality means the encrypted content survived the round trip
            // unchanged.
            assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(volta.toPath()));
        } finally {
            drive.stop();
        }
    }

    /** The Drive task told to keep a copy in the Backups folder leaves the last backup there, under its own name. */
    @Test
    public void backupAutomaticoTambemVaiParaAPastaBackups() throws Exception {
        File recebidos = pasta.newFolder();
        DriveStandIn drive = contaGoogleComDrive(recebidos);
        try {
            // Three bytes in the app's backup directory, named like the app's own backups, stand
            // as the last backup.
            File backup = new File(BackupManager.getInstance().getBackupDirectory(), "backup-2024-5-1-23-0-0.mf.cryptMF");
            Files.write(backup.toPath(), new byte[]{1, 2, 3});
            // The constructor argument true asks for the copy into Backups;
            // semBackupLocalACopiaNoDriveFica passes false.
            new SendDataToDriveAsyncTask(true) {}.execute();
            settle();

            boolean naPasta = false;
            // The copy counts only if some .json metadata file holds the backup's own file name as
            // a literal JSON name pair.
            for (File meta : recebidos.listFiles((d, nome) -> nome.endsWith(".json")))
                naPasta |= new String(Files.readAllBytes(meta.toPath())).contains("\"name\":\"" + backup.getName() + "\"");
            assertTrue("backup not copied to the Backups folder", naPasta);
        } finally {
            drive.stop();
        }
    }

    /** With no local backup to send, the Drive task keeps the database copy already on Drive. */
    @Test
    public void semBackupLocalACopiaNoDriveFica() throws Exception {
        File recebidos = pasta.newFolder();
        DriveStandIn drive = contaGoogleComDrive(recebidos);
        try {
            File antigo = pasta.newFile();
            Files.write(antigo.toPath(), new byte[]{1, 2, 3});
            // An older database copy is uploaded straight to the app folder under the database's
            // file name, and its id is saved as an earlier backup would have saved it.
            String id = DriveServiceHelper.getInstance(app).uploadToAppFolder(DatabaseHelper.databaseFileName, "application/x-sqlite3", antigo, null);
            Prefs.putString("DATABASE_DRIVE_ID", id);
            // Confirms the test's condition: there is no local backup for the task to send.
            assertNull(BackupManager.getInstance().getLastBackup());

            new SendDataToDriveAsyncTask(false) {}.execute();
            settle();

            // The folder keeps each upload under its id, so the file still existing means the task
            // did not delete the Drive copy.
            assertTrue("the Drive copy was deleted", new File(recebidos, id).exists());
        } finally {
            drive.stop();
        }
    }
}
