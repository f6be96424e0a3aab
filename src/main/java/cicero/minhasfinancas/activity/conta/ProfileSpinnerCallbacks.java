/*
 * Loader callbacks that, once profiles load, select ProfileManager's current profile in the
 * activity's profile spinner; the filter is a fresh FiltroReceita.
 */
package cicero.minhasfinancas.activity.conta;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.manager.ProfileManager;

class ProfileSpinnerCallbacks implements BaseLoaderAdapter.OnLoaderAdapterCallbacks<Filtro> {
    /**
     * Must be set before data loads, since onDataLoaded reads its spinner manager.
     */
    NovaContaActivity activity;
    @Override
    public void onLoadStarted() { }

    @Override
    public void onDataLoaded() {
        activity.profileSpinnerManager.selectItemWithNotify(ProfileManager.getInstance().getProfile(), false);
    }

    @NonNull
    @Override
    public Filtro getFilter() {
        return new FiltroReceita();
    }
}
