/*
 * Lists the saved report filters for the current search type and lets the user edit, open or
 * export them. Row events and data-layer events arrive through EventBus on the main thread. Edit
 * events open a dialog whose save runs salvarFiltroAsync in the background and reports back
 * through onFiltroSalvo, while save and delete events reload the adapter. Export events record the
 * pending job in filtro, exportType and gerarPlanilha, kept as instance state, then call
 * saveDocument. onFileSelected passes that job to exportar, which queries expenses or income off
 * the main thread and ends in abrirArquivo or onExportError.
 */
package cicero.minhasfinancas.fragment.menu.relatorio;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.despesa.DespesasRelatorioActivity_;
import cicero.minhasfinancas.activity.receita.ReceitasRelatorioActivity_;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.relatorio.FiltrosRelatoriosAdapter;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.FiltrosRelatorios;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.entity.Profile;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroRelatorio;
import cicero.minhasfinancas.manager.AppDirectoryManager;
import cicero.minhasfinancas.util.IntentUtils;
import cicero.minhasfinancas.util.MimeTypes;
import cicero.minhasfinancas.util.Objects;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.finances.ExportTransactionsUtil;
import cicero.minhasfinancas.util.finances.RelatorioExcel;
import cicero.minhasfinancas.views.EmptyView;
import cicero.minhasfinancas.views.row.FiltroRelatorioRowView;

import com.telberio.webviewtopdf.PdfView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The loader adapter reports back through onLoadStarted and onDataLoaded, which toggle the loading
 * indicator, and through its item click listener, which opens a report.
 */
@EFragment
public class RelatorioFiltrosSalvosFragment extends BaseRelatorioFragment implements BaseLoaderAdapter.OnLoaderAdapterCallbacks<Filtro> {

    /**
     * listView and emptyView are assigned in the subclass's onViewChanged and set to null in its
     * onDestroyView, so they are only usable while the view exists.
     */
    @ViewById
    ListView listView;
    @ViewById
    EmptyView emptyView;
    /**
     * Holds the row whose export is pending; onFileSelected reads it back and does nothing while
     * it is null.
     */
    @InstanceState
    FiltroRelatorio filtro;
    /**
     * When true it takes precedence over exportType in onFileSelected, which resets it before the
     * export starts.
     */
    @InstanceState
    boolean gerarPlanilha;
    /**
     * Created in initViews; the event handlers, onProfileChanged and setTipoPesquisa all call it
     * and so assume the views were set up.
     */
    private FiltrosRelatoriosAdapter adapter;
    // -1: nenhuma exportação pendente; 1: PDF, 2: HTML, 4: CSV
    @InstanceState
    int exportType = -1;

    //region Eventos EventBus

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFiltroRelatorioEditEvent(FiltroRelatorioRowView.FiltroRelatorioEditEvent event) {
        // The dialog first opens without the required-field error; salvarFiltro reopens it with
        // erro set to true.
        showSalvarDialog(event.relatorio, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFiltroRelatorioSavedEvent(FiltrosRelatorios.FiltroRelatorioSavedEvent event) {
        // Reloading through the loader makes the edited or new filter appear in the list.
        adapter.restartLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFiltroRelatorioDeletedEvent(FiltrosRelatorios.FiltroRelatorioDeletedEvent event) {
        adapter.restartLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFiltroRelatorioExportHtmlEventEvent(FiltroRelatorioRowView.FiltroRelatorioExportHtmlEvent event) {
        // The filter is assigned before getNomeRelatorio runs, because that method reads
        // this.filtro's description rather than its argument.
        filtro = event.relatorio;
        exportType = 2;
        // HTML and PDF exports pass a null MIME type and an extension string, while CSV and
        // spreadsheet exports pass a MIME type and null.
        saveDocument(getNomeRelatorio(filtro) + ".html", null, "html");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFiltroRelatorioExportPdfEvent(FiltroRelatorioRowView.FiltroRelatorioExportPdfEvent event) {
        filtro = event.relatorio;
        exportType = 1;
        saveDocument(getNomeRelatorio(filtro) + ".pdf", null, "pdf");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFiltroRelatorioExportCsvEventEvent(FiltroRelatorioRowView.FiltroRelatorioExportCsvEvent event) {
        filtro = event.relatorio;
        exportType = 4;
        saveDocument(getNomeRelatorio(filtro) + ".csv", MimeTypes.CSV, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFiltroRelatorioExportExcelEvent(FiltroRelatorioRowView.FiltroRelatorioExportExcelEvent event) {
        filtro = event.relatorio;
        gerarPlanilha = true;
        // The spreadsheet file name depends on report type (0 is expenses, anything else is income)
        // and on the filter's start date. exportType is left unchanged.
        saveDocument(RelatorioExcel.getNomeArquivo(getContext(), filtro.getReportType() == 0 ? RelatorioExcel.TipoRelatorio.Despesas : RelatorioExcel.TipoRelatorio.Receitas, filtro.getStartDate()), MimeTypes.EXCEL, null);
    }

    //endregion

    private void showSalvarDialog(FiltroRelatorio relatorio, boolean erro) {
        // Inflating the layout and building the dialog both need an attached activity, so a
        // detached fragment shows nothing.
        if (getActivity() == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The view is inflated with no parent because the dialog supplies its own container.
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.dialog_salvar_filtro_relatorio, null);

        final MaterialEditText textDescricao = v.findViewById(R.id.textDescricao);
        final MaterialEditText txtObs = v.findViewById(R.id.txtObs);

        // The description field edits the description and the notes field edits the observation. These
        // are the same two fields salvarFiltro writes back.
        textDescricao.setText(relatorio.getDescription());
        txtObs.setText(relatorio.getObservation());

        if (erro) {
            textDescricao.setError(getString(R.string.obrigatorio));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.salvar_filtro);
        builder.setView(v);
        // The lambda captures the same relatorio object, so a successful save writes the typed
        // text into the object that came with the event.
        builder.setPositiveButton(R.string.btn_save, (di, i) -> salvarFiltro(textDescricao, relatorio, txtObs, di, i));
        builder.setNegativeButton(R.string.btn_cancel, null);
        builder.show();
    }

    /**
     * Builds a file name from the description, falling back to the localized "despesas" or
     * "receitas" label when the description is empty. The report type is taken from the argument, but the
     * description is taken from the field this.filtro.
     */
    private String getNomeRelatorio(FiltroRelatorio filtro) {
        String nome;
        // Example: with report type 0 and an empty description the result is the localized
        // despesas label, and the PDF handler appends ".pdf"; with type 1 and description "Viagem"
        // the result is "Viagem".
        if (filtro.getReportType() == 0) {
            nome = TextUtils.isEmpty(this.filtro.getDescription()) ? getString(R.string.despesas) : (this.filtro.getDescription());
        } else {
            nome = TextUtils.isEmpty(this.filtro.getDescription()) ? getString(R.string.receitas) : (this.filtro.getDescription());
        }
        return nome;
    }

    private void abrirRelatorio(View v, FiltroRelatorio relatorio, int i) {
        // Chooses the target screen from the fragment's current tipoPesquisa, not from the clicked
        // filter's report type.
        if (tipoPesquisa == 0) {
            DespesasRelatorioActivity_.intentBuilder(getActivity()).filtroRelatorio(relatorio).start();
        } else {
            ReceitasRelatorioActivity_.createIntent(getActivity()).filtroRelatorio(relatorio).start();
        }
    }

    private void salvarFiltro(final MaterialEditText textDescricao, FiltroRelatorio relatorio, final MaterialEditText txtObs, DialogInterface dialog, int which) {
        // Only a zero-length description is rejected, so text made only of spaces is accepted.
        if (textDescricao.getText().toString().isEmpty()) {
            // Nothing has been written to relatorio yet, so the dialog reopens with the filter's
            // stored description and observation, and the error mark is shown on the description
            // field.
            showSalvarDialog(relatorio, true);
        } else {
            // relatorio is changed in place before the background save, so it holds the new text
            // even if updateReport throws.
            relatorio.setDescription(textDescricao.getText().toString());
            relatorio.setObservation(txtObs.getText().toString());
            // onFiltroSalvo dismisses this dialog whether the save succeeds or fails.
            UIUtils.showPleaseWait(getActivity());
            salvarFiltroAsync(relatorio);
        }
    }

    private void gerarExcelDespesas(List despesas, DocumentFile out, FiltroRelatorio filtro) {
        // The progress dialog is closed before RelatorioExcel runs, which receives the filter's
        // start and end dates converted with toDate.
        UIUtils.dismissProgressDialog();
        if (getActivity() != null) {
            // The expense list goes in the first list slot with null for income;
            // gerarExcelReceitas does the reverse.
            new RelatorioExcel(this.getActivity(), despesas, null, out).execute(filtro.getStartDate().toDate(), filtro.getEndDate().toDate());
        }
    }

    private void exportPdfDespesas(List despesas, DocumentFile out, FiltroRelatorio filtro) {
        if (getActivity() == null) {
            return;
        }

        // The dialog stays open during PDF creation and is closed later by abrirArquivo or
        // onExportError.
        UIUtils.updateProgressText(getString(R.string.csv_gerando_arquivo));

        // The second argument of firstNonNull is the fallback name: the description, or the
        // despesas label when the description is empty, followed by ".pdf".
        ExportTransactionsUtil.exportDespesasPdf((BaseActivity) getActivity(), despesas, Objects.firstNonNull(out.getName(), (TextUtils.isEmpty(filtro.getDescription()) ? getString(R.string.despesas) : filtro.getDescription()) + ".pdf"), filtro.getDescription(),
            filtro.getHeaderText(), new PdfView.Callback() {
                @Override
                public void onSuccess(String arquivoSaida) {
                    // The callback receives the path of a temporary file. It is copied into the
                    // chosen document and then deleted, whatever the copy returned.
                    File temp = new File(arquivoSaida);
                    DocumentFile copia = AppDirectoryManager.getInstance().copyToDocument(temp, out);
                    temp.delete();
                    // The file is opened when the copy returned a document; otherwise the error is shown.
                    if (copia != null) {
                        abrirArquivo(copia);
                    } else {
                        onExportError(new Exception());
                    }
                }

                @Override
                public void onFailure() {
                    onExportError(new Exception());
                }
            });
    }

    private void gerarExcelReceitas(List receitas, DocumentFile out, FiltroRelatorio filtro) {
        UIUtils.dismissProgressDialog();
        if (getActivity() != null) {
            new RelatorioExcel(this.getActivity(), null, receitas, out).execute(filtro.getStartDate().toDate(), filtro.getEndDate().toDate());
        }
    }

    private void exportPdfReceitas(List receitas, DocumentFile out, FiltroRelatorio filtro) {
        if (getActivity() == null) {
            return;
        }

        // Follows the same flow as exportPdfDespesas for income, except that the progress text is
        // not updated first.
        ExportTransactionsUtil.exportReceitasPdf((BaseActivity) getActivity(), receitas, Objects.firstNonNull(out.getName(), ((TextUtils.isEmpty(filtro.getDescription())) ? getString(R.string.receitas) : filtro.getDescription()) + ".pdf"),
            filtro.getDescription(), filtro.getHeaderText(), new PdfView.Callback() {
                @Override
                public void onSuccess(String arquivoSaida) {
                    File temp = new File(arquivoSaida);
                    DocumentFile copia = AppDirectoryManager.getInstance().copyToDocument(temp, out);
                    temp.delete();
                    if (copia != null) {
                        abrirArquivo(copia);
                    } else {
                        onExportError(new Exception());
                    }
                }

                @Override
                public void onFailure() {
                    onExportError(new Exception());
                }
            });
    }

    /**
     * Runs on the worker thread started by exportar. Spreadsheet and PDF output are handed to the
     * main thread with runOnUiSafe. CSV and HTML are written here, then opened through
     * abrirArquivo, which the subclass posts to the main thread.
     */
    @WorkerThread
    private void exportDespesas(FiltroRelatorio filtro, int exportType, boolean gerarPlanilha, DocumentFile out) {
        Despesas despesas = new Despesas();

        try {
            // queryAcrossMonths returns a pair, and only its second element, the list of expenses,
            // is used.
            List list = despesas.queryAcrossMonths(filtro.toDespesaFilter()).second;
            if (list != null) {
                if (gerarPlanilha) {
                    runOnUiSafe(() -> gerarExcelDespesas(list, out, filtro));
                } else {
                    switch (exportType) {
                        case 4: {
                            ExportTransactionsUtil.exportDespesasCsv(list, out);
                            abrirArquivo(out);
                            break;
                        }

                        case 1: {
                            runOnUiSafe(() -> exportPdfDespesas(list, out, filtro));
                            break;
                        }

                        case 2: {
                            // Popula relatório
                            ExportTransactionsUtil.exportDespesasHtml(list, out, filtro.getDescription(), filtro.getHeaderText());
                            abrirArquivo(out);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception from the query or from writing is shown through onExportError, which
            // also closes the progress dialog. The finally block disposes the data access object
            // on success and on failure alike.
            onExportError(ex);
        } finally {
            despesas.dispose();
        }
    }

    /**
     * Mirrors exportDespesas for income, querying with listarPorPeriodo and the filter converted
     * by toReceitaFilter.
     */
    @WorkerThread
    private void exportReceitas(FiltroRelatorio filtro, int exportType, boolean gerarPlanilha, DocumentFile out) {
        Receitas receitas = new Receitas();

        try {
            List list = receitas.listarPorPeriodo(filtro.toReceitaFilter()).second;
            if (list != null) {
                if (gerarPlanilha) {
                    runOnUiSafe(() -> gerarExcelReceitas(list, out, filtro));
                } else {
                    switch (exportType) {
                        case 4: {
                            ExportTransactionsUtil.exportReceitasCsv(list, out);
                            abrirArquivo(out);
                            break;
                        }

                        case 1: {
                            runOnUiSafe(() -> exportPdfReceitas(list, out, filtro));
                            break;
                        }

                        case 2: {
                            ExportTransactionsUtil.exportReceitasHtml(list, out, filtro.getDescription(), filtro.getHeaderText());
                            abrirArquivo(out);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            onExportError(ex);
        } finally {
            receitas.dispose();
        }
    }

    @Override
    protected void onFileNotSelected() {
        super.onFileNotSelected();
        // Clearing both pending-export fields keeps a later file selection from starting an export
        // the user abandoned.
        exportType = -1;
        gerarPlanilha = false;
    }

    @Override
    protected void onFileSelected(DocumentFile out) {
        super.onFileSelected(out);
        // filtro is null when no export event has run since the fragment was created and nothing
        // was restored from saved state.
        if (filtro == null) {
            return;
        }

        if (gerarPlanilha) {
            // The field is reset here, but true is passed to exportar explicitly. For example,
            // after a spreadsheet event the call is exportar(filtro, exportType, true, out), and
            // the spreadsheet branch ignores exportType.
            gerarPlanilha = false;
            UIUtils.showProgress(getActivity(), getString(R.string.loading));
            exportar(filtro, exportType, true, out);
        } else {
            if (exportType != -1) {
                UIUtils.showProgress(getActivity(), getString(R.string.csv_gerando_arquivo));
                exportar(filtro, exportType, false, out);
            }
        }
    }

    @Override
    public void onProfileChanged(@NonNull Profile oldProfile, @NonNull Profile newProfile) {
        super.onProfileChanged(oldProfile, newProfile);
        // Saved filters are reloaded when the profile changes, so the list shows the new profile's
        // filters.
        adapter.restartLoading();
    }

    @Override
    public void onDataLoaded() {
        toggleLoading(false);
    }

    @Override
    public void onLoadStarted() {
        toggleLoading(true);
    }

    @Override
    public void setTipoPesquisa(int tipoPesquisa) {
        super.setTipoPesquisa(tipoPesquisa);
        // The adapter's type is set before the restart so that the reload queries the new search
        // type.
        adapter.setTipo(tipoPesquisa);
        adapter.restartLoading();
    }

    @Override
    @NonNull
    public Filtro getFilter() {
        // Returns a new, empty Filtro on every call.
        return new Filtro();
    }

    @AfterViews
    void initViews() {
        // With no activity, no adapter is created.
        if (getActivity() == null) return;

        adapter = new FiltrosRelatoriosAdapter(getActivity(), LoaderManager.getInstance(this), 1);
        adapter.setTipo(tipoPesquisa);
        adapter.setCallbacks(this);
        adapter.setOnItemClickListener((v, relatorio, position) -> abrirRelatorio(v, relatorio, position));
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        // Loading starts only after the callbacks and the adapter are attached, so the load
        // callbacks reach this fragment and the list shows the results.
        adapter.startLoading();
    }

    /**
     * The subclass runs this body on BackgroundExecutor; callers on the main thread return at
     * once.
     */
    @Background
    void exportar(@NonNull FiltroRelatorio filtro, int exportType, boolean gerarPlanilha, DocumentFile out) {
        // Report type 0 selects expenses; any other value selects income.
        if (filtro.getReportType() == 0) {
            exportDespesas(filtro, exportType, gerarPlanilha, out);
        } else {
            exportReceitas(filtro, exportType, gerarPlanilha, out);
        }
    }

    //region Salvar filtro

    @Background
    void salvarFiltroAsync(FiltroRelatorio relatorio) {
        // A new FiltrosRelatorios is created for each save and disposed in finally, whatever the
        // outcome.
        FiltrosRelatorios filtros = new FiltrosRelatorios();
        try {
            filtros.updateReport(relatorio);
            // Passing null signals success and passing the exception signals failure; the subclass
            // posts both calls to the main thread.
            onFiltroSalvo(null);
        } catch (Exception ex) {
            onFiltroSalvo(ex);
        } finally {
            filtros.dispose();
        }
    }

    @UiThread
    void onFiltroSalvo(Exception ex) {
        // The result can arrive after the activity has gone, so it is dropped in that case rather
        // than touching the UI.
        if (!isActivityAlive()) return;

        UIUtils.dismissProgressDialog();

        if (ex != null) {
            // Failures are recorded with Crashlytics and shown in a dialog with the exception's
            // message.
            FirebaseCrashlytics.getInstance().recordException(ex);
            cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(getActivity(), getString(R.string.error), ex.getMessage());
        } else {
            Toast.makeText(getActivity(), R.string.filtro_salvo, Toast.LENGTH_SHORT).show();
        }
    }

    @UiThread
    void onExportError(Exception ex) {
        if (!isActivityAlive()) return;

        UIUtils.dismissProgressDialog();
        cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(getActivity(), getString(R.string.error), ex.getMessage());
    }

    @UiThread
    void abrirArquivo(DocumentFile out) {
        // Called from the worker thread after CSV or HTML output and from the main thread after a
        // PDF copy. The subclass posts it to the main thread in both cases.
        if (!isActivityAlive()) return;

        UIUtils.dismissProgressDialog();
        IntentUtils.openDocumentFile(getActivity(), out);
    }
    //endregion
}
