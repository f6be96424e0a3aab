/*
 * Shows the revenue entries for a date range and lets the user narrow them by category, account,
 * status, period, payment type or search text. It also exports the loaded entries as PDF, HTML,
 * CSV or a spreadsheet. onPostCreate turns the launch extras into startDate, endDate, a
 * FiltroReceita and a bit mask recording which filters came with the launch, then creates the
 * ReceitasAdapter and starts loading. Every filter action edits the shared filter and calls
 * adapter.restartLoading, and getFilter reconciles that filter with the current dates, category,
 * account and search state. Exports go through saveFile and resume in onFileSaved, which
 * dispatches on the pending export kind.
 */
package cicero.minhasfinancas.activity.receita;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.LineChartDetailMonthActivity_;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.configuracao.ConfiguracoesReceitasActivity;
import cicero.minhasfinancas.activity.grafico.GraficoCategoriasReceitasAnualActivity_;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.receitas.ReceitasAdapter;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dialog.DialogLegenda;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.dialog.categoria.filtro.DialogFiltrarReceitaCategoria;
import cicero.minhasfinancas.dialog.receita.DetalharTotaisReceitasDialog;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.enums.OperacaoExcluir;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroEstatisticas;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.manager.AppDirectoryManager;
import cicero.minhasfinancas.task.TaskExcluirReceita;
import cicero.minhasfinancas.util.FileUtils;
import cicero.minhasfinancas.util.IntentUtils;
import cicero.minhasfinancas.util.MimeTypes;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.Objects;
import cicero.minhasfinancas.util.RecentTasksStyler;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.ExportTransactionsUtil;
import cicero.minhasfinancas.util.finances.FinancasFiltroUtilities;
import cicero.minhasfinancas.util.finances.ReceitaUtilities;
import cicero.minhasfinancas.util.finances.RelatorioExcel;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.views.EmptyView;
import cicero.minhasfinancas.views.NavigatorMonthView;
import cicero.minhasfinancas.views.SearchViewIon;
import cicero.minhasfinancas.views.row.ReceitaRowView;

import com.telberio.webviewtopdf.PdfView;
import com.google.android.material.snackbar.Snackbar;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.vrallev.android.task.TaskExecutor;
import net.vrallev.android.task.TaskResult;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@SuppressLint({"NewApi", "Deprecated"})
@EActivity
public class ReceitasActivity extends BaseActivity implements BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroReceita>,
        ReceitaRowView.OnReceitaCallback,  SearchView.OnQueryTextListener, FinancasFiltroUtilities.OnFiltroListener {

    @ViewById
    ListView listView;

    @ViewById
    EmptyView emptyView;

    @ViewById
    View filterBanner;

    @ViewById
    NavigatorMonthView monthNavigator;

    // When true, the month navigator is shown and drives startDate and endDate. It also keeps
    // onPostCreate and updateTitle from writing a month label into the subtitle.
    @Extra
    boolean monthNavigation = false;

    // Optional filter given at launch; when absent onPostCreate builds one from the dates. The
    // same object is then mutated by every filter action and handed out by getFilter.
    @Extra
    FiltroReceita filter;

    // Launch choices read in onPostCreate after the installments check, in the order pending,
    // completed, not yet due, next receipts, overdue; only the first true one applies. Each except
    // pending also sets bit 8 of filterFlags.
    @Extra
    boolean showNextReceipts;

    @Extra
    boolean showOverdue;

    @Extra
    boolean showNotYetDue;

    @Extra
    boolean showCompleted;

    @Extra
    boolean showPendingReceipts;

    // Changes the title, is copied into the filter as EconomiaMensal, and lets onDataLoaded add
    // the not-summed total to the subtitle amount when the matching preference is on.
    @Extra
    boolean monthlySavings;

    // Current category filter, set from the launch, the category dialog or a row callback;
    // getFilter copies its id into the filter or clears the category ids when it is null.
    @Extra
    CategoriaReceita categoria;

    @Extra
    SubcategoriaReceita subcategoria;

    // When non-empty, used as the title and as fixed search text in getFilter, and counts as a
    // launch filter under bit 16.
    @Extra
    String customTitle;

    // Date reference written into the filter; a value already on the passed filter replaces this
    // extra. LANCAMENTO switches the adapter into detail mode.
    @Extra
    Filtro.DataReferencia dataReferencia;

    @Extra
    boolean lockDateRange;

    // Created at the end of onPostCreate; every path that calls restartLoading or reads totals
    // relies on it existing by then.
    private ReceitasAdapter adapter;

    // Start of the displayed range. getFilter copies it into the filter unless installments are
    // shown, and getDataReferencia returns it.
    private LocalDate startDate;

    private LocalDate endDate;

    private DialogFiltrarReceitaCategoria categoryFilterDialog;

    @Extra
    Conta account;

    @Extra
    Date monthDate;

    // Date extras are read in onPostCreate with precedence referenceDate, then monthDate, then
    // periodStart with periodEnd, and otherwise today.
    @Extra
    Date referenceDate;

    @Extra
    Date periodStart;

    @Extra
    Date periodEnd;

    @InstanceState
    FiltroEstatisticas.Custom customFilter;

    // True when the passed filter has a positive origin id; kept across recreation. It hides four
    // filter menu items and sets the installments title.
    @InstanceState
    boolean showInstallments;

    // Subtitle prefix shown before the total in onDataLoaded; an empty or null value means no
    // prefix.
    private String dateLabel;

    // Together with showPendingReceipts, makes getFilter take the overdue setting from the
    // CHK_CONSIDERAR_VENCIDAS_SALDO_RESUMO preference instead of forcing it off.
    @Extra
    boolean considerOverdue = false;

    // Bits of the filters given on launch: 1 category, 2 subcategory, 4 account, 8 status, 16 tag
    @InstanceState
    Integer filterFlags = null;

    // Id of the running delete task, or -1; kept across recreation so onPostCreate can show the
    // progress dialog again while the task is still known to TaskExecutor.
    @InstanceState
    int deleteTaskId = -1;

    // Status code written into the filter type. onPostCreate uses 0 for completed, 1 for not yet
    // due, 3 for overdue and 5 for next receipts and the default.
    @InstanceState
    int statusFilter = 5;

    // Set by the query listeners and consumed by the next getFilter, so a search applies only to
    // the load that follows a query event; any later reload from another trigger runs without it.
    @InstanceState
    boolean searchPending = false;

    @InstanceState
    String searchQuery;

    private FinancasFiltroUtilities filterUtilities;

    // Marks that the next saved document is for the spreadsheet report; checked before exportType
    // in onFileSaved.
    @InstanceState
    boolean excelExportPending = false;

    // Pending export kind: 1 PDF, 2 HTML, 4 CSV, -1 none. It is instance state so the choice
    // outlives a recreation before onFileSaved runs.
    @InstanceState
    int exportType = -1;

    // Listens for saved and deleted transaction broadcasts; registered in onPostCreate and
    // unregistered in onDestroy.
    private BroadcastReceiver transactionReceiver;

    // The PDF is first rendered to a temporary file and then copied into the chosen document. The
    // temporary file is deleted whether or not the copy succeeds, and the exported file is opened
    // only if the copy returns a document; otherwise the error is shown.
    private void exportPdfFile(DocumentFile file, String periodLabel) {
        // Exports the adapter's current entries, so the file matches the last completed load. The
        // document name falls back to the localized revenues label plus .pdf when the document has
        // none.
        ExportTransactionsUtil.exportPdf(this, adapter.getReceitas(),
                Objects.firstNonNull(file.getName(), getString(R.string.receitas) + ".pdf"), "", periodLabel,
                new PdfView.Callback() {

                    @Override
                    public void onSuccess(String filePath) {
                        File sourceFile = new File(filePath);
                        AppDirectoryManager directoryManager = AppDirectoryManager.getInstance();
                        DocumentFile exportedFile = directoryManager.copyToDocument(sourceFile, file);
                        sourceFile.delete();
                        if (exportedFile != null) {
                            openExportedFile(exportedFile);
                        } else {
                            showExportError(new Exception(getString(R.string.error)));
                        }
                    }

                    @Override
                    public void onFailure() {
                        showExportError(new Exception(getString(R.string.error)));
                    }
                });
    }

    // Called from the list shadow listener; the navigator gets the given elevation only while
    // shadowVisible is true, and 0 otherwise.
    private void updateNavigatorElevation(int elevation, boolean shadowVisible) {
        setViewElevation(monthNavigator, shadowVisible ? elevation : 0.0f);
    }

    // The search type is ignored. Only the dates change here; getFilter notices that the filter's
    // start differs from startDate and copies the new range in on reload.
    private void onMonthChanged(Filtro.TypeSearch typeSearch, LocalDate theStartDate, LocalDate theEndDate) {
        startDate = theStartDate;
        endDate = theEndDate;
        adapter.restartLoading();
    }

    // Shows the banner whenever the filter is marked as user-filtered. The title follows a fixed
    // priority: monthly savings, installments, custom title, plain revenues when neither account
    // nor category is set, then the category with optional "/subcategory", and finally the account
    // description.
    private void updateTitle() {
        if (filterBanner != null) {
            filterBanner.setVisibility(filter.isShowRecurring() ? View.VISIBLE : View.GONE);
        }
        if (getSupportActionBar() != null) {
            // A month label is filled in only once, when none exists and the screen is neither
            // installments nor month-navigated. A period launch sets dateLabel to "" and so also
            // gets a label here on the first getFilter.
            if (TextUtils.isEmpty(dateLabel) && !showInstallments && !monthNavigation) {
                dateLabel = DateUtils.formatMonthShort(startDate);
                UIUtils.setSubtitle(ReceitasActivity.this, getSupportActionBar(), dateLabel);
            }
            if (monthlySavings) {
                setTitleRes(R.string.economia_mensal);
            } else if (showInstallments) {
                setTitleRes(R.string.parcelas);
            } else if (!TextUtils.isEmpty(customTitle)) {
                setTitleText(customTitle);
            }
            else if (account == null && categoria == null) {
                setTitleRes(R.string.receitas);
            } else if (categoria != null) {
                setTitleText(categoria.getNome() + (subcategoria != null ? "/" + subcategoria.getNome() : ""));
            } else {
                setTitleText(account.getDescricao());
            }
        }
    }

    // Clears both pending export markers so a later save unrelated to an export does not trigger
    // one.
    @Override
    protected void onFileSaveCancelled() {
        super.onFileSaveCancelled();
        excelExportPending = false;
        exportType = -1;
    }

    // The spreadsheet path takes precedence and reports over startDate to endDate. The other kinds
    // show a wait dialog and are written by exportInBackground, which dismisses it on success or
    // error.
    @Override
    protected void onFileSaved(DocumentFile file) {
        super.onFileSaved(file);
        if (excelExportPending) {
            excelExportPending = false;
            new RelatorioExcel(this, RelatorioExcel.TipoRelatorio.Receitas, file)
                    .execute(startDate.toDate(), endDate.toDate());
        } else if (exportType != -1) {
            UIUtils.showPleaseWait(this);
            exportInBackground(exportType, file);
        }
    }

    // Setting ShowInstallments to true keeps getFilter from overwriting these dates with startDate
    // and endDate. For example, a choice of day 10 to day 20 while startDate is day 1 survives the
    // reload.
    @Override
    public void filterByPeriod(LocalDate theStartDate, LocalDate theEndDate) {
        filter.setShowRecurring(true);
        filter.setShowInstallments(true);
        filter.setStartDate(theStartDate.toDate());
        filter.setEndDate(theEndDate.toDate());
        filter.setPeriod(null);
        filter.setType(String.valueOf(statusFilter));
        filter.setShowExtra(showNextReceipts);

        adapter.restartLoading();
    }

    // Returning false leaves the default submit handling to the search view. The actual search
    // text is applied by getFilter on the reload this triggers.
    @Override
    public boolean onQueryTextSubmit(String query) {
        searchPending = true;
        searchQuery = query;
        adapter.restartLoading();
        return false;
    }

    // The subtitle becomes "dateLabel • amount", or only the amount when dateLabel is empty. With
    // monthly savings and the preference on, a net balance of 150 plus a not-summed total of 40
    // shows 190, unless the totals say to ignore not-summed entries, in which case 150 is shown.
    @Override
    public void onDataLoaded() {
        setLoading(false);
        if (getSupportActionBar() != null && adapter != null && adapter.getTotals() != null) {
            String valor;
            if (monthlySavings && Prefs.getBoolean(getString(R.string.PREFIX_OPT_CARD_ECONOMIA_MENSAL) + "_"
                    + getString(R.string.considerar_nao_somadas), false)) {
                valor = NumberUtil.formatCurrency((adapter.getTotals().isIgnorarNaoSomadas() ? 0
                        : adapter.getTotals().getTotalNaoSomado()) + adapter.getTotals().getNetBalance());
            } else {
                valor = NumberUtil.formatCurrency(adapter.getTotals().getNetBalance());
            }
            UIUtils.setSubtitle(ReceitasActivity.this, getSupportActionBar(), (!TextUtils.isEmpty(dateLabel) ?
                    dateLabel + " • " : "") + valor);
        }
    }

    @Override
    public void onLoadStarted() {
        setLoading(true);
    }

    // Marking the filter as user-filtered keeps getFilter from resetting the account when bit 4
    // was not set at launch.
    @Override
    public void updateConta(Receita receita, Conta conta) {
        filter.setShowRecurring(true);
        account = conta;
        adapter.restartLoading();
    }

    @Override
    protected String getActivityName() {
        return "ReceitasActivity";
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Receitas;
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Receitas_Dark;
    }

    @Override
    public LocalDate getDataReferencia() {
        return startDate;
    }

    @Override
    public FragmentManager getFragmentManagerFor(String tag) {
        return getSupportFragmentManager();
    }

    @Override
    public void onHashtagSelected(String tag) {
        // Opens a new screen for the tag in the current month. There the tag becomes customTitle,
        // sets bit 16 and is used as search text.
        ReceitasActivity_.intent(this).customTitle(tag).monthDate(getDataReferencia().toDate()).start();
    }

    // Archiving reverts the entry for the current reference month without a task. Other operations
    // run TaskExcluirReceita, and its id is stored so the progress dialog can be restored after
    // recreation until onResult clears it.
    @Override
    public void excluirReceita(Receita receita, OperacaoExcluir operacaoExcluir) {
        if (operacaoExcluir == OperacaoExcluir.ARQUIVAR) {
            ReceitaUtilities.revertReceitaMonth(receita, getDataReferencia());
        } else {
            UIUtils.showProgress(this, getString(R.string.excluindo));
            TaskExcluirReceita taskObterContas = new TaskExcluirReceita(receita, operacaoExcluir);
            deleteTaskId = TaskExecutor.getInstance().execute(taskObterContas, this);
        }
    }

    // The date range string covers startDate to endDate. An exception from any branch is reported
    // through showExportError, which also dismisses the wait dialog.
    @Background
    void exportInBackground(int type, @NonNull DocumentFile file) {
        try {
            String dateRange = DateUtils.dateFormat.format(startDate.toDate()) + " - "
                    + DateUtils.dateFormat.format(endDate.toDate());
            switch (type) {
                case 1:
                    // The PDF export is started on the UI thread, and its own callback reports
                    // success or failure. HTML and CSV are written on this background thread.
                    runOnUiThread(() -> exportPdfFile(file, dateRange));
                    break;
                case 2:
                    ExportTransactionsUtil.exportHtml(adapter.getReceitas(), file, "", dateRange);
                    openExportedFile(file);
                    break;
                case 4:
                    ExportTransactionsUtil.exportCsv(adapter.getReceitas(), file);
                    openExportedFile(file);
                    break;
            }
        } catch (Exception e) {
            showExportError(e);
        }
    }

    @Click
    void openNewRevenue() {
        // Presets the new entry's account with the account currently filtered, which may be null.
        NovaReceitaActivity_.intent(ReceitasActivity.this).conta(account).start();
    }

    // Keeps the current month range but adds the chosen custom period to the filter.
    @Override
    public void filterByCustomDay(FiltroEstatisticas.Custom custom) {
        filter.setShowRecurring(true);
        filter.setStartDate(startDate.toDate());
        filter.setEndDate(endDate.toDate());
        filter.setPeriod(custom);
        filter.setShowExtra(showNextReceipts);
        filter.setType(String.valueOf(statusFilter));

        adapter.restartLoading();
    }

    // Sets the type to null, which drops any status filter, while the recurrence value narrows the
    // list by payment type.
    @Override
    public void filterByPaymentType(String tipoPagamento) {
        filter.setShowRecurring(true);
        filter.setStartDate(startDate.toDate());
        filter.setEndDate(endDate.toDate());
        filter.setPeriod(null);
        filter.setRecorrencia(tipoPagamento);
        filter.setType(null);

        adapter.restartLoading();
    }

    // Passed to the category dialog and reattached to it in onPostCreate after recreation. Only a
    // successful result with data changes the category and subcategory, and either may come back
    // null.
    private final ResultReceiverIon categoryResultReceiver = new ResultReceiverIon(new ResultReceiverIon.OnResultReceiverListener() {
        @Override
        public void onResultReceived(ResultReceiverIon resultReceiverIon, int resultCode, Bundle resultData, boolean success) {
            if (success && resultData != null) {
                filter.setShowRecurring(true);
                categoria = (CategoriaReceita) resultData.getSerializable("categoria");
                subcategoria = (SubcategoriaReceita) resultData.getSerializable("subcategoria");

                adapter.restartLoading();
            }
        }
    });

    // Marks the filter as user-filtered so getFilter keeps the new category even when it was not
    // part of the launch.
    @Override
    public void alterarCategorias(Receita receita, CategoriaReceita pCategoria, SubcategoriaReceita pSubcategoria) {
        filter.setShowRecurring(true);
        categoria = pCategoria;
        subcategoria = pSubcategoria;

        adapter.restartLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 16 is the settings screen opened from the menu; the list reloads whatever
        // the result code is.
        if (requestCode == 16) {
            adapter.restartLoading();
        }
    }

    // The category, weekday, quick and recurrence filters are hidden in installments mode.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.receitas_activity, menu);

        MenuItem item = menu.findItem(R.id.filtro_categorias);
        item.setVisible(!showInstallments);
        item = menu.findItem(R.id.filtro_dias_semana);
        item.setVisible(!showInstallments);
        item = menu.findItem(R.id.filtro_rapido);
        item.setVisible(!showInstallments);
        item = menu.findItem(R.id.filtro_recorrencia);
        item.setVisible(!showInstallments);

        // Locked features only get a lock icon here. The items stay enabled, and
        // onOptionsItemSelected shows the premium dialog for the gated ones.
        if (!FeaturesAccess.hasSavingsAccess()) {
            menu.findItem(R.id.filtro_dias_semana).setIcon(R.drawable.ic_bloq);
            menu.findItem(R.id.filtro_rapido).setIcon(R.drawable.ic_bloq);

            menu.findItem(R.id.action_export).setIcon(R.drawable.ic_bloq);
            menu.findItem(R.id.action_export_excel).setIcon(R.drawable.ic_bloq);
            menu.findItem(R.id.action_export_csv).setIcon(R.drawable.ic_bloq);
            menu.findItem(R.id.action_export_html).setIcon(R.drawable.ic_bloq);
            menu.findItem(R.id.action_export_pdf).setIcon(R.drawable.ic_bloq);
        }
        if (!FeaturesAccess.hasBugHandlerAccess()) {
            menu.findItem(R.id.action_grafico_anual).setIcon(R.drawable.ic_bloq);
        }
        menu.findItem(R.id.action_export_pdf).setVisible(true);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchViewIon searchViewIon = SearchViewIon.fromMenuItem(searchMenuItem);
        searchViewIon.setQueryHint(getString(R.string.pesquisar));
        searchViewIon.setOnQueryTextListener(this);
        // Restores a saved query into the expanded search view without focusing it, so recreation
        // keeps the search visible.
        if (searchQuery != null && searchQuery.length() > 0) {
            searchViewIon.expandSearch();
            searchViewIon.setQuery(searchQuery);
            searchViewIon.clearFocus();
        }
        // ORDEM_RECEITAS holds codes "0" to "8", with "2" as default; the matching item is
        // checked. An unknown code checks none.
        String sortOrder = Prefs.getString("ORDEM_RECEITAS", "2");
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
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onPostCreate so broadcasts stop reaching a
        // destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(transactionReceiver);
        super.onDestroy();
    }

    @SuppressLint("Deprecated")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true except detalhar, which also passes the item to the
        // superclass. Unmatched ids go to the filter utilities.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.dicas:
                AlertDialog.showMessage(ReceitasActivity.this, getString(R.string.dicas), getString(R.string.dicas_transacoes));
                return true;
            case R.id.calculadora:
                startCalculatorHover();
                return true;
            case R.id.configuracoes:
                Intent intent = new Intent(ReceitasActivity.this, ConfiguracoesReceitasActivity.class);
                startActivityForResult(intent, 16);
                return true;
            case R.id.legenda:
                DialogLegenda.newInstance().show(getSupportFragmentManager(), "legenda");
                return true;
            // Preselects the current category and subcategory ids in the dialog, or null for none;
            // its result arrives through categoryResultReceiver.
            case R.id.filtro_categorias:
                categoryFilterDialog = DialogFiltrarReceitaCategoria.newInstance(categoryResultReceiver,
                        categoria != null ? categoria.getId() : null,
                        subcategoria != null ? subcategoria.getId() : null);
                categoryFilterDialog.show(getSupportFragmentManager(),
                        "filtro_categorias");
                return true;
            case R.id.action_grafico_anual:
                if (!FeaturesAccess.hasBugHandlerAccess()) {
                    VersaoPremiumDialog.newInstanceForFeature(getSupportFragmentManager(), R.string.versao_completa,
                            R.drawable.premium_ilustration).showDialog(getSupportFragmentManager());
                    return true;
                }
                GraficoCategoriasReceitasAnualActivity_.intent(this).start();
                return true;
            case R.id.action_grafico_mensal:
                LineChartDetailMonthActivity_.intent(this).date(startDate)
                        .title(getString(R.string.evolucao_receitas)).type(0).start();
                return true;
            // Shows the totals of the last load for startDate and the current status code.
            case R.id.detalhar:
                DetalharTotaisReceitasDialog.createForDateWithStatus(startDate.toDate(), adapter.getTotals(),
                        statusFilter)
                        .show(getSupportFragmentManager(), "detalhes_receitas");
                return super.onOptionsItemSelected(item);
            // Each export item checks access first, then records its kind and asks saveFile for a
            // timestamped document. The work continues in onFileSaved.
            case R.id.action_export_csv:
                if (!FeaturesAccess.hasSavingsAccess()) {
                    VersaoPremiumDialog.newInstanceForFeature(getSupportFragmentManager(), R.string.versao_completa,
                            R.drawable.premium_ilustration).showDialog(getSupportFragmentManager());
                    return true;
                }
                exportType = 4;
                saveFile(FileUtils.makeTimestampedName(getString(R.string.receitas), ".csv"),
                        MimeTypes.csvMimeType, null);
                return true;
            case R.id.action_export_pdf:
                if (!FeaturesAccess.hasSavingsAccess()) {
                    VersaoPremiumDialog.newInstanceForFeature(getSupportFragmentManager(), R.string.versao_completa,
                            R.drawable.premium_ilustration).showDialog(getSupportFragmentManager());
                    return true;
                }
                exportType = 1;
                saveFile(FileUtils.makeTimestampedName(getString(R.string.receitas), ".pdf"),
                        null, "pdf");
                return true;
            case R.id.action_export_excel:
                if (!FeaturesAccess.hasSavingsAccess()) {
                    VersaoPremiumDialog.newInstanceForFeature(getSupportFragmentManager(), R.string.versao_completa,
                            R.drawable.premium_ilustration).showDialog(getSupportFragmentManager());
                    return true;
                }
                // The spreadsheet uses its own flag and a name built from startDate instead of
                // exportType.
                excelExportPending = true;
                saveFile(RelatorioExcel.buildFileName(this, RelatorioExcel.TipoRelatorio.Receitas, startDate),
                        MimeTypes.excelMimeType, null);
                return true;
            case R.id.action_export_html:
                if (!FeaturesAccess.hasSavingsAccess()) {
                    VersaoPremiumDialog.newInstanceForFeature(getSupportFragmentManager(), R.string.versao_completa,
                            R.drawable.premium_ilustration).showDialog(getSupportFragmentManager());
                    return true;
                }
                exportType = 2;
                saveFile(FileUtils.makeTimestampedName(getString(R.string.receitas), ".html"),
                        null, "html");
                return true;
            // Each sort item stores its code, rebuilds the menu so the check mark moves, and
            // reloads so the new order applies.
            case R.id.action_ordenar_valor_decresc:
                Prefs.putString("ORDEM_RECEITAS", "6");
                supportInvalidateOptionsMenu();
                adapter.restartLoading();
                return true;
            case R.id.action_ordenar_valor_cresc:
                Prefs.putString("ORDEM_RECEITAS", "5");
                supportInvalidateOptionsMenu();
                adapter.restartLoading();
                return true;
            case R.id.action_ordenar_venc_decresc:
                Prefs.putString("ORDEM_RECEITAS", "2");
                supportInvalidateOptionsMenu();
                adapter.restartLoading();
                return true;
            case R.id.action_ordenar_venc_cresc:
                Prefs.putString("ORDEM_RECEITAS", "1");
                supportInvalidateOptionsMenu();
                adapter.restartLoading();
                return true;
            case R.id.action_ordenar_desc:
                Prefs.putString("ORDEM_RECEITAS", "0");
                supportInvalidateOptionsMenu();
                adapter.restartLoading();
                return true;
            case R.id.action_ordenar_lanc_cresc:
                Prefs.putString("ORDEM_RECEITAS", "3");
                supportInvalidateOptionsMenu();
                adapter.restartLoading();
                return true;
            case R.id.action_ordenar_lanc_decresc:
                Prefs.putString("ORDEM_RECEITAS", "4");
                supportInvalidateOptionsMenu();
                adapter.restartLoading();
                return true;
            case R.id.action_ordenar_categoria:
                Prefs.putString("ORDEM_RECEITAS", "7");
                supportInvalidateOptionsMenu();
                adapter.restartLoading();
                return true;
            case R.id.action_ordenar_conta:
                Prefs.putString("ORDEM_RECEITAS", "8");
                supportInvalidateOptionsMenu();
                adapter.restartLoading();
                return true;
            // Returns whatever the filter utilities report for the id, including false for ids
            // they do not handle.
            default:
                return filterUtilities.onFilterSelected(item.getItemId());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // With month navigation the navigator starts flat and gains elevation only while the list
        // shows a shadow; otherwise the list itself gets the elevation handling.
        if (monthNavigation) {
            int elevation = UIUtils.dpToPx(this, 5);
            setViewElevation(monthNavigator, 0f);
            attachListShadow(listView, shadowVisible -> updateNavigatorElevation(elevation, shadowVisible));
        } else {
            attachListElevation(listView);
        }

        filterUtilities = new FinancasFiltroUtilities(this, getSupportFragmentManager(), this);

        RecentTasksStyler.applyTaskDescription(this);

        if (ThemeApplication.isElevationEnabled()) {
            setDefaultElevation();
        }

        // Looks up a category dialog left open before recreation and rebinds it to this instance's
        // receiver.
        categoryFilterDialog = (DialogFiltrarReceitaCategoria) findBottomSheetDialog(
                "filtro_categorias", categoryResultReceiver);
        // A stored delete id only brings back the progress dialog when TaskExecutor still has the
        // task; otherwise the id stays until onResult.
        if (deleteTaskId != -1) {
            TaskExcluirReceita taskExcluirReceita = (TaskExcluirReceita) TaskExecutor.getInstance().getTask(deleteTaskId);
            if (taskExcluirReceita != null) {
                UIUtils.showProgress(this, getString(R.string.excluindo));
            }
        }

        // A single reference date gives a one-day range and uses that date as the toolbar title.
        if (referenceDate != null) {
            startDate = DateUtils.toLocalDate(referenceDate);
            endDate = DateUtils.toLocalDate(referenceDate);
            dateLabel = DateUtils.dateFormat.format(startDate.toDate());
            setToolbarTitle(dateLabel);
        } else if (monthDate != null) {
            // For a month date the range is the whole month; a date in the middle of a month gives
            // its first to last day.
            startDate = DateUtils.toLocalDate(monthDate).withDayOfMonth(1);
            endDate = DateUtils.lastDayOfMonthDate(monthDate);
        } else if (periodStart != null) {
            startDate = DateUtils.toLocalDate(periodStart);
            endDate = DateUtils.toLocalDate(periodEnd);
            SimpleDateFormat smp = new SimpleDateFormat("dd/MM");
            dateLabel = "";
            if (startDate.isEqual(DateUtils.toLocalDate(periodEnd))) {
                setTitleText(smp.format(periodStart));
            } else {
                setTitleText(smp.format(periodStart) + " " + getString(R.string.ate) + " " + smp.format(periodEnd));
            }

            UIUtils.setSubtitle(ReceitasActivity.this, getSupportActionBar(), dateLabel);
        } else {
            startDate = endDate = LocalDate.now();
        }

        // Month navigation clears the subtitle label, starts the navigator at startDate and routes
        // its changes to onMonthChanged.
        if (monthNavigation) {
            dateLabel = "";
            UIUtils.setSubtitle(ReceitasActivity.this, getSupportActionBar(), dateLabel);
            monthNavigator.setMonth(startDate);
            monthNavigator.setCallBroadcast(true);
            monthNavigator.setVisibility(View.VISIBLE);
            monthNavigator.setOnChangeMonthListener((typeSearch, theStartDate, theEndDate)
                    -> onMonthChanged(typeSearch, theStartDate, theEndDate));
            setToolbarElevation(0f);

            if(ThemeApplication.isElevationEnabled()){
                elevationView(monthNavigator);
            }
        } else {
            monthNavigator.setVisibility(View.GONE);
        }

        // A new filter takes the dates just computed. A passed filter instead redefines the range
        // from its own start date.
        if (filter == null) {
            filter = new FiltroReceita();
            filter.setStartDate(startDate.toDate());
            filter.setEndDate(endDate.toDate());
            filter.setShowActive(false);
            filter.setEconomiaMensal(monthlySavings);
        } else {
            // The end is always the last day of the start's month, whatever end the passed filter
            // had; a start on day 15 gives day 15 to the month's last day.
            startDate = DateUtils.toLocalDate(filter.getStartDate());
            endDate = DateUtils.lastDayOfMonth(startDate);

            filter.setEconomiaMensal(monthlySavings);
            showInstallments = filter.getIdOrigem() > 0;
            if (!showInstallments && !monthNavigation) {
                dateLabel = DateUtils.formatMonthShort(startDate);
                UIUtils.setSubtitle(ReceitasActivity.this, getSupportActionBar(), dateLabel);
            }
        }

        // When only a subcategory is given, its parent category is loaded so the title and
        // category filter have both.
        if (categoria == null && subcategoria != null) {
            CategoriasReceita repository = new CategoriasReceita();
            categoria = repository.findById(subcategoria.getIdCategoria());
            repository.dispose();
        }
        // The launch mask is built only while null; as instance state it keeps its value after
        // recreation, so later user filters never enter it. Bit 8 is added below by the status
        // choices.
        if (filterFlags == null) {
            filterFlags = 0;
            if (categoria != null) {
                filterFlags += 1;
            }
            if (subcategoria != null) {
                filterFlags += 2;
            }
            if (account != null) {
                filterFlags += 4;
            }
            if (!TextUtils.isEmpty(customTitle)) {
                filterFlags += 16;
            }
        }
        if (account != null) {
            filter.setIdConta(account.getId());
            setTitleText(account.getDescricao());
        }
        // Installments win over every status choice. Pending receipts set their own filter options
        // but no status bit, so getFilter may clear their type when the filter is reset.
        if (showInstallments) {
            setTitleRes(R.string.parcelas);
        } else if (showPendingReceipts) {
            setTitleRes(R.string.receitas_pendentes);
            filter.setPendentes(true);
            filter.setShowPaid(true);
            filter.setShowOverdue(true);
        } else if (showCompleted) {
            if ((filterFlags & 8) == 0) {
                filterFlags += 8;
            }
            statusFilter = 0;
            setTitleRes(R.string.efetivadas);
            filter.setShowPaid(true);
        } else if (showNotYetDue) {
            if ((filterFlags & 8) == 0) {
                filterFlags += 8;
            }
            statusFilter = 1;
            filter.setShowPaid(true);
            setTitleRes(R.string.despesas_ainda_nao_vencidos);
        } else if (showNextReceipts) {
            if ((filterFlags & 8) == 0) {
                filterFlags += 8;
            }
            statusFilter = 5;

            filter.setShowExtra(true);
            filter.setShowPaid(true);

            setTitleRes(R.string.proximo_recebimento);
        } else if (showOverdue) {
            if ((filterFlags & 8) == 0) {
                filterFlags += 8;
            }
            statusFilter = 3;
            setTitleRes(R.string.despesas_vencidos);
            filter.setShowPaid(true);
        } else {
            statusFilter = 5;
        }
        if (monthlySavings) {
            UIUtils.setActionBarTitle(this, getSupportActionBar(), getString(R.string.economia_mensal));
        }
        if (filter.getDateReference() != null) {
            dataReferencia = filter.getDateReference();
        }
        // Detail mode is on only for the LANCAMENTO reference, read after any value from the
        // passed filter has been applied.
        boolean detalhar = dataReferencia != null && dataReferencia.equals(Filtro.DataReferencia.LANCAMENTO);

        filter.setType(String.valueOf(statusFilter));
        filter.setDateReference(dataReferencia);
        filter.setLockDateRange(lockDateRange);
        // The banner is visible only while the filter is marked as user-filtered; hideFilterBanner
        // turns that mark off.
        filterBanner.setVisibility(filter != null && filter.isShowRecurring() ? View.VISIBLE : View.GONE);

        // A saved or deleted transaction dismisses any progress dialog and reloads the list.
        transactionReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                UIUtils.dismissProgressDialog();
                adapter.restartLoading();
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_TRANSACAO_SALVA");
        intentFilter.addAction("BROADCAST_TRANSACAO_EXCLUIDA");
        LocalBroadcastManager.getInstance(ReceitasActivity.this).registerReceiver(transactionReceiver, intentFilter);

        // The adapter is created last, after the filter and dates exist, and startLoading begins
        // the first load.
        adapter = new ReceitasAdapter(this, LoaderManager.getInstance(this), this);
        adapter.setCallbacks(this);
        adapter.setShowDetails(detalhar);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);

        adapter.startLoading();
    }

    // Called with the delete task's outcome; the id is cleared first so a recreation does not
    // bring the progress dialog back. On failure the exception message is shown.
    @TaskResult
    public void onResult(Exception exception, TaskExcluirReceita result) {
        deleteTaskId = -1;
        UIUtils.dismissProgressDialog();
        if (exception == null) {
            adapter.restartLoading();

            Snackbar.make(getContentView(),
                    getString(R.string.receita) + " " + getString(R.string.excluido_sucesso),
                    Snackbar.LENGTH_SHORT).show();
        } else {
            AlertDialog.showMessage(ReceitasActivity.this, getString(R.string.error), exception.getMessage());
        }
    }

    // Same steps as filterByPeriod: ShowInstallments stays true so getFilter keeps the chosen
    // dates.
    @Override
    public void setCustomPeriod(LocalDate startDate, LocalDate endDate) {
        filter.setShowRecurring(true);
        filter.setShowInstallments(true);
        filter.setStartDate(startDate.toDate());
        filter.setEndDate(endDate.toDate());
        filter.setPeriod(null);
        filter.setType(String.valueOf(statusFilter));
        filter.setShowExtra(showNextReceipts);

        adapter.restartLoading();
    }

    // Rebuilds the shared filter from the current state on each reload. The user-filtered mark
    // decides whether user-chosen filters survive; the launch mask decides which filters are kept.
    @Override
    @NonNull
    public FiltroReceita getFilter() {
        // Overdue entries are included only for pending or considerOverdue screens and only when
        // the preference is on.
        if (showPendingReceipts || considerOverdue) {
            filter.setShowOverdue(Prefs.getBoolean("CHK_CONSIDERAR_VENCIDAS_SALDO_RESUMO", false));
        } else {
            filter.setShowOverdue(false);
        }

        // With the mark off, each filter not set at launch is cleared. Launched with only an
        // account (mask 4), a category picked later is dropped while the account stays, and the
        // period, recurrence, installments and dates return to the base range.
        if (!filter.isShowRecurring()) {
            if ((filterFlags & 1) == 0) {
                categoria = null;
            }
            if ((filterFlags & 2) == 0) {
                subcategoria = null;
            }
            if ((filterFlags & 4) == 0) {
                account = null;
            }
            if ((filterFlags & 8) == 0) {
                filter.setType(null);
                filter.setFiltrarStatus(false);
            }
            if ((filterFlags & 16) == 0) {
                customTitle = null;
            }
            filter.setPeriod(null);
            filter.setRecorrencia(null);
            filter.setShowInstallments(false);
            filter.setStartDate(startDate.toDate());
            filter.setEndDate(endDate.toDate());
        }
        // Resyncs the filter to startDate and endDate when the month has changed, skipped while
        // installments are shown so a custom range keeps its dates.
        if (!filter.isShowInstallments() && !DateUtils.toLocalDate(filter.getStartDate()).isEqual(startDate)) {
            filter.setStartDate(startDate.toDate());
            filter.setEndDate(endDate.toDate());
        }

        // The title is refreshed on the UI thread because it depends on the category, account and
        // custom title just adjusted.
        runOnUiThread(this::updateTitle);

        if (account != null) {
            filter.setIdConta(account.getId());
        } else {
            // -1 is the value written for "no account".
            filter.setIdConta(-1L);
        }
        if (categoria != null) {
            filter.setFiltrarCategoria(true);
            filter.setIdCategoria(categoria.getId());
            if (subcategoria != null) {
                filter.setIdSubcategoria(subcategoria.getId());
            } else {
                filter.setIdSubcategoria(null);
            }
        } else {
            filter.setFiltrarCategoria(false);
            filter.setIdCategoria(null);
            filter.setIdSubcategoria(null);
        }
        // The pending search is applied once. The second argument is true only when no custom
        // title exists.
        if (searchPending) {
            searchPending = false;
            filter.setSearchInput(searchQuery, TextUtils.isEmpty(customTitle));
            filter.setSearchEnabled(true);
            filter.setShowActive(true);
        } else {
            filter.setSearchEnabled(false);
            filter.setShowActive(false);
            filter.setSearchText(null);
        }
        // A custom title replaces any search text, so a tag screen always searches by its tag.
        if (!TextUtils.isEmpty(customTitle)) {
            filter.setSearchText(customTitle);
        }
        return filter;
    }

    // Dismisses the wait dialog before opening the document, and runs on the UI thread whichever
    // thread calls it.
    @UiThread
    void openExportedFile(DocumentFile outputFile) {
        UIUtils.dismissProgressDialog();
        IntentUtils.openDocumentFile(ReceitasActivity.this, outputFile);
    }

    // Runs on the UI thread and shows the exception message after closing the wait dialog.
    @UiThread
    void showExportError(Exception e) {
        UIUtils.dismissProgressDialog();
        AlertDialog.showMessage(ReceitasActivity.this, getString(R.string.error), e.getMessage());
    }

    // Turning off the user-filtered mark makes the next getFilter drop every filter not given at
    // launch.
    @Click
    void hideFilterBanner() {
        filterBanner.setVisibility(View.GONE);
        filter.setShowRecurring(false);
        adapter.restartLoading();
    }

    // Applies the chosen status over the current range and turns off the extra entries added by
    // next receipts.
    @Override
    public void filterByStatus(int status) {
        filter.setShowRecurring(true);
        filter.setStartDate(startDate.toDate());
        filter.setEndDate(endDate.toDate());
        filter.setPeriod(null);
        filter.setType(String.valueOf(status));
        filter.setShowExtra(false);
        adapter.restartLoading();
    }

    // Every text change reloads with the new text; an emptied box reloads with empty search text.
    @Override
    public boolean onQueryTextChange(String newText) {
        searchPending = true;
        searchQuery = newText;
        adapter.restartLoading();
        return false;
    }
}
