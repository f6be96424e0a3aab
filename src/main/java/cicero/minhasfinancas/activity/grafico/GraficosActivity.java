package cicero.minhasfinancas.activity.grafico;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.entity.enums.TipoTransacao;
import cicero.minhasfinancas.fragment.menu.GraficosFragment;
import cicero.minhasfinancas.fragment.menu.GraficosFragment_;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * The charts screen opened outside the drawer (from the summary's top categories card), for the
 * kind of transaction tapped.
 */
@SuppressLint("Registered")
@EActivity
public class GraficosActivity extends BaseActivity {

    /**
     * Kind of transaction whose charts were asked for, as the summary card numbers it: 0 expenses,
     * 1 incomes, 2 accounts (the {@link TipoTransacao} handed to the charts fragment).
     */
    @Extra
    int transactionType;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleRes(R.string.graficos);

        String tag = "graficos";
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            GraficosFragment fragment = GraficosFragment_.builder().build();
            fragment.setTransactionType(transactionType == 0 ? TipoTransacao.DESPESA : transactionType == 1 ? TipoTransacao.RECEITA : TipoTransacao.CONTA);
            replaceFragment(android.R.id.content, fragment, tag);
        }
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
        return "GraficosActivity";
    }
}
