/*
 * Supplies a loader-backed list of saved report filters for the current profile, narrowed to one
 * type set through setTipo. queryItems reads the filters from the data-access layer, and
 * getItemView binds each one to a reusable row view. setTipo must be called before a load for the
 * type to take effect, because tipo starts at 0.
 */
package cicero.minhasfinancas.adapter.relatorio;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.dal.FiltrosRelatorios;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroRelatorio;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.views.row.FiltroRelatorioRowView;
import cicero.minhasfinancas.views.row.FiltroRelatorioRowView_;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class FiltrosRelatoriosAdapter extends BaseLoaderAdapter<FiltroRelatorio, Filtro> {
    private int tipo;

    public FiltrosRelatoriosAdapter(@NonNull Activity context, @NonNull LoaderManager loaderManager, int loaderId) {
        super(context, loaderManager, loaderId, new ArrayList<>(), true);
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    /**
     * The filter argument is unused, so the list depends only on the active profile id and tipo.
     * Any exception is recorded to Crashlytics and an empty list is returned instead. The finally
     * block disposes the data access on both the success and the failure path.
     */
    @Override
    protected List<FiltroRelatorio> queryItems(Filtro args) {
        FiltrosRelatorios dal = new FiltrosRelatorios();

        try {
            return dal.listByTypeAndProfile(ProfileManager.getInstance().getProfileId(), getTipo());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            dal.dispose();
        }

        return new ArrayList<>();
    }

    public int getTipo() {
        return tipo;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, FiltroRelatorio item) {
        FiltroRelatorioRowView rowView;

        // A non-null convertView is taken to be a row view this adapter created earlier, so it is
        // cast and rebound rather than recreated.
        if (convertView == null)
            rowView = FiltroRelatorioRowView_.create(getContext());
        else
            rowView = (FiltroRelatorioRowView)convertView;

        rowView.bind(item, position);
        return rowView;
    }
}
