/*
 * Shows a list of expenses narrowed by whichever account, category, subcategory, card, period,
 * status or hashtag extras the activity was started with, and lets the user change those filters,
 * search, delete, add and export. afterViews works out the period and the filter bit mask, then
 * starts DespesasAdapter. The adapter calls back into getFilter on every load, so any handler that
 * changes a field and calls restartLoading reloads the list with the new values. Background
 * methods for loading the card and exporting hand errors and results back through the UiThread
 * methods.
 */
package cicero.minhasfinancas.activity.despesa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseAddTransacaoActivity;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.despesas.DespesasAdapter;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.enums.OperacaoExcluir;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroEstatisticas;
import cicero.minhasfinancas.task.TaskExcluirDespesa;
import cicero.minhasfinancas.util.IntentUtils;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.RelatorioExcel;
import cicero.minhasfinancas.views.EmptyView;
import cicero.minhasfinancas.views.NavigatorMonthView;
import cicero.minhasfinancas.views.row.DespesaRow;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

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

/**
 * Lista de despesas filtrada (por conta, categoria, subcategoria, cartão, data, situação ou
 * hashtag), aberta pelos cartões do resumo, linhas, gráficos e notificações.
 */
@SuppressLint("Registered")
@EActivity
public class DespesasActivity extends BaseAddTransacaoActivity implements
        DespesaRow.OnGastoCallbacks, BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroDespesa>,
        SearchView.OnQueryTextListener {

    /**
     * The extras below are read in afterViews, updateTitle and getFilter. Any of them may be
     * absent, which leaves them null or false, and in that case that filter is simply not applied.
     */
    @Extra
    Conta conta;
    @Extra
    FiltroDespesa filtro;
    @Extra
    CategoriaDespesa categoria;
    @Extra
    SubcategoriaDespesa subcategoriaDespesa;
    @Extra
    CartaoCredito cartaoCredito;
    @Extra
    Integer idCartaoCredito;
    @Extra
    boolean proximosVencimento;
    @Extra
    boolean vencidos;
    @Extra
    boolean distanteVencimento;
    @Extra
    boolean pagos;
    @Extra
    boolean pendentes;
    @Extra
    boolean resumo;
    @Extra
    Date data;
    @Extra
    Date dataInicial;
    @Extra
    Date dataFinal;
    @Extra
    Date dataCalendar;
    @Extra
    String hashTag;
    @Extra
    Filtro.DataReferencia dataReferencia;
    @Extra
    boolean showNavigatorMonthView;
    @Extra
    boolean apenasEconomiaMensal;
    @Extra
    boolean problemaSaldo;

    /**
     * Bit mask of the active filters: 1 category, 2 subcategory, 4 account, 8 card, 16 hashtag.
     * For example, a category plus an account gives 5. Being instance state, a restored value is
     * kept and not rebuilt in afterViews.
     */
    @InstanceState
    Integer filtroMascara;
    @InstanceState
    boolean buscaAtiva;
    @InstanceState
    String pesquisa;
    @InstanceState
    int tipoOrdenacao;
    @InstanceState
    boolean parcelas;
    @InstanceState
    boolean exportarExcel;
    /**
     * Holds -1 while no export is waiting for a file. It is set by the export menu item and
     * cleared when the save is cancelled.
     */
    @InstanceState
    int exportTipo = -1;
    @InstanceState
    FiltroEstatisticas.Custom filtroCustom;

    @ViewById
    ListView listView;
    @ViewById
    EmptyView emptyView;
    @ViewById
    View filtroContainer;
    @ViewById
    NavigatorMonthView navigatorMonth;

    private DespesasAdapter adapter;
    /**
     * Bounds of the period that getFilter sends to the query. The month navigator moves them, and
     * filtrarPorHashtag and getDataFixoCorrente reuse inicio.
     */
    private LocalDate inicio;
    private LocalDate fim;

    @Override
    protected void afterViews() {
        super.afterViews();

        // Período: dia do calendário, período informado, mês informado ou o mês atual.
        if (dataCalendar != null) {
            inicio = fim = DateUtils.toLocalDate(dataCalendar);
        } else if (dataInicial != null) {
            inicio = DateUtils.toLocalDate(dataInicial);
            fim = dataFinal != null ? DateUtils.toLocalDate(dataFinal) : DateUtils.lastDayOfMonth(inicio);
        } else if (filtro != null && filtro.getStartDate() != null) {
            inicio = DateUtils.toLocalDate(filtro.getStartDate());
            fim = filtro.getEndDate() != null ? DateUtils.toLocalDate(filtro.getEndDate()) : DateUtils.lastDayOfMonth(inicio);
        } else {
            LocalDate mes = data != null ? DateUtils.toLocalDate(data) : LocalDate.now();
            inicio = mes.withDayOfMonth(1);
            fim = DateUtils.lastDayOfMonth(inicio);
        }

        // Only computed when nothing was restored. The `+=` additions are safe here because each
        // bit is checked once, starting from 0.
        if (filtroMascara == null) {
            filtroMascara = 0;
            if (categoria != null)
                filtroMascara += 1;
            if (subcategoriaDespesa != null)
                filtroMascara += 2;
            if (conta != null)
                filtroMascara += 4;
            if (cartaoCredito != null || idCartaoCredito != null)
                filtroMascara += 8;
            if (!TextUtils.isEmpty(hashTag))
                filtroMascara += 16;
        }

        if (showNavigatorMonthView) {
            navigatorMonth.setVisibility(View.VISIBLE);
            navigatorMonth.setMonth(inicio);
            // The listener only swaps the period and reloads. Because the adapter asks getFilter
            // again on restart, the new inicio and fim reach the query.
            navigatorMonth.setOnChangeMonthListener((typeSearch, startDate, endDate) -> {
                inicio = startDate;
                fim = endDate;
                adapter.restartLoading();
            });
        } else
            navigatorMonth.setVisibility(View.GONE);

        // The clear-filter bar appears only when at least one bit is set.
        filtroContainer.setVisibility(filtroMascara > 0 ? View.VISIBLE : View.GONE);
        updateTitle();

        // Only the card id arrived, so the card is looked up in the background. Until that
        // finishes, getFilter falls back to idCartaoCredito.
        if (cartaoCredito == null && idCartaoCredito != null)
            carregarCartao();

        adapter = new DespesasAdapter(this, LoaderManager.getInstance(this), 1, this, null);
        adapter.setCallbacks(this);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        adapter.startLoading();
    }

    /**
     * Picks the title by priority, where the first matching case wins. For example, a hashtag
     * together with a category shows the hashtag. A subcategory is shown as "Category/Subcategory"
     * when its category is also known.
     */
    private void updateTitle() {
        if (problemaSaldo)
            setTitleRes(R.string.problemas_saldo);
        else if (apenasEconomiaMensal)
            setTitleRes(R.string.economia_mensal);
        else if (!TextUtils.isEmpty(hashTag))
            setTitleText(hashTag);
        else if (subcategoriaDespesa != null)
            setTitleText((categoria != null ? categoria.getNome() + "/" : "") + subcategoriaDespesa.getNome());
        else if (categoria != null)
            setTitleText(categoria.getNome());
        else if (cartaoCredito != null)
            setTitleText(cartaoCredito.getNome());
        else if (conta != null)
            setTitleText(conta.getDescricao());
        else if (vencidos)
            setTitleRes(R.string.despesas_vencidos);
        else if (proximosVencimento)
            setTitleRes(R.string.proximos_vencimentos);
        else if (pagos)
            setTitleRes(R.string.efetivadas);
        else if (pendentes)
            setTitleRes(R.string.tipo_pendente);
        else
            setTitleRes(R.string.despesas);
    }

    /**
     * Reuses the filtro extra when one was given, so any field this method does not set keeps the
     * value it came with. Otherwise a new FiltroDespesa is built on each call.
     */
    @NonNull
    @Override
    public FiltroDespesa getFilter() {
        FiltroDespesa f = filtro != null ? filtro : new FiltroDespesa();
        f.setStartDate(inicio.toDate());
        f.setEndDate(fim.toDate());
        if (categoria != null) {
            f.setCategoria(categoria);
            f.setFiltrandoCategoria(true);
        }
        if (subcategoriaDespesa != null) {
            // The query narrows to a subcategory only within its category.
            if (categoria == null)
                f.setCategoryId(subcategoriaDespesa.getIdCategoria());
            f.setSubcategoryId(subcategoriaDespesa.getId());
        }
        if (conta != null)
            f.setSelectedId(conta.getId());
        if (cartaoCredito != null)
            f.setYearFilter(cartaoCredito.getId().intValue());
        else if (idCartaoCredito != null)
            f.setYearFilter(idCartaoCredito);
        if (dataReferencia != null)
            f.setDateReference(dataReferencia);
        f.setShowPaid(!pendentes && !vencidos && !proximosVencimento);
        f.setShowOverdue(vencidos || proximosVencimento);
        // The status the extras name, as the list's status codes (DespesasAdapter.filterByStatus).
        f.setType(pagos ? "0" : distanteVencimento ? "1" : proximosVencimento ? "2" : vencidos ? "3" : pendentes ? "4" : null);
        f.setShowPaid(pagos || (!pendentes && !vencidos && !proximosVencimento));
        f.setShowInstallments(parcelas);
        // A submitted or typed search takes precedence over the hashtag. Clearing the search box
        // makes buscaAtiva false, so the hashtag filter applies again.
        String busca = buscaAtiva && !TextUtils.isEmpty(pesquisa) ? pesquisa : hashTag;
        if (!TextUtils.isEmpty(busca))
            f.setSearchText(busca);
        return f;
    }

    @Override
    public void onLoadStarted() {
        setLoading(true);
    }

    @Override
    public void onDataLoaded() {
        setLoading(false);
        // The subtitle shows the short month of inicio and the net balance of the loaded totals.
        // It is skipped while there is no action bar, no adapter or no totals.
        if (getSupportActionBar() != null && adapter != null && adapter.getTotals() != null) {
            UIUtils.setSubtitle(this, getSupportActionBar(),
                    DateUtils.formatMonthShort(inicio) + " • " + NumberUtil.formatCurrency(adapter.getTotals().getNetBalance()));
        }
    }

    protected void onDelayedRefresh() {
        if (adapter != null)
            adapter.restartLoading();
    }

    /**
     * A broadcast can end an operation that showed a progress dialog, so the dialog is closed
     * before the list reloads.
     */
    @Override
    protected void onBroadcastReceived(Intent intent) {
        super.onBroadcastReceived(intent);
        UIUtils.dismissProgressDialog();
        onDelayedRefresh();
    }

    /**
     * Runs off the UI thread. It first checks that the id exists, then scans the simple card list
     * for the matching id. If nothing matches, cartaoCredito stays null. The data access object is
     * closed by try-with-resources.
     */
    @Background
    void carregarCartao() {
        try (cicero.minhasfinancas.dal.CartoesCredito cartoes = new cicero.minhasfinancas.dal.CartoesCredito()) {
            if (cartoes.existsById(idCartaoCredito)) {
                for (CartaoCredito c : cartoes.listSimples(new cicero.minhasfinancas.entity.filtro.FiltroCartaoCredito())) {
                    if (c.getId() != null && c.getId().intValue() == idCartaoCredito) {
                        cartaoCredito = c;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            mostrarErro(e);
        }
    }

    /**
     * Runs on the UI thread because it is called from the background methods and from the task
     * result. The error is recorded in Crashlytics and also shown to the user in a dialog.
     */
    @UiThread
    void mostrarErro(Exception erro) {
        UIUtils.dismissProgressDialog();
        FirebaseCrashlytics.getInstance().recordException(erro);
        cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(this, getString(R.string.error), erro.getMessage()).show();
    }

    @UiThread
    void abrirArquivo(DocumentFile file) {
        UIUtils.dismissProgressDialog();
        IntentUtils.openDocumentFile(this, file);
    }

    /**
     * Exporta a lista para o arquivo escolhido (planilha do Excel).
     */
    @Background
    void exportarArquivo(int tipo, @NonNull DocumentFile file) {
        try {
            new RelatorioExcel(this, adapter.getItems(), null, file).execute(inicio.toDate(), fim.toDate());
        } catch (Exception e) {
            mostrarErro(e);
        }
    }

    /**
     * Saves coming from the base class may have other purposes, so an export runs only when the
     * flag is set. The flag is cleared first so that a later save does not export again.
     */
    @Override
    protected void onFileSaved(DocumentFile file) {
        super.onFileSaved(file);
        if (exportarExcel) {
            exportarExcel = false;
            exportarArquivo(exportTipo, file);
        }
    }

    @Override
    protected void onFileSaveCancelled() {
        super.onFileSaveCancelled();
        exportarExcel = false;
        exportTipo = -1;
    }

    // ------------------------------------------------------------------------------------------
    // Cliques
    // ------------------------------------------------------------------------------------------

    @Click
    void onNovaContaClick() {
        novaConta();
        closeFabMenu();
    }

    @Click
    void onNovaTransferenciaClick() {
        novaTransferencia();
        closeFabMenu();
    }

    @Click
    void onNovaReceitaClick() {
        novaReceita();
        closeFabMenu();
    }

    @Click
    void onNovaDespesaFabClick() {
        onNovaDespesaClick();
    }

    /**
     * Opens the new-expense screen in card mode, passing the card only once it has been loaded.
     */
    @Click
    void onNovaDespesaCartaoClick() {
        Intent intent = new Intent(this, NovaDespesaActivity_.class);
        intent.putExtra("NewGasto", "NewGasto");
        intent.putExtra("despesa_cartao", true);
        if (cartaoCredito != null)
            intent.putExtra("cartao", cartaoCredito);
        startActivity(intent);
        closeFabMenu();
    }

    @Click
    void onAtalhoClick() {
        onNovaDespesaClick();
    }

    /**
     * Prefills the new expense with the filtered account and the data extra when they are present.
     */
    @Click
    void onNovaDespesaClick() {
        Intent intent = new Intent(this, NovaDespesaActivity_.class);
        intent.putExtra("NewGasto", "NewGasto");
        if (conta != null)
            intent.putExtra("mConta", conta);
        if (data != null)
            intent.putExtra("data", data);
        startActivity(intent);
        closeFabMenu();
    }

    /**
     * Drops the category, subcategory, account, hashtag, search and filtro extra, so getFilter
     * builds a new FiltroDespesa. The period, the card and the status flags stay as they are.
     */
    @Click
    void onLimparFiltro() {
        filtroMascara = 0;
        categoria = null;
        subcategoriaDespesa = null;
        conta = null;
        hashTag = null;
        pesquisa = null;
        buscaAtiva = false;
        filtro = null;
        filtroContainer.setVisibility(View.GONE);
        updateTitle();
        adapter.restartLoading();
    }

    /**
     * Returns the account filter, which is null when the list is not filtered by account.
     */
    @Override
    protected Conta getContaAtual() {
        return conta;
    }

    // ------------------------------------------------------------------------------------------
    // Menu
    // ------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_despesas, menu);
        MenuItem busca = menu.findItem(R.id.action_search);
        if (busca != null && busca.getActionView() instanceof SearchView)
            ((SearchView) busca.getActionView()).setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.action_exportar) {
            exportarExcel = true;
            exportTipo = 0;
            saveFile(getString(R.string.despesas) + ".xls", "application/vnd.ms-excel", "xls");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both listeners return false so the SearchView keeps its default handling. Each change of
     * text reloads the list.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        buscaAtiva = true;
        pesquisa = query;
        adapter.restartLoading();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        buscaAtiva = !TextUtils.isEmpty(newText);
        pesquisa = newText;
        adapter.restartLoading();
        return false;
    }

    // ------------------------------------------------------------------------------------------
    // Linhas de despesa
    // ------------------------------------------------------------------------------------------

    @Override
    public void excluir(Despesa despesa, OperacaoExcluir operation) {
        UIUtils.showProgress(this, getString(R.string.excluindo));
        TaskExecutor.getInstance().execute(new TaskExcluirDespesa(despesa, operation), this);
    }

    @TaskResult
    public void onResult(Exception excecao, TaskExcluirDespesa task) {
        UIUtils.dismissProgressDialog();
        if (excecao == null) {
            adapter.restartLoading();
            Toast.makeText(this, getString(R.string.despesa) + " " + getString(R.string.excluido_sucesso), Toast.LENGTH_SHORT).show();
        } else
            mostrarErro(excecao);
    }

    @Override
    public LocalDate getDataFixoCorrente() {
        return inicio;
    }

    @Override
    public FragmentManager getFragmentManager(String tag) {
        return getSupportFragmentManager();
    }

    /**
     * Opens a new instance of this screen filtered by the hashtag. Passing inicio as data makes
     * that instance's afterViews choose the same month.
     */
    @Override
    public void filtrarPorHashtag(String hashtag) {
        DespesasActivity_.intentBuilder(this).withHashTag(hashtag).withData(inicio.toDate()).start();
    }

    /**
     * Uses |= so that choosing an account again does not add bit 4 twice, unlike the += used in
     * afterViews.
     */
    @Override
    public void alterarConta(Despesa despesa, Conta novaConta) {
        conta = novaConta;
        filtroMascara |= 4;
        filtroContainer.setVisibility(View.VISIBLE);
        updateTitle();
        adapter.restartLoading();
    }

    /**
     * The value 3 sets both the category bit (1) and the subcategory bit (2).
     */
    @Override
    public void alterarCategoria(Despesa despesa, CategoriaDespesa categoriaDespesa, SubcategoriaDespesa subcategoria) {
        categoria = categoriaDespesa;
        subcategoriaDespesa = subcategoria;
        filtroMascara |= subcategoria != null ? 3 : 1;
        filtroContainer.setVisibility(View.VISIBLE);
        updateTitle();
        adapter.restartLoading();
    }

    @Override
    protected String getScreenName() {
        return "DespesasActivity";
    }

    @Override
    protected int getThemeNormal() {
        return R.style.AppTheme_Despesas;
    }

    @Override
    protected int getThemeDark() {
        return R.style.AppTheme_Despesas_Dark;
    }
}
