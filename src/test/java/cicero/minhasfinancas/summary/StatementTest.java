package cicero.minhasfinancas.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.menu.ExtratoActivity_;
import cicero.minhasfinancas.entity.system.Extrato;
import cicero.minhasfinancas.util.NumberUtil;

public class StatementTest extends SummaryTestBase {

    @Test
    public void statementListsTheMonthByDayWithItsFinalBalance() {
        enterMonth();
        Activity extrato = open(ExtratoActivity_.intent(context).selectedItem(BaseDrawerActivity.extratoItem).get());
        ListView list = extrato.findViewById(R.id.listView);
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Extrato e = (Extrato) list.getAdapter().getItem(i);
            rows.add(e.getMode() == 1 ? e.getTitulo().substring(0, 2) : e.getTitulo() + " " + e.getAmount());
        }
        // Newest day first; each day ends with the balance left after it (opening balance 0).
        String restante = context.getString(R.string.restante_s_ponto);
        assertEquals(java.util.Arrays.asList("02", "Oficina 49.5", restante + " 800.0",
                "01", "Salario 1000.0", "Mercado 150.5", context.getString(R.string.saldo_inicial) + " 0.0", restante + " 849.5"), rows);
        assertTrue(texts(extrato).contains(context.getString(R.string.final_word) + " " + NumberUtil.formatCurrency(800.0)));
    }
}
