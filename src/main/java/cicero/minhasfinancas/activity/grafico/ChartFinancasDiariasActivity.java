/*
 * Builds a daily income and expense series for the active profile, starting DIAS days back, and
 * draws it in a ChartFinancasDiariasView. setupViews hides the chart's expand button and starts
 * loadInBackground. That method reads both histories off the main thread and passes the built list
 * to show, which runs on the UI thread.
 */
package cicero.minhasfinancas.activity.grafico;

import android.annotation.SuppressLint;
import android.view.MenuItem;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.system.FinancaDia;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.finances.TransacaoUtil;
import cicero.minhasfinancas.views.chart.ChartFinancasDiariasView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

/**
 * Money in and out day by day over the last 30 days (the summary card shows the last 7).
 */
@SuppressLint("Registered")
@EActivity
public class ChartFinancasDiariasActivity extends BaseActivity {

    /**
     * Sets both the start date and the count passed to the two history queries.
     */
    private static final int DIAS = 30;

    @ViewById
    ChartFinancasDiariasView chartFinancasDiarias;

    @AfterViews
    void setupViews() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleRes(R.string.financas_diarias);
        chartFinancasDiarias.setButtonExpandVisible(false);
        loadInBackground();
    }

    @Background
    void loadInBackground() {
        List<FinancaDia> dias = new ArrayList<>();
        // Example: if today is the 31st of a 31-day month, the start is the 1st of that month;
        // both histories use EFETIVACAO as the reference date from this start.
        LocalDate inicio = LocalDate.now().minusDays(DIAS);
        int profileId = ProfileManager.getInstance().getProfileId();
        Receitas receitas = new Receitas();
        Despesas despesas = new Despesas();
        try {
            dias = TransacaoUtil.buildDailyFinances(inicio,
                    receitas.listarHistorico(profileId, DIAS, null, inicio, false, Filtro.DataReferencia.EFETIVACAO, true, true),
                    despesas.listHistory(profileId, DIAS, null, inicio, false, Filtro.DataReferencia.EFETIVACAO, true, true));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // Both data objects are disposed whether or not the queries succeeded.
            receitas.dispose();
            despesas.dispose();
        }
        show(dias);
    }

    /**
     * Runs on the main thread because the chart is a view and must not be touched from the
     * background method.
     */
    @UiThread
    void show(List<FinancaDia> dias) {
        chartFinancasDiarias.setFinancasDiarias(dias);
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
        return "ChartFinancasDiariasActivity";
    }
}
