/*
 * Lists the incomes of the month chosen in the pager base and shows their total. onAfterViews
 * attaches the adapter to the list and starts loading. The adapter asks this fragment for a filter
 * built from the current month bounds, and when its loader finishes, the total is read from the
 * loader. As the row callback, the fragment either redraws rows or restarts the loader.
 */
package cicero.minhasfinancas.fragment;

import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.GanhoAdapter;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.loaders.GanhosLoader;
import cicero.minhasfinancas.views.row.GanhoRowView;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Incomes (ganhos) of the month shown in the pager, with their total.
 */
@EFragment(R.layout.fragment_ganhos)
public class GanhosFragment extends FinancaPagerBaseFragment<GanhoAdapter> implements GanhoRowView.OnGanhoCallbacks {

    @ViewById
    ListView listView;

    @ViewById
    TextView txtTotalGanhos;

    /**
     * This fragment is passed to the adapter as the row callbacks, which lets rows reach
     * onRefreshAdapter, onRefreshLoader and the fragment manager.
     */
    @Override
    protected GanhoAdapter onInstanceAdapter() {
        return new GanhoAdapter(getActivity(), getLoaderManager(), 2, this);
    }

    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        // The adapter is attached before loading starts, so the results have a list to fill.
        listView.setAdapter(getAdapter());
        getAdapter().notifyToLoadStart();
    }

    @NonNull
    @Override
    public Filtro onFiltroRequest() {
        // A new filter is built on every request from the current month bounds, so after the month
        // changes a restarted loader picks up the new range.
        Filtro filtro = new Filtro();
        filtro.setTodos(false);
        filtro.setInicio(vInicioMonth.toDate());
        filtro.setFim(vFimMonth.toDate());
        return filtro;
    }

    @Override
    public void onLoaderFinished() {
        super.onLoaderFinished();

        // The loader can finish after the fragment is detached or before the adapter or loader
        // exists, so the total is written only when all three are present.
        if (!isAdded() || getAdapter() == null || getAdapter().getLoader() == null)
            return;

        GanhosLoader loader = getAdapter().getLoader();
        txtTotalGanhos.setText(App.formatNumberCurrency(loader.getTotal()));
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false, so a back press is never consumed here.
        return false;
    }

    @Override
    public FragmentManager onGetFragmentManager(String tag) {
        return getFragmentManager();
    }

    @Override
    public void onRefreshAdapter() {
        if (getAdapter() != null)
            getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onRefreshLoader() {
        if (getAdapter() != null)
            getAdapter().notifyToLoaderRestart();
    }
}
