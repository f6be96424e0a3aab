/*
 * Shows the expense list for the current period and lets the user filter, search, sort, export and
 * delete entries from it. Nearly every user action changes the shared `filtro` object and calls
 * `adapter.restartLoading()`. The overridden `getFilter` then turns `filtro`, the search query and
 * preferences into the filter that is actually applied. `onLoadStarted` and `onDataLoaded` switch
 * the loading state, the empty view and the net-balance subtitle around each load. Exports,
 * deletions and credit-card bill payments run off the UI thread and report back through progress
 * dialogs, toasts, snackbars or alerts.
 */
package cicero.minhasfinancas.fragment.menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.LineChartDetailMonthActivity_;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.configuracao.ConfiguracoesDespesaActivity;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.activity.despesa.EstatisticasActivity_;
import cicero.minhasfinancas.activity.grafico.GraficoCategoriasDespesasAnualActivity_;
import cicero.minhasfinancas.activity.menu.TransacoesActivity;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.despesas.DespesasAdapter;
import cicero.minhasfinancas.constants.Emojis;
import cicero.minhasfinancas.dialog.DialogLegenda;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.dialog.cartao_credito.DialogEstornarCompra;
import cicero.minhasfinancas.dialog.categoria.filtro.DialogFiltrarDespesaCategoria;
import cicero.minhasfinancas.dialog.despesa.DetalharTotaisDespesaDialog;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.enums.OperacaoExcluir;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroEstatisticas;
import cicero.minhasfinancas.fragment.BaseMenuFragment;
import cicero.minhasfinancas.manager.AppDirectoryManager;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.task.TaskExcluirDespesa;
import cicero.minhasfinancas.util.FileUtils;
import cicero.minhasfinancas.util.IntentUtils;
import cicero.minhasfinancas.util.MimeTypes;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.Objects;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.CartoesCreditoUtil;
import cicero.minhasfinancas.util.finances.ContaUtil;
import cicero.minhasfinancas.util.finances.ExportTransactionsUtil;
import cicero.minhasfinancas.util.finances.FinancasFiltroUtilities;
import cicero.minhasfinancas.util.finances.RelatorioExcel;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.views.EmptyView;
import cicero.minhasfinancas.views.SearchViewIon;
import cicero.minhasfinancas.views.row.DespesaAgrupadaRow;
import cicero.minhasfinancas.views.row.DespesaRow;

import com.telberio.webviewtopdf.PdfView;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.text.DateFormat;
import java.util.List;

import net.vrallev.android.task.TaskExecutor;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

/**
 * Tela que mostra a lista de despesas
 */
@SuppressWarnings("unused")
@SuppressLint({"ShowToast"})
@EFragment
public class DespesasFragment extends BaseMenuFragment implements SearchView.OnQueryTextListener,
        DespesaRow.OnGastoCallbacks, DespesaAgrupadaRow.OnDespesasAgrupadasCartaoListener, BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroDespesa>,
        FinancasFiltroUtilities.OnFiltroListener{

    // Created in `setupViews`. Every filter, search and sort change reloads through it, its totals
    // feed the subtitle and the detail dialog, and its current list is what gets exported.
    private DespesasAdapter adapter;

    @ViewById
    ListView listView;

    // Kept across recreation. When it is non-empty at menu creation, the search view is expanded
    // again with this text. When it is empty, `getFilter` turns search off.
    @InstanceState
    String searchQuery;

    // Null until `onCreateOptionsMenu` builds it, which is why `canRestoreState` checks it first.
    private SearchViewIon searchView;

    @ViewById
    EmptyView emptyView;

    @ViewById
    View filterLoading;

    // The single mutable filter that every filter callback writes to and `getFilter` finalizes. It
    // is saved as instance state and created in `setupViews` if it is still null.
    @InstanceState
    FiltroDespesa filtro;

    // Set just before the file picker opens for an Excel export. It is consumed in
    // `onFileSelected` and cleared when the picker is cancelled.
    @InstanceState
    boolean exportExcel;

    // Handles menu items that this fragment does not match itself and reports its choices back
    // through the `filterBy...` callbacks, because the fragment is passed as its listener.
    private FinancasFiltroUtilities filtroUtils;

    // Fetched again by the tag "estornar" in `setupViews` after recreation.
    private DialogEstornarCompra dialogEstorno;

    // Fetched again by the tag "filtro_categorias" in `setupViews`, together with
    // `categoriaReceiver`.
    private DialogFiltrarDespesaCategoria dialogCategoria;

    //para o searchview
    @InstanceState
    boolean searchActive = false;

    // Recomputed by each `getFilter` call. It is true when a filter is active or a search is
    // running.
    @InstanceState
    boolean hasActiveFilter = false;

    // -1 means no deletion is running. The id of a running task survives recreation so
    // `setupViews` can show the progress dialog again.
    @InstanceState
    int excluirTaskId = -1;

    /**
     * Seta o tipo de exportação que deve ser realizada
     * 1: pdf
     * 2: html
     * 4: csv
     */
    @InstanceState
    int exportType = -1;

    // Runs after each load. It hides the loading state, toggles the empty view, shows the net
    // balance as the subtitle and sends a process-finished broadcast tagged "GAS".
    @Override
    public void onDataLoaded() {
        // Returns early because the steps below touch views, the action bar and the context.
        if(isActivityAlive() == false) return;
        toggleLoading(false);
        if(adapter.getCount() == 0) emptyView.setVisibility(View.VISIBLE);
        else emptyView.setVisibility(View.GONE);
        // The subtitle is only updated when the adapter has totals and an action bar is available.
        // Otherwise it keeps its previous text.
        if(getContext() != null && getSupportActionBarSafe() != null && adapter.getTotals() != null){
            UIUtils.setSubtitle(getContext(), getSupportActionBarSafe(), NumberUtil.formatCurrency(adapter.getTotals().getNetBalance()));
        }
        BroadcastManager.getInstance().sendProcessFinished("GAS");
    }

    @Override
    public void onLoadStarted() {
        toggleLoading(true);
    }

    // Passes every bill-payment parameter straight to `CartoesCreditoUtil.pagarFatura`. Its
    // completion lambda hands the amount, card and any exception to `onFaturaResult`.
    @Override
    public void onFaturaPaid(DespesaAgrupadaRow row, CartaoCredito card, LocalDate dtPagamento,
                             Conta conta, double valor, double jurosDia, String category, String description, boolean ajustarJuros, boolean recarregarSaldo,
                             boolean periodoFaturaOpen) {
        // Without a host activity, no payment is attempted.
        if(getActivity() == null) return;
        CartoesCreditoUtil.pagarFatura(getActivity(), card, dtPagamento, conta, valor, jurosDia,
                category, description, ajustarJuros, recarregarSaldo, periodoFaturaOpen, (cartao, e) -> {
                    onFaturaResult(valor, cartao, e);
                });
    }

    private void onFaturaResult(double valor, CartaoCredito card, Exception e) {
        // On success it sends a transaction-saved broadcast and then a snackbar. A positive
        // `valor` gets the bill-paid message with emojis appended, while zero or a negative value
        // gets the generic success text. On failure an alert shows the exception message.
        if(e == null){
            //envia broadcast
            BroadcastManager.getInstance().sendTransactionSaved(null);
            UIUtils.showSnackbar(getContentView(), valor > 0 ? Emojis.appendEmojis(getString(R.string.fatura_paga_sucesso), 128516)
                    : getString(R.string.operacao_sucesso));
        }
        else {
            AlertDialog.createWithOkButton(getActivity(), getString(R.string.error), e.getMessage());
        }
    }

    @Override
    public boolean canRestoreState() {
        // True only when the search view exists and `collapseIfUnfocused` reports that it
        // collapsed. Before the menu is built, the answer is false.
        return searchView != null && searchView.collapseIfUnfocused();
    }

    /**
     * Recebe do dialog DialogFiltrarDespesaCategoria a seleção da categoria/subcategoria
     */
    private final ResultReceiverIon categoriaReceiver = new ResultReceiverIon(new ResultReceiverIon.OnResultReceiverListener() {
        @Override
        public void onResultReceived(ResultReceiverIon resultReceiver, int resultCode, Bundle bundle, boolean success) {
            // Ignored unless the dialog reports success with a bundle. "cat" is always read, so a
            // bundle without it gives category 0, the `Bundle` default.
            if(success && bundle != null){
                int idCategoria = bundle.getInt("cat");
                // `containsKey` tells an absent subcategory apart from id 0. Without "subcat", the
                // subcategory becomes null and the filter covers the whole category.
                Integer idSubcategoria = bundle.containsKey("subcat") ? Integer.valueOf(bundle.getInt("subcat")) : null;
                //altera o filtro
                filtro.setCategoryId(idCategoria);
                filtro.setSubcategoryId(idSubcategoria);
                // Marks the filter as changed so `getFilter` keeps these ids instead of resetting
                // to defaults, provided `isFilterActive` reports it as active.
                filtro.setFilterChanged(true);
                adapter.restartLoading();
            }
        }
    });

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 16 is the request code used when opening the expense settings under
        // `configuracoes`. The list reloads whatever `resultCode` comes back, because settings may
        // change grouping or overdue preferences.
        super.onActivityResult(requestCode, resultCode, data);
        //volta das configurações de despesas
        if(requestCode == 16){
            adapter.restartLoading();
        }
    }

    // Sets an explicit start and end date and raises both the filter-changed and period-changed
    // flags before reloading.
    @Override
    public void filterByPeriod(LocalDate start, LocalDate end) {
        filtro.setStartDate(start.toDate());
        filtro.setEndDate(end.toDate());
        filtro.setFilterChanged(true);
        filtro.setPeriodChanged(true);
        adapter.restartLoading();
    }

    @Click
    void onClearFilter(){
        // Hides the bar and clears the changed flag, then reloads. On that reload `getFilter`
        // resets every filter field to defaults whenever `isFilterActive` returns false.
        filterLoading.setVisibility(View.GONE);
        filtro.setFilterChanged(false);
        adapter.restartLoading();
    }

    /**
     * Mostra o botão de remover todos os filtros
     */
    private void showFilterLoading(){
        //ajusta o título da action bar
        if(getSupportActionBarSafe() != null){
            // The title changes only when an action bar exists.
            setActionBarTitleRes(R.string.filtrando_transacoes);
        }
        // Null-checked because this runs later through the app handler, posted from `getFilter`.
        if(filterLoading != null) filterLoading.setVisibility(View.VISIBLE);
    }

    private void hideFilterLoading(){
        //ajusta o título da action bar
        if(getSupportActionBarSafe() != null){
            // Restores the normal title, which depends on the host: "transacoes" inside
            // `TransacoesActivity`, "despesas" anywhere else.
            setActionBarTitleRes(getActivity() instanceof TransacoesActivity ? R.string.transacoes : R.string.despesas);
        }
        if(filterLoading != null) filterLoading.setVisibility(View.GONE);
    }

    @Override
    public void filterByCustomDay(FiltroEstatisticas.Custom custom) {
        // Unlike `filterByPeriod`, this keeps the screen's current start and end dates, stores the
        // custom period and does not raise the period-changed flag.
        filtro.setStartDate(getStartDate().toDate());
        filtro.setEndDate(getEndDate().toDate());
        filtro.setPeriod(custom);
        filtro.setFilterChanged(true);
        adapter.restartLoading();
    }

    @Override
    public void setCustomPeriod(LocalDate start, LocalDate end) {
        // Has the same effect on `filtro` as `filterByPeriod`.
        filtro.setStartDate(start.toDate());
        filtro.setEndDate(end.toDate());
        filtro.setFilterChanged(true);
        filtro.setPeriodChanged(true);
        adapter.restartLoading();
    }

    @Override
    public void alterarConta(Despesa despesa, Conta conta) {
        // Restricts the list to the chosen account's id and reloads.
        filtro.setSelectedId(conta.getId());
        filtro.setFilterChanged(true);
        adapter.restartLoading();
    }

    @Override
    public void alterarCategoria(Despesa despesa, CategoriaDespesa categoria, SubcategoriaDespesa subcategoria) {
        // Trace: a null category clears both ids and does not reload. A category with a null
        // subcategory sets the category, clears the subcategory and reloads. With both given, both
        // ids are set and the list reloads.
        boolean hasId = false;
        if(categoria != null){
            filtro.setCategoryId(categoria.getId());
            hasId = true;
        }
        else filtro.setCategoryId(null);
        if(!hasId || subcategoria == null){
            filtro.setSubcategoryId(null);
        }
        else filtro.setSubcategoryId(subcategoria.getId());
        // Clearing only changes `filtro`. The change shows up at the next reload from some other
        // action.
        if(hasId) {
            filtro.setFilterChanged(true);
            adapter.restartLoading();
        }
    }

    @Override
    public void excluir(Despesa despesa, OperacaoExcluir operacao) {
        // The progress dialog stays open until `onTaskFinished` or `showDeleteSuccess` dismisses
        // it.
        UIUtils.showProgress(getActivity(), getString(R.string.excluindo) + "...");
        //executa a exclusão em uma task
        TaskExcluirDespesa task = new TaskExcluirDespesa(despesa, operacao);
        // The returned task id is saved as instance state so that `setupViews` can look the task
        // up after recreation.
        excluirTaskId = task.start(getActivity(), "ressultExcluirDespesa");
    }

    // Receives the outcome of a `TaskExcluirDespesa`. It first clears `excluirTaskId` so no later
    // recreation shows progress again for this task.
    public void onTaskFinished(Exception e, TaskExcluirDespesa task){
        excluirTaskId = -1;
        // With the activity gone, it only dismisses the progress dialog. No toast or alert is
        // shown.
        if(isActivityAlive() == false){
            UIUtils.dismissProgressDialog();
            return;
        }
        if(e == null){
            //antes de exibir a mensagem de sucesso, recalcula o saldo, se a despesa for fixa
            if(task.getDespesa().isRecorrenciaFixa()) {
                // Expenses with fixed recurrence get their account balance recalculated on a
                // separate thread. The progress dialog stays up until `showDeleteSuccess` runs.
                new Thread(() -> refreshAfterDelete(task)).start();
            }
            else{
                UIUtils.dismissProgressDialog();
                Toast.makeText(getActivity(), getString(R.string.despesa)
                        + " " + getString(R.string.excluido_sucesso), Toast.LENGTH_SHORT).show();
            }
        }
        else{
            UIUtils.dismissProgressDialog();
            AlertDialog.createWithOkButton(getActivity(), getString(R.string.error), e.getMessage());
        }
    }

    //recalcula o saldo
    private void refreshAfterDelete(TaskExcluirDespesa task){
        // The recalculation range runs from the first day of the due month to today, ordered with
        // min/max. A due date in a later month gives today to the first of that month. An earlier
        // month gives the first of that month to today.
        LocalDate earliestDate = task.getDespesa().getDataVencimentoDT().withDayOfMonth(1);
        LocalDate today = LocalDate.now();
        ContaUtil.recalculateBalance(task.getDespesa().getIdConta(),
                DateUtils.minDate(earliestDate, today),
                DateUtils.maxDate(earliestDate, today));
        // Checked again after the recalculation because the screen may have closed while it ran.
        if(isActivityAlive() == false) return;
        // The success message has to be shown on the UI thread, so it is posted back through the
        // activity.
        if(getActivity() != null) getActivity().runOnUiThread(() -> showDeleteSuccess());
    }

    private void showDeleteSuccess(){
        // Checks once more, because the posted runnable can run after the fragment's activity is
        // gone.
        if(isActivityAlive()) {
            UIUtils.dismissProgressDialog();
            Toast.makeText(getActivity(), getString(R.string.despesa) +
                " " + getString(R.string.excluido_sucesso), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting and typing behave the same way: the query is stored, search is flagged active
        // and the list reloads. Returning false leaves `SearchView`'s default handling in place.
        searchActive = true;
        searchQuery = query;
        adapter.restartLoading();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each text change triggers a full reload. `getFilter` turns search off again when the
        // text becomes empty.
        searchActive = true;
        searchQuery = newText;
        adapter.restartLoading();
        return false;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        // Clearing the menu first stops items from being duplicated when it is rebuilt after
        // `invalidateMenu`.
        if(!isActivityAlive()) return;
        menu.clear();
        menuInflater.inflate(R.menu.fragment_despesas, menu);
        //marca como bloqueadas certas funcionalidades, caso o recurso de economizar não esteja ativado
        if(!FeaturesAccess.hasSavingsAccess()){
            menu.findItem(R.id.filtro_dias_semana).setIcon(R.drawable.ic_bloq);
            menu.findItem(R.id.filtro_rapido).setIcon(R.drawable.ic_bloq);
            menu.findItem(R.id.action_export).setIcon(R.drawable.ic_bloq);
            menu.findItem(R.id.action_export_excel).setIcon(R.drawable.ic_bloq);
            menu.findItem(R.id.action_export_csv).setIcon(R.drawable.ic_bloq);
            menu.findItem(R.id.action_export_html).setIcon(R.drawable.ic_bloq);
            menu.findItem(R.id.action_export_pdf).setIcon(R.drawable.ic_bloq);
        }
        if(!FeaturesAccess.hasBugHandlerAccess()){
            menu.findItem(R.id.action_grafico_anual).setIcon(R.drawable.ic_bloq);
        }
        menu.findItem(R.id.detalhar).setTitle(getString(R.string.detalhar) + " " +
                getString(R.string.despesas).toLowerCase());
        //search view
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // A new search view is wrapped on every rebuild, so the listener and hint are set again
        // each time.
        searchView = SearchViewIon.fromMenuItem(searchItem);
        searchView.setQueryHint(getString(R.string.pesquisar));
        searchView.setOnQueryTextListener(this);
        // Restores a saved query without leaving the field focused.
        if (searchQuery != null && searchQuery.length() > 0) {
            searchView.expandSearch();
            searchView.setQuery(searchQuery);
            searchView.clearFocus();
        }

        //marca a ordenação atual
        String sortOrder = Prefs.getString("ORDEM_DESPESAS", "2");
        // The sort code comes from the "ORDEM_DESPESAS" preference and defaults to "2", due date
        // descending. The codes match the values written in `onOptionsItemSelected`, and an
        // unknown value checks no item.
        switch (sortOrder) {
            case "0":
                menu.findItem(R.id.action_ordenar_desc).setChecked(true);
                break;
            case "1":
                menu.findItem(R.id.action_ordenar_venc_cresc).setChecked(true);
                break;
            case "2":
                menu.findItem(R.id.action_ordenar_venc_decresc).setChecked(true);
                break;
            case "3":
                menu.findItem(R.id.action_ordenar_lanc_cresc).setChecked(true);
                break;
            case "4":
                menu.findItem(R.id.action_ordenar_lanc_decresc).setChecked(true);
                break;
            case "5":
                menu.findItem(R.id.action_ordenar_valor_cresc).setChecked(true);
                break;
            case "6":
                menu.findItem(R.id.action_ordenar_valor_decresc).setChecked(true);
                break;
            case "7":
                menu.findItem(R.id.action_ordenar_categoria).setChecked(true);
                break;
            case "8":
                menu.findItem(R.id.action_ordenar_conta).setChecked(true);
                break;
            default:
                break;
        }

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Without a context, the event is reported as not handled.
        if(getContext() == null) return false;
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.calculadora:
                if(getActivity() != null){
                    ((BaseActivity)getActivity()).startCalculatorHover();
                }
                return true;
            // Shows the adapter's totals for the list, together with the period start date.
            case R.id.detalhar:
                //detalha os totais na lista
                DetalharTotaisDespesaDialog.newInstance(getStartDate().toDate(), adapter.getTotals()).show(getFragmentManager(), "detalhes_despesas");
                return true;
            // Without savings access a premium dialog appears instead. Otherwise `exportType` 4 is
            // recorded and the file picker opens. The CSV is written later in `onFileSelected`.
            case R.id.action_export_csv:
                if(!FeaturesAccess.hasSavingsAccess()){
                    VersaoPremiumDialog.newInstanceForFeature(getFragmentManager(),
                            R.string.versao_completa, R.drawable.premium_ilustration).showDialog(getFragmentManager());
                }
                else {
                    exportType = 4;
                    saveDocument(FileUtils.makeTimestampedName(getString(R.string.despesas), ".csv"), MimeTypes.csvMimeType, null);
                }
                return true;
            // HTML and PDF pass an extension string to `saveDocument` where CSV and Excel pass a
            // MIME type.
            case R.id.action_export_html:
                if(!FeaturesAccess.hasSavingsAccess()){
                    VersaoPremiumDialog.newInstanceForFeature(getFragmentManager(),
                            R.string.versao_completa, R.drawable.premium_ilustration).showDialog(getFragmentManager());
                }
                else {
                    exportType = 2;
                    saveDocument(FileUtils.makeTimestampedName(getString(R.string.despesas), ".html"), null, "html");
                }
                return true;
            case R.id.action_export_pdf:
                if(!FeaturesAccess.hasSavingsAccess()){
                    VersaoPremiumDialog.newInstanceForFeature(getFragmentManager(),
                            R.string.versao_completa, R.drawable.premium_ilustration).showDialog(getFragmentManager());
                }
                else {
                    exportType = 1;
                    saveDocument(FileUtils.makeTimestampedName(getString(R.string.despesas), ".pdf"), null, "pdf");
                }
                return true;
            // Excel uses its own `exportExcel` flag instead of `exportType`. The file name comes
            // from `RelatorioExcel`, based on the report type and the period start date.
            case R.id.action_export_excel:
                if(!FeaturesAccess.hasSavingsAccess()){
                    VersaoPremiumDialog.newInstanceForFeature(getFragmentManager(),
                            R.string.versao_completa, R.drawable.premium_ilustration).showDialog(getFragmentManager());
                }
                else {
                    exportExcel = true;
                    saveDocument(RelatorioExcel.buildFileName(getContext(), RelatorioExcel.TipoRelatorio.Despesas, getStartDate()),
                            MimeTypes.excelMimeType, null);
                }
                return true;
            case R.id.estatisticas: {
                //abre as estatísticas
                EstatisticasActivity_.intent(getActivity()).start();
                return true;
            }
            // Each sort item stores its code, rebuilds the menu so the right item is checked, and
            // reloads the list in the new order.
            case R.id.action_ordenar_venc_cresc:
                Prefs.putString("ORDEM_DESPESAS", "1");
                invalidateMenu();
                adapter.restartLoading();
                return true;
            case R.id.action_ordenar_venc_decresc:
                Prefs.putString("ORDEM_DESPESAS", "2");
                invalidateMenu();
                adapter.restartLoading();
                return true;
            case R.id.action_ordenar_desc:
                Prefs.putString("ORDEM_DESPESAS", "0");
                invalidateMenu();
                adapter.restartLoading();
                return true;
            case R.id.action_ordenar_lanc_cresc:
                Prefs.putString("ORDEM_DESPESAS", "3");
                invalidateMenu();
                adapter.restartLoading();
                return true;
            case R.id.action_ordenar_lanc_decresc:
                Prefs.putString("ORDEM_DESPESAS", "4");
                invalidateMenu();
                adapter.restartLoading();
                return true;
            case R.id.action_ordenar_valor_cresc:
                Prefs.putString("ORDEM_DESPESAS", "5");
                invalidateMenu();
                adapter.restartLoading();
                return true;
            case R.id.action_ordenar_categoria:
                Prefs.putString("ORDEM_DESPESAS", "7");
                invalidateMenu();
                adapter.restartLoading();
                return true;
            case R.id.action_ordenar_conta:
                Prefs.putString("ORDEM_DESPESAS", "8");
                invalidateMenu();
                adapter.restartLoading();
                return true;
            case R.id.action_ordenar_valor_decresc:
                Prefs.putString("ORDEM_DESPESAS", "6");
                invalidateMenu();
                adapter.restartLoading();
                return true;
            case R.id.legenda:
                //mostra a legenda
                DialogLegenda.newInstance().show(getFragmentManager(), "legenda");
                return true;
            // The dialog opens with the current category and subcategory preselected. Its choice
            // comes back through `categoriaReceiver`.
            case R.id.filtro_categorias: {
                dialogCategoria = DialogFiltrarDespesaCategoria.newInstance(categoriaReceiver, filtro.getCategoryId(), filtro.getSubcategoryId());
                dialogCategoria.show(getFragmentManager(), "filtro_categorias");
                return true;
            }
            // Opened for a result with request code 16, which `onActivityResult` matches in order
            // to reload.
            case R.id.configuracoes:
                //abre as configurações de despesas
                startActivityForResult(new Intent(getActivity(), ConfiguracoesDespesaActivity.class), 16);
                return true;
            case R.id.dicas:
                AlertDialog.createWithOkButton(getActivity(), getString(R.string.dicas), getString(R.string.dicas_transacoes));
                return true;
            case R.id.action_grafico_mensal:
                LineChartDetailMonthActivity_.intent(getContext()).withDate(getStartDate())
                        .withTitleCard(getString(R.string.evolucao_despesas))
                        .withTypeFinance(1).start();
                return true;
            // Access is gated by `FeaturesAccess.hasBugHandlerAccess`, the same check that locks
            // this item's icon.
            case R.id.action_grafico_anual:
                if(!FeaturesAccess.hasBugHandlerAccess()){
                    VersaoPremiumDialog.newInstanceForFeature(getFragmentManager(),
                            R.string.versao_completa, R.drawable.premium_ilustration).showDialog(getFragmentManager());
                }
                else GraficoCategoriasDespesasAnualActivity_.intent(this).start();
                return true;
            // Any other item, including the quick and weekday filters, goes to `filtroUtils`. Its
            // return value decides whether the event counts as handled.
            default:
                return filtroUtils.onFilterSelected(item.getItemId());
        }
    }

    // The reference date is the start of the period currently on screen.
    @Override
    public LocalDate getDataFixoCorrente() {
        return getStartDate();
    }

    @Override
    public void filtrarPorHashtag(String hashtag) {
        // Opens a separate expense screen filtered by the hashtag and anchored to the current
        // period's start date.
        DespesasActivity_.intent(this).hashtag(hashtag).dataReferencia(getDataFixoCorrente().toDate()).start();
    }

    @Override
    public void onCartaoAction(DespesaAgrupadaRow view, CartaoCredito cartaoCredito) {
        // The tag "estornar" lets `setupViews` find this dialog again after recreation.
        dialogEstorno = DialogEstornarCompra.newInstance(cartaoCredito);
        dialogEstorno.show(getFragmentManager(), "estornar");
    }

    @Override
    public void filterByStatus(int status) {
        // The status is stored as its decimal string in the type field. For example, status 1
        // becomes "1".
        filtro.setFilterChanged(true);
        filtro.setType(String.valueOf(status));
        adapter.restartLoading();
    }

    @Override
    public void filterByPaymentType(String paymentType) {
        // The payment type is stored in the recurrence field of the filter.
        filtro.setFilterChanged(true);
        filtro.setRecorrencia(paymentType);
        adapter.restartLoading();
    }

    //DELEGATION METHODS
    public FragmentManager getHostFragmentManager() {
        // `getHostFragmentManager` and the keyed overload further down both return this fragment's
        // own `getFragmentManager()`.
        return getFragmentManager();
    }

    // Runs after the user picks a destination. An Excel export takes priority and has its flag
    // cleared before the report runs. Otherwise a pending `exportType` starts the background
    // export behind a progress dialog.
    @Override
    protected void onFileSelected(DocumentFile file) {
        super.onFileSelected(file);
        if(exportExcel){
            exportExcel = false;
            RelatorioExcel relatorio = new RelatorioExcel(this.getActivity(), RelatorioExcel.TipoRelatorio.Despesas, file);
            relatorio.execute(getStartDate().toDate(), getEndDate().toDate());
        }
        else if(exportType != -1){
            UIUtils.showProgress(getActivity(), getString(R.string.csv_gerando_arquivo));
            exportFile(exportType, file);
        }
    }

    @Override
    protected void onFileNotSelected() {
        super.onFileNotSelected();
        exportExcel = false;
        exportType = -1;
    }

    @Override
    protected void onRangeChanged(Filtro.TypeSearch typeSearch, LocalDate start, LocalDate end, Intent data) {
        // After the base class handles the new range, the reload lets `getFilter` realign the
        // filter's dates to it.
        super.onRangeChanged(typeSearch, start, end, data);
        adapter.restartLoading();
    }

    // Runs off the UI thread and exports a snapshot of the adapter's current list with a "start -
    // end" period label. PDF is sent back to the UI thread. HTML and CSV are written here and then
    // opened. Any exception goes to `showExportError`.
    @Background
    void exportFile(int type, DocumentFile destFile){
        try{
            List despesas = adapter.getCurrentDespesas();
            //descrição do período
            DateFormat df = DateUtils.dateFormat;
            String periodo = df.format(getStartDate().toDate()) + " - " + df.format(getEndDate().toDate());
            String descricao = "";
            switch (type){
                case 1: {
                    // Without an activity, the PDF export is abandoned at this point.
                    if(getActivity() == null) return;
                    getActivity().runOnUiThread(() -> exportPdf(despesas, destFile, periodo));
                    break;
                }
                case 2:
                    // The description passed to `exportHtml` is always the empty string set above.
                    ExportTransactionsUtil.exportHtml(despesas, destFile, descricao, periodo);
                    openExportedFile(destFile);
                    break;
                case 4:
                    ExportTransactionsUtil.exportCsv(despesas, destFile);
                    openExportedFile(destFile);
                    break;
            }
        }
        catch (Exception ex){
            showExportError(ex);
        }
    }

    // Dismisses the export progress dialog and opens the written file. It does nothing if the
    // activity has died in the meantime.
    @UiThread
    void openExportedFile(DocumentFile destFile){
        if(!isActivityAlive()) return;
        UIUtils.dismissProgressDialog();
        IntentUtils.openDocumentFile(getActivity(), destFile);
    }

    // Dismisses the progress dialog and shows the exception message in an alert, unless the
    // activity is gone.
    @UiThread
    void showExportError(Exception e){
        if(!isActivityAlive()) return;
        UIUtils.dismissProgressDialog();
        AlertDialog.createWithOkButton(getActivity(), getString(R.string.error), e.getMessage());
    }

    // Names the PDF after the chosen document, falling back to "despesas.pdf" style text when the
    // document has no name. Its callback either reports failure or receives the temporary file's
    // path.
    private void exportPdf(List despesas, DocumentFile destFile, String periodo){
        if(getActivity() == null) return;
        ExportTransactionsUtil.exportPdf((BaseActivity) getActivity(), despesas, Objects.firstNonNull(destFile.getName(), getString(R.string.despesas) + ".pdf"),
                periodo, "", new PdfView.Callback() {
            @Override
            public void onFailure() {
                if(isActivityAlive())
                    showExportError(new Exception(getString(R.string.error)));
            }

            @Override
            public void onSuccess(String destination) {
                // The PDF is written to a temporary path first. It is copied into the chosen
                // document, and the temporary file is deleted whether or not the copy worked.
                File temp = new File(destination);
                DocumentFile file = AppDirectoryManager.getInstance().copyToDocument(temp, destFile);
                temp.delete();
                // A null copy result is reported as a generic error instead of opening the file.
                if(file != null){
                    //abre o arquivo
                    openExportedFile(file);
                } else if(isActivityAlive()) {
                    showExportError(new Exception(getString(R.string.error)));
                }
            }
        });
    }

    @AfterViews
    void setupViews(){
        // Steps run in order: list elevation, the filter bar, the filter helper, reattaching
        // dialogs, the pending-deletion check, and finally the adapter, which starts loading last.
        monitorListElevation(listView);

        // The bar is shown only for a restored filter that is active. On first creation `filtro`
        // is still null here, so the bar is hidden.
        filterLoading.setVisibility(filtro != null && filtro.isFilterActive() ? View.VISIBLE : View.GONE);

        //listView scroll listener
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
            }

            @Override
            public void onScroll(AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

            }
        });

        // Must come before `adapter.startLoading()`, because `getFilter` dereferences `filtro` on
        // every load.
        if(filtro == null) filtro = new FiltroDespesa();
        //filtros
        filtroUtils = new FinancasFiltroUtilities(getActivity(), getFragmentManager(), this);

        //bottomsheet
        dialogCategoria = (DialogFiltrarDespesaCategoria) getBottomSheetDialog(
                "filtro_categorias", categoriaReceiver);
        // Fetches the bottom-sheet dialogs that survived recreation by their tags. The category
        // dialog gets `categoriaReceiver` again so its result reaches the current fragment.
        dialogEstorno = (DialogEstornarCompra) getBottomSheetDialog("estornar", null);

        //verifica se existe uma task de exclusão
        if(excluirTaskId != -1){
            // If the saved deletion task is still registered with `TaskExecutor`, the progress
            // dialog is shown again.
            TaskExcluirDespesa task = (TaskExcluirDespesa) TaskExecutor.getInstance().getTask(excluirTaskId);
            if(task != null) UIUtils.showProgress(getActivity(), getString(R.string.excluindo));
        }

        adapter = new DespesasAdapter(getActivity(), LoaderManager.getInstance(this),
                2, this, this);
        // The fragment is passed to the constructor and also set as callbacks, so load events and
        // filter requests both come back here.
        adapter.setCallbacks(this);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        // The loading state is switched on before the first load starts. `onDataLoaded` switches
        // it off.
        toggleLoading(true);
        adapter.startLoading();
    }

    @Override
    public FragmentManager getFragmentManager(String key) {
        // The key is ignored, and the same manager is returned for every key.
        return getFragmentManager();
    }

    @NonNull
    @Override
    public FiltroDespesa getFilter() {
        // Called for each load to produce the filter that is actually applied. First it either
        // resets to defaults or keeps the user's filter, then it realigns dates and applies the
        // search state.
        boolean filterActive = filtro.isFilterActive();
        boolean groupByCard = false;
        boolean agruparCartoes;
        // With no active filter, every criterion resets to defaults and the dates follow the
        // screen's period. Card grouping and showing overdue items come from preferences, both
        // defaulting to true. The title and bar are restored through a post to the app handler
        // instead of directly.
        if(!filterActive){
            agruparCartoes = Prefs.getBoolean("CHK_AGRUPAR_DESPESAS_CARTOES", true);
            filtro.setPeriod(null); //Garante que period fique como nulo
            filtro.setSelectedId(-1L);
            filtro.setPeriodChanged(false);
            filtro.setType(null);
            filtro.setCategoryId(null);
            filtro.setSubcategoryId(null);
            filtro.setRecorrencia(null);
            filtro.setStartDate(getStartDate().toDate());
            filtro.setEndDate(getEndDate().toDate());
            filtro.setShowOverdue(Prefs.getBoolean("CHK_SEMPRE_TRAZER_VENCIDAS_DESP", true));
            hasActiveFilter = false;
            App.getInstance().getHandler().post(this::hideFilterLoading);
        }
        else {
            // With an active filter, overdue items from outside the period are left out and card
            // grouping is turned off.
            App.getInstance().getHandler().post(this::showFilterLoading);
            hasActiveFilter = true;
            filtro.setShowOverdue(false);
            agruparCartoes = false;
        }
        // When no explicit period is set but the filter's start date differs from the screen's,
        // both dates move to the displayed range. For example, after the user moves to the next
        // month, an active category filter follows along.
        if(!filtro.isPeriodSet() && !DateUtils.toLocalDate(filtro.getStartDate()).isEqual(getStartDate())){
            filtro.setStartDate(getStartDate().toDate());
            filtro.setEndDate(getEndDate().toDate());
        }
        // An empty query turns search off even if the listener had flagged it active, so clearing
        // the box brings back the unsearched list.
        if(TextUtils.isEmpty(searchQuery)) {
            searchActive = false;
            filtro.setSearchFromInput("");
        }
        // A running search counts as an active filter and stops card grouping.
        if(searchActive){
            hasActiveFilter = true;
            filtro.setSearchFromInput(searchQuery);
            filtro.setSearchEnabled(true);
            filtro.setSearchActive(true);
        }
        else {
            filtro.setSearchEnabled(false);
            groupByCard = agruparCartoes;
        }
        // Grouping is applied only when neither a filter nor a search is active. For example, with
        // no filter, no search and the preference on, this passes true; with a search running it
        // passes false.
        filtro.setShowFixed(groupByCard);
        return filtro;
    }
}
