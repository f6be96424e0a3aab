/*
 * Runs DespesaUtilities.notifyDueExpenses on a background thread when the database is already up
 * to date; otherwise the broadcast is dropped without updating it.
 */
package cicero.minhasfinancas.broadcast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.util.finances.DespesaUtilities;

@SuppressLint({})
public class NotificationExpensesReceiver extends BroadcastReceiverBase {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (!DatabaseUpdater.isDatabaseUpdated()) {
            return;
        }

        runAsync(() -> DespesaUtilities.notifyDueExpenses(context));
    }
}
