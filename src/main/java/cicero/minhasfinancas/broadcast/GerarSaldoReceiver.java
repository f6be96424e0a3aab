/*
 * Starts balance generation through TaskGerarSaldo, holding the broadcast open with goAsync until
 * the task's listener reports onFinish, which finishes the pending result.
 */
package cicero.minhasfinancas.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.task.TaskGerarSaldo;
import cicero.minhasfinancas.util.finances.GerarSaldoUtil;

public class GerarSaldoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unlike the backup receivers, this one does not update the database; the broadcast is
        // dropped while it is out of date.
        if (!DatabaseUpdater.isDatabaseUpdated()) {
            return;
        }

        PendingResult pendingResult = goAsync();

        TaskGerarSaldo gerarSaldoUtil = new TaskGerarSaldo();
        gerarSaldoUtil.setListener(new GerarSaldoUtil.OnExecuteFinishListener() {
            @Override
            public void onFinish() {
                pendingResult.finish();
            }

            @Override
            public void onError(Exception ex) {

            }
        });

        gerarSaldoUtil.start();
    }
}
