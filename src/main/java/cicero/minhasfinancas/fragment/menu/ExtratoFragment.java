/*
 * Shows the general statement as a pinned-section list whose rows come from a loader-backed
 * adapter, and reloads it when the search text, the date range or the configured filter changes.
 * Each reload reads getFilter, which fills one shared FiltroExtrato with the current dates, search
 * type, profile and query, on top of preferences read once in setup. The configuration dialog
 * sends a new filter back through a result receiver. Spreadsheet export takes two steps: the menu
 * asks for a save location and sets exportPending, then onFileSelected writes the adapter's
 * current items to the chosen file.
 */
package cicero.minhasfinancas.fragment.menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.documentfile.provider.DocumentFile;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.extrato.ExtratoGeralAdapter;
import cicero.minhasfinancas.dialog.DialogConfigurarExtrato;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroExtrato;
import cicero.minhasfinancas.entity.system.Extrato;
import cicero.minhasfinancas.fragment.BaseMenuFragment;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.ExtratoPreferences;
import cicero.minhasfinancas.util.MimeTypes;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.excel.GerarPlanilhaExtrato;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.views.EmptyView;
import cicero.minhasfinancas.views.PinnedSectionListView;
import cicero.minhasfinancas.views.SearchViewIon;

import com.pixplicity.easyprefs.library.Prefs;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@EFragment
public class ExtratoFragment extends BaseMenuFragment
        implements SearchView.OnQueryTextListener, BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroExtrato> {

    @ViewById
    PinnedSectionListView listView;

    @ViewById
    EmptyView emptyView;

    private ExtratoGeralAdapter adapter;

    private DialogConfigurarExtrato configDialog;
    private ResultReceiverIon resultReceiver;

    /**
     * One filter object is reused across loads: getFilter changes it in place, and onFilterResult
     * replaces it with the dialog's copy.
     */
    private FiltroExtrato filtro;

    /**
     * Survives recreation; null or empty means no search is applied.
     */
    @InstanceState
    String currentQuery;
    /**
     * Set only when export is requested and cleared as soon as a file is chosen or the chooser is
     * dismissed, so a file picked for any other purpose writes no spreadsheet; it survives
     * recreation so a later result still exports.
     */
    @InstanceState
    boolean exportPending;

    /**
     * On failure the current filter is kept and nothing reloads; on success the filter stored
     * under "filtro" in the result bundle replaces it.
     */
    private void onFilterResult(ResultReceiverIon resultReceiver, int resultCode, Bundle resultData, boolean success) {
        if (success) {
            filtro = (FiltroExtrato) resultData.get("filtro");
            adapter.restartLoading();
        }
    }

    @Override
    protected void onFileNotSelected() {
        super.onFileNotSelected();
        // Clearing here means a later, unrelated file selection will not export.
        exportPending = false;
    }

    @Override
    protected void onFileSelected(DocumentFile file) {
        super.onFileSelected(file);
        if (exportPending) {
            exportPending = false;
            // Exports the rows the adapter already holds rather than running a new query, titled
            // with the general statement label and the range start.
            new GerarPlanilhaExtrato(getContext(), adapter.getItems(), getStartDate(), "Excel Reports", getString(R.string.geral), file).execute();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        currentQuery = query;
        adapter.restartLoading();
        // Returning false lets the SearchView also carry out its default submit handling.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before any view exists, so restoreState can apply the saved bundle
        // before setup attaches the adapter to the list.
        adapter = new ExtratoGeralAdapter(getActivity(), LoaderManager.getInstance(this), 1);
        adapter.restoreState(savedInstanceState);
        adapter.setCallbacks(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu callbacks can arrive while the activity is going away, and the steps below need
        // resources and the menu.
        if (!isActivityAlive())
            return;
        menu.clear();
        inflater.inflate(R.menu.fragment_extrato, menu);

        // Non-premium users still see the export item, with a lock icon; tapping it opens the
        // premium dialog instead.
        if (!FeaturesAccess.isPremium()) {
            menu.findItem(R.id.exportar).setIcon(R.drawable.ic_bloq);
        }

        SearchViewIon searchView = SearchViewIon.fromMenuItem(menu.findItem(R.id.action_search));
        searchView.setQueryHint(getString(R.string.pesquisar));
        searchView.setOnQueryTextListener(this);

        // Re-expands a search restored after recreation and then drops focus, so the saved query
        // shows without raising the keyboard.
        if (currentQuery != null && currentQuery.length() > 0) {
            searchView.expandSearch();
            searchView.setQuery(currentQuery);
            searchView.clearFocus();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDataLoaded() {
        // The loading indicator is turned off first so it stops even when a check below returns
        // early.
        toggleLoading(false);
        if (getContext() == null || getContentView() == null)
            return;
        if (adapter == null || adapter.getData() == null)
            return;
        if (!isActivityAlive())
            return;
        // Shows the final_word text, a space and the formatted final balance. It then scrolls back
        // to the first visible position that getFilter recorded before the load.
        UIUtils.showSnackbar(getContentView(), getString(R.string.final_word) + " " + NumberUtil.formatCurrency(adapter.getFinalBalance()));
        listView.setSelection(adapter.getFirstItem());
    }

    @Override
    public void onLoadStarted() {
        toggleLoading(true);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_config:
                // The dialog gets resultReceiver so the filter chosen there comes back through
                // onFilterResult.
                configDialog = DialogConfigurarExtrato.newInstance(DialogConfigurarExtrato.TipoExtrato.GERAL, resultReceiver);
                configDialog.show(this.getFragmentManager(), "config_ex");
                return true;
            case R.id.exportar:
                if (!FeaturesAccess.isPremium()) {
                    VersaoPremiumDialog.newInstanceForFeature(getFragmentManager(), R.string.versao_completa, R.drawable.premium_ilustration).showDialog(getFragmentManager());
                    // Non-premium users get the superclass result here rather than true.
                    return super.onOptionsItemSelected(item);
                } else {
                    // The flag must be set before the save chooser opens so onFileSelected can
                    // tell this selection is for the export.
                    exportPending = true;
                    saveDocument(GerarPlanilhaExtrato.buildFileName(getContext(), getString(R.string.geral)),
                            MimeTypes.EXCEL,
                            null);
                }
                return true;
            case R.id.calculadora:
                ((BaseActivity) getActivity()).showCalculator();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Guarded because the saved state holds adapter data only when the adapter exists.
        if (adapter != null)
            adapter.saveState(outState);
    }

    @Override
    protected void onRangeChanged(Filtro.TypeSearch type, LocalDate start, LocalDate end, Intent intent) {
        super.onRangeChanged(type, start, end, intent);
        // Broadcasts carrying a single Extrato do not trigger a reload
        if (BroadcastManager.getSerializableValue(intent) != null && BroadcastManager.getSerializableValue(intent) instanceof Extrato)
            return;
        adapter.restartLoading();
    }

    @AfterViews
    void setup() {
        // Must exist before the bottom-sheet dialog lookup below, which gets this same receiver
        // and the "config_ex" tag used when the dialog is shown.
        resultReceiver = new ResultReceiverIon((receiver, resultCode, resultData, success) -> onFilterResult(receiver, resultCode, resultData, success));
        filtro = new FiltroExtrato();
        // Each option has its own default when the preference is unset: alphabetical order, the
        // daily totals, non-summed transactions and scheduled items default to false; the rest
        // default to true.
        filtro.setAlphabeticalOrder(Prefs.getBoolean(ExtratoPreferences.getKey("checkOrdemAlfabetica", null), false));
        filtro.setDescendingDateOrder(Prefs.getBoolean(ExtratoPreferences.getKey("checkOrdemDataDesc", null), true));
        filtro.setShowDailyCreditTotal(Prefs.getBoolean(ExtratoPreferences.getKey("checkExibirTotalCreditoDiario", null), false));
        filtro.setShowDailyDebitTotal(Prefs.getBoolean(ExtratoPreferences.getKey("checkExibirTotalDebitoDiario", null), false));
        filtro.setShowPaidEntries(Prefs.getBoolean(ExtratoPreferences.getKey("checkExibirEfetivadas", null), true));
        filtro.setShowPendingEntries(Prefs.getBoolean(ExtratoPreferences.getKey("checkExibirPendentes", null), true));
        filtro.setIncludeOpeningBalance(Prefs.getBoolean(ExtratoPreferences.getKey("checkConsiderarSaldoInicial", null), true));
        filtro.setGroupCardExpenses(Prefs.getBoolean(ExtratoPreferences.getKey("checkAgruparDespesasCartao", null), true));
        filtro.setIncludeNonSummedTransactions(Prefs.getBoolean(ExtratoPreferences.getKey("checkConsiderarTransacoesNaoSomadas", null), false));
        filtro.setShowScheduled(Prefs.getBoolean(ExtratoPreferences.getKey("checkListarApenasSomadasAoTotal", null), false));

        configDialog = (DialogConfigurarExtrato) getBottomSheetDialog("config_ex", resultReceiver);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        // The first load starts only after listView and filtro are set, because getFilter reads
        // both.
        adapter.startLoading();
    }

    @Override
    @NonNull
    public FiltroExtrato getFilter() {
        // Records the scroll position before each load so onDataLoaded can return to it.
        adapter.setFirstItem(listView.getFirstVisiblePosition());
        filtro.setStartDate(getStartDate().toDate());
        filtro.setEndDate(getEndDate().toDate());
        filtro.applySearchType(getTypeSearch());
        // The profile is read on every load, so a profile switch applies at the next reload.
        filtro.setProfileId(ProfileManager.getInstance().getProfileId());

        // A non-empty search widens results to transfers and active items and turns off card grouping;
        // clearing it restores the card-grouping preference for the general statement.
        if (!TextUtils.isEmpty(currentQuery)) {
            // For example, typing "mercado" takes this branch, while a null or empty query takes
            // the else branch and turns off the transfer and active-item flags.
            filtro.setSearchFromInput(currentQuery);
            filtro.setShowTransfers(true);
            filtro.setShowActive(true);
            filtro.setGroupCardExpenses(false);
        } else {
            filtro.setShowTransfers(false);
            filtro.setShowActive(false);
            filtro.setSearchFromInput(null);
            filtro.setGroupCardExpenses(Prefs.getBoolean(ExtratoPreferences.getKey("checkAgruparDespesasCartao", null), true));
        }
        return filtro;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke reloads the list with the new text; returning false keeps the
        // SearchView's default handling.
        currentQuery = newText;
        adapter.restartLoading();
        return false;
    }
}
