package cicero.minhasfinancas.loaders;

import android.content.Context;
import androidx.annotation.NonNull;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.dal.Ganhos;
import cicero.minhasfinancas.dal.Gastos;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.dal.TiposGanho;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.model.Totais;

/**
 * Collects gains, spends and optionally gain types into one Totais, then lets it compute its sums.
 */
public class TotaisLoader extends BaseIonAsyncTaskLoader<Totais> {

    private Filtro mFiltro;

    public TotaisLoader(@NonNull Context context, Filtro filtro) {
        super(context);
        this.mFiltro = filtro;
    }

    @Override
    public Totais loadInBackground() {
        Totais totais = new Totais();

        // These flags change the shared filter object itself, so the caller's filter keeps
        // whatever values are set here.
        mFiltro.setAbaTotais(true);
        mFiltro.setNaoListarExcluidos(true);
        Ganhos oGanhosDAO = new Ganhos();
        totais.setAllGanhos(oGanhosDAO.Listar(mFiltro));
        oGanhosDAO.Dispose();

        Gastos oGastosDAO = new Gastos();
        totais.setAllGastos(oGastosDAO.Listar(mFiltro));
        oGastosDAO.Dispose();

        // If the preference was never stored, this step follows whether gains resources are
        // enabled.
        if (Preferencias.getBooleanPreference("CHK_TOP_CATEGORIAS_TOTAIS", App.isHaveResourcesGains())) {
            // Set after gains and spends are listed, so only the gain-type query includes deleted
            // entries.
            mFiltro.setNaoListarExcluidos(false);
            TiposGanho tiposGanho = new TiposGanho();
            totais.setTipoGanhos(tiposGanho.Listar(mFiltro));
            tiposGanho.Dispose();
        }

        // Runs last, once all three lists are set.
        totais.processar();
        return totais;
    }
}
