/*
 * Shows the income entries (Receita) for the selected period in a list fed by ReceitasAdapter,
 * which asks getFilter() for its query on every load. Menu items, the search box, filter callbacks
 * and the category dialog's result all change the one shared FiltroReceita and then call
 * adapter.restartLoading(). getFilter() either resets that filter to the navigator's current
 * period or keeps the user's choices, depending on its active flag. Exports take two steps: a menu
 * item records the wanted format and opens a document picker, and onFileSelected then runs the
 * Excel report or exportFile. Deleting runs TaskExcluirReceita; when an effected entry is deleted,
 * account balances are recalculated on a separate thread before the success toast.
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
import cicero.minhasfinancas.activity.configuracao.ConfiguracoesReceitasActivity;
import cicero.minhasfinancas.activity.grafico.GraficoCategoriasReceitasAnualActivity_;
import cicero.minhasfinancas.activity.menu.TransacoesActivity;
import cicero.minhasfinancas.activity.receita.ReceitasActivity_;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.receitas.ReceitasAdapter;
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
import cicero.minhasfinancas.fragment.BaseMenuFragment;
import cicero.minhasfinancas.manager.AppDirectoryManager;
import cicero.minhasfinancas.task.TaskExcluirReceita;
import cicero.minhasfinancas.util.FileUtils;
import cicero.minhasfinancas.util.IntentUtils;
import cicero.minhasfinancas.util.MimeTypes;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.Objects;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.ContaUtil;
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
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.util.Date;

import net.vrallev.android.task.TaskExecutor;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@EFragment
public class ReceitasFragment extends BaseMenuFragment implements SearchView.OnQueryTextListener,
        NavigatorMonthView.OnChangeMonthListener,
        BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroReceita>,
        ReceitaRowView.OnReceitaCallback, FinancasFiltroUtilities.OnFiltroListener {
    @ViewById
    ListView listView;
    @ViewById
    EmptyView emptyView;
    @ViewById
    View filterStatusView;
    /**
     * Last search text typed. onCreateOptionsMenu puts it back into the search view after
     * recreation, and getFilter() reads it.
     */
    @InstanceState
    String searchQuery;
    /**
     * Tells getFilter() whether to apply searchQuery. getFilter() forces it back to false whenever
     * the query is empty.
     */
    @InstanceState
    boolean searchActive = false;
    /**
     * The single filter that every filter callback edits and getFilter() returns to the adapter.
     * It is null only until setupViews() creates or restores it.
     */
    @InstanceState
    FiltroReceita filtro;
    /**
     * TaskExecutor id of a running delete task, or -1 when none runs. setupViews() uses it to show
     * the progress dialog again after recreation, and onExcluirTaskResult resets it.
     */
    @InstanceState
    int excluirTaskId = -1;
    /**
     * Set by the Excel menu item and checked first in onFileSelected. It is cleared there or when
     * the picker is cancelled.
     */
    @InstanceState
    boolean excelExportPending;
    /**
     * Export format waiting for the document picker; -1 means none. onFileSelected passes any
     * other value unchanged to exportFile.
     */
    @InstanceState
    int exportType = -1;
    /**
     * Created in onCreateOptionsMenu, so it stays null until the menu exists; onBackPressed checks
     * for that.
     */
    private SearchViewIon searchView;
    private ReceitasAdapter adapter;
    private FinancasFiltroUtilities filtroUtilities;
    /**
     * Looked up again by its "filtro_categorias" tag in setupViews(), so a dialog restored after
     * recreation reports to this fragment's receiver.
     */
    private DialogFiltrarReceitaCategoria categoryFilterDialog;
    /**
     * Created once with the fragment, so every category dialog opened from the menu gets the same
     * receiver instance.
     */
    private final ResultReceiverIon categoryResultReceiver = new ResultReceiverIon(new ResultReceiverIon.OnResultReceiverListener() {
        @Override
        public void onResultReceived(ResultReceiverIon resultReceiver, int resultCode, Bundle resultData, boolean reload) {
            // The result only matters when the dialog asks for a reload. A missing "subcat" key
            // clears the subcategory to null rather than leaving an old one. The filter is marked
            // active so getFilter() does not wipe the choice.
            if (reload && resultData != null) {
                int catId = resultData.getInt("cat");
                Integer subId = resultData.containsKey("subcat") ? resultData.getInt("subcat") : null;
                filtro.setSubcategoria(subId);
                filtro.setCategoria(catId);
                filtro.setFiltroAtivo(true);
                adapter.restartLoading();
            }
        }
    });

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // With no live activity, nothing is inflated and the menu stays empty for this fragment.
        if (!isActivityAlive()) {
            return;
        }

        inflater.inflate(R.menu.fragment_receitas, menu);

        // Locked features keep their menu items but show a lock icon. The matching branches in
        // onOptionsItemSelected open the premium dialog instead of running the feature.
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
            // The annual chart is gated by hasBugHandlerAccess, not hasSavingsAccess like the
            // exports.
            menu.findItem(R.id.action_grafico_anual).setIcon(R.drawable.ic_bloq);
        }

        this.searchView = SearchViewIon.fromMenuItem(menu.findItem(R.id.action_search));
        this.searchView.setQueryHint(getString(R.string.pesquisar));
        this.searchView.setOnQueryTextListener(this);

        // After recreation a non-empty saved query reopens the search box and refills it.
        // clearFocus() keeps it from taking focus right away.
        if (this.searchQuery != null && this.searchQuery.length() > 0) {
            this.searchView.expandSearch();
            this.searchView.setQuery(this.searchQuery);
            this.searchView.clearFocus();
        }

        // The sort order is kept in preferences as a string from "0" to "8", the same values each
        // sort action in onOptionsItemSelected writes. With no saved value, "2" checks the
        // descending due-date item. Any other stored value leaves no sort item checked.
        final String ordem = Prefs.getString("ORDEM_RECEITAS", "2");
        switch (ordem) {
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

        super.onCreateOptionsMenu(menu, inflater);
    }

    @AfterViews
    public void setupViews() {
        // Runs after view injection. setHasOptionsMenu(true) is what makes onCreateOptionsMenu get
        // called for this fragment.
        setHasOptionsMenu(true);

        monitorListElevation(listView);

        // Computed before filtro is created: a new fragment has no filter and hides the bar, while
        // a restored active filter shows it again.
        this.filterStatusView.setVisibility(this.filtro != null && this.filtro.isFiltroAtivo() ? View.VISIBLE : View.GONE);

        if (this.filtro == null)
            this.filtro = new FiltroReceita();

        this.filtroUtilities = new FinancasFiltroUtilities(getActivity(), getFragmentManager(), this);
        // Finds an existing category dialog by tag and links it to categoryResultReceiver; the
        // result is cast to DialogFiltrarReceitaCategoria.
        this.categoryFilterDialog = (DialogFiltrarReceitaCategoria) getBottomSheetDialog("filtro_categorias", this.categoryResultReceiver);

        // A delete task that was still running when the fragment was recreated gets its progress
        // dialog back. A task no longer known to TaskExecutor shows nothing.
        if (this.excluirTaskId != -1) {
            TaskExcluirReceita task = (TaskExcluirReceita) TaskExecutor.getInstance().getTask(excluirTaskId);
            if (task != null)
                UIUtils.showProgressDialog(getActivity(), getString(R.string.excluindo));
        }

        // The adapter loads through this fragment's LoaderManager and reports load start and
        // finish back here through onLoadStarted and onDataLoaded.
        this.adapter = new ReceitasAdapter(getActivity(), LoaderManager.getInstance(this), this);
        this.adapter.setCallbacks(this);

        toggleLoading(true);

        // The empty view is set before the adapter, so the list shows it correctly from the first
        // load.
        this.listView.setEmptyView(emptyView);
        this.listView.setAdapter(adapter);

        toggleLoading(true);
        this.adapter.startLoading();
    }

    @Override
    public LocalDate getDataReferencia() {
        return getStartDate();
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Each change to the text restarts the load. The query is turned into filter fields in
        // getFilter().
        searchActive = true;
        searchQuery = s;
        this.adapter.restartLoading();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Submitting behaves the same as typing: the text is stored and the list reloads.
        searchActive = true;
        searchQuery = s;
        this.adapter.restartLoading();
        return false;
    }

    @Override
    public void filterByStatus(int situacao) {
        filtro.setFiltroAtivo(true);
        this.filtro.setType(String.valueOf(situacao));
        this.adapter.restartLoading();
    }

    @Override
    public void filterByPaymentType(String tipoPagamento) {
        filtro.setFiltroAtivo(true);
        this.filtro.setRecorrencia(tipoPagamento);
        this.adapter.restartLoading();
    }

    @Override
    public void alterarCategorias(Receita receita, CategoriaReceita categoriaReceita, SubcategoriaReceita subcategoriaReceita) {
        boolean reload = false;

        if (categoriaReceita != null) {
            filtro.setCategoria(categoriaReceita.getId());
            reload = true;
        } else
            filtro.setCategoria(null);

        if (subcategoriaReceita != null && reload)
            filtro.setSubcategoria(subcategoriaReceita.getId());
        else
            filtro.setSubcategoria(null);

        if (reload) {
            filtro.setFiltroAtivo(true);
            this.adapter.restartLoading();
        }
    }

    @Override
    public void updateConta(Receita receita, Conta conta) {
        filtro.setFiltroAtivo(true);
        this.filtro.setConta(conta.getId());
        this.adapter.restartLoading();
    }

    @Background
    void exportFile(int tipo, final DocumentFile file) {
        try {
            // The period label is the formatted start and end dates of the navigator's period
            // joined by " - ", and it is printed in the HTML and PDF output.
            final String periodo = DateUtils.dateFormat.format(getStartDate().toDate()) + " - " + DateUtils.dateFormat.format(getEndDate().toDate());
            final String tiposTransacoes = "";

            // 1 = PDF, 2 = HTML, 4 = CSV
            switch (tipo) {
                case 1:
                    if (getActivity() == null)
                        return;

                    getActivity().runOnUiThread(() -> exportPdf(file, periodo));
                    break;
                case 2:
                    ExportTransactionsUtil.exportToHtml(adapter.getItems(), file, tiposTransacoes, periodo);
                    openFile(file);
                    break;
                case 4:
                    ExportTransactionsUtil.exportToCsv(adapter.getItems(), file);
                    openFile(file);
                    break;
            }
        } catch (Exception e) {
            showError(e);
        }
    }

    /**
     * Builds the PDF from the adapter's items, using the picked document's name or
     * "<receitas>.pdf" when the name is null. The PDF is first written to a local path, and
     * onSuccess copies it into the picked document.
     */
    private void exportPdf(final DocumentFile file, String periodo) {
        if (getActivity() == null)
            return;

        ExportTransactionsUtil.exportToPdf((BaseActivity) getActivity(), adapter.getItems(), Objects.firstNonNull(file.getName(), getString(R.string.receitas) + ".pdf"),
                periodo, "", new PdfView.Callback() {
                    @Override
                    public void onFailure() {
                        if (isActivityAlive())
                            showError(new Exception(getString(R.string.error)));
                    }

                    @Override
                    public void onSuccess(String pdfOutputFilePath) {
                        final File file2 = new File(pdfOutputFilePath);
                        // The temporary file is deleted whether or not the copy worked. A null
                        // result from the copy is shown as a generic error.
                        final DocumentFile newFile = AppDirectoryManager.getInstance().copyToDocument(file2, file);
                        file2.delete();

                        if (newFile != null)
                            openFile(newFile);
                        else if (isActivityAlive())
                            showError(new Exception(getString(R.string.error)));
                    }
                });
    }

    @UiThread
    void openFile(final DocumentFile file) {
        if (!isActivityAlive())
            return;

        UIUtils.dismissProgressDialog();
        IntentUtils.openDocumentFile(getActivity(), file);
    }

    @UiThread
    void showError(Exception e) {
        if (!isActivityAlive())
            return;

        UIUtils.dismissProgressDialog();

        AlertDialog.showMessage(getActivity(), getString(R.string.error), e.getMessage());
    }

    @Override
    public void setCustomPeriod(LocalDate startDate, LocalDate endDate) {
        // An explicit range is marked as customized, so getFilter() keeps these dates when the
        // month changes.
        filtro.setStartDate(startDate.toDate());
        filtro.setEndDate(endDate.toDate());

        filtro.setFiltroAtivo(true);
        filtro.setPeriodoCustomizado(true);

        this.adapter.restartLoading();
    }

    @Override
    public void filterByCustomDay(FiltroEstatisticas.Custom customFilter) {
        filtro.setStartDate(getStartDate().toDate());
        filtro.setEndDate(getEndDate().toDate());
        filtro.setPeriod(customFilter);

        filtro.setFiltroAtivo(true);

        this.adapter.restartLoading();
    }

    @Override
    protected void onRangeChanged(Filtro.TypeSearch typeFilter, LocalDate start, LocalDate end, Intent data) {
        this.adapter.restartLoading();
    }

    @Override
    public void filterByPeriod(LocalDate startDate, LocalDate endDate) {
        filtro.setStartDate(startDate.toDate());
        filtro.setEndDate(endDate.toDate());

        filtro.setFiltroAtivo(true);
        filtro.setPeriodoCustomizado(true);

        this.adapter.restartLoading();
    }

    @Override
    public void onMonthChanged(Filtro.TypeSearch tipoFiltro, LocalDate start, LocalDate end) {
        adapter.restartLoading();
    }

    @Override
    public void excluirReceita(Receita item, OperacaoExcluir operacaoExcluir) {
        if (operacaoExcluir == OperacaoExcluir.ARQUIVAR)
            ReceitaUtilities.revertReceitaMonth(item, getStartDate());
        else {
            UIUtils.showProgressDialog(getActivity(), getString(R.string.excluindo) + "...");
            excluirTaskId = new TaskExcluirReceita(item, operacaoExcluir).start(getActivity(), "resultExcluirReceita");
        }
    }

    @Override
    protected void onFileSelected(DocumentFile file) {
        super.onFileSelected(file);

        if (excelExportPending) {
            excelExportPending = false;
            new RelatorioExcel(getActivity(), RelatorioExcel.TipoRelatorio.Receitas, file)
                    .execute(new Date[]{getStartDate().toDate(), getEndDate().toDate()});
        } else if (exportType != -1) {
            UIUtils.showProgressDialog(getActivity(), getString(R.string.csv_gerando_arquivo));
            exportFile(exportType, file);
        }
    }

    @SuppressLint({})
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a context, nothing is handled and false is returned.
        if (this.getContext() == null)
            return false;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                return true;
            case R.id.filtro_categorias:
                // A new dialog is built on every open, with the current category and subcategory
                // preselected, and it replaces the stored instance.
                categoryFilterDialog = DialogFiltrarReceitaCategoria.newInstance(categoryResultReceiver, filtro.getCategoria(), filtro.getSubcategoria());
                categoryFilterDialog.show(getFragmentManager(), "filtro_categorias");
                return true;
            case R.id.legenda:
                DialogLegenda.newInstance().show(getFragmentManager(), "legenda");
                return true;
            case R.id.action_grafico_anual:
                if (!FeaturesAccess.hasBugHandlerAccess()) {
                    VersaoPremiumDialog.newInstanceForFeature(getFragmentManager(), R.string.versao_completa,
                            R.drawable.premium_ilustration).showDialog(getFragmentManager());
                    return true;
                }
                GraficoCategoriasReceitasAnualActivity_.intent(this).start();
                return true;
            case R.id.action_grafico_mensal:
                // Opens the monthly line chart for the current start date, with finance type 0.
                LineChartDetailMonthActivity_.intent(this.getContext()).withDate(this.getStartDate()).withTitleCard(getString(R.string.evolucao_receitas)).withTypeFinance(0).start();
                return true;
            case R.id.calculadora:
                ((BaseActivity) getActivity()).showCalculator();
                return true;
            case R.id.configuracoes:
                // Request code 16 is matched in onActivityResult, which reloads the list after
                // returning from the settings screen.
                startActivityForResult(new Intent(getActivity(), ConfiguracoesReceitasActivity.class), 16);
                return true;
            case R.id.detalhar:
                // Totals are null until a load has finished, so a short message is shown instead
                // of the dialog.
                if (this.adapter.getTotals() == null)
                    Toast.makeText(getActivity(), R.string.detalhes_nao_disponiveis, Toast.LENGTH_SHORT).show();
                else
                    DetalharTotaisReceitasDialog.createForDate(getStartDate().toDate(), adapter.getTotals()).show(getFragmentManager(), "detalhar_receitas");
                return true;
            case R.id.dicas:
                AlertDialog.showMessage(getActivity(), getString(R.string.dicas), getString(R.string.dicas_transacoes));
                return true;
            case R.id.action_export_pdf:
                if (!FeaturesAccess.hasSavingsAccess()) {
                    VersaoPremiumDialog.newInstanceForFeature(getFragmentManager(), R.string.versao_completa,
                            R.drawable.premium_ilustration).showDialog(getFragmentManager());
                    return true;
                }

                // The type is remembered until the document picker returns in onFileSelected.
                exportType = 1;
                saveDocument(FileUtils.makeTimestampedName(getString(R.string.receitas), ".pdf"), null, "pdf");
                return true;
            case R.id.action_export_html:
                if (!FeaturesAccess.hasSavingsAccess()) {
                    VersaoPremiumDialog.newInstanceForFeature(getFragmentManager(), R.string.versao_completa,
                            R.drawable.premium_ilustration).showDialog(getFragmentManager());
                    return true;
                }

                exportType = 2;
                saveDocument(FileUtils.makeTimestampedName(getString(R.string.receitas), ".html"), null, "html");
                return true;
            case R.id.action_export_csv:
                if (!FeaturesAccess.hasSavingsAccess()) {
                    VersaoPremiumDialog.newInstanceForFeature(getFragmentManager(), R.string.versao_completa,
                            R.drawable.premium_ilustration).showDialog(getFragmentManager());
                    return true;
                }

                exportType = 4;
                saveDocument(FileUtils.makeTimestampedName(getString(R.string.receitas), ".csv"), MimeTypes.csvMimeType, null);
                return true;
            case R.id.action_export_excel:
                if (!FeaturesAccess.hasSavingsAccess()) {
                    VersaoPremiumDialog.newInstanceForFeature(getFragmentManager(), R.string.versao_completa,
                            R.drawable.premium_ilustration).showDialog(getFragmentManager());
                    return true;
                }

                excelExportPending = true;
                saveDocument(RelatorioExcel.buildFileName(getContext(), RelatorioExcel.TipoRelatorio.Receitas, getStartDate()),
                        MimeTypes.excelMimeType, null);
                return true;
            // Each sort action saves its order value, rebuilds the menu so the check mark moves,
            // and reloads the list.
            case R.id.action_ordenar_desc:
                Prefs.putString("ORDEM_RECEITAS", "0");
                getActivity().invalidateOptionsMenu();
                adapter.restartLoading();
                return true;
            case R.id.action_ordenar_venc_cresc:
                Prefs.putString("ORDEM_RECEITAS", "1");
                getActivity().invalidateOptionsMenu();
                adapter.restartLoading();
                return true;
            case R.id.action_ordenar_venc_decresc:
                Prefs.putString("ORDEM_RECEITAS", "2");
                getActivity().supportInvalidateOptionsMenu();
                adapter.restartLoading();
                return true;
            case R.id.action_ordenar_lanc_cresc:
                Prefs.putString("ORDEM_RECEITAS", "3");
                getActivity().supportInvalidateOptionsMenu();
                adapter.restartLoading();
                return true;
            case R.id.action_ordenar_lanc_decresc:
                Prefs.putString("ORDEM_RECEITAS", "4");
                getActivity().supportInvalidateOptionsMenu();
                adapter.restartLoading();
                return true;
            case R.id.action_ordenar_valor_cresc:
                Prefs.putString("ORDEM_RECEITAS", "5");
                getActivity().supportInvalidateOptionsMenu();
                adapter.restartLoading();
                return true;
            case R.id.action_ordenar_valor_decresc:
                Prefs.putString("ORDEM_RECEITAS", "6");
                getActivity().supportInvalidateOptionsMenu();
                adapter.restartLoading();
                return true;
            case R.id.action_ordenar_categoria:
                Prefs.putString("ORDEM_RECEITAS", "7");
                getActivity().supportInvalidateOptionsMenu();
                adapter.restartLoading();
                return true;
            case R.id.action_ordenar_conta:
                Prefs.putString("ORDEM_RECEITAS", "8");
                getActivity().supportInvalidateOptionsMenu();
                adapter.restartLoading();
                return true;
        }

        // Any item not handled above goes to FinancasFiltroUtilities. It may call back into the
        // filter methods here, such as filterByStatus or filterByPeriod, and its result is
        // returned.
        return filtroUtilities.onFilterSelected(item.getItemId());
    }

    @Override
    public void onLoadStarted() {
        toggleLoading(true);
    }

    @Override
    public void onDataLoaded() {
        if (!isActivityAlive())
            return;

        this.toggleLoading(false);

        if (this.adapter.getCount() == 0)
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);

        if (getContext() == null || getSupportActionBarSafe() == null || adapter == null || adapter.getTotals() == null)
            return;

        UIUtils.setSubtitle(getContext(), getSupportActionBarSafe(), NumberUtil.formatCurrency(this.adapter.getTotals().getNetBalance()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 16 (the settings screen) causes a reload; other results are left to
        // the superclass.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 16)
            this.adapter.restartLoading();
    }

    @Override
    public boolean onBackPressed() {
        return searchView != null && searchView.collapseIfUnfocused();
    }

    @Override
    public void onHashtagSelected(String edtxtPesquisarReceita) {
        final ReceitasActivity_.IntentBuilder_ intent = ReceitasActivity_.createIntentFromFragment(this);
        intent.pesquisa(edtxtPesquisarReceita).data(this.getDataReferencia().toDate()).start();
    }

    @Override
    @NonNull
    public FiltroReceita getFilter() {
        filtro.setModoResumido(false);

        if (!filtro.isFiltroAtivo()) {
            filtro.setPeriod(null);
            filtro.setPeriodoCustomizado(false);
            filtro.setConta(-1L);
            filtro.setSituacao(null);
            filtro.setRecorrencia(null);
            filtro.setCategoria(null);
            filtro.setSubcategoria(null);

            filtro.setStartDate(getStartDate().toDate());
            filtro.setEndDate(getEndDate().toDate());

            filtro.setShowOverdue(Prefs.getBoolean("CHK_SEMPRE_TRAZER_VENCIDAS_REC", true));
            App.getInstance().getHandler().post(() -> resetHeader());
        } else {
            filtro.setShowOverdue(false);
            App.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (getSupportActionBarSafe() != null)
                        setActionBarTitleRes(R.string.filtrando_transacoes);

                    if (filterStatusView != null)
                        filterStatusView.setVisibility(View.VISIBLE);
                }
            });
        }

        // Keeps a non-custom filter in step with the navigator. For example, with an active status
        // filter, moving from one month to the next leaves the stored start on the old month's
        // first day. That no longer equals the new start, so both dates move to the new month
        // while the status filter stays.
        if (!filtro.isPeriodoCustomizado() && !DateUtils.toLocalDate(filtro.getStartDate()).isEqual(getStartDate())) {
            filtro.setStartDate(getStartDate().toDate());
            filtro.setEndDate(getEndDate().toDate());
        }

        // An empty query turns the search off even if searchActive was set, so clearing the box
        // stops the search.
        if (TextUtils.isEmpty(searchQuery)) {
            searchActive = false;
            filtro.setSearchText("");
        }

        // An active search always turns on broad search (pesquisaAmpla) together with the search
        // text.
        if (searchActive) {
            filtro.setSearchText(searchQuery);
            filtro.setPesquisaAtiva(true);
            filtro.setPesquisaAmpla(true);
        } else
            filtro.setPesquisaAtiva(false);

        return filtro;
    }

    @Override
    public FragmentManager getFragmentManagerFor(String paymentType) {
        return this.getFragmentManager();
    }

    /**
     * Resets the task id first, so recreation does not show the dialog again. Deleting an effected
     * entry starts balance recalculation on a new thread and keeps the progress dialog until
     * showExcludedToast. Any other success closes it and shows the toast at once. If the activity
     * is gone, only the dialog is closed.
     */
    public void onExcluirTaskResult(Exception e, final TaskExcluirReceita task) {
        excluirTaskId = -1;

        if (isActivityAlive()) {
            if (e == null) {
                if (task.getReceita().isEfetivada())
                    new Thread(() -> recalcularConta(task)).start();
                else {
                    UIUtils.dismissProgressDialog();
                    Toast.makeText(getActivity(), getString(R.string.receita) + " " + getString(R.string.excluido_sucesso), Toast.LENGTH_SHORT).show();
                }
            } else {
                UIUtils.dismissProgressDialog();

                AlertDialog.showMessage(getActivity(), getString(R.string.error), e.getMessage());
            }
        } else
            UIUtils.dismissProgressDialog();
    }

    private void recalcularConta(final TaskExcluirReceita task) {
        // Balances are recalculated from the first day of the entry's due month up to today. For
        // example, an entry due on the 15th of a month two months back covers that month's 1st
        // through today.
        LocalDate primeiroDiaMes = task.getReceita().getDataVencimentoDT().withDayOfMonth(1);
        LocalDate ultimoDiaMes = LocalDate.now();

        ContaUtil.recalcularSaldos(task.getReceita().getConta(), DateUtils.inicioPeriodo(primeiroDiaMes, ultimoDiaMes),
                DateUtils.fimPeriodo(primeiroDiaMes, ultimoDiaMes));

        // Runs on the background thread, so the toast is posted to the UI thread and checks again
        // that the activity is still alive.
        if (isActivityAlive())
            getActivity().runOnUiThread(() -> showExcludedToast());
    }

    private void showExcludedToast() {
        if (isActivityAlive()) {
            UIUtils.dismissProgressDialog();
            Toast.makeText(getActivity(), getString(R.string.receita) + " " + getString(R.string.excluido_sucesso), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The default title depends on the host: the transactions title inside TransacoesActivity,
     * otherwise the income title.
     */
    private void resetHeader() {
        if (getSupportActionBarSafe() != null) {
            if (getActivity() instanceof TransacoesActivity)
                setActionBarTitleRes(R.string.transacoes);
            else
                setActionBarTitleRes(R.string.receitas);
        }

        if (filterStatusView != null)
            filterStatusView.setVisibility(View.GONE);
    }

    @Click
    void clearFilter() {
        filterStatusView.setVisibility(View.GONE);
        // Marking the filter inactive is enough. The next getFilter() resets all its fields.
        filtro.setFiltroAtivo(false);
        adapter.restartLoading();
    }

    @Override
    protected void onFileNotSelected() {
        super.onFileNotSelected();

        excelExportPending = false;
        exportType = -1;
    }
}
