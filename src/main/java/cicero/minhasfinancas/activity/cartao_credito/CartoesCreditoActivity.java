/*
 * Shows the credit-card list fragment for a given month, with an optional month navigator above
 * it. The month comes from the data extra, which is written into the app-wide current day before
 * the navigator and the fragment read it. The navigator is shown only when one of the two flags is
 * set. setupViews runs once the views are bound, and the fragment is added only when the container
 * is empty.
 */
package cicero.minhasfinancas.activity.cartao_credito;

import android.annotation.SuppressLint;
import android.view.MenuItem;
import android.view.View;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.fragment.menu.CartaoCreditoFragment_;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.views.NavigatorMonthView;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * The credit cards and their bills of one month, opened from the summary cards (outside the
 * drawer); the list is the cards fragment of the drawer screen.
 */
@SuppressLint("Registered")
@EActivity
public class CartoesCreditoActivity extends BaseActivity {

    /**
     * Month shown; without it, the app's current month.
     */
    @Extra
    Date data;

    /**
     * Opened from the summary's card panel.
     */
    @Extra
    boolean fromCard;

    @Extra
    boolean showNavigatorMonthView;

    @ViewById
    NavigatorMonthView navigatorMonthView;

    @AfterViews
    void setupViews() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleRes(R.string.cartoes_credito);

        // The fragment reads its month from the app's current day.
        if (data != null)
            App.getInstance().setToday(DateUtils.toLocalDate(data));

        // setToday above must run first, since the navigator starts on App.getToday(); either flag
        // is enough to show it.
        if (showNavigatorMonthView || fromCard) {
            navigatorMonthView.setVisibility(View.VISIBLE);
            navigatorMonthView.setMonth(App.getInstance().getToday());
            navigatorMonthView.setCallBroadcast(true);
        } else
            navigatorMonthView.setVisibility(View.GONE);

        // After a configuration change the restored fragment is already in the container, so no
        // second one is added.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, CartaoCreditoFragment_.builder().build())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen rather than opening a parent screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        // The name is a fixed string because at run time the class is the CartoesCreditoActivity_
        // subclass, whose simple name would differ.
        return "CartoesCreditoActivity";
    }
}
