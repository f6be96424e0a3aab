/*
 * Widget provider with two areas: one opens the new-expense screen and the other the new-income
 * screen. updateWidget builds both click intents on each redraw and attaches them to a single
 * layout for the given id.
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

public class AppWidgetDespesaReceita extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("WIDGET FAV", "ATUALIZAR WIDGET");

        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];

            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Request code 3 keeps this apart from the income intent's code 4. With flags 0, a matching
     * PendingIntent that already exists is returned as is, keeping its original extras.
     */
    protected PendingIntent createExpenseIntent(Context context) {
        Intent intent = new Intent(context, NovaDespesaActivity_.class);
        intent.putExtra("NewGasto", "NewGasto");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 3, intent, 0);

        return pendingIntent;
    }

    protected PendingIntent createIncomeIntent(Context context) {
        // FLAG_CANCEL_CURRENT cancels any matching earlier intent and issues a new one on each
        // update.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 4, NovaReceitaActivity_.intentBuilder(context).get(), PendingIntent.FLAG_CANCEL_CURRENT);

        return pendingIntent;
    }

    void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_despesa_receita);

        view.setOnClickPendingIntent(R.id.linearNovaDespesa, createExpenseIntent(context));
        view.setOnClickPendingIntent(R.id.linearNovaReceita, createIncomeIntent(context));

        appWidgetManager.updateAppWidget(appWidgetId, view);
    }

}
