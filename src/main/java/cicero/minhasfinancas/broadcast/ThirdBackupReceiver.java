/*
 * Backup receiver with Drive upload whose app-folder flag follows KEY_BACKUP_GOOGLE_DRIVE: "0" or
 * unset means saving in the app folder.
 */
package cicero.minhasfinancas.broadcast;

import com.pixplicity.easyprefs.library.Prefs;

public class ThirdBackupReceiver extends BackupReceiver {

    @Override
    protected boolean isSaveInAppFolder() {
        return Prefs.getString("KEY_BACKUP_GOOGLE_DRIVE", "0").equals("0");
    }

    @Override
    protected boolean isDriveBackupEnabled() {
        return true;
    }
}
