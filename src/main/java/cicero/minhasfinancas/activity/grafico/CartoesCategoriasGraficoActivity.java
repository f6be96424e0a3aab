/*
 * Shows the card category chart fragment for the card passed as an extra, filling the whole screen
 * under an action bar with an up button.
 */
package cicero.minhasfinancas.activity.grafico;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.fragment.CartoesCategoriaGraficoFragment_;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Spending of a credit card by category (and subcategory) in a month; the chart is the card
 * categories fragment.
 */
@SuppressLint("Registered")
@EActivity
public class CartoesCategoriasGraficoActivity extends BaseActivity {

    /**
     * Read from the intent before onCreate and passed to the fragment as it is, including null
     * when no card was passed.
     */
    @Extra
    CartaoCredito cartaoCredito;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleRes(R.string.gastos_por_categoria);

        String tag = "cartoes_categorias";
        // After a configuration change, the fragment manager restores the fragment under this tag,
        // so a new fragment is added only on first creation and a second chart is never stacked on
        // the first.
        if (getSupportFragmentManager().findFragmentByTag(tag) == null)
            replaceFragment(android.R.id.content, CartoesCategoriaGraficoFragment_.builder().withCard(cartaoCredito).build(), tag);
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
        return "CartoesCategoriasGraficoActivity";
    }
}
