/*
 * Widget provider showing this month's totals summed over the accounts marked for summing. It
 * shows masked values instead while login is active and the widget summary option is off. Unlike
 * the other providers, it redraws every instance at once through its ComponentName, so onUpdate
 * ignores the ids it is given. Tapping the widget broadcasts actionUpdate back to this provider,
 * and onReceive then redraws all instances and shows a short toast.
 */
package cicero.minhasfinancas.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.ContaSaldo;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.date.DateUtils;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.Date;
import java.util.List;

public class AppWidgetProvideTotais extends AppWidgetProvider {

    public static String actionUpdate = "cicero.minhasfinancas.widget.WIDGET_UPDATE";

    void updateTotals(Context context, RemoteViews view) {
        // Database update errors are swallowed, so the totals are still drawn from whatever data
        // exists.
        try {
            DatabaseUpdater.updateDatabaseIfNeeded();
        } catch (Exception e) {
        }

        // Masking needs all three conditions: the summary option off (default false), a loaded
        // preference object and login active. With no preference object or with login off, real
        // numbers show even when the option is off.
        if (!Prefs.getBoolean("CHK_MOSTRAR_RESUMO_WIDGET", false) && App.getInstance().getPreferencia() != null && App.getInstance().getPreferencia().isLoginAtivo()) {
            view.setTextViewText(R.id.txtReceitas, "****");
            view.setTextViewText(R.id.txtDespesas, "****");

            view.setTextViewText(R.id.txtSaldo, "****");
            view.setTextViewText(R.id.txtSaldoPrevisto, "****");
        } else {
            // The filter runs from the start of the current month to its last day.
            Date dataInicial = DateUtils.startOfCurrentMonth();

            Contas contas = new Contas();
            FiltroConta filtroConta = new FiltroConta();
            filtroConta.setStartDate(dataInicial);
            filtroConta.setEndDate(DateUtils.lastDayOfMonthDate(dataInicial).toDate());

            List<Conta> listaContas = contas.listarContas(filtroConta);
            // Released once the list is fetched; only the returned accounts are read afterwards.
            contas.dispose();

            // Starts from a fresh ContaSaldo and adds each summed account's nine balance fields
            // into it. An account with isSomar false adds nothing, and an empty list leaves the
            // fresh object unchanged.
            ContaSaldo resumo = new ContaSaldo();

            if (listaContas.size() > 0) {
                for (int i = 0; i < listaContas.size(); i++) {
                    if (listaContas.get(i).isSomar()) {
                        resumo.setSaldoInicial(resumo.getSaldoInicial() + listaContas.get(i).getSaldo().getSaldoInicial());
                        resumo.setDespesasRealizadas(resumo.getDespesasRealizadas() + listaContas.get(i).getSaldo().getDespesasRealizadas());
                        resumo.setReceitasRealizadas(resumo.getReceitasRealizadas() + listaContas.get(i).getSaldo().getReceitasRealizadas());
                        resumo.setReceitasFuturas(resumo.getReceitasFuturas() + listaContas.get(i).getSaldo().getReceitasFuturas());
                        resumo.setReceitasAgendadas(resumo.getReceitasAgendadas() + listaContas.get(i).getSaldo().getReceitasAgendadas());
                        resumo.setDespesasFuturas(resumo.getDespesasFuturas() + listaContas.get(i).getSaldo().getDespesasFuturas());
                        resumo.setDespesasAgendadas(resumo.getDespesasAgendadas() + listaContas.get(i).getSaldo().getDespesasAgendadas());
                        resumo.setReceitasPrevistas(resumo.getReceitasPrevistas() + listaContas.get(i).getSaldo().getReceitasPrevistas());
                        resumo.setTransferenciasSaida(resumo.getTransferenciasSaida() + listaContas.get(i).getSaldo().getTransferenciasSaida());
                    }
                }
            }

            // Both labels use values ContaSaldo derives from the sums above. With a base of 1000
            // and a current balance of 700, the income label shows 1000 and the expense label
            // shows formatCurrency(-300).
            view.setTextViewText(R.id.txtReceitas, NumberUtil.formatCurrency(resumo.getSaldoAtualBase()));
            view.setTextViewText(R.id.txtDespesas, NumberUtil.formatCurrency(resumo.getSaldoAtual() - resumo.getSaldoAtualBase()));

            view.setTextViewText(R.id.txtSaldo, NumberUtil.formatCurrency(resumo.getSaldoAtual()));
            view.setTextViewText(R.id.txtSaldoPrevisto, NumberUtil.formatCurrency(resumo.getSaldoFuturo()));

            // A positive balance gets the income color and zero gets gray. A negative one is
            // rewritten as a minus sign plus the formatted absolute value, so -150 becomes "- "
            // followed by formatCurrency(150), in the expense color.
            if (resumo.getSaldoAtual() > 0)
                view.setTextColor(R.id.txtSaldo, context.getResources().getColor(R.color.receitaColor));
            else if (resumo.getSaldoAtual() < 0) {
                view.setTextViewText(R.id.txtSaldo, "- " + NumberUtil.formatCurrency(resumo.getSaldoAtual() * -1));

                view.setTextColor(R.id.txtSaldo, context.getResources().getColor(R.color.gastosColor));
            } else
                view.setTextColor(R.id.txtSaldo, context.getResources().getColor(R.color.cinza4_flat));

            // The forecast follows the same three cases, using the lighter green, red and gray
            // shades.
            if (resumo.getSaldoFuturo() > 0)
                view.setTextColor(R.id.txtSaldoPrevisto, context.getResources().getColor(R.color.green_300));
            else if (resumo.getSaldoFuturo() < 0) {
                view.setTextViewText(R.id.txtSaldoPrevisto, "- " + NumberUtil.formatCurrency(resumo.getSaldoFuturo() * -1));

                view.setTextColor(R.id.txtSaldoPrevisto, context.getResources().getColor(R.color.red_300));
            } else
                view.setTextColor(R.id.txtSaldoPrevisto, context.getResources().getColor(R.color.grey_500));
        }
    }

    protected PendingIntent createPendingIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);

        // Fixed request code 9 with FLAG_CANCEL_CURRENT, so each redraw cancels the previous
        // refresh intent and binds a new one to all instances.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 9, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        return pendingIntent;
    }

    void updateWidget(Context context, AppWidgetManager appWidgetManager) {
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_totais);

        // Addressing the provider component updates every placed instance of this widget in one
        // call.
        ComponentName name = new ComponentName(context, AppWidgetProvideTotais.class);

        view.setOnClickPendingIntent(R.id.linearWidget, createPendingIntent(context, actionUpdate));

        // Must run before updateAppWidget, since changes made to the RemoteViews after that call
        // are not sent.
        updateTotals(context, view);

        appWidgetManager.updateAppWidget(name, view);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (actionUpdate.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            updateWidget(context, appWidgetManager);

            // The toast appears after every refresh, including when the values are masked.
            Toast.makeText(context, context.getString(R.string.saldo_atualizado), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ignores appWidgetIds, because every instance is redrawn through the component name.
        updateWidget(context, appWidgetManager);
    }

}
