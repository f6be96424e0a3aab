/*
 * Base for the budget lists: subclasses supply only the budget type, and this class builds the
 * list, the loader adapter and the filter. setupViews runs after the views are bound, creates an
 * OrcamentosAdapter with this fragment as callbacks, and starts loading. The adapter takes
 * getFilter's type and start date, plus the parent's id with subcategories enabled when
 * categoriaPai is set. The loading indicator changes only while the activity is alive and the view
 * exists. A new range, a changed budget or a changed budget list all call reload, which restarts
 * the loader.
 */
package cicero.minhasfinancas.fragment.menu.orcamento;

import android.content.Intent;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.orcamentos.OrcamentosAdapter;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroOrcamento;
import cicero.minhasfinancas.fragment.BaseMenuFragment;
import cicero.minhasfinancas.views.EmptyView;
import cicero.minhasfinancas.views.row.OrcamentoRowView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

/**
 * Budgets of one type for the selected month. Without a parent category it lists the category
 * budgets; with one it lists the budgets of that category's subcategories.
 */
@EFragment
public abstract class OrcamentoBaseFrargment extends BaseMenuFragment implements BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroOrcamento>,
        OrcamentoRowView.OnOrcamentoCallbacks {

    /**
     * Null means the top level. Otherwise, only the budgets of this category's subcategories are
     * shown.
     */
    @FragmentArg
    CategoriaBase categoriaPai;

    @ViewById
    ListView listView;

    @ViewById
    EmptyView emptyView;

    private OrcamentosAdapter adapter;

    /**
     * @return Type of the budgets listed.
     */
    protected abstract Orcamento.Tipo getTipo();

    @AfterViews
    void setupViews() {
        monitorListElevation(listView);

        adapter = new OrcamentosAdapter(getActivity(), LoaderManager.getInstance(this), false, this);
        // This fragment is both the adapter's row callbacks and its loader callbacks, which supply
        // the filter and the load notifications.
        adapter.setCallbacks(this);

        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);

        // The loading indicator is turned on only when a content view exists to show it.
        if (getContentView() != null)
            toggleLoading(true);
        adapter.startLoading();
    }

    @NonNull
    @Override
    public FiltroOrcamento getFilter() {
        FiltroOrcamento filtro = new FiltroOrcamento();
        filtro.setTipo(getTipo());
        // Only the start date is set, and getReferenceDate also returns it, so the month is taken
        // from the start of the range.
        filtro.setStartDate(getStartDate().toDate());

        if (categoriaPai != null) {
            filtro.setIdCategoria(categoriaPai.getId());
            filtro.setSubcategorias(true);
        }

        return filtro;
    }

    @Override
    public void onLoadStarted() {
        if (isActivityAlive() && getContentView() != null)
            toggleLoading(true);
    }

    @Override
    public void onDataLoaded() {
        if (isActivityAlive() && getContentView() != null)
            toggleLoading(false);
    }

    @Override
    protected void onRangeChanged(Filtro.TypeSearch type, LocalDate inicio, LocalDate fim, Intent intent) {
        super.onRangeChanged(type, inicio, fim, intent);
        // The superclass stores the new range first, so the reload's filter already uses it.
        reload();
    }

    @Override
    public LocalDate getReferenceDate() {
        return getStartDate();
    }

    @Override
    public FragmentManager getFragmentManager(String tag) {
        // The tag is ignored, and the fragment's own manager is always returned.
        return getFragmentManager();
    }

    @Override
    public void onBudgetChanged() {
        reload();
    }

    @Override
    public void onBudgetListChanged() {
        reload();
    }

    public void reload() {
        // The adapter is null until setupViews, so an earlier reload does nothing.
        if (adapter != null)
            adapter.restartLoading();
    }
}
