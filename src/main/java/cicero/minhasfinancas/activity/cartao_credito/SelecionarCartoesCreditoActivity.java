/*
 * Card-picking list screen that fills in the hooks of BaseCheckableActivity with a credit-card
 * filter, a checkable card adapter and the cards title.
 */
package cicero.minhasfinancas.activity.cartao_credito;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseCheckableActivity;
import cicero.minhasfinancas.adapter.cartao_credito.CartoesCreditoCheckableAdaper;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroCartaoCredito;

import org.androidannotations.annotations.EActivity;

@EActivity
public class SelecionarCartoesCreditoActivity extends BaseCheckableActivity<CartaoCredito, FiltroCartaoCredito, CartoesCreditoCheckableAdaper> {
    @NonNull
    @Override
    public Filtro createFilter() {
        return new FiltroCartaoCredito();
    }

    @Override
    protected void setupTitle() {
        // The parent sets up the title first, then this call replaces its text with
        // R.string.cartoes.
        super.setupTitle();
        setTitleRes(R.string.cartoes);
    }

    @Override
    protected CartoesCreditoCheckableAdaper createAdapter() {
        // The adapter gets this activity, its LoaderManager and the literal 1, passed through
        // unchanged.
        return new CartoesCreditoCheckableAdaper(this, LoaderManager.getInstance(this), 1);
    }

    @Override
    protected String getScreenName() {
        return "SelecionarCartoesCreditoActivity";
    }
}
