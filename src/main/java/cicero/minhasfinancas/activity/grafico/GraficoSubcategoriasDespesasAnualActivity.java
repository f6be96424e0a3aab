package cicero.minhasfinancas.activity.grafico;

import android.annotation.SuppressLint;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.dialog.grafico.DetalharCategoriasAnoDialog;
import cicero.minhasfinancas.util.chart.ChartCategoriasUtil;

import lecho.lib.hellocharts.view.LineChartView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

/**
 * Gastos de uma subcategoria de despesa mês a mês no ano.
 */
@SuppressLint("Registered")
@EActivity
public class GraficoSubcategoriasDespesasAnualActivity extends BaseActivity implements ChartCategoriasUtil.OnBuildChartListener, ChartCategoriasUtil.OnMonthSelectedListener {

    @Extra
    CategoriaDespesa categoria;

    @Extra
    SubcategoriaDespesa subcategoria;

    @InstanceState
    int ano = LocalDate.now().getYear();

    @ViewById
    LineChartView chart;
    @ViewById
    TextView textGastoMes, textAno, textTotal, textMedia;
    @ViewById
    View loadingView;

    private ChartCategoriasUtil chartUtil;
    private ChartCategoriasUtil.DadosChart dadosChart;

    @AfterViews
    void setupViews() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleText(subcategoria != null ? subcategoria.getNome() : getString(R.string.despesas));
        chartUtil = new ChartCategoriasUtil(this);
        chartUtil.setChartListener(this);
        loadChart();
    }

    private void loadChart() {
        textAno.setText(String.valueOf(ano));
        if (subcategoria != null)
            chartUtil.loadSubcategoria(new LocalDate(ano, 1, 1), chart, textGastoMes, categoria, subcategoria, new SubcategoriasDespesas());
    }

    @Click
    void anoAnteriorClicked() {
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
    public void onMonthSelected(LocalDate startDate, LocalDate endDate) {
        DespesasActivity_.intentBuilder(this).withCategoria(categoria).withSubcategoriaDespesa(subcategoria).withData(startDate.toDate()).start();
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
            DetalharCategoriasAnoDialog.newInstance(new LocalDate(ano, 1, 1).toDate(), dadosChart, false)
                    .show(getSupportFragmentManager(), "detalhes_ano");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "GraficoSubcategoriasDespesasAnualActivity";
    }
}
