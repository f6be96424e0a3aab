/*
 * Shared screen for the yearly chart of a category or subcategory. It holds the year, the chart
 * and totals views, year changes, the loading state and the details menu. Subclasses supply the
 * title, the actual loading, the income flag and the month-selection handling. setupViews creates
 * chartUtil and calls loadChart, which shows the year and hands loadAno the first day of that
 * year. ChartCategoriasUtil answers through onChartStarted, onChartBuilt and onChartError.
 */
package cicero.minhasfinancas.activity.grafico;

import android.annotation.SuppressLint;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.dialog.grafico.DetalharCategoriasAnoDialog;
import cicero.minhasfinancas.util.chart.ChartCategoriasUtil;

import lecho.lib.hellocharts.view.LineChartView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

/**
 * Base dos gráficos anuais de uma categoria ou subcategoria (despesas ou receitas): o ano mês a mês,
 * total e média, troca de ano e os lançamentos do mês escolhido.
 */
@SuppressLint("Registered")
public abstract class GraficoCategoriasAnualBaseActivity extends BaseActivity implements ChartCategoriasUtil.OnBuildChartListener, ChartCategoriasUtil.OnMonthSelectedListener {

    /**
     * Shown year. It defaults to the current year and survives recreation through the
     * instance-state mechanism.
     */
    @InstanceState
    int ano = LocalDate.now().getYear();

    @ViewById
    LineChartView chart;
    @ViewById
    TextView textGastoMes, textAno, textTotal, textMedia;
    @ViewById
    View loadingView;

    /**
     * Created in setupViews with this activity, so it is null before then. loadAno in subclasses
     * uses it, and so it only runs through loadChart.
     */
    ChartCategoriasUtil chartUtil;
    private ChartCategoriasUtil.DadosChart dadosChart;

    @AfterViews
    void setupViews() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleText(getTitulo());
        // A new instance is made on each setupViews call, replacing any earlier one together with
        // its listener.
        chartUtil = new ChartCategoriasUtil(this);
        chartUtil.setChartListener(this);
        loadChart();
    }

    private void loadChart() {
        textAno.setText(String.valueOf(ano));
        // For example, ano 2025 becomes LocalDate(2025, 1, 1); what gets loaded for that start
        // date is up to the subclass.
        loadAno(new LocalDate(ano, 1, 1));
    }

    /** O título: o nome da categoria ou subcategoria. */
    protected abstract String getTitulo();

    /** Carrega no gráfico o ano que começa em {@code inicio}. */
    protected abstract void loadAno(LocalDate inicio);

    /** Se o gráfico é de receitas (para o detalhe do ano). */
    protected abstract boolean isReceita();

    @Click
    void anoAnteriorClicked() {
        // There is no limit on the year. A click from 2025 loads 2024 through loadChart.
        ano--;
        loadChart();
    }

    @Click
    void anoSeguinteClicked() {
        ano++;
        loadChart();
    }

    @Override
    public void onChartStarted() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onChartBuilt(ChartCategoriasUtil.DadosChart dados) {
        // Kept for the details dialog before the labels change. The labels are updated through
        // runOnUiThread, which runs at once on the main thread and posts otherwise.
        dadosChart = dados;
        runOnUiThread(() -> {
            loadingView.setVisibility(View.GONE);
            textTotal.setText(cicero.minhasfinancas.util.NumberUtil.formatCurrency(dados.getTotal()));
            textMedia.setText(cicero.minhasfinancas.util.NumberUtil.formatCurrency(dados.getAverage()));
        });
    }

    @Override
    public void onChartError(Exception exception) {
        loadingView.setVisibility(View.GONE);
        Toast.makeText(this, R.string.nao_foi_possivel_carregar_grafico, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMonthCleared() {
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
        } else if (itemId == R.id.detalhes && dadosChart != null) {
            DetalharCategoriasAnoDialog.newInstance(new LocalDate(ano, 1, 1).toDate(), dadosChart, isReceita())
                    .show(getSupportFragmentManager(), "detalhes_ano");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
