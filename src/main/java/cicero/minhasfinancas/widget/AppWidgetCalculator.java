/*
 * Home-screen widget provider that makes the widget's icon send a broadcast to
 * StartCalculatorHoverServiceBroadcast. onUpdate renders each widget id it is given through
 * updateWidget. updateWidget builds the layout, binds the click and pushes the views to the
 * AppWidgetManager.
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
import cicero.minhasfinancas.broadcast.StartCalculatorHoverServiceBroadcast;

public class AppWidgetCalculator extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("WIDGET FLOATING CALCULATOR", "ATUALIZAR WIDGET");

        // Every id gets identical views; an empty array does nothing.
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];

            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_calculator);

        // An explicit intent naming the receiver class, so the click broadcast goes to that
        // component.
        Intent intent = new Intent(context, StartCalculatorHoverServiceBroadcast.class);

        // FLAG_UPDATE_CURRENT reuses any earlier PendingIntent with request code 0 for this
        // intent, so old widget clicks keep working after each update.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        view.setOnClickPendingIntent(R.id.imageViewIcon, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, view);
    }

}
