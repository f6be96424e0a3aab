/*
 * Draws one month's cash-flow column chart from a Resumo. Bar 0 is the realized or projected
 * balance, bar 1 the previous balance or projection, and bar 2 their difference. In realized mode
 * a bar 3 shows the projected difference when it differs. Menu items choose whether transfers and
 * the initial balance are counted and whether consolidated projections replace realized values.
 * consolidado is seeded from a saved preference, toggled by the menu, forced on for future months
 * and re-read from the menu after each draw. Tapping a bar opens receitas, despesas, a choice
 * between receitas and transferencias, or the month's statement.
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
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.activity.extrato.ExtratoGeralActivity_;
import cicero.minhasfinancas.activity.receita.ReceitasActivity_;
import cicero.minhasfinancas.activity.transferencia.TransferenciasActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dialog.BottomSheetDialogUtil;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.entity.system.Resumo;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.views.ButtonNavigationMore;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@EViewGroup(R.layout.view_chart_cash_flow)
public class ChartCashFlowView extends LinearLayout {
    @ViewById(R.id.txtSaldoLegenda)
    TextView saldoLabel;

    @ViewById(R.id.textSpaceFromLeft)
    TextView spaceFromLeftText;

    @ViewById(R.id.chart)
    ColumnChartView chart;

    @ViewById(R.id.buttonOptions)
    ButtonNavigationMore optionsButton;

    /**
     * Last drawn month (first day) and summary, reused when menu options redraw the chart.
     */
    private LocalDate month;
    private Resumo resumo;
    /**
     * True replaces the realized balances with projections in the first two bars.
     */
    private boolean consolidado = false;

    public ChartCashFlowView(Context context) {
        super(context);
    }

    public ChartCashFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartCashFlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns true for every id. The consolidated toggle rebuilds the chart fully because the
     * fourth bar may appear or vanish. The two "considerar" options only change values, so they
     * ask for the animated update of three existing bars. ajuda only shows the help dialog.
     */
    private boolean handleMenuItem(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.exibir_consolidado:
                //Exibe consolidado
                consolidado = !menuItem.isChecked();
                drawChart(month, resumo, false);
                break;
            case R.id.considerar_saldo_inicial:
            case R.id.considerar_transferencias:
                drawChart(month, resumo, true);
                break;
            case R.id.ajuda:
                AlertDialog.createWithOkButton(getContext(), getContext().getString(R.string.fluxo_de_caixa),
                        getContext().getString(R.string.ajuda_fluxo_caixa));
                break;
        }
        return true;
    }

    @AfterViews
    void setupViews() {
        // A checked exibir_consolidado item means realized values, so the saved preference
        // (default false) is inverted; with no saved choice, consolidado starts true.
        consolidado = !optionsButton.getPreference(R.id.exibir_consolidado, false);
        chart.setZoomEnabled(false);
        optionsButton.setOnMenuItemClickListener(this::handleMenuItem);
    }

    /**
     * Método responsável por atualizar as informações da View.
     */
    public void updateData(LocalDate month, Resumo resumo) {
        drawChart(month, resumo, false);
    }

    public void drawChart(LocalDate month, Resumo resumo, boolean updateValues) {
        // Stored before the null checks, so a null or incomplete summary replaces the previous one
        // and later menu redraws also stop here.
        this.resumo = resumo;

        if (resumo == null || resumo.getBalance() == null || resumo.getCurrentFinances() == null || resumo.getPreviousFinances() == null)
            return;

        // Normalised to day 1 so it compares directly with the first day of the current month.
        this.month = month.withDayOfMonth(1);
        MenuItem item = optionsButton.findMenuItem(R.id.exibir_consolidado);
        MenuItem saldoInicial = optionsButton.findMenuItem(R.id.considerar_saldo_inicial);
        MenuItem transferencias = optionsButton.findMenuItem(R.id.considerar_transferencias);
        LocalDate dataAtual = LocalDate.now().withDayOfMonth(1);

        // The current and past months offer the realized/projected choice. A later month forces
        // projections and hides the option until the reset at the end of the draw.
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

        // With transfers not counted, future and scheduled receitas come off the projection and
        // future and scheduled despesas go back on. Example: 1000 − 100 − 50 + 30 + 20 = 900.
        double previsao = this.resumo.getProjectedBalance();
        if (!transferencias.isChecked()) {
            previsao -= this.resumo.getBalance().getReceitasFuturas();
            previsao -= this.resumo.getBalance().getReceitasAgendadas();
            previsao += this.resumo.getBalance().getDespesasAgendadas();
            previsao += this.resumo.getBalance().getDespesasFuturas();
        }

        // The previous projection and previous balance are used as given; neither option adjusts
        // them.
        double previsaoAnterior = this.resumo.getPreviousProjection();
        double saldo = this.resumo.getCurrentBalance();
        double sinicial = this.resumo.getPreviousBalance();
        if (!transferencias.isChecked()) {
            saldo -= this.resumo.getBalance().getReceitasFuturas();
            // The realised balance loses the incoming transfers and gets the outgoing ones back,
            // as the block above does for previsao.
            saldo += this.resumo.getBalance().getDespesasFuturas();
        }
        // An unchecked initial balance is taken off both current figures but not off the previous
        // ones; for example, a saldo of 2000 with an initial balance of 500 becomes 1500.
        if (!saldoInicial.isChecked()) {
            saldo -= resumo.getBalance().getSaldoInicial();
            previsao -= resumo.getBalance().getSaldoInicial();
        }

        // Consolidated mode puts both projections in place of the balances, so diferenca then
        // equals diferencaTotal and no fourth bar is drawn.
        if (consolidado) {
            saldo = previsao;
            sinicial = previsaoAnterior;
        }

        double diferenca = saldo - sinicial;
        double diferencaTotal = previsao - previsaoAnterior;

        // Fast path: only three existing columns are retargeted and animated, and consolidado is
        // reset before returning, as after a full draw. A fourth column, no data or an exception
        // falls through to a full rebuild.
        if (updateValues) {
            try {
                ColumnChartData columnChartData = chart.getColumnChartData();
                if (columnChartData != null) {
                    List<Column> columnList = columnChartData.getColumns();
                    if (columnList != null && columnList.size() == 3) {
                        columnList.get(0).getValues().get(0).setTarget((float) saldo);
                        columnList.get(1).getValues().get(0).setTarget((float) sinicial);
                        columnList.get(2).getValues().get(0).setTarget((float) diferenca);
                        chart.startDataAnimation();
                        consolidado = !item.isChecked();
                        return;
                    }
                }
            } catch (Exception ex) {
                Log.e("ChartCashFlowViewMF", ex.getMessage(), ex.getCause());
            }
        }

        // Bars are 0 saldo, 1 sinicial, 2 diferenca; these indexes must match the cases of the tap
        // handler below.
        List<Column> columnList = new ArrayList<>();
        List<SubcolumnValue> values = new ArrayList<>();
        values.add(new SubcolumnValue((float) saldo, ThemeApplication.getColorFromAttr(getContext(), R.attr.receitasColorAccent)));
        Column column = new Column(values);
        column.setHasLabels(true);
        columnList.add(column);

        values = new ArrayList<>();
        values.add(new SubcolumnValue((float) sinicial, ThemeApplication.getColorFromAttr(getContext(), R.attr.despesasColorAccent)));
        column = new Column(values);
        column.setHasLabels(true);
        columnList.add(column);

        values = new ArrayList<>();
        values.add(new SubcolumnValue((float) diferenca, ThemeApplication.getColorFromAttr(getContext(), R.attr.fabMainBackgroundTint)));
        column = new Column(values);
        column.setHasLabels(true);
        columnList.add(column);

        int labelColor = ThemeApplication.getColorFromAttr(getContext(), R.attr.imageButtonColor);

        // Example in realized mode: saldo 1200 − sinicial 1000 = 200 against projections 1500 −
        // 1100 = 400 adds a bar of 400.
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

        int labelColorNeutral = ThemeApplication.getColorFromAttr(getContext(), R.attr.labelColor);
        int lineColor = ThemeApplication.getColorFromAttr(getContext(), R.attr.sheetDivider);

        Axis xAxis = new Axis();
        xAxis.setHasTiltedLabels(true);
        xAxis.setLineColor(lineColor);
        xAxis.setTextColor(labelColorNeutral);
        xAxis.setTextSize(11);
        // Named xAxis but installed as the left vertical axis. Its label width is the integer
        // digit count of the larger projection; for example, 9876.5 and 120 give 4.
        int tamanho = String.valueOf((int) Math.max(previsao, previsaoAnterior)).length();
        xAxis.setMaxLabelChars(tamanho);
        xAxis.setTypeface(typeface);
        data.setAxisYLeft(xAxis);

        Axis yAxis = new Axis();
        yAxis.setLineColor(lineColor);
        yAxis.setTextColor(labelColorNeutral);
        yAxis.setTextSize(11);
        yAxis.setHasSeparationLine(false);
        yAxis.setTypeface(typeface);
        data.setAxisXBottom(yAxis);

        chart.setColumnChartData(data);
        MenuItem finalTransferencias = transferencias;
        // The listener reads the transfers option when a bar is tapped, not when the chart was
        // drawn, and uses the month argument as passed rather than the day-1 copy. Bar 0 opens
        // receitas directly, or a sheet to choose receitas or transferencias when transfers are
        // counted. Bar 1 opens despesas, and bars 2 and 3 open the month's statement.
        chart.setOnValueTouchListener(new ColumnChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
                switch (columnIndex) {
                    case 0://saldoAtual!
                        if (finalTransferencias.isChecked())
                            ChartCashFlowView.this.showBottomSheet(month);
                        else
                            ReceitasActivity_.createIntent(ChartCashFlowView.this.getContext()).date(month.toDate()).start();
                        break;
                    case 1://saldoInicial sempre goes to despesas!
                        DespesasActivity_.intentBuilder(getContext()).date(month.toDate()).start();
                        break;
                    case 2: //diferenca has two possible values:
                    case 3: //diferenca não consolidada
                        ExtratoGeralActivity_.createIntentBuilder(ChartCashFlowView.this.getContext()).mes(month).start();
                        break;
                }
            }

            @Override
            public void onValueDeselected() {
                //DO NOTHING!
            }

        });
        // Integer part of the larger of the first two bars; for example, 1500.9 and 800 give
        // "1500".
        String text = String.valueOf((int) Math.max(saldo, sinicial));
        spaceFromLeftText.setText(text);

        // Re-read from the menu so a value forced for a future month does not carry into the next
        // draw of the current or a past month.
        consolidado = !item.isChecked();
    }

    /**
     * Handles the choice made in the bottom sheet; any id other than receitas or transferencias is
     * ignored.
     */
    private void handleClick(LocalDate date, android.view.MenuItem item) {
        switch (item.getItemId()) {
            case R.id.receitas:
                ReceitasActivity_.createIntent(ChartCashFlowView.this.getContext()).date(date.toDate()).start();
                break;
            case R.id.transferencias:
                TransferenciasActivity_.intentBuilder(ChartCashFlowView.this.getContext()).setData(date.toDate()).start();
                break;
        }
    }

    private void showBottomSheet(LocalDate date) {
        // The lambda keeps the tapped month so the chosen screen opens for that month.
        BottomSheetDialogUtil.showMenu(ChartCashFlowView.this.getContext(), R.menu.fluxocaixa_entrada, item -> handleClick(date, item));
    }
}
