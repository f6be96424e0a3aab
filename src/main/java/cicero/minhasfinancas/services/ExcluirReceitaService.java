/*
 * Deletes a Receita from a notification action on a background thread, in the same steps as
 * ExcluirDespesaService. The thread runs the database update check and looks the Receita up by id
 * as of today. It cancels the notification named in the extras, then runs TaskExcluirReceita. When
 * nothing is found it shows a toast instead.
 */
package cicero.minhasfinancas.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.enums.OperacaoExcluir;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.task.TaskExcluirReceita;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.joda.time.LocalDate;

public class ExcluirReceitaService extends Service {

    public static final String EXTRA_ID_RECEITA = "EXTRA_ID_RECEITA";
    public static final String EXTRA_ID_NOTIFICATION = "EXTRA_ID_NOTIFICATION";

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(getClass().getSimpleName(), "onBind()");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing intent, extras or EXTRA_ID_RECEITA stops the service without starting a
        // thread.
        Bundle extras = intent == null ? null : intent.getExtras();
        if(extras == null) {
            stopSelf();
        } else {
            if(extras.containsKey(EXTRA_ID_RECEITA)) {
                new Thread(() -> deleteRevenue(extras)).start();
            } else {
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void deleteRevenue(Bundle extras) {
        DatabaseUpdater.updateDatabaseIfNeeded();

        Receitas dao = new Receitas();
        try {
            // Today's date is passed as a java.util.Date here, unlike the LocalDate given to the
            // expense lookup.
            Receita revenue = dao.buscarPorId(extras.getLong(EXTRA_ID_RECEITA), LocalDate.now().toDate());
            if(revenue != null) {
                // The cancel runs on the main handler; an absent notification id reads as 0.
                App.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        NotificationManager.getInstance()
                                .cancelNotification(extras.getInt(EXTRA_ID_NOTIFICATION));
                    }
                });

                // Installment recurrences remove every entry with TODAS; any other Receita only
                // this one.
                OperacaoExcluir opcaoExcluir = revenue.isRecorrenciaParcelada() ? OperacaoExcluir.TODAS : OperacaoExcluir.APENAS_INFORMADA;
                TaskExcluirReceita operacao = new TaskExcluirReceita(revenue, opcaoExcluir);
                // The task returns its failure instead of throwing; rethrowing sends it to
                // Crashlytics below.
                Exception excecao = operacao.execute();

                if(excecao != null) {
                    throw excecao;
                }
            } else {
                // Posted to the main handler because this code runs on the worker thread.
                App.getInstance().getHandler().post(this::showNotFoundToast);
            }
        } catch(Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            // Releases the DAO and stops the service on every outcome, exceptions included.
            dao.dispose();
            stopSelf();
        }
    }

    private void showNotFoundToast() {
        Toast.makeText(this, getString(R.string.receita) + " não encontrada", Toast.LENGTH_SHORT).show();
    }
}
