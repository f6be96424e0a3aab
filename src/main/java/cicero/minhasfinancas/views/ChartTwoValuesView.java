/*
 * Shows one month's income against its expenses in three ways: two amounts, two rounded
 * percentages and a two-slice donut chart. An options menu item flips between two pairs of totals.
 * setupViews runs once the child views are bound and seeds the consolidado flag from the saved
 * menu preference. setData then picks the label and the totals for the given month, computes the
 * balance and percentages, and hands them to updatePieChart. A menu click flips consolidado and
 * re-runs setData with the last month and summary it accepted, so a click before any accepted call
 * only flips the flag.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.system.Resumo;
import cicero.minhasfinancas.util.NumberUtil;

import com.db.chart.util.Tools;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@EViewGroup
public class ChartTwoValuesView extends LinearLayout {

    @ViewById
    TextView labelCardTotal;
    @ViewById
    AutofitTextView saldoText;
    @ViewById
    AutofitTextView gastosText;
    @ViewById
    ButtonNavigationMore optionsButton;

    @ViewById
    PieChartView pieChart;
    @ViewById
    View legendLayout;

    @ViewById
    CirclePercentualView saldoPercent;
    @ViewById
    CirclePercentualView gastosPercent;

    /**
     * Last month and summary accepted by setData; toggleConsolidado replays them.
     */
    private LocalDate date;
    private Resumo resumo;

    /**
     * True while the chart shows nothing, so the next non-empty update builds new slices instead
     * of retargeting the old ones; it starts true so the first update builds them.
     */
    private boolean pieEmpty = true;
    /**
     * Chooses which pair of totals setData reads; it is written by setupViews, toggleConsolidado
     * and setData.
     */
    private boolean consolidado = false;

    public ChartTwoValuesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChartTwoValuesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartTwoValuesView(Context context) {
        super(context);
    }

    /**
     * Builds fresh chart data with both slices and fonts when the chart was empty or has no data.
     * Otherwise it sets new targets on the existing slices, and startDataAnimation animates toward
     * them. Labels go outside the ring while the balance share is 5 or less, e.g. at 4 but not at
     * 6.
     */
    private void updatePieChart(boolean animate, double percentSaldo, double percentGastos, int saldoColor) {
        if (pieEmpty || pieChart.getPieChartData() == null) {
            pieEmpty = false;
            //Define o grafico

            List<SliceValue> values = new ArrayList<>();
            values.add(new SliceValue((float) percentSaldo, saldoColor));
            values.add(new SliceValue((float) percentGastos, ThemeApplication.getThemeColor(getContext(), R.attr.despesasColorAccent)));

            PieChartData pieChartData = new PieChartData(values);
            pieChartData.setHasLabels(false);
            pieChartData.setHasLabelsOnlyForSelected(false);
            pieChartData.setHasLabelsOutside(percentSaldo <= 5);
            pieChartData.setHasCenterCircle(true);

            Typeface font = ResourcesCompat.getFont(getContext(), R.font.sans_regular);

            pieChartData.setValueLabelTypeface(font);
            pieChartData.setCenterText1Typeface(font);
            pieChartData.setCenterText2Typeface(font);

            pieChart.setPieChartData(pieChartData);
        } else {
            // The order matches the list built above, so index 0 is the balance slice and index 1
            // the expense slice. The balance color is refreshed because it switches with the sign
            // of the balance.
            pieChart.getPieChartData().getValues().get(0).setTarget((float) percentSaldo);
            pieChart.getPieChartData().getValues().get(0).setColor(saldoColor);
            pieChart.getPieChartData().getValues().get(1).setTarget((float) percentGastos);

            pieChart.getPieChartData().setHasLabelsOutside(percentSaldo <= 5);
        }

        legendLayout.setVisibility(View.VISIBLE);
        pieChart.startDataAnimation();
    }

    /**
     * Flips the flag and redraws with the stored month and summary. While nothing has been stored
     * the stored summary is null, so setData returns at once.
     */
    private boolean toggleConsolidado(MenuItem item){
        consolidado = !consolidado;
        setData(false, this.date, this.resumo);
        return false;
    }

    /**
     * Runs only after the child views are bound, because it uses optionsButton and both percent
     * circles.
     */
    @AfterViews
    void setupViews(){

        pieChart.setVisibility(View.VISIBLE);

        // The flag is the inverse of the saved checked state, the same rule setData applies at its
        // end.
        consolidado = !optionsButton.getPreference(R.id.exibir_consolidado, false);
        saldoPercent.setCircleColor(ThemeApplication.getThemeColor(getContext(), R.attr.receitasColorAccent));
        saldoPercent.setTextColor(ThemeApplication.getThemeColor(getContext(), R.attr.fabTintDarkColor));
        gastosPercent.setCircleColor(ThemeApplication.getThemeColor(getContext(), R.attr.despesasColorAccent));
        gastosPercent.setTextColor(ThemeApplication.getThemeColor(getContext(), R.attr.fabTintDarkColor));
        optionsButton.setOnMenuItemClickListener(item -> toggleConsolidado(item));

        //Nova linha de divisor

        Paint gridPaint = new Paint();
        gridPaint.setColor(ThemeApplication.getThemeColor(getContext(), R.attr.dividerColor));
        gridPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(Tools.fromDpToPx(0.75f));

    }

    /**
     * Returns without any change when the summary or either set of totals is null. Past that check
     * date must be non-null, because it is compared with the first day of the current month. A
     * date inside the current month other than the 1st is not equal to that day but after it, so
     * it takes the later-month branch.
     */
    public void setData(boolean animate, LocalDate date,  Resumo resumo){

        if(resumo == null || resumo.getTotais() == null || resumo.getTotaisPrevistos() == null){
            return;
        }

        this.resumo = resumo;
        this.date = date;

        MenuItem itemMenuConsolidado = optionsButton.findMenuItem(R.id.exibir_consolidado);

        LocalDate firstDayOfMonth = LocalDate.now().withDayOfMonth(1);

        // Current month: the menu item is shown, and its checked state picks the label.
        if(date.isEqual(firstDayOfMonth)){
            if(!itemMenuConsolidado.isChecked()) {
                labelCardTotal.setText(R.string.previsto);
            } else {
                labelCardTotal.setText(R.string.consolidado);
            }
            itemMenuConsolidado.setVisible(true);
        } else if(date.isAfter(firstDayOfMonth)){
            // Later month: the flag is forced true before the totals are read, and the toggle is
            // hidden.
            consolidado = true;
            labelCardTotal.setText(R.string.previsto);
            itemMenuConsolidado.setVisible(false);
        } else {
            // Earlier months show the final balance label and hide the toggle; the flag keeps its
            // value.
            labelCardTotal.setText(R.string.saldo_final);
            itemMenuConsolidado.setVisible(false);
        }

        // When consolidado is true, predicted values are used; otherwise consolidated values are
        // used. ContaSaldo keeps received incomes in despesasRealizadas and paid expenses in
        // receitasPrevistas (see its note).
        double receitas = this.consolidado ? resumo.getTotais().getIncomesTotal() : resumo.getTotais().getDespesasRealizadas();
        double despesas = this.consolidado ? resumo.getTotaisPrevistos().getExpensesTotal() : resumo.getTotais().getReceitasPrevistas();

        // With nothing on either side, the chart is cleared and the legend hidden but kept in the
        // layout. pieEmpty makes the next non-empty call rebuild the slices. The amount texts and
        // percent circles keep their previous values because the method returns before setting
        // them.
        if(receitas == 0 && despesas == 0) {
            pieEmpty = true;
            legendLayout.setVisibility(View.INVISIBLE);
            pieChart.setPieChartData(null);
            if(pieChart.getPieChartData() != null) {
                pieChart.getPieChartData().setHasCenterCircle(true);
            }
            return;
        }

        double saldo = receitas - despesas;

        double percentSaldo = 0;
        double percentGastos = 0;

        // Both shares are relative to income. Income 1000 with expenses 250 gives gastos 25 and
        // saldo 75; income 100 with expenses 150 gives 150 and -50. With zero income both stay 0,
        // which also avoids dividing by zero.
        if(receitas != 0)
        {
            percentGastos = (despesas * 100) / receitas;
            percentSaldo = (saldo * 100) / receitas;
        }


        float valSaldo;

        int saldoColor;

        // A negative balance adds a suffix to the label chosen above and uses the expense color.
        // Its absolute value is formatted and a leading minus added, e.g. -50 becomes "-" plus the
        // formatted 50.
        if(saldo < 0){
            labelCardTotal.setText(labelCardTotal.getText().toString() + " " + getContext().getString(R.string.saldo_negativo_parenteses));
            valSaldo = (float)(saldo * -1.0);
            saldoColor = ThemeApplication.getThemeColor(getContext(), R.attr.despesasColorAccent);
        } else {
            valSaldo = (float) saldo;
            saldoColor = ThemeApplication.getThemeColor(getContext(), R.attr.receitasColorAccent);
        }

        gastosText.setText(NumberUtil.formatNumber(despesas));
        saldoText.setText(saldo < 0 ? "-" + NumberUtil.formatNumber(valSaldo) : NumberUtil.formatNumber(valSaldo));

        saldoPercent.setCircleColor(saldoColor);
        saldoPercent.setPercentual(percentSaldo);
        gastosPercent.setPercentual(percentGastos);

        updatePieChart(animate,percentSaldo,percentGastos,saldoColor);

        // Resets the flag from the menu item, so a value forced for a later month or flipped by
        // toggleConsolidado holds only for this call.
        this.consolidado = !itemMenuConsolidado.isChecked();
    }

}
