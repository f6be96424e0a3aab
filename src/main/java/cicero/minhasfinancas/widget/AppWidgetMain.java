/*
 * Widget provider with four shortcut areas: card expense, transfer, expense and income, each
 * opening the matching creation screen. updateWidget asks the four factory methods for
 * PendingIntents and binds them to one layout for each id passed to onUpdate. The factories use
 * request codes 2, 8, 5 and 6, so the four intents never replace one another.
 */
package cicero.minhasfinancas.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.despesa.NovaDespesaActivity_;
import cicero.minhasfinancas.activity.receita.NovaReceitaActivity_;
import cicero.minhasfinancas.activity.transferencia.NovaTransferenciaActivity_;

public class AppWidgetMain extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("WIDGET FAV", "ATUALIZAR WIDGET");

        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];

            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    protected PendingIntent createExpenseIntent(Context context) {
        // Carries the same extra as the single-expense widget but uses request code 5 instead of
        // 1, so refreshing one widget does not cancel the other's intent.
        Intent intent = new Intent(context, NovaDespesaActivity_.class);
        intent.putExtra("NewGasto", "NewGasto");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 5, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        return pendingIntent;
    }

    protected PendingIntent createCardExpenseIntent(Context context) {
        Intent intent = new Intent(context, NovaDespesaActivity_.class);
        intent.putExtra("NewGasto", "NewGasto");
        intent.putExtra("despesa_cartao", true);
        intent.setAction(AppWidgetMain.class.getName() + ".DESPESA_CARTAO");

        // Shares code 2 with AppWidgetDespesaCartao; the action keeps the two intents distinct, so
        // updating either widget leaves the other's click intent in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        return pendingIntent;
    }

    protected PendingIntent createIncomeIntent(Context context) {
        // Code 6 differs from AppWidgetDespesaReceita's code 4, so refreshing one widget leaves
        // the other's income intent valid.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 6, NovaReceitaActivity_.intentBuilder(context).get(), PendingIntent.FLAG_CANCEL_CURRENT);

        return pendingIntent;
    }

    protected PendingIntent createTransferIntent(Context context) {
        // Transfer screen under code 8; FLAG_CANCEL_CURRENT replaces the previous intent on each
        // update.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 8, NovaTransferenciaActivity_.createIntentBuilder(context).get(), PendingIntent.FLAG_CANCEL_CURRENT);

        return pendingIntent;
    }

    void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_main);

        // Binding order has no effect, since each area gets its own PendingIntent.
        view.setOnClickPendingIntent(R.id.linearNovaDespesaCartao, createCardExpenseIntent(context));
        view.setOnClickPendingIntent(R.id.linearNovaTransferencia, createTransferIntent(context));
        view.setOnClickPendingIntent(R.id.linearNovaDespesa, createExpenseIntent(context));
        view.setOnClickPendingIntent(R.id.linearNovaReceita, createIncomeIntent(context));

        appWidgetManager.updateAppWidget(appWidgetId, view);
    }

}
