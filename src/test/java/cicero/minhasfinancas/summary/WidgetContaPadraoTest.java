/*
 * Seeds the month, places a default-account widget through Robolectric's widget manager, and
 * checks that it shows the default account's name and balance.
 */
package cicero.minhasfinancas.summary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.widget.AppWidgetContaPadrao;

public class WidgetContaPadraoTest extends SummaryTestBase {

    @Test
    public void widgetShowsDefaultAccountBalance() {
        enterMonth();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int id = shadowOf(manager).createWidget(AppWidgetContaPadrao.class, R.layout.widget_conta_padrao);
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals(conta().getDescricao(), ((TextView) widget.findViewById(R.id.txtDescricaoRow)).getText().toString());
        // 1000 - 150.5 - 49.5 = 800: the income less both paid expenses.
        assertEquals(NumberUtil.formatAmount(1000 - 150.5 - 49.5), ((TextView) widget.findViewById(R.id.txtSaldo)).getText().toString());
    }
}
