/*
 * Lists accounts and their balances through a loader-backed adapter. The list can be limited to
 * one account category and can start from a month given by the host. onCreate moves the base
 * class's month to the date argument before any view exists, so the first load in setupViews
 * already uses it. getFilter turns the start date and the category into the query. Range changes,
 * list refreshes and account updates all restart the load, and onDataLoaded shows the chosen
 * balance as the subtitle.
 */
package cicero.minhasfinancas.fragment.menu;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.contas.ContasAdaper;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.entity.ContaSaldo;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.fragment.BaseMenuFragment;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.EmptyView;
import cicero.minhasfinancas.views.row.ContaRowView;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

/**
 * Accounts of the selected month with their balances. Hosted by the accounts screen and by the
 * account-category drill-down, which passes the category and the month.
 */
@EFragment(R.layout.fragment_contas)
public class ContasFragment extends BaseMenuFragment implements BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroConta>,
        ContaRowView.OnContaCallbacks {

    /**
     * Optional month from the host. When it is null, the base class's own month is kept.
     */
    @FragmentArg
    Date date;

    /**
     * Optional category. When it is null, accounts of every category are listed.
     */
    @FragmentArg
    CategoriaConta categoriaConta;

    @ViewById
    ListView listView;

    @ViewById
    EmptyView emptyView;

    private ContasAdaper adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The subclass injects the arguments before calling this method, so date is already set
        // when it is checked below.
        super.onCreate(savedInstanceState);

        // A month passed by the host replaces the app-wide month the base class starts from.
        if (date != null)
            setMonthOf(date);
    }

    @AfterViews
    void setupViews() {
        monitorListElevation(listView);

        // The adapter uses this fragment's own LoaderManager, and this fragment is the target for
        // row callbacks.
        adapter = new ContasAdaper(getActivity(), LoaderManager.getInstance(this), 4, this);
        adapter.setCallbacks(this);

        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);

        if (getContentView() != null)
            toggleLoading(true);
        adapter.startLoading();
    }

    @NonNull
    @Override
    public FiltroConta getFilter() {
        FiltroConta filtro = new FiltroConta();
        // Only a start date is set. Unlike the card list, this query gets no end date.
        filtro.setStartDate(getStartDate().toDate());

        // The account type column holds the account category.
        if (categoriaConta != null)
            filtro.setMonthFilter(categoriaConta.getId());

        return filtro;
    }

    @Override
    public void onLoadStarted() {
        if (isActivityAlive() && getContentView() != null)
            toggleLoading(true);
    }

    @Override
    public void onDataLoaded() {
        if (!isActivityAlive())
            return;

        if (getContentView() != null)
            toggleLoading(false);

        ContaSaldo saldo = adapter.getSaldo();

        // isDataFutura chooses which balance the subtitle shows, future or current. When the
        // adapter has no balance, the subtitle is left unchanged.
        if (saldo != null)
            UIUtils.setSubtitle(getContext(), getSupportActionBarSafe(),
                    NumberUtil.formatCurrency(saldo.isDataFutura() ? saldo.getSaldoFuturo() : saldo.getSaldoAtual()));
    }

    @Override
    protected void onRangeChanged(Filtro.TypeSearch type, LocalDate inicio, LocalDate fim, Intent intent) {
        super.onRangeChanged(type, inicio, fim, intent);

        // Skipped when the base class reports a range before setupViews; the first load then picks
        // up the new range.
        if (adapter != null)
            adapter.restartLoading();
    }

    @Override
    public void onListRefreshed() {
        // Row callback that reloads the list, but only once the adapter exists.
        if (adapter != null)
            adapter.restartLoading();
    }

    @Override
    public FragmentManager getFragmentManager(String tag) {
        // The tag is ignored, so every caller gets the same manager.
        return getFragmentManager();
    }

    @Override
    public LocalDate currentDate() {
        // Rows get the start of the range as their reference date, the same date getFilter uses.
        return getStartDate();
    }

    @Override
    public void onContaUpdated() {
        // After an account changes, a full reload recomputes both the rows and the subtitle
        // balance.
        if (adapter != null)
            adapter.restartLoading();
    }
}
