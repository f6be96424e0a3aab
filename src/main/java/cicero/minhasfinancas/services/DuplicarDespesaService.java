/*
 * Copies an expense as a fresh entry dated today, then dismisses a notification and stops. The
 * lookup and the save run synchronously in onStartCommand, which Android calls on the main thread.
 */
package cicero.minhasfinancas.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.base.Transacao;
import cicero.minhasfinancas.manager.NotificationManager;

import org.joda.time.LocalDate;

public class DuplicarDespesaService extends Service {

    public static final String EXTRA_ID_GASTO = "id_gasto";

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(getClass().getSimpleName(), "onBind()");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras();
        if(extras != null && extras.containsKey(EXTRA_ID_GASTO)) {
            Despesas dao = new Despesas();
            // Looked up as of today; an unknown id shows a not-found toast instead.
            Transacao transacao = dao.findByIdOnDate(extras.getLong(EXTRA_ID_GASTO), LocalDate.now());
            if(transacao != null) {
                Despesa duplicada = (Despesa) transacao.copiar();
                // Turns the copy into a standalone entry: first of zero installments, no event,
                // empty calendar id, no credit card, due and launch dates today, and an effective
                // date equal to the launch date when already efetivada.
                duplicada.setNumeroParcela(1);
                duplicada.setNumeroParcelas(0);
                duplicada.setIdEvento(null);
                duplicada.setIdCalendario("");
                duplicada.setCartaoCredito(null);
                duplicada.setDataVencimento(LocalDate.now().toDate());
                duplicada.setDataLancamento(duplicada.getDataVencimento());
                if(duplicada.isEfetivada()) {
                    duplicada.setDataEfetivacao(duplicada.getDataLancamento());
                }
                dao.saveDespesa(duplicada);
                Toast.makeText(this, R.string.despesa_duplicada_sucesso_hoje, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.despesa) + " não encontrada", Toast.LENGTH_SHORT).show();
            }
            dao.dispose();
        }

        // Cancelled whether or not the extras held an id or the expense was found.
        NotificationManager.getInstance()
                .cancelNotification(10);

        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
