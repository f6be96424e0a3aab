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

/**
 * Widget that opens the new-expense screen in card-expense mode.
 */
public class AppWidgetDespesaCartao extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("WIDGET ADD DESPESA CARTAO", "ATUALIZAR WIDGET");

        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];

            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Get the layout for the App Widget and attach an on-click intent
        // to the new expense area
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_despesa_cartao);

        Intent intent = new Intent(context, NovaDespesaActivity_.class);
        intent.putExtra("NewGasto", "NewGasto");
        // The despesa_cartao extra is what sets this widget apart from the plain expense widget.
        intent.putExtra("despesa_cartao", true);

        // Request code 2 is also used by AppWidgetMain, whose intent carries its own action, so
        // updating either widget leaves the other's click intent in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        views.setOnClickPendingIntent(R.id.linearNovaDespesa, pendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

}
