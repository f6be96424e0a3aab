/*
 * Statement screen for one Conta: the account arrives as an intent extra, the base class reads it
 * through getExtratoSource and replaces it through setData.
 */
package cicero.minhasfinancas.activity.conta;

import android.annotation.SuppressLint;

import cicero.minhasfinancas.activity.extrato.ExtratoBaseActivity;
import cicero.minhasfinancas.entity.Conta;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@SuppressLint({"NewApi", "ResourceAsColor"})
@EActivity
public class ExtratoContaActivity extends ExtratoBaseActivity<Conta> {

    @Extra
    Conta conta;

    @Override
    protected Conta getExtratoSource() {
        return conta;
    }

    @Override
    protected void setData(Conta c) {
        // Later getExtratoSource calls return this replaced account.
        conta = c;
    }

    @Override
    protected String getTagName() {
        return "ExtratoContaActivity";
    }
}
