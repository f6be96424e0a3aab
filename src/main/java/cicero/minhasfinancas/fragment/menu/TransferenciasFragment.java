/*
 * Lists the transfers in the selected period, shows their sum as the action bar subtitle, filters
 * them by search text and deletes them through a background task. setupViews wires a loader
 * adapter whose queries read getFilter, so a search change, a period change and a finished delete
 * all just call restartLoading. The loading callbacks switch the progress view and recompute the
 * total. searchQuery and excluirTaskId survive recreation; the task id links a running delete to
 * its progress dialog until the host forwards the result.
 */
package cicero.minhasfinancas.fragment.menu;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.transferencia.TransferenciaDetalhesActivity_;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.dal.Transferencias;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.entity.Transferencia;
import cicero.minhasfinancas.entity.enums.OperacaoExcluir;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroTransferencia;
import cicero.minhasfinancas.fragment.BaseMenuFragment;
import cicero.minhasfinancas.task.TaskExcluirTransferencia;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.EmptyView;
import cicero.minhasfinancas.views.SearchViewIon;
import cicero.minhasfinancas.views.row.TransferenciaRowView;
import cicero.minhasfinancas.views.row.TransferenciaRowView_;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;

import net.vrallev.android.task.TaskExecutor;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

/**
 * Transfers of the selected month, with search and delete. Hosted by the transfers screen and by
 * the transactions tabs; the hosts forward the delete task result to onExcluirResult.
 */
@EFragment(R.layout.fragment_transferencias)
public class TransferenciasFragment extends BaseMenuFragment implements SearchView.OnQueryTextListener,
        BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroTransferencia>,
        TransferenciaRowView.OnTransferenciaCallbacks {

    @ViewById
    ListView listView;
    @ViewById
    EmptyView emptyView;

    /**
     * Restored into the search view when the menu is built, and added to every filter while it is
     * non-empty.
     */
    @InstanceState
    String searchQuery;
    /**
     * -1 means no delete is running; otherwise it holds the id returned when the delete task
     * started.
     */
    @InstanceState
    int excluirTaskId = -1;

    private SearchViewIon searchView;
    private TransferenciasAdapter adapter;

    @AfterViews
    void setupViews() {
        // The fragment adds its own search item to the options menu.
        setHasOptionsMenu(true);

        monitorListElevation(listView);

        // A delete task can outlive a recreated fragment; the progress dialog is shown again so
        // onExcluirResult has one to dismiss.
        if (excluirTaskId != -1 && TaskExecutor.getInstance().getTask(excluirTaskId) != null)
            UIUtils.showProgressDialog(getActivity(), getString(R.string.excluindo));

        // The adapter loads through this fragment's LoaderManager; the fragment is given to it
        // both as the row callbacks and, on the next line, as the loader callbacks.
        adapter = new TransferenciasAdapter(getActivity(), LoaderManager.getInstance(this), this);
        adapter.setCallbacks(this);

        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);

        // The loading indicator is switched only while the content view exists.
        if (getContentView() != null)
            toggleLoading(true);
        adapter.startLoading();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        if (!isActivityAlive())
            return;

        inflater.inflate(R.menu.fragment_transferencias, menu);

        searchView = SearchViewIon.fromMenuItem(menu.findItem(R.id.action_search));
        searchView.setQueryHint(getString(R.string.pesquisar));
        searchView.setOnQueryTextListener(this);

        // A saved query reopens the search with its text and without focus, so the list matches
        // what the field shows.
        if (!TextUtils.isEmpty(searchQuery)) {
            searchView.expandSearch();
            searchView.setQuery(searchQuery);
            searchView.clearFocus();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchQuery = query;
        adapter.restartLoading();
        // Returning false leaves submit handling to the search view as well.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke reloads. Clearing the text removes the filter, because getFilter skips
        // an empty query.
        searchQuery = newText;
        adapter.restartLoading();
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only when it collapses an open search.
        return searchView != null && searchView.collapseIfUnfocused();
    }

    @Override
    protected void onRangeChanged(Filtro.TypeSearch type, LocalDate inicio, LocalDate fim, Intent intent) {
        super.onRangeChanged(type, inicio, fim, intent);

        // The adapter is null until setupViews runs.
        if (adapter != null)
            adapter.restartLoading();
    }

    @NonNull
    @Override
    public FiltroTransferencia getFilter() {
        FiltroTransferencia filtro = new FiltroTransferencia();
        filtro.setStartDate(getStartDate().toDate());
        filtro.setEndDate(getEndDate().toDate());
        filtro.setIdConta(-1);
        // Whether overdue transfers are included follows a preference that defaults to true.
        filtro.setShowOverdue(Prefs.getBoolean("CHK_SEMPRE_TRAZER_VENCIDAS_TRANSF", true));

        if (!TextUtils.isEmpty(searchQuery))
            filtro.setSearchText(searchQuery);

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

        // The subtitle shows the sum of the listed transfers.
        double total = 0;
        // Example: listed transfers of 100 and 25.5 give a subtitle of 125.5 formatted as
        // currency. The sum covers the loaded items, so it follows the search filter.
        for (Transferencia transferencia : adapter.getItems())
            total += transferencia.getValor();

        UIUtils.setSubtitle(getContext(), getSupportActionBarSafe(), NumberUtil.formatCurrency(total));
    }

    @Override
    public LocalDate getReferenceDate() {
        // Rows and the details screen get the start of the period as their reference date.
        return getStartDate();
    }

    @Override
    public FragmentManager getFragmentManager(String tag) {
        // The tag is ignored and the fragment's own manager is returned.
        return getFragmentManager();
    }

    @Override
    public void deleteTransferencia(Transferencia transferencia, OperacaoExcluir operation) {
        // onExcluirResult dismisses this dialog; setupViews shows it again after recreation while
        // the task still exists.
        UIUtils.showProgressDialog(getActivity(), getString(R.string.excluindo) + "...");
        // The hosts listen for "resultExcluirTransf" and forward the result to onExcluirResult.
        excluirTaskId = new TaskExcluirTransferencia(transferencia, operation).start(getActivity(), "resultExcluirTransf");
    }

    public void onExcluirResult(Exception e, TaskExcluirTransferencia task) {
        // Reset first, even when the activity is gone, so a recreated fragment does not show the
        // dialog again for a finished task.
        excluirTaskId = -1;

        // Dismissed before the activity check so the dialog is never left open.
        UIUtils.dismissProgressDialog();

        if (!isActivityAlive())
            return;

        if (e == null) {
            Toast.makeText(getActivity(), getString(R.string.transferencia) + " " + getString(R.string.excluido_sucesso), Toast.LENGTH_SHORT).show();
            // Reloading removes the deleted transfer from the list and updates the subtitle total.
            adapter.restartLoading();
        } else
            AlertDialog.showMessage(getActivity(), getString(R.string.error), e.getMessage());
    }

    /**
     * Loads the transfers of the filter through dal/Transferencias.
     */
    static class TransferenciasAdapter extends BaseLoaderAdapter<Transferencia, FiltroTransferencia> {

        /**
         * The fragment passed in; it is used for the row actions and for the reference date in
         * onItemClick.
         */
        private final TransferenciaRowView.OnTransferenciaCallbacks callbacks;
        /**
         * zebra and showObservations are read again on each query, so a changed preference applies
         * at the next load.
         */
        private boolean zebra;
        private boolean showObservations;

        TransferenciasAdapter(@NonNull Activity activity, @NonNull LoaderManager loaderManager,
                              TransferenciaRowView.OnTransferenciaCallbacks callbacks) {
            super(activity, loaderManager, 3, new ArrayList<>(), true);
            this.callbacks = callbacks;
        }

        @Override
        protected List<Transferencia> queryItems(FiltroTransferencia filtro) {
            zebra = Prefs.getBoolean("ZEBRAR", false);
            showObservations = Prefs.getBoolean("CHECK_EXIBIR_OBSERVACOES_LISTA", false);

            Transferencias dal = new Transferencias();
            List<Transferencia> list = dal.listFiltered(filtro);
            dal.dispose();

            return list;
        }

        @Override
        public View getItemView(int position, View itemView, ViewGroup parent, Transferencia item) {
            TransferenciaRowView rowView;

            // zebra is given only when a new row is built; recycled rows are rebound without it.
            if (itemView == null)
                rowView = TransferenciaRowView_.build(getContext(), zebra);
            else
                rowView = (TransferenciaRowView) itemView;

            // The callbacks must be set before binding.
            rowView.setTransferenciaCallbacks(callbacks);
            rowView.bindTransferencia(item, position, showObservations);

            return rowView;
        }

        @Override
        public void onItemClick(View v, Transferencia item, int position) {
            super.onItemClick(v, item, position);

            // The base click handling runs first; a null item stops here before the details screen
            // opens.
            if (item == null)
                return;

            // Opens the details screen with the period start date and the transfer's id.
            TransferenciaDetalhesActivity_.createIntentBuilder(getContext())
                    .withData(callbacks.getReferenceDate().toDate())
                    .withIdTransferencia(item.getId())
                    .start();
        }
    }
}
