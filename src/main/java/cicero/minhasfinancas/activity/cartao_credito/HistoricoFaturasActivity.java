/*
 * Shows one card's yearly bill history: setupViews prepares the action bar, shows the year and
 * starts an adapter whose loader asks this activity for the filter through getFilter. The load
 * callbacks toggle the loading indicator and fill the summary from the adapter's chart data, and
 * the year buttons change ano and restart the load, which calls getFilter again.
 */
package cicero.minhasfinancas.activity.cartao_credito;

import android.annotation.SuppressLint;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.cartao_credito.HistoricoFaturasAdaper;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.filtro.FiltroCartaoCredito;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.chart.ChartCartaoCreditoUtil;
import cicero.minhasfinancas.views.EmptyView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

/**
 * Bill history of a credit card for one year (one row per month, December back to January), with
 * the year's total, average, highest and lowest bill.
 */
@SuppressLint("Registered")
@EActivity
public class HistoricoFaturasActivity extends BaseActivity implements BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroCartaoCredito> {

    /**
     * May be null; getFilter then applies only the date range and the subtitle is skipped.
     */
    @Extra
    CartaoCredito cartaoCredito;

    /**
     * Defaults to the current year and survives recreation as instance state; the buttons move it
     * with no lower or upper bound.
     */
    @InstanceState
    int ano = LocalDate.now().getYear();

    @ViewById
    ListView listView;
    @ViewById
    EmptyView emptyView;
    @ViewById
    TextView textAno, textTotal, textMedia, textMaior, textMenor;

    /**
     * Created in setupViews; onDataLoaded and the year handlers use it, so they must not run
     * before the views are set up.
     */
    private HistoricoFaturasAdaper adapter;

    @AfterViews
    void setupViews() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleRes(R.string.historico_faturas);
        if (cartaoCredito != null)
            UIUtils.setSubtitle(this, getSupportActionBar(), cartaoCredito.getNome());
        textAno.setText(String.valueOf(ano));

        adapter = new HistoricoFaturasAdaper(this, LoaderManager.getInstance(this), 1);
        adapter.setCallbacks(this);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        adapter.startLoading();
    }

    @NonNull
    @Override
    public FiltroCartaoCredito getFilter() {
        FiltroCartaoCredito filtro = new FiltroCartaoCredito();
        if (cartaoCredito != null) {
            // dal/CartoesCredito.getTotais limits to one card by the year filter (as ChartCartaoCreditoUtil sets it)
            filtro.setYearFilter(cartaoCredito.getEntityId());
            filtro.setProfileId(cartaoCredito.getProfileId());
        }
        // For ano = N the range is 1 January N to 31 December N, so each load covers exactly one
        // calendar year.
        filtro.setStartDate(new LocalDate(ano, 1, 1).toDate());
        filtro.setEndDate(new LocalDate(ano, 12, 31).toDate());
        return filtro;
    }

    @Override
    public void onLoadStarted() {
        setLoading(true);
    }

    /**
     * Loading is cleared first so the indicator goes away even when the adapter has no chart data;
     * in that case the summary keeps its previous texts.
     */
    @Override
    public void onDataLoaded() {
        setLoading(false);
        ChartCartaoCreditoUtil.DadosChart dados = adapter.getChartData();
        if (dados == null)
            return;
        textTotal.setText(NumberUtil.formatCurrency(dados.getTotal()));
        textMedia.setText(NumberUtil.formatCurrency(dados.getAverage()));
        // With no max or min label the field shows "-" instead of a value.
        textMaior.setText(dados.getMaxLabel() != null ? dados.getMaxLabel() + " • " + NumberUtil.formatCurrency(dados.getMaxValue()) : "-");
        textMenor.setText(dados.getMinLabel() != null ? dados.getMinLabel() + " • " + NumberUtil.formatCurrency(dados.getMinValue()) : "-");
    }

    /**
     * The text is updated before restarting so the shown year matches the filter the new load
     * reads from ano.
     */
    @Click
    void anoAnteriorClicked() {
        ano--;
        textAno.setText(String.valueOf(ano));
        adapter.restartLoading();
    }

    @Click
    void anoSeguinteClicked() {
        ano++;
        textAno.setText(String.valueOf(ano));
        adapter.restartLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "HistoricoFaturasActivity";
    }
}
