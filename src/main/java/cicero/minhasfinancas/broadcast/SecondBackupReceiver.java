/*
 * Backup receiver that first checks budgets and notifies overruns, then makes the full backup with
 * the Drive upload.
 */
package cicero.minhasfinancas.broadcast;

import android.content.Context;
import android.content.Intent;

import cicero.minhasfinancas.dal.Orcamentos;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SecondBackupReceiver extends BackupReceiver {

    @Override
    protected void onPrepareBackup(Context context, Intent intent) {
        super.onPrepareBackup(context, intent);

        // Budgets are checked only with local state access and a database already up to date; an
        // exception is recorded and the backup continues.
        if (FeaturesAccess.hasLocalStateAccess() && DatabaseUpdater.isDatabaseUpdated()) {
            Orcamentos orcamentos = new Orcamentos();

            try {
                orcamentos.checkAndNotifyOverBudgets(context);

                orcamentos.dispose();
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    @Override
    protected boolean isDriveBackupEnabled() {
        return true;
    }
}
