/*
 * Enters the month's data, opens the charts screen and reads the pie chart that is the first child
 * of its content view. It checks that each category with spending becomes a slice carrying its
 * total, and that the centre text gives the month's expense sum of 150.5 + 49.5 = 200.
 */
package cicero.minhasfinancas.summary;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.menu.GraficosActivity_;
import cicero.minhasfinancas.util.NumberUtil;

public class ChartTest extends SummaryTestBase {

    @Test
    public void chartDrawsMonthCategories() {
        enterMonth();
        Activity graficos = open(GraficosActivity_.intent(context).selectedItem(BaseDrawerActivity.graficosItem).get());
        lecho.lib.hellocharts.view.PieChartView pie = (lecho.lib.hellocharts.view.PieChartView)
                ((android.view.ViewGroup) graficos.findViewById(R.id.viewContent)).getChildAt(0);
        java.util.Map<String, Float> slices = new java.util.LinkedHashMap<>();
        // Slices with a value of zero are skipped, so only categories that had spending are
        // compared. Map equality ignores insertion order, so the order of the slices does not
        // matter.
        for (lecho.lib.hellocharts.model.SliceValue v : pie.getPieChartData().getValues())
            if (v.getValue() > 0)
                slices.put(new String(v.getLabelAsChars()), v.getValue());
        java.util.Map<String, Float> expected = new java.util.LinkedHashMap<>();
        expected.put("Comida", 150.5f);
        expected.put("Carro", 49.5f);
        assertEquals(expected, slices);
        assertEquals(NumberUtil.formatCurrency(200.0), new String(pie.getPieChartData().getCenterText2()));
    }
}
