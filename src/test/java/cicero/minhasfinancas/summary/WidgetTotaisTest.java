/*
 * Places the totals widget before any data exists, seeds it with enterLaranja, and then taps the
 * widget so it refreshes. It then checks the widget's eight texts in order. The shadow installed
 * through @Config lets provider-wide updates reach the placed widget; without it the refresh would
 * not show in getViewFor.
 */
package cicero.minhasfinancas.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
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
            // Forwards to the per-id overload for every widget of this provider, as a device
            // would.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** The widget's texts, in order. */
    private static List<String> textos(ViewGroup widget) {
        // Expects every child of the widget root to be a TextView, and reads the texts in layout
        // order.
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < widget.getChildCount(); i++)
            textos.add(String.valueOf(((TextView) widget.getChildAt(i)).getText()));
        return textos;
    }

    @Test
    public void widgetShowsTheMonthTotalsOfAllAccounts() {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // The widget is created before the data, so the totals checked below come from the
        // refresh, not from the first draw.
        int id = shadowOf(manager).createWidget(AppWidgetProvideTotais.class, R.layout.widget_totais);
        enterLaranja();
        // A tap on the amounts reaches the view that takes the widget's clicks (its update action): the month over
        // both accounts, opening balances included, each under its caption.
        View tocado = shadowOf(manager).getViewFor(id).findViewById(R.id.txtSaldo);
        while (tocado != null && !tocado.isClickable()) tocado = (View) tocado.getParent();
        assertNotNull("nothing takes a tap on the widget", tocado);
        tocado.performClick();
        settle();
        // Receitas 2000 less Despesas 100 gives 1900, for both the current and the projected
        // balance.
        assertEquals(Arrays.asList("Despesas", NumberUtil.formatCurrency(-100.0), "Receitas", NumberUtil.formatCurrency(2000.0),
                "Saldo atual", NumberUtil.formatCurrency(1900.0), "Saldo previsto", NumberUtil.formatCurrency(1900.0)),
                textos((ViewGroup) shadowOf(manager).getViewFor(id)));
    }
}
