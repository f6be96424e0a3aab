/*
 * Base screen for transaction reports that adds search, a refresh on local broadcasts, and export
 * to PDF, HTML, CSV and Excel. A menu choice records which export is pending and asks the base
 * activity to pick a destination through saveFile. onFileSaved then starts the matching export.
 * CSV and HTML are built on a worker thread, and PDF goes through the printPdf callback. Those
 * three end in onExportFinished on the UI thread, which hides the progress indicator and then
 * opens the file or shows the error. The search text and the export markers live in instance
 * state, so they survive recreation between choosing a file and writing it.
 */
package cicero.minhasfinancas.activity.relatorio;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.despesa.DespesasRelatorioActivity;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.entity.filtro.FiltroRelatorio;
import cicero.minhasfinancas.manager.AppDirectoryManager;
import cicero.minhasfinancas.util.IntentUtils;
import cicero.minhasfinancas.util.MimeTypes;
import cicero.minhasfinancas.util.Objects;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.finances.RelatorioExcel;
import cicero.minhasfinancas.views.EmptyView;
import cicero.minhasfinancas.views.SearchViewIon;

import com.telberio.webviewtopdf.PdfView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity
@SuppressLint({})
public abstract class BaseRelatorioActivity extends BaseActivity implements androidx.appcompat.widget.SearchView.OnQueryTextListener {

    // Created in onPostCreate; the null check in onDestroy covers an activity destroyed before
    // that ran.
    private BroadcastReceiver refreshReceiver;

    protected abstract void printPdf(String fileName, String searchQuery, String headerText, PdfView.Callback callback);

    protected abstract DocumentFile buildCsv(DocumentFile destination) throws IOException;

    protected abstract DocumentFile buildHtml(DocumentFile destination, String searchQuery, String headerText) throws IOException;

    // Uses the filter description when it has text; otherwise it uses the despesas string for
    // DespesasRelatorioActivity and the receitas string for any other subclass. For example, an
    // empty description in a DespesasRelatorioActivity gives the despesas string, and the PDF
    // export then appends ".pdf".
    private String getExportName() {
        return TextUtils.isEmpty(filtro.getDescription()) ? this instanceof DespesasRelatorioActivity ? getString(R.string.despesas) : getString(R.string.receitas) : filtro.getDescription();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The empty view is what the list shows when the adapter has no rows.
        listView.setEmptyView(emptyView);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_TRANSACAO_SALVA");
        intentFilter.addAction("BROADCAST_TRANSACAO_EXCLUIDA");
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any progress indicator still showing is hidden before the list reloads after a
                // transaction is saved or deleted.
                UIUtils.hideProgress();
                reloadData();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, intentFilter);
    }

    protected abstract void reloadData();

    protected abstract void filterByPeriod(Date startDate, Date endDate);

    @Override
    public void onDestroy() {
        if (refreshReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.transacoes_relatorio_activity, menu);
        // The PDF item is made visible here whatever its state in the menu resource.
        menu.findItem(R.id.action_export_pdf).setVisible(true);

        final SearchViewIon searchView = SearchViewIon.fromMenuItem(menu.findItem(R.id.action_search));
        searchView.setQueryHint(getString(R.string.pesquisar));
        searchView.setOnQueryTextListener(this);
        // Puts back a query kept in instance state, such as after rotation: the search view is
        // expanded and refilled, and focus is cleared so the field is not left active.
        if (searchQuery != null && searchQuery.length() > 0) {
            searchView.expandSearch();
            searchView.setQuery(searchQuery);
            searchView.clearFocus();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @SuppressLint({})
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each export case only records what to write and opens the destination picker; the
        // writing happens later in onFileSaved. Excel uses the exportingExcel flag rather than
        // pendingExportType. The detalhar case breaks out so the item also reaches the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_export_pdf:
                pendingExportType = 1;
                saveFile(getExportName() + ".pdf", null, "pdf");
                return true;
            case R.id.action_export_excel:
                exportingExcel = true;
                // The Excel name comes from RelatorioExcel: report type 0 maps to Despesas, any
                // other value to Receitas, together with the filter start date.
                String fileName = RelatorioExcel.buildFileName(this,
                        filtro.getReportType() == 0 ? RelatorioExcel.TipoRelatorio.Despesas : RelatorioExcel.TipoRelatorio.Receitas,
                        filtro.getStartDate());
                saveFile(fileName, MimeTypes.excelMimeType, null);
                return true;
            case R.id.action_export_html:
                pendingExportType = 2;
                saveFile(getExportName() + ".html", null, "html");
                return true;
            case R.id.action_export_csv:
                pendingExportType = 4;
                saveFile(getExportName() + ".csv", MimeTypes.csvMimeType, null);
                return true;
            case R.id.detalhar:
                filterByPeriod(filtro.getStartDate().toDate(), filtro.getEndDate().toDate());
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onFileSaveCancelled() {
        super.onFileSaveCancelled();
        // Both markers are cleared so a later save does not run an export the user abandoned.
        pendingExportType = -1;
        exportingExcel = false;
    }

    @Override
    protected void onFileSaved(DocumentFile destination) {
        super.onFileSaved(destination);

        // Excel is checked first and its flag is cleared before exportExcel runs. The other kinds
        // show a progress indicator that onExportFinished hides.
        if (exportingExcel) {
            exportingExcel = false;
            exportExcel(destination);
        } else if (pendingExportType != -1) {
            UIUtils.showProgress(this, UIUtils.getString(R.string.csv_gerando_arquivo));
            if (pendingExportType == 4)
                exportCsv(destination);
            else if (pendingExportType == 2)
                exportHtml(destination);
            else if (pendingExportType == 1)
                exportPdf(destination);
            else
                pendingExportType = -1;
        }
    }

    protected abstract void exportExcel(DocumentFile destination);

    // Runs on a background thread. Any exception from buildCsv is passed to onExportFinished
    // instead of being thrown.
    @Background
    protected void exportCsv(DocumentFile destination) {
        try {
            DocumentFile csvFile = buildCsv(destination);
            onExportFinished(csvFile, null);
        } catch (Exception e) {
            onExportFinished(null, e);
        }
    }

    @Background
    protected void exportHtml(DocumentFile destination) {
        try {
            // The filter description is passed as the searchQuery argument, along with the filter
            // header text.
            DocumentFile htmlFile = buildHtml(destination, filtro.getDescription(), filtro.getHeaderText());
            onExportFinished(htmlFile, null);
        } catch (Exception e) {
            onExportFinished(null, e);
        }
    }

    // The PDF name is the destination's name, or the export name plus ".pdf" when that is null.
    // printPdf reports a local file path, and that file is copied into the chosen document.
    protected final void exportPdf(final DocumentFile destination) {
        printPdf(Objects.firstNonNull(destination.getName(), getExportName() + ".pdf"), filtro.getDescription(), filtro.getHeaderText(), new PdfView.Callback() {
            @Override
            public void onSuccess(String pdfFile) {
                File file = new File(pdfFile);
                DocumentFile documentFile = AppDirectoryManager.getInstance().copyToDocument(file, destination);
                // The temporary local PDF is deleted whether or not the copy succeeded.
                file.delete();
                // If the copy returns null, onExportFinished reports an error and hides the
                // progress shown earlier.
                if (documentFile != null)
                    onExportFinished(documentFile, null);
                else
                    onExportFinished(null, new IOException(getString(R.string.error)));
            }

            @Override
            public void onFailure() {
                // A render failure is reported as an IOException carrying the generic error
                // string.
                onExportFinished(null, new IOException(getString(R.string.error)));
            }
        });
    }

    // Posted to the UI thread so the background exports can call it. When both arguments are null,
    // it only hides the progress indicator.
    @UiThread
    protected void onExportFinished(DocumentFile outFile, Exception error) {
        UIUtils.hideProgress();
        if (outFile != null) {
            // chama intent
            IntentUtils.openDocumentFile(this, outFile);
        } else if (error != null) {
            AlertDialog.showMessage(this, getString(R.string.error), error.getMessage());
            // Errors are also sent to Crashlytics after the message is shown.
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }

    // Kept across recreation and read back in onCreateOptionsMenu to restore the search field.
    @InstanceState
    protected String searchQuery;

    @InstanceState
    protected boolean searchActive = false;

    // Submit and change both store the query and reload the data, so the list filters as the user
    // types. Returning false leaves the search view's default handling in place.
    @Override
    public boolean onQueryTextSubmit(String query) {
        searchActive = true;
        searchQuery = query;
        reloadData();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        searchActive = true;
        searchQuery = query;
        reloadData();
        return false;
    }

    @InstanceState
    protected boolean exportingExcel;

    // Comes from the intent extra and is kept in instance state. It supplies the description,
    // header text, dates and report type used by the exports and by detalhar.
    @Extra
    @InstanceState
    protected FiltroRelatorio filtro;

    // 1 = PDF, 2 = HTML, 4 = CSV; -1 when no export is pending
    @InstanceState
    protected int pendingExportType = -1;

    @ViewById
    protected ListView listView;

    @ViewById
    protected EmptyView emptyView;
}
