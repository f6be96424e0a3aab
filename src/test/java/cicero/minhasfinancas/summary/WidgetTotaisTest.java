package cicero.minhasfinancas.summary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.List;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.widget.AppWidgetProvideTotais;

@Config(shadows = WidgetTotaisTest.ShadowUpdateByProvider.class)
public class WidgetTotaisTest extends LaranjaTestBase {

    /**
     * Robolectric applies widget updates given by widget id only; a device also applies one given by provider
     * (updateAppWidget(ComponentName, RemoteViews)) to each widget of it, which is how the totals widget updates.
     */
    @Implements(AppWidgetManager.class)
    public static class ShadowUpdateByProvider extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private static List<String> totais(View widget) {
        return Arrays.asList(((TextView) widget.findViewById(R.id.txtDespesas)).getText().toString(),
                ((TextView) widget.findViewById(R.id.txtReceitas)).getText().toString(),
                ((TextView) widget.findViewById(R.id.txtSaldo)).getText().toString(),
                ((TextView) widget.findViewById(R.id.txtSaldoPrevisto)).getText().toString());
    }

    @Test
    public void widgetShowsTheMonthTotalsOfAllAccounts() {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int id = shadowOf(manager).createWidget(AppWidgetProvideTotais.class, R.layout.widget_totais);
        enterLaranja();
        // Its own update action (a tap on it): the month over both accounts, opening balances included.
        context.sendBroadcast(new Intent(AppWidgetProvideTotais.actionUpdate).setClass(context, AppWidgetProvideTotais.class));
        settle();
        assertEquals(Arrays.asList(NumberUtil.formatCurrency(-100.0), NumberUtil.formatCurrency(2000.0),
                NumberUtil.formatCurrency(1900.0), NumberUtil.formatCurrency(1900.0)), totais(shadowOf(manager).getViewFor(id)));
    }
}
