/*
 * Deletes an expense from a notification action on a background thread. The thread runs
 * DatabaseUpdater.updateDatabaseIfNeeded, looks the expense up by id as of today, cancels the
 * notification named in the extras and runs TaskExcluirDespesa. When no expense is found it shows
 * a toast instead. Failures are recorded in Crashlytics, and the service stops itself on every
 * path.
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
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.enums.OperacaoExcluir;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.task.TaskExcluirDespesa;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.joda.time.LocalDate;

public class ExcluirDespesaService extends Service {

    public static final String EXTRA_ID_GASTO = "EXTRA_ID_GASTO";
    public static final String EXTRA_ID_NOTIFICATION = "EXTRA_ID_NOTIFICATION";

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(getClass().getSimpleName(), "onBind()");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is handled like missing extras and stops the service.
        Bundle extras = intent == null ? null : intent.getExtras();
        if(extras == null) {
            stopSelf();
        } else {
            if(extras.containsKey(EXTRA_ID_GASTO)) {
                // The lookup and deletion happen on this new thread, not on the main thread.
                new Thread(() -> deleteExpense(extras)).start();
            } else {
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void deleteExpense(Bundle extras) {
        DatabaseUpdater.updateDatabaseIfNeeded();

        Despesas dao = new Despesas();
        try {
            Despesa expense = dao.findByIdOnDate(extras.getLong(EXTRA_ID_GASTO), LocalDate.now());
            if(expense != null) {
                // Posted to the main handler; a missing EXTRA_ID_NOTIFICATION reads as 0 from
                // getInt.
                App.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        NotificationManager.getInstance()
                                .cancelNotification(extras.getInt(EXTRA_ID_NOTIFICATION));
                    }
                });

                // Installment recurrences delete all their entries; any other expense deletes only
                // the one found.
                OperacaoExcluir opcaoExcluir = expense.isRecorrenciaParcelada() ? OperacaoExcluir.TODAS : OperacaoExcluir.APENAS_INFORMADA;
                TaskExcluirDespesa operacao = new TaskExcluirDespesa(expense, opcaoExcluir);
                // execute reports failure by returning the exception rather than throwing it, so
                // it is rethrown here to reach the Crashlytics catch.
                Exception excecao = operacao.execute();

                if(excecao != null) {
                    throw excecao;
                }
            } else {
                // A Toast needs a Looper thread, so it is posted to the main handler from this
                // worker thread.
                App.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ExcluirDespesaService.this, R.string.despesa_nao_encontrada, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch(Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            dao.dispose();
            stopSelf();
        }
    }
}
