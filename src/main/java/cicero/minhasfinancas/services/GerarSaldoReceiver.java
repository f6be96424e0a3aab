/*
 * Starts generation of the previous month's balance whenever a broadcast arrives on the 1st of the
 * month, and can post a notification when it finishes. On other days onReceive does nothing. The
 * receiver keeps no record of having run, so every broadcast received on a 1st starts a new
 * generation.
 */
package cicero.minhasfinancas.services;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import android.util.Log;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ActInicio;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.util.finances.GerarSaldo;

import org.joda.time.LocalDate;

/**
 * Receiver para realizar a geração do saldo do mês anterior no primeiro dia do mês.
 */
public class GerarSaldoReceiver extends BroadcastReceiver {

    private final String TAG = "GerarSaldoReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {

        LocalDate hoje = LocalDate.now();
        Log.d(TAG, "onReceive()!");
        if (hoje.getDayOfMonth() == 1) {
            Log.d(TAG, "Geracao iniciada!");
            // On the 1st, minusMonths(1) gives the 1st of the previous month, and that date is
            // passed to GerarSaldo.
            GerarSaldo gerarSaldo = new GerarSaldo(context, hoje.minusMonths(1));
            // The listener is set before execute so that it is in place when generation finishes.
            // It posts the notification only if CHK_NOTIFICAR_SALDO is on, which defaults to off.
            gerarSaldo.setOnPostExecuteListener(new GerarSaldo.OnPostExecuteListener() {
                @Override
                public void onPostExecute(Integer result) {
                    Log.d(TAG, "Geracao terminada!");
                    if (Preferencias.getBooleanPreference("CHK_NOTIFICAR_SALDO", false)) {

                        Log.d(TAG, "Exibir notificacao");
                        Intent intent = new Intent(context, ActInicio.class);
                        // Tapping the notification opens ActInicio, and setAutoCancel removes the
                        // notification after the tap.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(context)
                                        .setColor(Color.argb(0, 2, 119, 189))
                                        .setAutoCancel(true)
                                        .setSmallIcon(R.drawable.ic_notification)
                                        .setContentTitle(App.getResourceString(R.string.app_name))
                                        .setContentIntent(pendingIntent)
                                        .setContentText(context.getString(R.string.geracao_saldo_realizada_para_x_ganhos));

                        NotificationManagerCompat notify = NotificationManagerCompat.from(context);
                        // GerarSaldoService uses the same id 22, so either notification replaces
                        // the other.
                        notify.notify(22, mBuilder.build());
                    }
                    Log.d(TAG, "Service parado!");
                }

            });
            gerarSaldo.execute();
        }
    }



}
