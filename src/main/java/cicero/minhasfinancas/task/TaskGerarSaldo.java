/*
 * A Thread that regenerates balances through GerarSaldoUtil, passing its listener on, then checks
 * for a store update. If generation throws, the exception is recorded, given to the listener's
 * onError on this worker thread, and the update check is skipped. Errors from the update check are
 * ignored.
 */
package cicero.minhasfinancas.task;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.util.PlayStoreVersion;
import cicero.minhasfinancas.util.finances.GerarSaldoUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class TaskGerarSaldo extends Thread {

    private GerarSaldoUtil.OnExecuteFinishListener listener;

    public void setListener(GerarSaldoUtil.OnExecuteFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {

        try {

            GerarSaldoUtil gerarSaldoUtil = new GerarSaldoUtil();
            gerarSaldoUtil.setListener(listener);
            gerarSaldoUtil.generateSaldos();

        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);

            if (this.listener != null) {
                this.listener.onError(e);
            }
            // Returning here skips the update check after a failed generation.
            return;
        }

        // CHECK FOR UPDATES
        try {
            // Any exception is discarded, so the update check never changes what the listener was
            // told.
            PlayStoreVersion.getInstance().checkForUpdates(App.getInstance(), true);
        } catch (Exception e) {

        }
    }
}
