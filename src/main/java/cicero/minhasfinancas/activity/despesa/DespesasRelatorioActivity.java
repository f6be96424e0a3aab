/*
 * Lists the expenses for the report period chosen in BaseRelatorioActivity and feeds the loaded
 * rows to the Excel, PDF, CSV and HTML exports. The adapter takes its filter from getFilter, which
 * turns the report filter into an expense filter, and reports the start and end of each load
 * through onLoadStarted and onDataLoaded. Row actions either show a toast, open DespesasActivity_
 * for a hashtag within the same dates, or delete an expense through a task whose result reloads
 * the list.
 */
package cicero.minhasfinancas.activity.despesa;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.relatorio.BaseRelatorioActivity;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.despesas.DespesasAdapter;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.dialog.despesa.DetalharTotaisDespesaDialog;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.enums.OperacaoExcluir;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroRelatorio;
import cicero.minhasfinancas.task.TaskExcluirDespesa;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.finances.ExportTransactionsUtil;
import cicero.minhasfinancas.util.finances.RelatorioExcel;
import cicero.minhasfinancas.views.row.DespesaRow;

import com.telberio.webviewtopdf.PdfView;

import java.io.IOException;
import java.util.Date;

import net.vrallev.android.task.TaskExecutor;
import net.vrallev.android.task.TaskResult;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.joda.time.LocalDate;

@EActivity
public class DespesasRelatorioActivity extends BaseRelatorioActivity implements
        DespesaRow.OnGastoCallbacks, BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroDespesa> {

    /**
     * Created in onPostCreate. The export, totals and reload methods all read it, so they depend
     * on onPostCreate having run and on a load having finished for complete data.
     */
    private DespesasAdapter adapter;

    /**
     * Opened from a category: the first filter shows only that category.
     */
    @Extra
    boolean abrirComCategoria;

    /**
     * Used by getFilter only while abrirComCategoria is still true.
     */
    @Extra
    CategoriaDespesa categoriaInicial;

    /**
     * Gerar o relatório de despesas
     */
    @Override
    protected void exportExcel(DocumentFile file) {
        // executar task
        RelatorioExcel relatorio = new RelatorioExcel(this, adapter.getItems(), null, file);
        // Passes the adapter's loaded items together with the start and end dates of the current
        // report filter.
        relatorio.execute(filtro.getStartDate().toDate(), filtro.getEndDate().toDate());
    }

    @Override
    protected void printPdf(String nomeArquivo, String titulo, String subtitulo, PdfView.Callback callback) {
        ExportTransactionsUtil.printPdf(this, adapter.getItems(), nomeArquivo, titulo, subtitulo, callback);
    }

    @Override
    protected DocumentFile buildCsv(DocumentFile file) throws IOException {
        ExportTransactionsUtil.writeCsv(adapter.getItems(), file);
        return file;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The parent's onPostCreate runs first, and then the adapter is built with this activity
        // passed in as its callbacks object before loading starts.
        super.onPostCreate(savedInstanceState);
        // setar título da activity
        setTitleRes(R.string.despesas);
        // instanciar a classe adapter
        adapter = new DespesasAdapter(this, LoaderManager.getInstance(this), 1, this, null);
        // setar callbacks
        adapter.setCallbacks(this);
        // setar adapter na listview
        listView.setAdapter(adapter);
        // iniciar o carregamento dos dados
        adapter.startLoading();
    }

    @Override
    public FragmentManager getFragmentManager(String tag) {
        return getSupportFragmentManager();
    }

    /**
     * Changing an expense's account or category is not offered from the report. Both row callbacks
     * only show a toast and leave the expense unchanged.
     */
    @Override
    public void alterarConta(Despesa despesa, Conta conta) {
        Toast.makeText(this, R.string.esse_filtro_nao_funciona_aqui, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does not filter this screen. It opens the expense list for the hashtag, limited to this
     * report's start and end dates.
     */
    @Override
    public void filtrarPorHashtag(String hashtag) {
        // gerar o filtro
        DespesasActivity_.intentBuilder(this)
                .withHashTag(hashtag)
                .withDataInicial(filtro.getStartDate().toDate())
                .withDataFinal(filtro.getEndDate().toDate())
                .start();
    }

    @Override
    public void alterarCategoria(Despesa despesa, CategoriaDespesa categoria, SubcategoriaDespesa subcategoria) {
        Toast.makeText(this, R.string.esse_filtro_nao_funciona_aqui, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void excluir(Despesa despesa, OperacaoExcluir operacao) {
        // The progress dialog is dismissed in onResult, which TaskExecutor calls with the outcome
        // of the TaskExcluirDespesa started here.
        UIUtils.showProgress(this, getString(R.string.excluindo));
        // chamar a task
        TaskExcluirDespesa tarefa = new TaskExcluirDespesa(despesa, operacao);
        TaskExecutor.getInstance().execute(tarefa, this);
    }

    @TaskResult
    public void onResult(Exception excecao, TaskExcluirDespesa task) {
        UIUtils.dismissProgressDialog();
        // On success the list reloads so the deleted expense drops out of the items and totals. On
        // failure the exception's message is shown in a dialog and the list is left as it is.
        if (excecao == null) {
            // recarregar os dados
            adapter.restartLoading();
            Toast.makeText(this, getString(R.string.despesa) + " "
                    + getString(R.string.excluido_sucesso), Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.createWithOkButton(this, getString(R.string.error), excecao.getMessage()).show();
        }
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Despesas;
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Despesas_Dark;
    }

    @Override
    protected String getScreenName() {
        return "DespesasRelatorioActivity";
    }

    @Override
    protected DocumentFile buildHtml(DocumentFile file, String nomeRelatorio, String subtitulo) throws IOException {
        ExportTransactionsUtil.writeHtml(adapter.getItems(), file, nomeRelatorio, subtitulo);
        return file;
    }

    @Override
    public LocalDate getDataFixoCorrente() {
        return null;
    }

    @Override
    public void reloadData() {
        // recarregar dados
        adapter.restartLoading();
    }

    @Override
    protected void filterByPeriod(Date inicio, Date fim) {
        // Shows the adapter's current totals for the interval in a dialog. The list itself is not
        // reloaded.
        DetalharTotaisDespesaDialog.newInstanceIntervalo(inicio, fim, adapter.getTotals(), 0).show(getSupportFragmentManager(), "detalhes_gasto");
    }

    @Override
    public void onLoadStarted() {
        setLoading(true);
    }

    @Override
    public void onDataLoaded() {
        setLoading(false);
        // alterar o valor dos totais
        if (getSupportActionBar() != null &&
                adapter != null &&
                adapter.getTotals() != null) {
            // Skipped when there is no action bar, no adapter yet or no totals. Otherwise the
            // subtitle shows the net balance formatted as currency.
            UIUtils.setSubtitle(this, getSupportActionBar(), NumberUtil.formatCurrency(adapter.getTotals().getNetBalance()));
        }
    }

    @Override
    @NonNull
    public FiltroDespesa getFilter() {
        // A missing report filter is replaced by a default FiltroRelatorio stored in the field, so
        // later calls and the exports all see the same one.
        if (this.filtro == null) {
            this.filtro = new FiltroRelatorio();
        }

        final FiltroDespesa filtro = this.filtro.toDespesaFilter();
        // definir categoria assim que a atividade é aberta
        if (abrirComCategoria) {
            // Cleared on first use, so only the first filter is narrowed to categoriaInicial. Any
            // later call to getFilter returns a filter without that category.
            abrirComCategoria = false;

            final CategoriaDespesa categoria = categoriaInicial;
            filtro.setCategoria(categoria);
            filtro.setFiltrandoCategoria(true);
        }
        return filtro;
    }
}
