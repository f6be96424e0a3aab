/*
 * Lists the expenses of the month chosen in the pager base and shows two totals taken from the
 * loader. onAfterViews attaches the adapter and starts loading. The adapter asks this fragment for
 * a filter limited to the current month bounds. When the loader finishes, both totals are written.
 * Row callbacks and a shake either redraw the rows or restart the loader.
 */
package cicero.minhasfinancas.fragment;

import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.GastoAdapter;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.loaders.GastosLoader;
import cicero.minhasfinancas.views.row.GastoRow;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Expenses (gastos) of the month shown in the pager, with the paid and open totals.
 */
@EFragment(R.layout.fragment_gastos)
public class GastosFragment extends FinancaPagerBaseFragment<GastoAdapter> implements GastoRow.OnGastoCallbacks {

    @ViewById
    ListView listView;

    @ViewById
    TextView txtTotalPagos, txtTotalOutros;

    @Override
    protected GastoAdapter onInstanceAdapter() {
        // The loader id constant and this fragment, as row callbacks, go to the adapter; the
        // callbacks let rows trigger onRefreshAdapter and onRefreshLoader.
        return new GastoAdapter(getActivity(), getLoaderManager(), GastosLoader.ID_TODOS, this);
    }

    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        // The adapter is attached to the list before loading starts, so results have somewhere to
        // appear.
        listView.setAdapter(getAdapter());
        getAdapter().notifyToLoadStart();
    }

    @NonNull
    @Override
    public Filtro onFiltroRequest() {
        // A new filter is built each time from the current month bounds, so a restart after the
        // month changes loads the new range.
        Filtro filtro = new Filtro();
        filtro.setTodos(false);
        filtro.setInicio(vInicioMonth.toDate());
        filtro.setFim(vFimMonth.toDate());
        return filtro;
    }

    @Override
    public void onLoaderFinished() {
        super.onLoaderFinished();

        // The loader may finish after the fragment has left its activity or before the adapter and
        // loader exist, so the totals are written only when all three are present.
        if (!isAdded() || getAdapter() == null || getAdapter().getLoader() == null)
            return;

        GastosLoader loader = getAdapter().getLoader();
        // Paid total and the other total are formatted separately from the same finished loader,
        // so both reflect the same load.
        txtTotalPagos.setText(App.formatNumberCurrency(loader.getTotalPago()));
        txtTotalOutros.setText(App.formatNumberCurrency(loader.getTotalOutros()));
    }

    /**
     * A shake on the expenses tab reloads the list.
     */
    public void onShake() {
        // Goes through onRefreshLoader, so a shake before the adapter exists does nothing.
        onRefreshLoader();
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false; a back press is never consumed by this tab.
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
