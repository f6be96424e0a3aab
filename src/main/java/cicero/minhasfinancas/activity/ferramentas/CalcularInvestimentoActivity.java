/*
 * Investment calculator screen: it reads the starting amount, the monthly contribution, years and
 * months, takes the gain and tax rates from two seek bars, and simulates growth month by month.
 * populateViews fills the form from investimento. A Calcular click passes the inputs through
 * validarCampos into investimento, calcularResultados builds the rows on a background thread, and
 * showResultados displays them on the UI thread. The spreadsheet export is split across calls: the
 * menu sets gerarPlanilhaPendente and opens the save picker, and onFileSaved then runs
 * GerarPlanilha on the chosen file. investimento, resultados and the flag are kept in instance
 * state, so onPostCreate can redraw the rows after recreation without simulating again.
 */
package cicero.minhasfinancas.activity.ferramentas;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.system.Investimento;
import cicero.minhasfinancas.manager.AppDirectoryManager;
import cicero.minhasfinancas.util.FileUtils;
import cicero.minhasfinancas.util.IntentUtils;
import cicero.minhasfinancas.util.MimeTypes;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.MfEditText;
import cicero.minhasfinancas.views.row.InvestimentoRowView;
import cicero.minhasfinancas.views.row.InvestimentoRowView_;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import jxl.CellView;
import jxl.WorkbookSettings;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.WritableWorkbookImpl;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@SuppressLint("StaticFieldLeak")
@EActivity
public class CalcularInvestimentoActivity extends BaseActivity {

    @ViewById
    ScrollView scrollView;
    @ViewById
    MfEditText valorInicial;
    @ViewById
    MfEditText valorMensal;
    @ViewById
    EditText anos;
    @ViewById
    EditText meses;
    @ViewById
    TextView txtRendimento;
    @ViewById
    TextView txtImposto;
    @ViewById
    TextView txtJurosAcumulados;
    @ViewById
    TextView txtImpostosPagos;
    @ViewById
    TextView txtValorFinal;
    @ViewById
    TextView txtValorPoupado;
    @ViewById
    SeekBar seekRendimento;
    @ViewById
    SeekBar seekImposto;
    @ViewById
    View layoutResultado;
    @ViewById
    LinearLayout layoutRows;

    /**
     * Holds both the inputs and the latest result totals; populateViews creates it when nothing
     * was restored.
     */
    @InstanceState
    Investimento investimento;
    /**
     * Output of the last simulate call; stays null until the first successful calculation and
     * gates the export menu.
     */
    @InstanceState
    ArrayList<Investimento.Resultado> resultados;

    /**
     * True only while an export is waiting for the save-file result; kept in instance state so it
     * survives recreation while the picker is open.
     */
    @InstanceState
    boolean gerarPlanilhaPendente;

    /**
     * Built by FileUtils.makeTimestampedName from the localized simulation title and the .xls
     * extension, so repeated exports get distinct names.
     */
    public static String getNomeArquivo() {
        return FileUtils.makeTimestampedName(App.getInstance().getString(R.string.simulacao_investimento), ".xls");
    }

    @Override
    protected String getScreenName() {
        return "CalcularInvestimentoActivity";
    }

    /**
     * Only hides the soft keyboard for each of the four input fields; it does not remove error
     * markers set by validarCampos.
     */
    private void clearErrors() {
        UIUtils.hideKeyboard(valorInicial);
        UIUtils.hideKeyboard(valorMensal);
        UIUtils.hideKeyboard(meses);
        UIUtils.hideKeyboard(anos);
    }

    @Override
    protected void onFileSaveCancelled() {
        super.onFileSaveCancelled();
        // Clearing the flag means a later unrelated save will not start an export.
        gerarPlanilhaPendente = false;
    }

    @Override
    protected void onFileSaved(DocumentFile f) {
        super.onFileSaved(f);

        // The export runs only when this screen's menu asked for it; the flag is cleared first so
        // a repeated callback cannot export twice.
        if (gerarPlanilhaPendente) {
            gerarPlanilhaPendente = false;
            new GerarPlanilha(f).execute();
        }
    }

    @SuppressLint({"SourceLockedOrientationActivity"})
    @AfterViews
    void populateViews() {
        setTitleRes(R.string.calc_investimento);

        // A fresh simulation starts at gross rate 5.0. Rates are stored in tenths of a percent, so
        // the label shows 5.0 / 10.0 = "0.5%".
        if (investimento == null) {
            investimento = new Investimento();
            investimento.setGrossRate(5.0);
        }

        // The results panel stays hidden until showResultados has rows to show.
        layoutResultado.setVisibility(View.GONE);
        valorInicial.setValor(investimento.getPrincipal());
        valorMensal.setValor(investimento.getMonthlyContribution());

        // Zero years leaves the field blank, while months is always written, so it shows "0" at
        // minimum.
        if (investimento.getYears() > 0) {
            anos.setText(investimento.getYears() + "");
        }

        meses.setText(investimento.getMonths() + "");

        txtRendimento.setText((investimento.getGrossRate() / 10.0) + "%");
        txtImposto.setText((investimento.getTaxRate() / 10.0) + "%");
        txtJurosAcumulados.setText(NumberUtil.getCurrencyFormat().format(investimento.getResult().getTotalGain()));
        txtImpostosPagos.setText(NumberUtil.getCurrencyFormat().format(investimento.getResult().getTotalTax()));
        txtValorFinal.setText(NumberUtil.getCurrencyFormat().format(investimento.getResult().getBalance()));
        txtValorPoupado.setText(NumberUtil.getCurrencyFormat().format(investimento.getTotalContributed()));

        // Seek progress mirrors the stored rate cast to int, so a rate of 55.7 puts the thumb at
        // 55.
        seekRendimento.setProgress((int) investimento.getGrossRate());
        seekImposto.setProgress((int) investimento.getTaxRate());

        seekRendimento.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The new rate is written into investimento immediately but nothing is
                // re-simulated; it takes effect on the next Calcular.
                investimento.setGrossRate(progress);
                txtRendimento.setText((investimento.getGrossRate() / 10.0) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekImposto.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                investimento.setTaxRate(progress);

                txtImposto.setText((investimento.getTaxRate() / 10.0) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Runs on the UI thread because the row views are built on a background thread. Old rows are
     * removed first so repeated calculations do not stack, and an empty list hides the panel. The
     * totals are refreshed from investimento.getResult(), which the simulation has just updated.
     */
    @UiThread
    void showResultados(@NonNull ArrayList<InvestimentoRowView> rowViews) {
        layoutRows.removeAllViews();

        if (rowViews.size() > 0) {
            layoutResultado.setVisibility(View.VISIBLE);

            for (int i = 0; i < rowViews.size(); i++) {
                layoutRows.addView(rowViews.get(i));
            }
        } else {
            layoutResultado.setVisibility(View.GONE);
        }

        setLoading(false);

        txtJurosAcumulados.setText(NumberUtil.getCurrencyFormat().format(investimento.getResult().getTotalGain()));
        txtImpostosPagos.setText(NumberUtil.getCurrencyFormat().format(investimento.getResult().getTotalTax()));
        txtValorFinal.setText(NumberUtil.getCurrencyFormat().format(investimento.getResult().getBalance()));
        txtValorPoupado.setText(NumberUtil.getCurrencyFormat().format(investimento.getTotalContributed()));
    }

    @Click
    void onCalcularClick() {
        clearErrors();

        // When any field fails, the view scrolls to the top so the first marked field is visible.
        if (validarCampos()) {
            setLoading(true);
            calcularResultados(true);
        } else {
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    /**
     * Runs off the UI thread. novaSimulacao true re-runs simulate; false reuses the restored
     * resultados, so rows come back after recreation without recomputing. Row i is bound with
     * index i.
     */
    @Background
    void calcularResultados(boolean novaSimulacao) {

        if (novaSimulacao) {
            resultados = investimento.simulate();
        }

        ArrayList<InvestimentoRowView> rowViews = new ArrayList<>();

        if (resultados != null && resultados.size() > 0) {
            for (int i = 0; i < resultados.size(); i++) {
                InvestimentoRowView row = InvestimentoRowView_.build(CalcularInvestimentoActivity.this);
                row.bind(resultados.get(i), i);
                rowViews.add(row);
            }
        }

        showResultados(rowViews);
    }

    /**
     * Each field is parsed in its own try, so every invalid field is marked in one pass. Valid
     * fields are still written into investimento even when another field fails; the method returns
     * false if any field failed.
     */
    boolean validarCampos() {
        String requiredError = getString(R.string.error);
        boolean success = true;

        try {
            investimento.setPrincipal(valorInicial.getValor());
        } catch (Exception e) {
            valorInicial.setError(requiredError);
            success = false;
        }

        try {
            investimento.setMonthlyContribution(valorMensal.getValor());
        } catch (Exception e) {
            valorMensal.setError(requiredError);
            success = false;
        }

        try {
            // An empty or non-numeric entry throws NumberFormatException, which the catch turns
            // into an error marker. A value of 100 or more also shows a toast.
            int years = Integer.parseInt(anos.getText().toString());

            if (years < 100) {
                investimento.setYears(years);
            } else {
                Toast.makeText(this, R.string.maximo_anos, Toast.LENGTH_SHORT).show();
                throw new Exception("Erro numero maximo anos");
            }
        } catch (Exception e) {
            anos.setError(requiredError);
            success = false;
        }

        try {
            // An empty months field counts as 0 and is written back so the field shows it.
            if (meses.getText().toString().isEmpty()) {
                meses.setText("0");
                investimento.setMonths(0);
            } else {
                int months = Integer.parseInt(meses.getText().toString());

                if (investimento.getYears() > 0) {
                    // With years set, months is accepted while years * 24 + months < 2400; for
                    // example, 99 years gives 2376, so months up to 23 pass.
                    if ((investimento.getYears() * 24) + months < 2400) {
                        investimento.setMonths(months);
                    } else {
                        Toast.makeText(this, R.string.maximo_anos, Toast.LENGTH_SHORT).show();
                        throw new Exception("Erro numero maximo anos");
                    }
                } else {

                    if (months < 2400) {
                        investimento.setMonths(months);
                    } else {
                        Toast.makeText(this, R.string.maximo_anos, Toast.LENGTH_SHORT).show();
                        throw new Exception("Erro numero maximo anos");
                    }
                }
            }
        } catch (Exception e) {
            meses.setError(requiredError);
            success = false;
        }

        return success;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calculadora_investimento, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        clearErrors();
        super.onDestroy();

    }

    @SuppressLint("InlinedApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.gerar_planilha) {

            // Export needs at least one simulated row; otherwise only a snackbar appears.
            if (resultados == null || resultados.size() == 0) {
                UIUtils.showSnackbar(getContentView(), getString(R.string.simule_investimento_gerar_planilha));
            } else {
                // The flag must be set before saveFile so that onFileSaved knows this save is an
                // export.
                gerarPlanilhaPendente = true;
                saveFile(getNomeArquivo(), MimeTypes.excelMimeType, null);
            }
            return true;
        } else if (id == R.id.saber_sobre_investimentos) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://meubolsofeliz.com.br/estou-em-dia/tipos-de-investimento/"));
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // After recreation, restored results are redrawn through calcularResultados(false) without
        // running the simulation again.
        if (resultados != null) {
            setLoading(true);
            calcularResultados(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any progress dialog held by UIUtils when the screen returns to the foreground.
        UIUtils.dismissProgressDialog();
    }

    /**
     * Writes the inputs and each monthly result into the DocumentFile chosen in the save picker,
     * then opens the file on success.
     */
    private class GerarPlanilha extends AsyncTask<Void, Integer, DocumentFile> {

        final private DocumentFile arquivo;
        final private ProgressDialog progressDialog;

        public GerarPlanilha(DocumentFile arquivo) {
            this.arquivo = arquivo;
            progressDialog = new ProgressDialog(CalcularInvestimentoActivity.this, ThemeApplication.isLightTheme() ? R.style.AppTheme_AlertDialogTheme_Progress : R.style.AppTheme_AlertDialogTheme_Dark_Progress);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(getString(R.string.csv_gerando_arquivo));
            progressDialog.setProgress(0);
            // The dialog maximum is the number of result rows. resultados is read here, so it must
            // be non-null when the task is built.
            progressDialog.setMax(resultados.size());
        }

        /**
         * Both cells and font share the given colours; a new format object is returned on each
         * call.
         */
        private WritableCellFormat createFormat(Colour background, Colour foreground) throws WriteException {
            WritableFont font = new WritableFont(WritableFont.ARIAL, 11);
            font.setColour(foreground);

            WritableCellFormat format = new WritableCellFormat(font);
            format.setBackground(background);

            return format;
        }

        /**
         * Turns on autosize for columns 0 to cols - 1 and writes each column view back, because
         * the change takes effect only through setColumnView.
         */
        public void autoSizeColumns(WritableSheet sheet, int cols) {
            for (int i = 0; i < cols; i++) {
                CellView cellView = sheet.getColumnView(i);
                cellView.setAutosize(true);
                sheet.setColumnView(i, cellView);
            }
        }

        @Override
        public void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected DocumentFile doInBackground(Void... params) {
            try {
                String sheetName = getString(R.string.simulacao_investimento);
                WorkbookSettings ws = new WorkbookSettings();
                // A fixed English locale is used for the workbook regardless of the device
                // language.
                ws.setLocale(new Locale("en", "EN"));
                WritableWorkbook workbook = new WritableWorkbookImpl(AppDirectoryManager.getInstance().openOutputStream(arquivo), true, ws);

                WritableSheet sheet = workbook.createSheet(sheetName, 0);

                // Rows 0 to 4 list the inputs, with the label in column A and the value in column
                // B; rates are divided by 10 to show percent.
                WritableCellFormat redFormat = createFormat(Colour.GRAY_80, Colour.WHITE);
                Label l1 = new Label(0, 0, getString(R.string.quanto_possui), redFormat);
                Label l2 = new Label(1, 0, NumberUtil.formatAmount(investimento.getPrincipal()), redFormat);
                sheet.addCell(l1);
                sheet.addCell(l2);
                l1 = new Label(0, 1, getString(R.string.quanto_poupar_mes), redFormat);
                l2 = new Label(1, 1, NumberUtil.formatAmount(investimento.getMonthlyContribution()), redFormat);
                sheet.addCell(l1);
                sheet.addCell(l2);
                l1 = new Label(0, 2, getString(R.string.qual_perc_rendimento_mensal), redFormat);
                l2 = new Label(1, 2, (investimento.getGrossRate() / 10.0) + "", redFormat);
                sheet.addCell(l1);
                sheet.addCell(l2);
                l1 = new Label(0, 3, getString(R.string.qual_perc_imposto), redFormat);
                l2 = new Label(1, 3, (investimento.getTaxRate() / 10.0) + "", redFormat);
                sheet.addCell(l1);
                sheet.addCell(l2);
                l1 = new Label(0, 4, getString(R.string.por_quanto_tempo), redFormat);
                l2 = new Label(1, 4, investimento.getTotalMonths() + " " + getString(R.string.meses_s_pt), redFormat);
                sheet.addCell(l1);
                sheet.addCell(l2);
                WritableCellFormat whiteFormat = createFormat(Colour.WHITE, Colour.GRAY_80);
                // Row 5 is a blank white spacer and row 6 holds the four column headers, so data
                // starts at row 7.
                l1 = new Label(0, 5, "", whiteFormat);
                l2 = new Label(1, 5, "", whiteFormat);
                sheet.addCell(l1);
                sheet.addCell(l2);
                WritableCellFormat headerFormat = createFormat(Colour.GRAY_80, Colour.WHITE);
                l1 = new Label(0, 6, getString(R.string.mes).toUpperCase(), headerFormat);
                l2 = new Label(1, 6, getString(R.string.valor_poupado).toUpperCase(), headerFormat);
                Label l3 = new Label(2, 6, getString(R.string.juros_acumulados).toUpperCase(), headerFormat);
                Label l4 = new Label(3, 6, getString(R.string.impostos).toUpperCase(), headerFormat);
                sheet.addCell(l1);
                sheet.addCell(l2);
                sheet.addCell(l3);
                sheet.addCell(l4);
                int currentRow = 7, totalRegistros = resultados.size();
                int i = 0;

                for (Investimento.Resultado resultado : resultados) {
                    publishProgress(i, totalRegistros);

                    // Stripes alternate by row parity: row 7 is odd and gets a white background,
                    // row 8 gets GRAY_25. A format is created for every row.
                    redFormat = currentRow % 2 == 0 ? createFormat(Colour.GRAY_25, Colour.GRAY_80) : createFormat(Colour.WHITE, Colour.GRAY_80);
                    // publishProgress receives the zero-based i before the increment, while the
                    // sheet shows the month number starting at 1.
                    l1 = new Label(0, currentRow, (++i) + "", redFormat);
                    l2 = new Label(1, currentRow, NumberUtil.formatAmount(resultado.getBalance()), redFormat);
                    l3 = new Label(2, currentRow, NumberUtil.formatAmount(resultado.getTotalGain()), redFormat);
                    l4 = new Label(3, currentRow, NumberUtil.formatAmount(resultado.getTotalTax()), redFormat);
                    sheet.addCell(l1);
                    sheet.addCell(l2);
                    sheet.addCell(l3);
                    sheet.addCell(l4);

                    currentRow++;
                }

                autoSizeColumns(sheet, 5);
                workbook.write();
                workbook.close();
                return arquivo;
            } catch (WriteException e) {
                Log.e("MF Relatorio", e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(DocumentFile file) {
            // Both this task's dialog and any UIUtils dialog are closed before the result is
            // checked.
            progressDialog.dismiss();
            UIUtils.dismissProgressDialog();
            if (file != null) {
                Toast.makeText(CalcularInvestimentoActivity.this, App.getInstance().getString(R.string.csv_relatorio_gerado), Toast.LENGTH_SHORT).show();
                IntentUtils.openDocumentFile(CalcularInvestimentoActivity.this, file);
            }
        }
    }
}
