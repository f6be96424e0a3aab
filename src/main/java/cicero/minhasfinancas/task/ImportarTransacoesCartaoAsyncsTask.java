/*
 * An AsyncTask that shows a horizontal progress dialog while it runs, then closes the dialog and
 * shows a toast. The toast has the returned exception's message on failure, or a success text when
 * the result is null. The background step only constructs four data-access objects and returns
 * null. onProgressUpdate reads a title, a maximum and a current value from the strings it is
 * given.
 */
package cicero.minhasfinancas.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;

public class ImportarTransacoesCartaoAsyncsTask extends AsyncTask<Void, String, Exception> {

    private ProgressDialog progressDialog;
    private Context context;

    public ImportarTransacoesCartaoAsyncsTask(Context context) {
        this.context = context;
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        new CartoesCredito();
        new Despesas();
        new CategoriasDespesa();
        new SubcategoriasDespesas();

        return null;
    }

    @Override
    protected void onPostExecute(Exception e) {
        // onPreExecute runs before doInBackground, so the dialog field is already set by the time
        // this runs.
        progressDialog.dismiss();

        if (e != null) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Sucesso!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onProgressUpdate(String... linha) {
        // Expects at least three strings: title, maximum and current progress. For example
        // {"Cartão", "40", "10"} shows 10 of 40. Fewer elements, or a non-integer in the second or
        // third slot, throws here on the main thread.
        progressDialog.setTitle(linha[0]);
        progressDialog.setMessage("Salvando transações...");
        progressDialog.setMax(Integer.parseInt(linha[1]));
        progressDialog.setProgress(Integer.parseInt(linha[2]));
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created here rather than in the constructor, with the context given there.
        progressDialog = new ProgressDialog(context, ThemeApplication.isLightTheme() ? R.style.AppTheme_AlertDialogTheme_Progress : R.style.AppTheme_AlertDialogTheme_Dark_Progress);
        progressDialog.setTitle(context.getString(R.string.please_wait));
        progressDialog.setMessage("Suas transações começaram a ser salvas agora!");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }
}
