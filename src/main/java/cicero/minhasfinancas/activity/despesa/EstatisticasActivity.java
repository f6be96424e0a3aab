/*
 * Screen for expense statistics: it puts a single EstatisticasFragment into android.R.id.content,
 * shows an up arrow that closes the screen, and uses the expenses theme and its dark variant.
 */
package cicero.minhasfinancas.activity.despesa;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.fragment.menu.EstatisticasFragment;

import org.androidannotations.annotations.EActivity;

/**
 * Expense statistics (by month, last months, weekdays), opened from the expenses list menu; the
 * content is the statistics fragment.
 */
@SuppressLint("Registered")
@EActivity
public class EstatisticasActivity extends BaseActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleRes(R.string.estatisticas);

        String tag = "estatisticas";
        // After recreation the fragment manager has already restored the tagged fragment, so the
        // check stops a second copy from being stacked over it.
        if (getSupportFragmentManager().findFragmentByTag(tag) == null)
            replaceFragment(android.R.id.content, new EstatisticasFragment(), tag);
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
        return "EstatisticasActivity";
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Despesas;
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Despesas_Dark;
    }
}
