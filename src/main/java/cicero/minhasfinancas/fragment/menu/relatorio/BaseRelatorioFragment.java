/*
 * Holds the report search type shared by the report fragments and updates it when an EventBus
 * TipoPesquisaChanged event arrives.
 */
package cicero.minhasfinancas.fragment.menu.relatorio;

import androidx.annotation.CallSuper;

import cicero.minhasfinancas.activity.menu.RelatorioActivity;
import cicero.minhasfinancas.fragment.FragmentMF;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.greenrobot.eventbus.Subscribe;

@EFragment
public class BaseRelatorioFragment extends FragmentMF {

    @InstanceState
    protected int tipoPesquisa;

    public final boolean isTipoPesquisaTodos() {
        return tipoPesquisa == 0;
    }

    @CallSuper
    public void setTipoPesquisa(int tipoPesquisa) {
        this.tipoPesquisa = tipoPesquisa;
    }

    @Subscribe
    public final void onTipoPesquisaEvent(RelatorioActivity.TipoPesquisaChanged tipoPesquisaChanged) {
        // Goes through the overridable setter, so subclasses react to the event as they do to a
        // direct call.
        setTipoPesquisa(tipoPesquisaChanged.tipo);
    }
}
