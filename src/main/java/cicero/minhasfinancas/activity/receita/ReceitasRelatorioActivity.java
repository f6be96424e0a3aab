/*
 * Report screen that lists revenues for the period in a FiltroRelatorio and exports them.
 * onPostCreate builds a ReceitasAdapter that loads through LoaderManager. The adapter calls
 * getFilter for its query and onLoadStarted and onDataLoaded to toggle the loading state and show
 * the net total. Each export (Excel, PDF, CSV, HTML) writes the adapter's currently loaded items.
 * Deletions run in TaskExcluirReceita, and onResult receives the outcome and reloads the adapter.
 * Row actions that would change a revenue's account or category only show a toast here.
 */
package cicero.minhasfinancas.activity.receita;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.relatorio.BaseRelatorioActivity;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.receitas.ReceitasAdapter;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.dialog.receita.DetalharTotaisReceitasDialog;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.enums.OperacaoExcluir;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.entity.filtro.FiltroRelatorio;
import cicero.minhasfinancas.task.TaskExcluirReceita;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.finances.ExportTransactionsUtil;
import cicero.minhasfinancas.util.finances.ReceitaUtilities;
import cicero.minhasfinancas.util.finances.RelatorioExcel;
import cicero.minhasfinancas.views.row.ReceitaRowView;

import com.telberio.webviewtopdf.PdfView;

import java.io.IOException;
import java.util.Date;

import net.vrallev.android.task.TaskExecutor;
import net.vrallev.android.task.TaskResult;

import org.androidannotations.annotations.EActivity;
import org.joda.time.LocalDate;

@EActivity
public class ReceitasRelatorioActivity extends BaseRelatorioActivity implements
        ReceitaRowView.OnReceitaCallback,
        BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroReceita>{

    /**
     * Null until onPostCreate; reloadData, the exports and filterByPeriod all need that call to
     * have run.
     */
    private ReceitasAdapter adapter;

    @Override
    public void onDataLoaded() {
        setLoading(false);
        // The subtitle total is shown only after the adapter has totals; getSupportActionBar() may be null before the
        // toolbar exists.
        if(getSupportActionBar() != null && adapter != null && adapter.getTotals() != null){
            UIUtils.setSubtitle(this, getSupportActionBar(),
                    NumberUtil.formatCurrency(adapter.getTotals().getNetBalance()));
        }
    }

    @Override public void onLoadStarted() {
        setLoading(true);
    }

    /**
     * Account changes aren't applied on this screen; the row's request is answered only with a
     * message.
     */
    @Override public void updateConta(Receita receita, Conta conta) {
        Toast.makeText(this, R.string.esse_filtro_nao_funciona_aqui,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Every tag gets the activity's support fragment manager.
     */
    @Override public FragmentManager getFragmentManagerFor(String tag) {
        return getSupportFragmentManager();
    }

    /**
     * Opens the revenue list filtered by the hashtag within this report's start and end dates;
     * filtro must be non-null here.
     */
    @Override public void onHashtagSelected(String hashtag) {
        ReceitasActivity_.createIntent(ReceitasRelatorioActivity.this)
                .withHashTag(hashtag)
                .withDataInicial(filtro.getStartDate().toDate())
                .withDataFinal(filtro.getEndDate().toDate())
                .start();
    }

    /**
     * Archiving reverts the revenue's month synchronously, passing getDataReferencia, which here
     * always returns null. Other operations show a progress dialog and run TaskExcluirReceita
     * through TaskExecutor, which reports back to onResult.
     */
    @Override public void excluirReceita(Receita receita, OperacaoExcluir operacaoExcluir) {
        if(operacaoExcluir == OperacaoExcluir.ARQUIVAR){
            ReceitaUtilities.revertReceitaMonth(receita, getDataReferencia());
        }else {
            UIUtils.showProgress(this, getString(R.string.excluindo));
            TaskExcluirReceita task = new TaskExcluirReceita(receita, operacaoExcluir);
            TaskExecutor executor = TaskExecutor.getInstance();
            executor.execute(task, this);
        }
    }

    @Override
    protected void exportExcel(DocumentFile file) {
        // Exports the items already loaded, not a new query, and passes the report's date range to
        // execute.
        RelatorioExcel exportar = new RelatorioExcel(this, null, adapter.getItems(), file);
        exportar.execute(filtro.getStartDate().toDate(), filtro.getEndDate().toDate());
    }

    @Override
    protected void printPdf(String nomeArquivo, String titulo, String subtitulo, PdfView.Callback callback) {
        ExportTransactionsUtil.printPdf(this, adapter.getItems(), nomeArquivo, titulo, subtitulo, callback);
    }

    @Override public void alterarCategorias(Receita receita, CategoriaReceita categoriaReceita, SubcategoriaReceita subcategoriaReceita) {
        Toast.makeText(this, R.string.esse_filtro_nao_funciona_aqui,
                Toast.LENGTH_SHORT).show();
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
    protected DocumentFile buildCsv(DocumentFile file) throws IOException {
        ExportTransactionsUtil.writeCsv(adapter.getItems(), file);
        return file;
    }

    @Override
    protected String getScreenName() {
        return "ReceitasRelatorioActivity";
    }

    /**
     * Runs after onCreate has set the layout, so listView is already bound; the adapter is created
     * here and loading starts right away.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        setTitleRes(R.string.receitas);

        adapter = new ReceitasAdapter(this, LoaderManager.getInstance(this), this);
        // Registering this activity as the callbacks lets the adapter deliver onLoadStarted and
        // onDataLoaded.
        adapter.setCallbacks(this);
        listView.setAdapter(adapter);
        adapter.startLoading();
    }

    /**
     * Receives the deletion task's outcome. The progress dialog is dismissed in both cases;
     * success restarts loading so the list drops the deleted revenue, and failure shows the
     * exception message.
     */
    @TaskResult
    public void onResult(Exception exception, TaskExcluirReceita task) {
        UIUtils.dismissProgressDialog();
        if(exception == null) {
            adapter.restartLoading();
            Toast.makeText(ReceitasRelatorioActivity.this, getString(R.string.receita) +
                            " " + getString(R.string.excluido_sucesso),
                    Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.createWithOkButton(this, getString(R.string.error),
                    exception.getMessage());
        }
    }

    @Override
    protected DocumentFile buildHtml(DocumentFile file, String titulo, String subtitulo) throws IOException {
        ExportTransactionsUtil.writeHtml(adapter.getItems(), file, titulo, subtitulo);
        return file;
    }

    @Override
    public LocalDate getDataReferencia() {
        return null;
    }

    @Override
    protected void reloadData() {
        adapter.restartLoading();
    }

    /**
     * Shows the totals dialog for the chosen period instead of changing the list; the totals are
     * the ones the adapter has already loaded.
     */
    @Override
    protected void filterByPeriod(Date inicio, Date fim) {
        DetalharTotaisReceitasDialog.createForPeriod(inicio, fim, adapter.getTotals(), 0)
                    .show(getSupportFragmentManager(), "detalhes_receitas");
    }

    @NonNull
    @Override
    public FiltroReceita getFilter() {
        FiltroRelatorio filtroRelatorio = filtro;
        if(filtroRelatorio != null) {
            FiltroReceita filtro = filtroRelatorio.toReceitaFilter();
            // A pending search is applied to the next filter only once
            if(searchActive) {
                searchActive = false;
                filtro.setSearchValue(searchQuery);
                filtro.setShowActive(true);
            }
            return filtro;
        }
        return null;
    }
}
