/*
 * Shows one month's general statement. It sets the app-wide current day to the requested month
 * (or, failing that, to the given day), shows the month navigator on that day and places the
 * statement fragment in R.id.container. The extras are filled in before setupViews runs, and the
 * fragment picks up its month from that shared day.
 */
package cicero.minhasfinancas.activity.extrato;

import android.annotation.SuppressLint;
import android.view.MenuItem;
import android.view.View;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.fragment.menu.ExtratoFragment_;
import cicero.minhasfinancas.views.NavigatorMonthView;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

/**
 * The general statement of a month (every account), opened from the summary's balance; the list
 * is the statement fragment of the drawer screen.
 */
@SuppressLint("Registered")
@EActivity
public class ExtratoGeralActivity extends BaseActivity {

    /**
     * Month shown.
     */
    @Extra
    LocalDate mes;

    /**
     * Day the summary was showing; used when no month is given.
     */
    @Extra
    LocalDate dataAtual;

    /**
     * Opening balance of the month shown on the summary.
     */
    @Extra
    double saldoInicial;

    /**
     * Closing balances of the previous month, by account start date, as the summary computed them.
     */
    @Extra
    HashMap<java.util.Date, Double> saldoFinalMesAnterior;

    @ViewById
    NavigatorMonthView navigatorMonthView;

    /**
     * Runs once the views are bound. If both mes and dataAtual are null, the app's current day is
     * left unchanged and the navigator shows whatever day was already set.
     */
    @AfterViews
    void setupViews() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleRes(R.string.extrato);

        // The statement fragment reads its month from the app's current day.
        LocalDate referencia = mes != null ? mes : dataAtual;
        if (referencia != null)
            App.getInstance().setToday(referencia);

        navigatorMonthView.setVisibility(View.VISIBLE);
        navigatorMonthView.setMonth(App.getInstance().getToday());
        navigatorMonthView.setCallBroadcast(true);

        // The fragment is only added when the container is empty, so a recreated activity whose
        // fragment was restored by the fragment manager does not get a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, ExtratoFragment_.builder().build())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "ExtratoGeralActivity";
    }
}
