/*
 * Shows one credit card's bills month by month for a year, with the total and average, and lets
 * the user step between years. setupViews sets the title and the listener, then calls loadChart.
 * The year buttons change ano and call loadChart again. ChartCartaoCreditoUtil reports back
 * through onLoading, onChartReady and onError, and the data from onChartReady feeds the details
 * dialog opened from the menu.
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
import cicero.minhasfinancas.dialog.grafico.DetalharCartoesAnoDialog;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.chart.ChartCartaoCreditoUtil;

import lecho.lib.hellocharts.view.LineChartView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

/**
 * Bills of a credit card month by month in one year.
 */
@SuppressLint("Registered")
@EActivity
public class GraficoCartoesAnualActivity extends BaseActivity implements ChartCartaoCreditoUtil.OnBuildChartListener {

    /**
     * Card to chart, read from the intent extra. When it is absent, the title falls back to the
     * generic string and no chart is ever loaded.
     */
    @Extra
    CartaoCredito cartaoCredito;

    /**
     * Year on screen. It starts at the current year and is kept when the activity is recreated.
     */
    @InstanceState
    int ano = LocalDate.now().getYear();

    @ViewById
    LineChartView chart;
    @ViewById
    TextView textGastoMes, textAno, textTotal, textMedia;
    @ViewById
    View loadingView;

    private final ChartCartaoCreditoUtil chartUtil = new ChartCartaoCreditoUtil();
    /**
     * Last data delivered by onChartReady. It stays null until the first load finishes, and while
     * it is null the details menu item does nothing.
     */
    private ChartCartaoCreditoUtil.DadosChart dadosChart;

    @AfterViews
    void setupViews() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleText(cartaoCredito != null ? cartaoCredito.getNome() : getString(R.string.cartoes_credito));
        chartUtil.setChartListener(this);
        loadChart();
    }

    private void loadChart() {
        // The year label updates even without a card, so the buttons still change the shown year.
        // The chart always starts at 1 January of ano; for example, ano 2024 gives LocalDate(2024,
        // 1, 1).
        textAno.setText(String.valueOf(ano));
        if (cartaoCredito != null)
            chartUtil.loadChart(new LocalDate(ano, 1, 1), chart, textGastoMes, cartaoCredito);
    }

    @Click
    void anoAnteriorClicked() {
        // There are no bounds: each click moves one year. For example, 2024 becomes 2023 and the
        // chart reloads from 1 January 2023.
        ano--;
        loadChart();
    }

    @Click
    void anoSeguinteClicked() {
        ano++;
        loadChart();
    }

    @Override
    public void onLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onChartReady(ChartCartaoCreditoUtil.DadosChart d) {
        // The data is stored before the posting, so the menu can use it right away. runOnUiThread
        // runs the label updates at once when already on the main thread and posts them otherwise.
        dadosChart = d;
        runOnUiThread(() -> {
            loadingView.setVisibility(View.GONE);
            textTotal.setText(NumberUtil.formatCurrency(d.getTotal()));
            textMedia.setText(NumberUtil.formatCurrency(d.getAverage()));
        });
    }

    @Override
    public void onError(Exception e) {
        loadingView.setVisibility(View.GONE);
        Toast.makeText(this, R.string.nao_foi_possivel_carregar_grafico, Toast.LENGTH_SHORT).show();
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
            // Passes the first day of the shown year, as a Date, together with the stored chart
            // data.
            DetalharCartoesAnoDialog.newInstance(new LocalDate(ano, 1, 1).toDate(), dadosChart)
                    .show(getSupportFragmentManager(), "detalhes_ano");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "GraficoCartoesAnualActivity";
    }
}
