package cicero.minhasfinancas.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.menu.ResumoChartActivity_;
import cicero.minhasfinancas.util.NumberUtil;

public class HomeSummaryTest extends SummaryTestBase {

    @Test
    public void homeSummaryShowsMonthBalanceAndTotals() {
        enterMonth();
        Activity home = open(ResumoChartActivity_.intent(context).selectedItem(BaseDrawerActivity.resumoItem).get());
        // Header: opening balance, forecast and balance of the month (1000 in, 150.50 + 49.50 out).
        assertEquals(NumberUtil.formatCurrency(0.0), ticker(home, R.id.txtResumoLeft));
        assertEquals(NumberUtil.formatCurrency(800.0), ticker(home, R.id.txtResumoRight));
        assertEquals(NumberUtil.formatCurrency(800.0), ticker(home, R.id.txtResumoSaldo));
        // Cards: the month's incomes and expenses totals and the latest expenses.
        java.util.List<String> shown = texts(home);
        assertTrue(shown.toString(), shown.contains(NumberUtil.formatCurrency(1000.0)));
        assertTrue(shown.toString(), shown.contains(NumberUtil.formatCurrency(200.0)));
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Mercado", "Oficina")));
        // Balance detail (a tap on the header): the month's deposits and expenses, each beside its label.
        home.findViewById(R.id.contentDespesas).performClick();
        settle();
        View detalhe = ((DialogFragment) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("detalhes_saldo_frag")).getDialog().getWindow().getDecorView();
        assertEquals(NumberUtil.formatCurrency(1000.0), valor(detalhe, "Depósitos"));
        assertEquals(NumberUtil.formatCurrency(200.0), valor(detalhe, "Gastos"));
    }

    private static String valor(View dialog, String label) {
        return ((TextView) ((ViewGroup) withText(dialog, label).getParent()).getChildAt(1)).getText().toString();
    }
}
