/*
 * Acts on a fixed-expense notification, given a serialized Despesa in the extras. It either
 * records a new expense with the supplied value or updates the existing one and marks it efetivada
 * for today. The work runs on a new background thread after
 * DatabaseUpdater.updateDatabaseIfNeeded, and notification changes are posted back to the app's
 * main handler. Errors go to Crashlytics. The service stops itself when the thread ends or when
 * the intent has nothing to act on.
 */
package cicero.minhasfinancas.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.util.finances.DespesaUtilities;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;

import org.joda.time.LocalDate;

public class DespesaFixaNotificacaoService extends Service {

    /**
     * When absent, EXTRA_NOVA_DESPESA reads as false and EXTRA_NOVO_VALOR as 0.
     */
    public static final String EXTRA_DESPESA = "despesa";
    public static final String EXTRA_NOVA_DESPESA = "nova_despesa";
    public static final String EXTRA_NOVO_VALOR = "novo_valor";

    /**
     * Returning null means clients cannot bind; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(getClass().getSimpleName(), "onBind()");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras();
        // With no extras or no EXTRA_DESPESA key there is nothing to do, so the service stops at
        // once.
        if(extras == null) {
            stopSelf();
        } else {
            if(extras.containsKey(EXTRA_DESPESA)) {
                // Database work runs on this thread, not the main one; the captured extras is
                // effectively final, which the anonymous class requires.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        DatabaseUpdater.updateDatabaseIfNeeded();

                        Despesas despesas = new Despesas();
                        try {
                            final Despesa despesa = (Despesa) extras.getSerializable(EXTRA_DESPESA);
                            boolean novaDespesa = extras.getBoolean(EXTRA_NOVA_DESPESA, false);
                            double novoValor = extras.getDouble(EXTRA_NOVO_VALOR, 0D);

                            // A key that is present but holds null goes to the catch block and is
                            // only recorded.
                            if(despesa == null) {
                                throw new RuntimeException("Despesa não foi informada");
                            }

                            // A new expense is built from the original's getLocal() value, account
                            // and due date with the new value, and its notification replaces the
                            // old one.
                            if(novaDespesa) {
                                final Despesa despesaSalva  = DespesaUtilities.createExpense(despesa.getLocal(), novoValor, despesa.getIdConta(),
                                        null, null, null, despesa.getDataVencimento());
                                App.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Cancels the notification whose id is the hashCode of the
                                        // expense's description.
                                        NotificationManager.getInstance()
                                                .cancelNotification(despesa.getDescricao().hashCode());
                                        NotificationManager.getInstance()
                                                .showSmsExpenseNotification(DespesaFixaNotificacaoService.this, despesaSalva);
                                    }
                                });
                            } else {
                                // The same date is used for the value update and the status
                                // update, and today is also set as the effective date.
                                Date estaObservacao = LocalDate.now().toDate();
                                despesas.updateValueAndBroadcast(despesa, novoValor, false, true, estaObservacao);
                                despesa.setEfetivada(true);
                                despesa.setDataEfetivacao(LocalDate.now().toDate());
                                despesas.updateStatusForDate(despesa, estaObservacao, false);
                                App.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        NotificationManager.getInstance()
                                                .cancelNotification(despesa.getDescricao().hashCode());
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            FirebaseCrashlytics.getInstance().recordException(ex);
                        } finally {
                            despesas.dispose();
                            stopSelf();
                        }
                    }
                }).start();
            } else {
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
