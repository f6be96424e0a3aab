/*
 * Draws a column chart that compares two Orcamento objects for one month. Bar 0 is the current
 * budget's value and bar 1 is the compared budget's value, each either realized or total. Bar 2 is
 * their difference, and a bar 3 holds the difference of totals when it differs from bar 2.
 * drawChart stores its arguments so the options menu can redraw from them without new input. The
 * flag consolidado picks totals over realized values: setupViews seeds it from a saved preference,
 * the menu toggles it, future months force it on, and each full draw resets it from the menu item.
 * The other menu option is not handled here; it is passed to an OnMenuOptionsListener.
 */
package cicero.minhasfinancas.views.chart;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.views.ButtonNavigationMore;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@EViewGroup(R.layout.view_chart_cash_flow_orcamentos)
public class ChartCashFlowOrcamentosView extends LinearLayout {
    /**
     * Receives the considerarNaoSomadas option as the inverse of the menu item's isChecked at
     * click time.
     */
    public interface OnMenuOptionsListener {
        void onOptionChanged(boolean isChecked);
    }

    @ViewById(R.id.txtSaldoLegenda)
    TextView saldoLabel;

    @ViewById(R.id.textSpaceFromLeft)
    TextView spaceFromLeftText;

    @ViewById(R.id.chart)
    ColumnChartView chart;

    @ViewById(R.id.buttonOptions)
    ButtonNavigationMore optionsButton;

    /**
     * First day of the last drawn month, kept for redraws triggered from the menu.
     */
    private LocalDate month;

    /**
     * Both budgets of the last accepted draw, reused by handleMenuItem when it redraws.
     */
    private Orcamento orcamentoAtual;
    private Orcamento orcamentoComparado;

    /**
     * True puts getValorTotal in the first two bars, false puts getRealizadoPrincipal there.
     */
    private boolean consolidado = false;
    private OnMenuOptionsListener optionsListener;

    public ChartCashFlowOrcamentosView(Context context) {
        super(context);
    }

    public ChartCashFlowOrcamentosView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartCashFlowOrcamentosView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns true for every id, including unknown ones. The consolidated toggle asks for a full
     * rebuild (updateValues false) because the fourth bar may appear or vanish.
     */
    private boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.exibir_consolidado:
                consolidado = !item.isChecked();
                drawChart(month, this.orcamentoAtual, this.orcamentoComparado, false); //Exibe valor consolidado
                break;
            case R.id.considerarNaoSomadas:
                if (getOnMenuOptionsListener() != null) {
                    // With no listener set, this option has no effect.
                    getOnMenuOptionsListener().onOptionChanged(!item.isChecked());
                }
                break;
        }
        return true;
    }

    @AfterViews
    void setupViews() {
        // A checked exibir_consolidado item means realized values and an unchecked one means
        // totals, so the saved preference (default false) is inverted: with no saved choice,
        // consolidado starts true.
        consolidado = !optionsButton.getPreference(R.id.exibir_consolidado, false);
        chart.setZoomEnabled(false);
        optionsButton.setOnMenuItemClickListener(this::handleMenuItem);
    }

    /**
     * Método responsável por atualizar as informações da View.
     */
    public void updateData(LocalDate month, Orcamento orcamentoAtual, Orcamento orcComparado) {
        drawChart(month, orcamentoAtual, orcComparado, false);
    }

    public void drawChart(LocalDate month, Orcamento orcamentoAtual, Orcamento orcComparado, boolean updateValues) {
        // Returns with no state change if any argument is null, so a menu redraw before the first
        // complete call does nothing.
        if (month == null || orcComparado == null || orcamentoAtual == null) return;
        this.orcamentoAtual = orcamentoAtual;
        this.orcamentoComparado = orcComparado;
        // Normalised to day 1 so it compares directly with the first day of the current month.
        this.month = month.withDayOfMonth(1);
        MenuItem item = optionsButton.findMenuItem(R.id.exibir_consolidado);
        LocalDate dataAtual = LocalDate.now().withDayOfMonth(1);

        // The current and past months let the user choose realized or total values. A later month
        // forces totals and hides the option, and the forced value lasts only until the reset at
        // the end of a full draw.
        if (this.month.isEqual(dataAtual) || this.month.isBefore(dataAtual)) {
            if (!item.isChecked()) {
                saldoLabel.setText(R.string.saldo_previsto);
            } else {
                saldoLabel.setText(R.string.saldo_atual);
            }
            item.setVisible(true);
        } else {
            consolidado = true;
            saldoLabel.setText(R.string.saldo_previsto);
            item.setVisible(false);
        }

        double saldoTotalAtual = orcamentoAtual.getValorTotal();
        double saldoTotalComparado = orcComparado.getValorTotal();

        double saldoAtual = orcamentoAtual.getRealizadoPrincipal();
        double saldoComparado = orcComparado.getRealizadoPrincipal();

        // Example: realized values of 300 and 200 with totals of 500 and 350 give bars of 300 and
        // 200 here, or 500 and 350 when consolidado is true.
        if (consolidado) {
            saldoAtual = saldoTotalAtual;
            saldoComparado = saldoTotalComparado;
        }

        // diferenca follows the chosen mode, while diferencaTotal always uses totals.
        double diferenca = saldoAtual - saldoComparado;
        double diferencaTotal = saldoTotalAtual - saldoTotalComparado;

        // Fast path: the existing first values are retargeted and animated only when the chart
        // holds exactly three columns. With a fourth column, no data or any exception, the method
        // falls through to a full rebuild. This path returns before consolidado is reset.
        if (updateValues) {
            try {
                ColumnChartData columnChartData = chart.getColumnChartData();
                if (columnChartData != null) {
                    List<Column> columnList = columnChartData.getColumns();
                    if (columnList != null && columnList.size() == 3) {
                        columnList.get(0).getValues().get(0).setTarget((float) saldoAtual);
                        columnList.get(1).getValues().get(0).setTarget((float) saldoComparado);
                        columnList.get(2).getValues().get(0).setTarget((float) diferenca);
                        chart.startDataAnimation();
                        return;
                    }
                }
            } catch (Exception ex) {
                Log.e("ChartCashFlowViewMF", ex.getMessage(), ex.getCause());
            }
        }

        // Column order is 0 current budget, 1 compared budget, 2 difference, and each bar's colour
        // comes from a theme attribute.
        List<Column> columnList = new ArrayList<>();
        List<SubcolumnValue> values = new ArrayList<>();
        values.add(new SubcolumnValue((float) saldoAtual, ThemeApplication.getColorFromAttr(getContext(), R.attr.receitasColorAccent)));
        Column column = new Column(values);
        column.setHasLabels(true);
        columnList.add(column);

        values = new ArrayList<>();
        values.add(new SubcolumnValue((float) saldoComparado, ThemeApplication.getColorFromAttr(getContext(), R.attr.despesasColorAccent)));
        column = new Column(values);
        column.setHasLabels(true);
        columnList.add(column);

        values = new ArrayList<>();
        values.add(new SubcolumnValue((float) diferenca, ThemeApplication.getColorFromAttr(getContext(), R.attr.fabMainBackgroundTint)));
        column = new Column(values);
        column.setHasLabels(true);
        columnList.add(column);

        int labelColor = ThemeApplication.getColorFromAttr(getContext(), R.attr.labelColor);

        // The fourth bar is added only in realized mode when the two differences differ. Example:
        // 300 − 200 = 100 against 500 − 350 = 150 adds a bar of 150. In total mode both
        // differences come from the same numbers, so they are equal.
        if (!consolidado && diferenca != diferencaTotal) {
            values = new ArrayList<>();
            values.add(new SubcolumnValue((float) diferencaTotal, labelColor));
            column = new Column(values);
            column.setHasLabels(true);
            columnList.add(column);
        }

        ColumnChartData data = new ColumnChartData(columnList);
        data.setValueLabelsTextColor(ThemeApplication.getColorFromAttr(getContext(), R.attr.fabTintDarkColor));

        Typeface typeface = FontUtils.getMediumFont(getContext());
        data.setValueLabelTypeface(typeface);

        int labelColorNeutral = ThemeApplication.getColorFromAttr(getContext(), R.attr.textColorNeutral);
        int lineColor = ThemeApplication.getColorFromAttr(getContext(), R.attr.sheetDivider);

        // Named xAxis but installed as the left vertical axis.
        Axis xAxis = new Axis();
        xAxis.setHasTiltedLabels(true);
        xAxis.setLineColor(lineColor);
        xAxis.setTextColor(labelColorNeutral);
        xAxis.setTextSize(11);
        xAxis.setTypeface(typeface);
        // Label width is the digit count of the integer part of the larger total. Example:
        // 12345.67 and 800 give "12345", which is 5; a minus sign counts for negatives.
        int tamanho = String.valueOf((int) Math.max(saldoTotalAtual, saldoTotalComparado)).length();
        xAxis.setMaxLabelChars(tamanho);
        data.setAxisYLeft(xAxis);

        // Installed as the bottom axis, with the left axis's colours, size and font but without a
        // separation line.
        Axis yAxis = new Axis();
        yAxis.setLineColor(lineColor);
        yAxis.setTextColor(labelColorNeutral);
        yAxis.setTextSize(11);
        yAxis.setHasSeparationLine(false);
        yAxis.setTypeface(typeface);
        data.setAxisXBottom(yAxis);

        chart.setColumnChartData(data);

        // Integer part of the larger of the first two bars; for example, 1500.9 and 800 give
        // "1500".
        String text = String.valueOf((int) Math.max(saldoAtual, saldoComparado));
        spaceFromLeftText.setText(text);

        // Re-read from the menu so a value forced for a future month does not carry into the next
        // draw of the current or a past month.
        consolidado = !item.isChecked();
    }

    public OnMenuOptionsListener getOnMenuOptionsListener() {
        return optionsListener;
    }

    public void setOnMenuOptionsListener(OnMenuOptionsListener onMenuOptionsListener) {
        this.optionsListener = onMenuOptionsListener;
    }
}
