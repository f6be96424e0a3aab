/*
 * Binds the generic statement screen to a credit card: the card comes in as an intent extra,
 * getExtratoSource hands it to the base class, and getTagName names the screen.
 */
package cicero.minhasfinancas.activity.cartao_credito;

import android.annotation.SuppressLint;

import cicero.minhasfinancas.activity.extrato.ExtratoBaseActivity;
import cicero.minhasfinancas.entity.CartaoCredito;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Statement screen for a credit card (its bill month by month); the base class does the loading
 * and display, this class only supplies the card.
 */
@SuppressLint({"NewApi", "ResourceAsColor"})
@EActivity
public class ExtratoCartaoActivity extends ExtratoBaseActivity<CartaoCredito> {

    // Filled from the "cartaoCredito" extra on creation and again on setIntent; stays null if the
    // extra is absent.
    @Extra
    CartaoCredito cartaoCredito;

    @Override
    protected CartaoCredito getExtratoSource() {
        return cartaoCredito;
    }

    @Override
    protected void setData(CartaoCredito value) {
        // Lets the base class swap in a reloaded card instance.
        cartaoCredito = value;
    }

    protected String getTagName() {
        return "ExtratoCartaoActivity";
    }
}
