/*
 * After the device finishes booting, restores the scheduled reminders, balance generation, backups
 * and fixed notification from stored preferences.
 */
package cicero.minhasfinancas.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import org.joda.time.DateTime;

public class ServicesAutoStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            try {
                Time timeExpenseNotify = new Time();
                // Stored times are epoch milliseconds; the defaults are today at 20:00 and 09:00
                // with the current seconds kept, since only hour and minute are set.
                timeExpenseNotify.set(Prefs.getLong("KEY_HORARIO_NOTIFICAR_ADD_GASTOS", DateTime.now().withHourOfDay(20).withMinuteOfHour(0).getMillis()));

                Time timeDepositNotify = new Time();
                timeDepositNotify.set(Prefs.getLong("KEY_HORARIO_NOTIFICAR_GASTOS", DateTime.now().withHourOfDay(9).withMinuteOfHour(0).getMillis()));

                if (Prefs.getBoolean("CHK_NOTIFICACAO_DEPOSITOS", false)) {
                    BroadcastManager.getInstance().scheduleExpensesNotification(context, timeDepositNotify);
                }

                if (Prefs.getBoolean("KEY_NOTIFICAR_ADD_GASTOS", false)) {
                    BroadcastManager.getInstance().scheduleAddExpenseReminder(context, timeExpenseNotify);
                }

                // Card reminders are scheduled if either is enabled, at the same time as the
                // expenses notification.
                if (Prefs.getBoolean("CHK_LEMBRAR_FECHAMENTO_FATURA", true) || Prefs.getBoolean("CHK_LEMBRAR_VENCIMENTO_FATURA", true)) {
                    BroadcastManager.getInstance().scheduleCreditCardClosingNotification(context, timeDepositNotify);
                }

                // Balance generation and backups are always scheduled, whatever the preferences.
                BroadcastManager.getInstance().scheduleBalanceGeneration(context);

                BroadcastManager.getInstance().scheduleBackupReceivers(context);

                if (Prefs.getBoolean("CHK_NOTIFICACAO_FIXA", false)) {
                    NotificationManager.getInstance().showQuickActionsNotification();
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }
}
