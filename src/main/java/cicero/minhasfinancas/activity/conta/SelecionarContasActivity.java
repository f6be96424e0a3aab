/*
 * Screen for picking accounts from a checkable list: it supplies BaseCheckableActivity with an
 * account filter, a ContasCheckableAdaper and the accounts title.
 */
package cicero.minhasfinancas.activity.conta;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseCheckableActivity;
import cicero.minhasfinancas.adapter.contas.ContasCheckableAdaper;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroConta;

import org.androidannotations.annotations.EActivity;

@EActivity
public class SelecionarContasActivity extends BaseCheckableActivity<Conta, FiltroConta, ContasCheckableAdaper> {

    @NonNull
    @Override
    public Filtro createFilter() {
        return new FiltroConta();
    }

    @Override
    protected void setupTitle() {
        // The parent runs first, so R.string.contas replaces whatever title it set.
        super.setupTitle();
        setTitleRes(R.string.contas);
    }

    @Override
    protected ContasCheckableAdaper createAdapter() {
        // The adapter receives this activity, its LoaderManager and the value 1.
        return new ContasCheckableAdaper(this, LoaderManager.getInstance(this), 1);
    }

    @Override
    protected String getScreenName() {
        // Fixed name returned as this screen's name.
        return "SelecionarContasActivity";
    }
}
