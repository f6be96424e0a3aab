/*
 * Backup receiver that encrypts and keeps the backup locally and never schedules the Drive upload.
 */
package cicero.minhasfinancas.broadcast;

public class FirstBackupReceiver extends BackupReceiver {

    @Override
    protected boolean isDriveBackupEnabled() { return false; }
}
