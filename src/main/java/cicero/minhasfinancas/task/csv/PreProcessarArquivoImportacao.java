/*
 * Reads a chosen import file in the background as ISO-8859-1 text lines, then asks the user
 * whether those lines are income or expense records and hands them to
 * ProcessarDadosParaTipoFinanca with the chosen index. A non-cancelable progress dialog is shown
 * in onPreExecute and dismissed in onPostExecute. Failures, including an empty file, are returned
 * rather than thrown, so the UI thread can show their message in an error dialog.
 */
package cicero.minhasfinancas.task.csv;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.manager.AppDirectoryManager;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;

public class PreProcessarArquivoImportacao extends AsyncTask<Void, Void, Exception> {

    private final Context context;
    private final DocumentFile file;
    private ProgressDialog progressDialog;
    /**
     * Starts empty and is replaced by the file's lines in doInBackground; it is then read on the
     * UI thread for the dialog title count and passed to the next task.
     */
    private ArrayList<String> lines = new ArrayList<>();

    public PreProcessarArquivoImportacao(Context context, DocumentFile file) {
        this.context = context;
        this.file = file;
    }

    private void processarTipoSelecionado(DialogInterface dialog, int index) {
        // The index follows the order of the options array: 0 for receitas, 1 for despesas.
        new ProcessarDadosParaTipoFinanca(context, index, lines).execute();
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        try {
            InputStream inputstream = AppDirectoryManager.getInstance().openInputStream(file);
            lines = new ArrayList<>(IOUtils.readLines(inputstream, Charsets.ISO_8859_1));
            if (lines.isEmpty()) {
                // Returned as a failure so an empty file never reaches the type choice.
                return new Exception(context.getString(R.string.oarquivo_esta_vazio));
            }
        } catch (Exception ex) {
            return ex;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Exception exception) {
        super.onPostExecute(exception);
        progressDialog.dismiss();
        if (exception == null) {
            String[] opcoes = new String[]{context.getString(R.string.receitas), context.getString(R.string.despesas)};
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(context.getString(R.string.como_voce_deseja_importar_esses_x_registros, lines.size() + ""));
            dialogBuilder.setItems(opcoes, (dialog, position) -> {
                processarTipoSelecionado(dialog, position);
            });
            // A null listener only closes the dialog, so the lines are left unprocessed.
            dialogBuilder.setNegativeButton(R.string.btn_cancel, null);
            dialogBuilder.show();
        } else {
            cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(context, context.getString(R.string.error), exception.getMessage());
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context, (ThemeApplication.isLightTheme() ? R.style.AppTheme_AlertDialogTheme_Progress : R.style.AppTheme_AlertDialogTheme_Dark_Progress));
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Processando arquivo ...");
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }
}
