/*
 * Generates the previous month's balance at most once per 1st of the month and does all of its
 * work in onCreate. A saldo_gerado preference flag guards the run: it is set before generation
 * starts on the 1st and cleared on any other day. When generation finishes, a notification with
 * the result count is posted if CHK_NOTIFICAR_SALDO is on. The service stops itself on every path.
 */
package cicero.minhasfinancas.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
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
 * Service para realizar a geração do saldo do mês anterior no primeiro dia do mês,
 * uma única vez por mês.
 */
public class GerarSaldoService extends Service {

    private final String TAG = "GerarSaldoService";

    /**
     * onCreate runs once per service instance, so starting a service that is already running does
     * not repeat the check.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        LocalDate hoje = LocalDate.now();
        Log.d(TAG, "onReceive()!");
        if (hoje.getDayOfMonth() == 1) {
            if(!Preferencias.getBooleanPreference("saldo_gerado", false)) {
                // The flag is set before execute, so a second creation on the same 1st skips
                // generation even if the first run has not finished or did not succeed.
                Preferencias.setBooleanPreference("saldo_gerado", true);
                Log.d(TAG, "Geracao iniciada!");
                GerarSaldo gerarSaldo = new GerarSaldo(getApplicationContext(), hoje.minusMonths(1));
                gerarSaldo.setOnPostExecuteListener(new GerarSaldo.OnPostExecuteListener() {
                    @Override
                    public void onPostExecute(Integer result) {
                        Log.d(TAG, "Geracao terminada!");
                        if (Preferencias.getBooleanPreference("CHK_NOTIFICAR_SALDO", false)) {

                            Log.d(TAG, "Exibir notificacao");
                            Intent intent = new Intent(getApplicationContext(), ActInicio.class);
                            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

                            // result is turned into text with "" + result before it is formatted
                            // into the resource string.
                            NotificationCompat.Builder mBuilder =
                                    new NotificationCompat.Builder(getApplicationContext())
                                            .setColor(Color.argb(0, 2, 119, 189))
                                            .setAutoCancel(true)
                                            .setSmallIcon(R.drawable.ic_notification)
                                            .setContentTitle(App.getResourceString(R.string.app_name))
                                            .setContentIntent(pendingIntent)
                                            .setContentText(String.format(getString(R.string.geracao_saldo_realizada_para_x_ganhos), "" + result));

                            NotificationManagerCompat notify = NotificationManagerCompat.from(getApplicationContext());
                            // Same id 22 as GerarSaldoReceiver, so their notifications replace
                            // each other.
                            notify.notify(22, mBuilder.build());
                        }
                        Log.d(TAG, "Service parado!");
                        // On the 1st, the service stops only after the async generation finishes.
                        // If the flag was already set, the service stops right away instead.
                        stopSelf();
                    }

                });
                gerarSaldo.execute();
            } else {
                stopSelf();
            }
        }else{
            // Clearing the flag on any other day re-arms the next 1st. If the service is not
            // created on any day between two 1sts, the flag stays set and the second 1st is
            // skipped.
            Preferencias.setBooleanPreference("saldo_gerado", false);
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(getClass().getSimpleName(),"onBind()");
        return null;
    }
}
