package cicero.minhasfinancas.loaders;

import android.content.Context;
import androidx.annotation.NonNull;
import android.util.Log;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.dal.Ganhos;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.Ganho;

import java.util.List;

/**
 * Loads gains for a filter and sums their value and balance as it goes.
 */
public class GanhosLoader extends BaseIonAsyncTaskLoader<List<Ganho>> {

    private Filtro mFiltro;

    private double mTotal = 0;
    private double mSaldo = 0;

    public GanhosLoader(@NonNull Context context, Filtro filtro) {
        super(context);
        this.mFiltro = filtro;
    }

    @Override
    public List<Ganho> loadInBackground() {
        // Reset before each run, so a reloaded loader does not add onto earlier totals. Read
        // getTotal and getSaldo only after a load finishes.
        mTotal = 0d;
        mSaldo = 0d;
        Ganhos oGanhosDAO = new Ganhos();
        List<Ganho> allGanhos = oGanhosDAO.Listar(this.mFiltro);
        oGanhosDAO.Dispose();

        if (allGanhos.size() > 0) {

            for (int i = 0; i < allGanhos.size(); i++) {
                // Only gains marked to be summed count. Unmarked ones are still returned in the
                // list.
                if (allGanhos.get(i).isSomarTotal()) {
                    mTotal += allGanhos.get(i).getValor();
                    mSaldo += allGanhos.get(i).getSaldo();
                }
            }
        }

        Log.d(TAG, "-------- DADOS GANHOS --------");
        Log.d(TAG, "Qtde   ........... " + allGanhos.size());
        Log.d(TAG, "Total  ........... " + mTotal);
        Log.d(TAG, "Saldo  ........... " + mSaldo);
        Log.d(TAG, "Inicio ........... " + App.formatDateTime.format(this.mFiltro.getInicio()));
        Log.d(TAG, "Fim    ........... " + App.formatDateTime.format(this.mFiltro.getFim()));

        return allGanhos;
    }

    public Filtro getFiltro() {
        return mFiltro;
    }

    public void setFiltro(Filtro mFiltro) {
        this.mFiltro = mFiltro;
    }

    public double getTotal() {
        return mTotal;
    }

    public double getSaldo() {
        return mSaldo;
    }
}
