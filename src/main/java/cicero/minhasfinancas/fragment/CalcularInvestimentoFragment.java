/*
 * A screen that simulates savings growth. It validates the form into the shared Investimento,
 * computes the month-by-month results on a background thread, and builds one row view per month
 * there; the UI thread then swaps in those rows and refreshes the totals. Both the Investimento
 * and its result list are kept in saved instance state, so after recreation the rows are rebuilt
 * from the stored list without calling calcular again. The options menu opens other screens and
 * can export the stored results to a spreadsheet. The export writes the file in a background task,
 * may hand it to a Drive upload task and then tries to open it.
 */
package cicero.minhasfinancas.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import androidx.annotation.NonNull;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ActDepositar;
import cicero.minhasfinancas.activity.ActDepositos;
import cicero.minhasfinancas.activity.ActNovoGanho;
import cicero.minhasfinancas.activity.ActNovoGasto;
import cicero.minhasfinancas.activity.ActTransferencias;
import cicero.minhasfinancas.activity.ActTransferir;
import cicero.minhasfinancas.activity.CalculatorActivity;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.drive.SendFileToDriveAsyncTask;
import cicero.minhasfinancas.entity.Investimento;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.util.dialog.MFToast;
import cicero.minhasfinancas.views.RobotoEditText;
import cicero.minhasfinancas.views.row.InvestimentoRowView;
import cicero.minhasfinancas.views.row.InvestimentoRowView_;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

@EFragment(R.layout.fragment_calcular_investimento)
public class CalcularInvestimentoFragment extends FragmentMF {
    /**
     * Holds the form inputs and the totals shown at the top. Created with defaults on first
     * display; it survives recreation through the saved state.
     */
    @InstanceState
    Investimento mInvestimento;

    /**
     * Month-by-month results from the last calcular call, one entry per month. It stays null until
     * the first calculation, and the export menu item refuses to run while it is null or empty.
     */
    @InstanceState
    ArrayList<Investimento.Resultado> resultadoArrayList;

    @ViewById
    EditText editTextAnos;
    @ViewById
    EditText editTextMeses;
    @ViewById
    RobotoEditText editTextValorInicial;
    @ViewById
    RobotoEditText editTextPuparMes;

    @ViewById
    SeekBar seekBarImposto;
    @ViewById
    SeekBar seekBarRendimento;

    @ViewById
    TextView textViewPercentualRendimento;
    @ViewById
    TextView textViewPercentualImposto;
    @ViewById
    TextView textViewDepositos;
    @ViewById
    TextView textViewJurosAcumulados;
    @ViewById
    TextView textViewValorPoupado;
    @ViewById
    TextView textViewImpostos;

    @ViewById(R.id.viewContent)
    ScrollView scrollCalcInvestimento;

    @ViewById
    View cardDados;
    @ViewById
    LinearLayout contentDados;

    @AfterViews
    void afterViewsCalcularInfezimentoFragment() {
        setHasOptionsMenu(true);

        if (mInvestimento == null) {
            mInvestimento = new Investimento();
            // Both percentages are kept in tenths of a percent, the same unit as the seek bar
            // progress. The default of 5 therefore shows as "0.5%".
            mInvestimento.setPercRendimentoMes(5);
        }

        cardDados.setVisibility(View.GONE);

        if (resultadoArrayList != null) {
            toggleLoading(true);
            calcularBackground(false);
        }

        editTextValorInicial.setValor(mInvestimento.getValorInicial());
        editTextPuparMes.setValor(mInvestimento.getValorPoupadoMes());

        // A year count of zero leaves the field blank instead of showing "0". Months are always
        // written, so that field shows "0" when empty.
        if (mInvestimento.getNumAnosInvestindo() > 0)
            editTextAnos.setText(mInvestimento.getNumAnosInvestindo() + "");

        editTextMeses.setText(mInvestimento.getNumMesesInvestindo() + "");

        // The stored value is divided by 10d for display, so a progress of 12 is shown as "1.2%".
        textViewPercentualRendimento.setText(mInvestimento.getPercRendimentoMes() / 10d + "%");
        textViewPercentualImposto.setText(mInvestimento.getPercImposto() / 10d + "%");

        textViewValorPoupado.setText(App.getCurrencyNumberFormat().format(mInvestimento.getResultado().getValorPoupado()));
        textViewJurosAcumulados.setText(App.getCurrencyNumberFormat().format(mInvestimento.getResultado().getJurosAcumulado()));
        textViewImpostos.setText(App.getCurrencyNumberFormat().format(mInvestimento.getResultado().getImpostos()));
        textViewDepositos.setText(App.getCurrencyNumberFormat().format(mInvestimento.getDepositos()));

        // Progress is set before the listeners are attached, so restoring the bars does not fire
        // onProgressChanged.
        seekBarRendimento.setProgress((int) mInvestimento.getPercRendimentoMes());
        seekBarImposto.setProgress((int) mInvestimento.getPercImposto());

        seekBarRendimento.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every slider move writes straight into mInvestimento. Validation never reads the
                // seek bars, so the model already holds the current percentages when calcular
                // runs.
                mInvestimento.setPercRendimentoMes(progress);
                textViewPercentualRendimento.setText(mInvestimento.getPercRendimentoMes() / 10d + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarImposto.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mInvestimento.setPercImposto(progress);
                textViewPercentualImposto.setText(mInvestimento.getPercImposto() / 10d + "%");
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
     * Copies each text field into mInvestimento and marks every failing field with an error
     * instead of stopping at the first one. It returns false if any field failed. A field that
     * fails keeps its previous value in the model.
     */
    boolean validarCampos() {
        boolean ok = true;
        final String erro = getString(R.string.error);

        try {
            mInvestimento.setValorInicial(editTextValorInicial.getValor());
        } catch (Exception e) {
            ok = false;
            editTextValorInicial.setError(erro);
        }

        try {
            mInvestimento.setValorPoupadoMes(editTextPuparMes.getValor());
        } catch (Exception e) {
            ok = false;
            editTextPuparMes.setError(erro);
        }

        try {
            // An empty or non-numeric year field throws NumberFormatException, which lands in the
            // same catch block as the limit check and marks the field.
            final int numAnos = Integer.parseInt(editTextAnos.getText().toString());
            if (numAnos >= 100) {
                Toast.makeText(getActivity(), R.string.maximo_anos, Toast.LENGTH_SHORT).show();
                throw new Exception("Erro numero maximo anos");
            }
            mInvestimento.setNumAnosInvestindo(numAnos);
        } catch (Exception e) {
            ok = false;
            editTextAnos.setError(erro);
        }


        // The month check reads the year count stored in the previous step, so the two steps must
        // stay in this order.
        try {
            // An empty month field is treated as zero and written back into the view.
            if (editTextMeses.getText().toString().isEmpty()) {
                editTextMeses.setText("0");
                mInvestimento.setNumMesesInvestindo(0);
            } else {
                final int numMeses = Integer.parseInt(editTextMeses.getText().toString());
                // Because && binds tighter than ||, this reads (years > 0 and years*24 + months >=
                // 2400) or months >= 2400. For example, 99 years gives 2376, so 24 months reaches
                // 2400 and is rejected, while 23 months passes.
                if (mInvestimento.getNumAnosInvestindo() > 0 && (mInvestimento.getNumAnosInvestindo() * 24) + numMeses >= 2400 || numMeses >= 2400) {
                    Toast.makeText(getActivity(), R.string.maximo_anos, Toast.LENGTH_SHORT).show();
                    throw new Exception("Erro numero maximo anos");
                }
                mInvestimento.setNumMesesInvestindo(numMeses);
            }
        } catch (Exception e) {
            ok = false;
            editTextMeses.setError(erro);
        }

        return ok;
    }

    @Click
    void buttonCalcular() {

        // When validation fails, the view scrolls to the top so the marked fields are visible.
        if (validarCampos()) {
            toggleLoading(true);
            calcularBackground(true);
        } else {
            scrollCalcInvestimento.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    @Background
    void calcularBackground(boolean recalcular) {
        if (recalcular)
            resultadoArrayList = mInvestimento.calcular();

        ArrayList<InvestimentoRowView> investimentoRowViews = new ArrayList<>();

        boolean notContinuos = false;
        if (resultadoArrayList != null && resultadoArrayList.size() > 0) {
            for (int i = 0; i < resultadoArrayList.size(); i++) {

                // interrompe se o fragment nao estiver mais anexado
                if (!isAdded() || getActivity() == null) {
                    notContinuos = true;
                    break;
                }

                // Rows need the activity as context, which is why the attachment check sits inside
                // the loop and runs before each build.
                InvestimentoRowView investimentoRowView = InvestimentoRowView_.build(getActivity());
                // The row shows the current result type; the old result maps onto it field by
                // field (saved, interest, taxes).
                cicero.minhasfinancas.entity.system.Investimento.Resultado resultado = new cicero.minhasfinancas.entity.system.Investimento.Resultado();
                resultado.setBalance(resultadoArrayList.get(i).getValorPoupado());
                resultado.setTotalGain(resultadoArrayList.get(i).getJurosAcumulado());
                resultado.setTotalTax(resultadoArrayList.get(i).getImpostos());
                // The month index i is passed along with the values.
                investimentoRowView.bind(resultado, i);
                investimentoRowViews.add(investimentoRowView);
            }
        }
        if (!notContinuos)
            atualizarUI(investimentoRowViews);
    }

    @UiThread
    void atualizarUI(@NonNull ArrayList<InvestimentoRowView> getInvestimentoRowViewArrayList) {

        if (isAdded() && getActivity() != null) {

            // Old rows are removed first, so recalculating replaces the list instead of appending
            // to it.
            contentDados.removeAllViews();

            // An empty result list hides the card entirely.
            if (getInvestimentoRowViewArrayList.size() > 0) {
                cardDados.setVisibility(View.VISIBLE);
                for (int i = 0; i < getInvestimentoRowViewArrayList.size(); i++) {
                    contentDados.addView(getInvestimentoRowViewArrayList.get(i));
                }
            } else {
                cardDados.setVisibility(View.GONE);
            }

            // The loading indicator is turned off only on this path. Rows are added before it is
            // hidden.
            toggleLoading(false);

            // The totals are read again from mInvestimento rather than added up from the row list.
            textViewValorPoupado.setText(App.getCurrencyNumberFormat().format(mInvestimento.getResultado().getValorPoupado()));
            textViewJurosAcumulados.setText(App.getCurrencyNumberFormat().format(mInvestimento.getResultado().getJurosAcumulado()));
            textViewImpostos.setText(App.getCurrencyNumberFormat().format(mInvestimento.getResultado().getImpostos()));
            textViewDepositos.setText(App.getCurrencyNumberFormat().format(mInvestimento.getDepositos()));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before inflating so that items contributed elsewhere do not appear
        // twice.
        menu.clear();
        inflater.inflate(R.menu.calculadora_investimento, menu);
        // Without the gains resources, both transfer items show a lock icon but stay in the menu.
        if (!App.isHaveResourcesGains()) {
            menu.findItem(R.id.transferencias).setIcon(R.drawable.ic_bloq);
            menu.findItem(R.id.transferir).setIcon(R.drawable.ic_bloq);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = true;

        // Only the transfer-history item is intercepted here. It shows a dialog explaining the
        // missing resource, and super decides whether the event is consumed.
        if (!App.isHaveResourcesGains() && item.getItemId() == R.id.transferencias) {
            MFDialog mfDialog = new MFDialog(getActivity());
            mfDialog.setIdIcon(R.drawable.ic_pacote_ganhos);
            mfDialog.setTextTitle(R.string.recursos_ganhos_title);
            mfDialog.setTextMessage(R.string.nao_possui_recurso);
            mfDialog.setTextButton1(R.string.ok);
            mfDialog.show();
            consume = super.onOptionsItemSelected(item);
        } else {

            switch (item.getItemId()) {
                case R.id.gerar_planilha:
                    // GerarPlanilha reads the list size in its constructor, so this guard also
                    // keeps it from running on a null list.
                    if (resultadoArrayList == null || resultadoArrayList.size() == 0) {
                        App.showAppMsg(getActivity(), getString(R.string.simule_investimento_gerar_planilha), Style.INFO);
                    } else
                        new GerarPlanilha().execute();
                    break;

                case R.id.calculadora:
                    // The arguments -1 and 0L are passed to the calculator screen as they stand.
                    CalculatorActivity.start(getActivity(), -1, 0L);
                    break;

                case R.id.add_novo_gasto:
                    Intent intent = new Intent(getActivity(), ActNovoGasto.class);
                    intent.putExtra("NewGasto", "NewGasto");
                    intent.putExtra("DataNew", LocalDate.now());
                    // The new-entry screens get the current date and a marker extra, and are
                    // started with request code 1.
                    startActivityForResult(intent, 1);
                    break;

                case R.id.add_novo_ganho:
                    Intent intent1 = new Intent(getActivity(), ActNovoGanho.class);
                    intent1.putExtra("NewGanho", "NewGanho");
                    intent1.putExtra("DataNew", LocalDate.now());
                    startActivityForResult(intent1, 1);
                    break;

                case R.id.transferir:
                    Intent intentTransferir = new Intent(getActivity(), ActTransferir.class);
                    startActivity(intentTransferir);
                    break;

                case R.id.transferencias:
                    Intent intentTransferencias = new Intent(getActivity(), ActTransferencias.class);
                    startActivity(intentTransferencias);
                    break;

                case R.id.depositar:
                    Intent intent2 = new Intent(getActivity(), ActDepositar.class);
                    intent2.putExtra("deposito", true);
                    startActivity(intent2);
                    break;

                case R.id.depositos:
                    Intent intent3 = new Intent(getActivity(), ActDepositos.class);
                    startActivity(intent3);
                    break;

                case R.id.saber_sobre_investimentos:
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://meubolsofeliz.com.br/estou-em-dia/tipos-de-investimento/"));
                    startActivity(browserIntent);
                    break;

                // Unhandled ids go to super, whose return value becomes the result.
                default:
                    consume = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return consume;
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden for each field before the views are torn down, while the fields
        // still exist.
        App.HideSoftKeyboard(editTextValorInicial);
        App.HideSoftKeyboard(editTextPuparMes);
        App.HideSoftKeyboard(editTextMeses);
        App.HideSoftKeyboard(editTextAnos);
        super.onDestroyView();
    }

    /**
     * Exports the stored results to a spreadsheet on a worker thread and then, back on the UI
     * thread, reports the outcome, optionally uploads the file and tries to open it. It reads
     * resultadoArrayList and mInvestimento from the enclosing fragment.
     */
    private class GerarPlanilha extends AsyncTask<Void, Integer, File> {

        /**
         * The file extension comes from the "FORMAT_WORKSHEETs" preference, with ".xls" as the
         * fallback.
         */
        private String formatoPlanilha = ".xls";
        private ProgressDialog progressDialog;

        public GerarPlanilha() {
            formatoPlanilha = Preferencias.getStringPreference("FORMAT_WORKSHEETs", ".xls");
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(getString(R.string.csv_gerando_arquivo));
            progressDialog.setProgress(0);
            // The dialog's maximum equals the number of months, matching the count passed to
            // publishProgress.
            progressDialog.setMax(resultadoArrayList.size());
        }

        @Override
        public void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected File doInBackground(Void... params) {
            try {

                String descricaoFile = getString(R.string.simulacao_investimento);

                // Files go into a folder named after the app at the root of external storage.
                // mkdirs creates it when missing.
                String filePath = Environment.getExternalStorageDirectory() + "/" + App.getResourceString(R.string.app_name) + "/";
                LocalDateTime hoje = LocalDateTime.now();
                // The name is the description followed by year-month-day.hour.minute.second. The
                // parts are not zero-padded, and two exports within the same second get the same
                // name.
                String fileExcel = descricaoFile + "-" + hoje.getYear() + "-" + hoje.getMonthOfYear() + "-" + hoje.getDayOfMonth() + "."
                        + hoje.getHourOfDay() + "." + hoje.getMinuteOfHour() + "." + hoje.getSecondOfMinute() + formatoPlanilha;

                File directory = new File(filePath);
                directory.mkdirs();
                File file = new File(directory, fileExcel);
                WorkbookSettings wbSettings = new WorkbookSettings();
                // The workbook locale is fixed to English whatever the device language.
                wbSettings.setLocale(new Locale("en", "EN"));

                // create excel file
                WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);
                WritableSheet sheet = workbook.createSheet(descricaoFile, 0);

                // format titles
                WritableCellFormat format_titles = getCellFormat(Colour.GRAY_80, Colour.WHITE);

                // configs
                Label labelDescricao = new Label(0, 0, getString(R.string.quanto_possui), format_titles);
                Label labelValor = new Label(1, 0, App.formatNumberCurrencyNoSimbol(mInvestimento.getValorInicial()), format_titles);
                sheet.addCell(labelDescricao);
                sheet.addCell(labelValor);

                labelDescricao = new Label(0, 1, getString(R.string.quanto_poupar_mes), format_titles);
                labelValor = new Label(1, 1, App.formatNumberCurrencyNoSimbol(mInvestimento.getValorPoupadoMes()), format_titles);
                sheet.addCell(labelDescricao);
                sheet.addCell(labelValor);

                labelDescricao = new Label(0, 2, getString(R.string.qual_perc_rendimento_mensal), format_titles);
                // The percentages are written in tenths divided by 10, the same value the screen
                // shows.
                labelValor = new Label(1, 2, (mInvestimento.getPercRendimentoMes() / 10d) + "", format_titles);
                sheet.addCell(labelDescricao);
                sheet.addCell(labelValor);

                labelDescricao = new Label(0, 3, getString(R.string.qual_perc_imposto), format_titles);
                labelValor = new Label(1, 3, (mInvestimento.getPercImposto() / 10d) + "", format_titles);
                sheet.addCell(labelDescricao);
                sheet.addCell(labelValor);

                labelDescricao = new Label(0, 4, getString(R.string.por_quanto_tempo), format_titles);
                // The duration is written as the total number of months, not as years plus months.
                labelValor = new Label(1, 4, mInvestimento.getNumMesesTotaisInvestindo() + " " + getString(R.string.meses_s_pt), format_titles);
                sheet.addCell(labelDescricao);
                sheet.addCell(labelValor);

                // format titles
                format_titles = getCellFormat(Colour.WHITE, Colour.GRAY_80);

                labelDescricao = new Label(0, 5, "", format_titles);
                labelValor = new Label(1, 5, "", format_titles);
                sheet.addCell(labelDescricao);
                sheet.addCell(labelValor);

                // format titles
                format_titles = getCellFormat(Colour.GRAY_80, Colour.WHITE);

                Label labelMes = new Label(0, 6, getString(R.string.mes).toUpperCase(), format_titles);
                Label labelValorPupado = new Label(1, 6, getString(R.string.valor_poupado).toUpperCase(), format_titles);
                Label labelJurosAcumulados = new Label(2, 6, getString(R.string.juros_acumulados).toUpperCase(), format_titles);
                Label labelImpostos = new Label(3, 6, getString(R.string.impostos).toUpperCase(), format_titles);

                sheet.addCell(labelMes);
                sheet.addCell(labelValorPupado);
                sheet.addCell(labelJurosAcumulados);
                sheet.addCell(labelImpostos);

                // Data starts right under the header row. The spreadsheet row index drives the
                // striping, while j drives the month number.
                int linha = 7;
                final int count = resultadoArrayList.size();
                for (int j = 0; j < count; j++) {
                    Investimento.Resultado item = resultadoArrayList.get(j);
                    publishProgress(j, count);
                    // Even rows get a light gray background and odd rows white. Since data starts
                    // on row 7, the first month is white, the second gray, and so on.
                    if (linha % 2 == 0) {
                        format_titles = getCellFormat(Colour.GRAY_25, Colour.GRAY_80);
                    } else {
                        format_titles = getCellFormat(Colour.WHITE, Colour.GRAY_80);
                    }
                    // Months are numbered from 1, so list index 0 is written as "1".
                    labelMes = new Label(0, linha, (j + 1) + "", format_titles);
                    labelValorPupado = new Label(1, linha, App.formatNumberCurrencyNoSimbol(item.getValorPoupado()), format_titles);
                    labelJurosAcumulados = new Label(2, linha, App.formatNumberCurrencyNoSimbol(item.getJurosAcumulado()), format_titles);
                    labelImpostos = new Label(3, linha, App.formatNumberCurrencyNoSimbol(item.getImpostos()), format_titles);

                    sheet.addCell(labelMes);
                    sheet.addCell(labelValorPupado);
                    sheet.addCell(labelJurosAcumulados);
                    sheet.addCell(labelImpostos);
                    linha++;
                }

                // write must come before close, or the workbook contents are not flushed to the
                // file.
                workbook.write();
                workbook.close();
                return file;

            } catch (RowsExceededException e) {
                Log.e("MF Relatorio", e.getMessage());
            } catch (WriteException e) {
                Log.e("MF Relatorio", e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(File result) {
            if (isAdded() && getActivity() != null)
                progressDialog.dismiss();

            if (result != null) {

                if (isAdded() && getActivity() != null) {
                    // A global loading dialog appears before the file is opened. It is dismissed
                    // here only when no app can open the file.
                    App.ProgressDialogShow(getActivity(), getString(R.string.loading));
                    MFToast mfToast = new MFToast(getActivity(), MFToast.SHORT);
                    mfToast.setIdTextMessage(R.string.csv_relatorio_gerado);
                    mfToast.show();
                }

                // The upload is on by default when the "CHK_SYNC_SHEETS_DRIVE" preference has
                // never been set. The FileDrive is created through the task instance because it is
                // an inner class, and folder type 0 is passed.
                if (Preferencias.getBooleanPreference("CHK_SYNC_SHEETS_DRIVE", true)) {
                    SendFileToDriveAsyncTask sendFileToDriveAsyncTask = new SendFileToDriveAsyncTask(getActivity());
                    SendFileToDriveAsyncTask.FileDrive fileDrive = sendFileToDriveAsyncTask.new FileDrive();
                    fileDrive.setFile(result);
                    fileDrive.setTipoPasta(0);
                    sendFileToDriveAsyncTask.execute(fileDrive);
                }

                if (!App.launchIntentOpenFile(getActivity(), result)) {
                    if (isAdded() && getActivity() != null)
                        App.ProgressDialogDimiss();
                }
            }

            // This check runs whether or not the export succeeded, and alerts the user when
            // external storage is unavailable.
            if (!App.isSdCardAvaliable()) {
                if (isAdded() && getActivity() != null)
                    App.showAppMsg(getActivity(), getString(R.string.sdcard_indisponivel), Style.ALERT);
            }

        }

        /**
         * Builds a new 11-point Arial format with the given background and font colours. It is
         * called once per data row, so each row gets its own format object.
         */
        private WritableCellFormat getCellFormat(Colour colour, Colour colour_font) throws WriteException {
            WritableFont cellFont = new WritableFont(WritableFont.ARIAL, 11);
            cellFont.setColour(colour_font);
            WritableCellFormat cellFormat = new WritableCellFormat(cellFont);
            cellFormat.setBackground(colour);
            return cellFormat;
        }

    }
}
