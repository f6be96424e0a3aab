/*
 * Shows the new-expense reminder on every broadcast received, with no action or preference check,
 * on the calling thread.
 */
package cicero.minhasfinancas.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cicero.minhasfinancas.manager.NotificationManager;

public class NotificationAddDespesaReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager.getInstance().showNewExpenseReminder(context);
    }
}
