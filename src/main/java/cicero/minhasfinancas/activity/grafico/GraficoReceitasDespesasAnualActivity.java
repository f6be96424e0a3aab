/*
 * Shows a column chart of monthly incomes beside monthly expenses for one year, together with the
 * year's income total, expense total and balance. setupViews starts loadChart, which shows the
 * loading view and calls loadInBackground. That method reads all twelve monthly totals for the
 * current profile and hands them, wrapped in DadosChartReceitasDespesas, to showChart, which draws
 * and stores them. The year buttons step ano and repeat the same path, and the details menu passes
 * the stored data to a dialog. The concrete subclass runs loadInBackground on a background thread
 * and showChart on the UI thread.
 */
package cicero.minhasfinancas.activity.grafico;

import android.annotation.SuppressLint;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.dialog.grafico.DetalharReceitasDespesasAnoDialog;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.date.DateUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

/**
 * Incomes against expenses, month by month in one year, with the year's totals, averages and the
 * months with the highest and lowest values.
 */
@SuppressLint("Registered")
@EActivity
public class GraficoReceitasDespesasAnualActivity extends BaseActivity {

    /**
     * Starts at the current year and survives recreation; it has no bounds, so the buttons can
     * move it to any year.
     */
    @InstanceState
    int ano = LocalDate.now().getYear();

    @ViewById
    ColumnChartView chart;
    @ViewById
    TextView textAno, textTotalReceitas, textTotalDespesas, textSaldo;
    @ViewById
    View loadingView;

    /**
     * Null until the first load finishes; while it is null the details item is not handled here.
     */
    private DadosChartReceitasDespesas dados;

    @AfterViews
    void setupViews() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleRes(R.string.receitas_x_despesas);
        loadChart();
    }

    private void loadChart() {
        // The label and loading view are updated before the background load so the new year shows
        // at once.
        textAno.setText(String.valueOf(ano));
        loadingView.setVisibility(View.VISIBLE);
        loadInBackground(ano);
    }

    /**
     * Totals of each month of the year (only what counts in the statistics and in the total).
     */
    @Background
    void loadInBackground(int year) {
        // Index m holds month m + 1; months never read stay at zero.
        double[] receitasMes = new double[12];
        double[] despesasMes = new double[12];
        // The profile is read once, so all twelve months come from the same profile.
        int profileId = ProfileManager.getInstance().getCurrentProfileId();
        Receitas receitas = new Receitas();
        Despesas despesas = new Despesas();
        try {
            for (int m = 0; m < 12; m++) {
                LocalDate mes = new LocalDate(year, m + 1, 1);
                receitasMes[m] = receitas.totalMes(profileId, mes, true, false);
                despesasMes[m] = despesas.totalMes(profileId, mes, true, false);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            receitas.dispose();
            despesas.dispose();
        }
        showChart(new DadosChartReceitasDespesas(year, receitasMes, despesasMes));
    }

    @UiThread
    void showChart(DadosChartReceitasDespesas d) {
        dados = d;
        loadingView.setVisibility(View.GONE);

        List<Column> columns = new ArrayList<>();
        List<AxisValue> axis = new ArrayList<>();
        int corReceita = ThemeApplication.getAttrColor(this, R.attr.receitasColor);
        int corDespesa = ThemeApplication.getAttrColor(this, R.attr.despesasColor);
        // Each month becomes one column with two subcolumns, income first and expense second,
        // coloured from the theme attributes.
        for (int m = 0; m < 12; m++) {
            List<SubcolumnValue> values = new ArrayList<>();
            values.add(new SubcolumnValue((float) d.receitas[m], corReceita));
            values.add(new SubcolumnValue((float) d.despesas[m], corDespesa));
            columns.add(new Column(values));
            // Axis value m matches the column's position and is labelled by
            // DateUtils.formatMonthAbbrev for the first day of that month in d.ano.
            axis.add(new AxisValue(m).setLabel(DateUtils.formatMonthAbbrev(new LocalDate(d.ano, m + 1, 1))));
        }
        ColumnChartData data = new ColumnChartData(columns);
        Axis x = new Axis();
        x.setValues(axis);
        data.setAxisXBottom(x);
        data.setAxisYLeft(new Axis().setMaxLabelChars(6));
        chart.setColumnChartData(data);

        textTotalReceitas.setText(NumberUtil.formatCurrency(d.getTotalReceitas()));
        textTotalDespesas.setText(NumberUtil.formatCurrency(d.getTotalDespesas()));
        // Balance is income minus expense, e.g. 5000 - 4200 = 800; a negative value means the
        // year's expenses were higher.
        textSaldo.setText(NumberUtil.formatCurrency(d.getTotalReceitas() - d.getTotalDespesas()));
    }

    @Click
    void anoAnteriorClicked() {
        // Each step reloads all twelve months for the new year.
        ano--;
        loadChart();
    }

    @Click
    void anoSeguinteClicked() {
        ano++;
        loadChart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_grafico_anual, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.detalhes && dados != null) {
            DetalharReceitasDespesasAnoDialog.newInstance(new LocalDate(ano, 1, 1).toDate(), dados)
                    .show(getSupportFragmentManager(), "detalhes_ano");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "GraficoReceitasDespesasAnualActivity";
    }

    /**
     * The year's monthly incomes and expenses and the figures the details dialog shows. Months
     * without any value do not count for the averages nor for the lowest month.
     */
    public static class DadosChartReceitasDespesas implements Serializable {

        /**
         * Each array holds twelve months, index 0 being January; the arrays are kept as passed.
         */
        final int ano;
        final double[] receitas;
        final double[] despesas;

        public DadosChartReceitasDespesas(int ano, double[] receitas, double[] despesas) {
            this.ano = ano;
            this.receitas = receitas;
            this.despesas = despesas;
        }

        private static double total(double[] v) {
            double t = 0;
            for (double d : v)
                t += d;
            return t;
        }

        /**
         * Only non-zero months count, e.g. incomes 100, 0, 200 and nine zeros give 300 / 2 = 150;
         * an all-zero year gives 0 rather than dividing by zero.
         */
        private static double media(double[] v) {
            int n = 0;
            for (double d : v)
                if (d != 0)
                    n++;
            return n == 0 ? 0 : total(v) / n;
        }

        /**
         * The strict comparison keeps the earliest month on ties; an all-zero year yields index 0,
         * January.
         */
        private static int maior(double[] v) {
            int idx = 0;
            for (int i = 1; i < v.length; i++)
                if (v[i] > v[idx])
                    idx = i;
            return idx;
        }

        /**
         * Zero months are skipped, e.g. 0, 50, 30 and nine zeros give index 2. If every month is
         * zero it falls back to index 0, so the lowest month reads as January with value 0.
         */
        private static int menor(double[] v) {
            int idx = -1;
            for (int i = 0; i < v.length; i++)
                if (v[i] != 0 && (idx == -1 || v[i] < v[idx]))
                    idx = i;
            return idx == -1 ? 0 : idx;
        }

        /**
         * Formats the first day of month idx + 1 in ano with DateUtils.formatMonth, e.g. index 2
         * formats March 1 of ano.
         */
        private String nomeMes(int idx) {
            return DateUtils.formatMonth(new LocalDate(ano, idx + 1, 1));
        }

        public double getTotalReceitas() {
            return total(receitas);
        }

        public double getTotalDespesas() {
            return total(despesas);
        }

        public double getMediaReceitas() {
            return media(receitas);
        }

        public double getMediaDespesas() {
            return media(despesas);
        }

        public String getMesMaisReceitas() {
            return nomeMes(maior(receitas));
        }

        public double getValorMesMaisReceitas() {
            return receitas[maior(receitas)];
        }

        public String getMesMenosReceitas() {
            return nomeMes(menor(receitas));
        }

        public double getValorMesMenosReceitas() {
            return receitas[menor(receitas)];
        }

        public String getMesMaisGastei() {
            return nomeMes(maior(despesas));
        }

        public double getValorMesMaisGastei() {
            return despesas[maior(despesas)];
        }

        public String getMesMenosGastei() {
            return nomeMes(menor(despesas));
        }

        public double getValorMesMenosGastei() {
            return despesas[menor(despesas)];
        }
    }
}
