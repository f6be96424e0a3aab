/*
 * Enters the month, adds one more expense dated today through the expense form, and reads the
 * general statement row by row. Day-header rows (mode 1) are cut to their first two characters,
 * the day number. Every other row becomes its title and amount. The last eight rows must be the
 * two entered days, newest first, each closing with its balance, and the header must show the
 * final balance.
 */
package cicero.minhasfinancas.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.despesa.NovaDespesaActivity_;
import cicero.minhasfinancas.activity.menu.ExtratoActivity_;
import cicero.minhasfinancas.entity.system.Extrato;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.views.MfEditText;

public class StatementTest extends SummaryTestBase {

    @Test
    public void statementListsTheMonthByDayWithItsFinalBalance() {
        enterMonth();
        // An expense of today marked "don't add to the total": listed, but out of the balance while
        // "Considerar as transações não somadas" is off (its default).
        Activity taxa = open(new Intent(context, NovaDespesaActivity_.class));
        ((EditText) taxa.findViewById(R.id.txtDescricao)).setText("Taxa");
        ((MfEditText) taxa.findViewById(R.id.txtValor)).setValor(10);
        ((CheckBox) taxa.findViewById(R.id.chkSomarTotal)).setChecked(true);
        shadowOf(taxa).clickMenuItem(R.id.action_salvar);
        settle();
        Activity extrato = open(ExtratoActivity_.intent(context).selectedItem(BaseDrawerActivity.extratoItem).get());
        ListView list = extrato.findViewById(R.id.listView);
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Extrato e = (Extrato) list.getAdapter().getItem(i);
            // For example, the header of the 2nd becomes "02" and the Oficina entry becomes
            // "Oficina 49.5".
            rows.add(e.getMode() == 1 ? e.getTitulo().substring(0, 2) : e.getTitulo() + " " + e.getAmount());
        }
        // Newest day first; each day ends with the balance left after it (opening balance 0).
        String restante = context.getString(R.string.restante_s_ponto);
        // remove takes the Taxa row out wherever it falls, since today can be any day of the month
        // and its position varies.
        assertTrue(rows.toString(), rows.remove("Taxa 10.0"));
        // Day 1 is 0 + 1000 - 150.5 = 849.5 and day 2 is 849.5 - 49.5 = 800, with Taxa kept out of
        // both.
        assertEquals(java.util.Arrays.asList("02", "Oficina 49.5", restante + " 800.0",
                "01", "Salario 1000.0", "Mercado 150.5", context.getString(R.string.saldo_inicial) + " 0.0", restante + " 849.5"), rows.subList(rows.size() - 8, rows.size()));
        // The header's final balance equals day 2's remainder, 800, again without Taxa.
        assertTrue(texts(extrato).contains(context.getString(R.string.final_word) + " " + NumberUtil.formatCurrency(800.0)));
    }
}
