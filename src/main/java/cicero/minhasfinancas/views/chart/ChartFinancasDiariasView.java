/*
 * Draws a bar chart of daily income and expense, with text fields for the totals and the balance.
 * setFinancasDiarias turns the list of days into parallel arrays and fills in the totals. On the
 * first call with non-zero data it creates the two bar sets; after that it only replaces their
 * values. Tapping a bar shows that day's figures, and tapping the view restores the totals
 * captured by the last call. The expand button opens the daily chart screen, and any options menu
 * item sends a transaction-saved broadcast.
 */
package cicero.minhasfinancas.views.chart;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.grafico.ChartFinancasDiariasActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.system.FinancaDia;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.views.ButtonNavigationMore;

import com.db.chart.model.BarSet;
import com.db.chart.model.ChartSet;
import com.db.chart.renderer.AxisRenderer;
import com.db.chart.util.Tools;
import com.db.chart.view.BarChartView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class ChartFinancasDiariasView extends LinearLayout {

    @ViewById
    BarChartView chart;
    @ViewById
    TextView receitasText;
    @ViewById
    TextView despesasText;
    @ViewById
    TextView subtitleText;
    @ViewById
    TextView balancoText;
    @ViewById
    View buttonExpand;
    @ViewById
    ButtonNavigationMore optionsButton;

    public ChartFinancasDiariasView(Context context) {
        super(context);
    }

    public ChartFinancasDiariasView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartFinancasDiariasView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The income set is added first and the expense set second. onEntryClicked and updateValues
     * rely on indices 0 and 1 in that order.
     */
    private void setupChart(String[] labels, float[] receitas, float[] despesas) {
        BarSet barSet;
        barSet = new BarSet(labels, receitas);
        barSet.setColor(ThemeApplication.getColorFromAttr(getContext(), R.attr.receitasColorAccent));
        this.chart.addData(barSet);

        barSet = new BarSet(labels, despesas);
        barSet.setColor(ThemeApplication.getColorFromAttr(getContext(), R.attr.despesasColorAccent));
        this.chart.addData(barSet);
        this.chart.setBarSpacing(Tools.fromDpToPx(16));
        this.chart.setRoundCorners(Tools.fromDpToPx(8));

        chart
                .setXAxis(false)
                .setXLabels(AxisRenderer.LabelPosition.OUTSIDE)
                .setYAxis(false)
                .setTypeface(FontUtils.getDefaultTypeface(getContext()))
                .setYLabels(AxisRenderer.LabelPosition.NONE);
        // The chart is shown 500 ms after setup rather than right away.
        postDelayed(this::animateChart, 500);
    }

    private void animateChart() {
        chart.show();
    }

    private void refreshChart() {
        chart.notifyDataUpdate();
    }

    private void onEntryClicked(int setIndex, int entryIndex, Rect rect) {
        // setIndex is ignored: both sets are read at the same entry index, so tapping either bar
        // shows the whole day. Example: income 100 and expense 40 show a balance of 60.
        double receita = ((ChartSet) chart.getData().get(0)).getEntry(entryIndex).getValue();
        double despesa = ((ChartSet) chart.getData().get(1)).getEntry(entryIndex).getValue();
        NumberUtil.setMoneyText(receitasText, receita, false);
        NumberUtil.setMoneyText(despesasText, despesa, true);
        NumberUtil.setMoneyText(balancoText, receita - despesa, false);
    }

    /**
     * Puts back the period totals captured when setFinancasDiarias last ran.
     */
    private void onChartClicked(double receita, double despesa, View v) {
        NumberUtil.setMoneyText(receitasText, receita, false);
        NumberUtil.setMoneyText(despesasText, despesa, true);
        NumberUtil.setMoneyText(balancoText, receita - despesa, false);
    }

    @AfterViews
    void setupOptionsMenu() {
        optionsButton.setOnMenuItemClickListener(menuItem -> {
            // Every menu item does the same thing: it sends a transaction-saved broadcast with no
            // transaction.
            BroadcastManager.getInstance().sendTransactionSaved(null);
            return true;
        });
    }

    @Click
    void onExpandClick() {
        ChartFinancasDiariasActivity_.intent(getContext()).start();
    }

    public void setFinancasDiarias(List<FinancaDia> financaDias) {
        // The three arrays share the index of financaDias.
        String[] labels = new String[financaDias.size()];
        float[] receitas = new float[financaDias.size()];
        float[] despesas = new float[financaDias.size()];

        double totalReceitas = 0, totalDespesas = 0;
        for (int i = 0; i < financaDias.size(); i++) {
            labels[i] = DateUtils.dayOfMonthFormat.format(financaDias.get(i).getDay());
            receitas[i] = (float) financaDias.get(i).getIncome();
            despesas[i] = (float) financaDias.get(i).getExpense();
            totalReceitas += receitas[i];
            totalDespesas += despesas[i];
        }

        // The chart is built only when some value is non-zero. An all-zero first call therefore
        // leaves it without sets, and a later call can still build it. Once the chart is built,
        // values are replaced in place and a redraw is scheduled only when there is data.
        if (chart.getData().isEmpty()) {
            if (totalReceitas != 0 || totalDespesas != 0)
                setupChart(labels, receitas, despesas);
        } else {
            chart.updateValues(0, receitas);
            chart.updateValues(1, despesas);
            if (totalReceitas != 0 || totalDespesas != 0)
                postDelayed(this::refreshChart, 500);
        }
        chart.setOnEntryClickListener(this::onEntryClicked);


        NumberUtil.setMoneyText(receitasText, totalReceitas, false);
        NumberUtil.setMoneyText(despesasText, totalDespesas, true);
        NumberUtil.setMoneyText(balancoText, totalReceitas - totalDespesas, false);
        // Copied into new locals so the lambda can capture them. Example: days with income 100 and
        // 0 and expenses 40 and 60 give totals of 100 and 100 and a balance of 0.
        double finalReceitas = totalReceitas;
        double finalDespesas = totalDespesas;
        setOnClickListener(v -> onChartClicked(finalReceitas, finalDespesas, v));
    }

    public void setButtonExpandVisible(boolean visible) {
        buttonExpand.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSubtitle(String subtitle) {
        subtitleText.setText(subtitle);
    }
}
