/*
 * Writes a list of statement entries to an .xls spreadsheet in a background task, with a
 * horizontal progress dialog on screen meanwhile. The constructor prepares the dialog and captures
 * the entries, the reference month and the destination file. onPreExecute shows the dialog,
 * doInBackground builds one sheet with three header rows followed by one row per entry, and
 * onPostExecute dismisses the dialog and, when a file came back, opens it. createCellFormat
 * supplies a new font and colour format for each cell style.
 */
package cicero.minhasfinancas.util.excel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.system.Extrato;
import cicero.minhasfinancas.manager.AppDirectoryManager;
import cicero.minhasfinancas.util.FileUtils;
import cicero.minhasfinancas.util.IntentUtils;
import cicero.minhasfinancas.util.MimeTypes;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.RelatorioExcel;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.WritableWorkbookImpl;

import org.joda.time.LocalDate;

public class GerarPlanilhaExtrato extends AsyncTask<Void, Integer, DocumentFile> {

    private final Context context;
    private final ProgressDialog progressDialog;
    private final List<Extrato> extratos;
    private final String title;
    private final String sheetName;

    private final LocalDate startDate;

    private final DocumentFile destinationFile;

    public GerarPlanilhaExtrato(Context context, @NonNull List<Extrato> extratos,
                                @NonNull LocalDate monthYear, String name, String sheetName,
                                @NonNull DocumentFile destinationFile) {
        // The dialog style follows the app theme, light or dark.
        progressDialog = new ProgressDialog(context, ThemeApplication.isLightTheme()
                ? R.style.AppTheme_AlertDialogTheme_Progress
                : R.style.AppTheme_AlertDialogTheme_Dark_Progress);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(context.getString(R.string.csv_gerando_arquivo));
        progressDialog.setProgress(0);
        progressDialog.setMax(extratos.size());
        this.extratos = extratos;
        this.context = context;
        this.sheetName = sheetName;
        this.title = name;
        this.startDate = monthYear;
        this.destinationFile = destinationFile;
    }

    @Override
    public void onPreExecute() {
        progressDialog.show();
    }

    /**
     * Static so callers can name the destination file before creating the task; the name joins the
     * localized statement label and the sheet name, timestamped, with an .xls extension.
     */
    public static String buildFileName(Context context, String sheetName) {
        return FileUtils.makeTimestampedName(context.getString(R.string.extrato) + " " + sheetName, ".xls");
    }

    @Override
    protected DocumentFile doInBackground(Void... voids) {
        try {
            WorkbookSettings settings = new WorkbookSettings();
            settings.setLocale(new Locale("en", "EN"));

            // The workbook streams into the destination document, opened through the directory
            // manager.
            WritableWorkbook workbook = new WritableWorkbookImpl(
                    AppDirectoryManager.getInstance().openOutputStream(destinationFile),
                    true, settings);

            // The sheet title repeats the file-name prefix: localized statement label plus sheet
            // name.
            WritableSheet sheet = workbook.createSheet(context.getString(R.string.extrato) + " " + sheetName, 0);

            WritableCellFormat format = createCellFormat(Colour.DARK_BLUE, Colour.WHITE);
            Label nameLabel = new Label(0, 0, title, format);
            Label sheetNameLabel = new Label(1, 0, sheetName, format);
            sheet.addCell(nameLabel);
            sheet.addCell(sheetNameLabel);

            // Header row 1 shows the reference month from startDate in abbreviated month-year
            // form.
            Label labelReferencia = new Label(0, 1, context.getString(R.string.referencia), format);
            Label labelReferenciaValue = new Label(1, 1, DateUtils.monthYearAbbrevFormat.format(startDate.toDate()), format);
            sheet.addCell(labelReferencia);
            sheet.addCell(labelReferenciaValue);

            Label labelExtratoDe = new Label(0, 2, context.getString(R.string.extrato_para).toUpperCase(), format);
            // Row 2 carries only the label; its value cell is an empty string in the header
            // format.
            Label labelExtratoDeValue = new Label(1, 2, "", format);
            sheet.addCell(labelExtratoDe);
            sheet.addCell(labelExtratoDeValue);

            // Entries start at row 3, directly under the three header rows.
            int rowIndex = 3;

            Extrato extrato;
            int size = extratos.size();

            WritableCellFormat fundoCell;
            WritableCellFormat amountCell;
            Colour amountColour;
            for (int currentIndex = 0; currentIndex < size; currentIndex++) {
                extrato = extratos.get(currentIndex);
                this.publishProgress(currentIndex, size);

                // mode 1 rows get a darker fill with white text and, further down, an empty amount
                // cell; other rows alternate their fill by row parity, e.g. the first entry at row
                // 3 (odd) is white and the next at row 4 is light grey.
                if (extrato.mode == 1) {
                    fundoCell = createCellFormat(Colour.GRAY_50, Colour.WHITE);
                } else if (rowIndex % 2 == 0) {
                    fundoCell = createCellFormat(Colour.GRAY_25, Colour.GRAY_80);
                } else {
                    fundoCell = createCellFormat(Colour.WHITE, Colour.GRAY_80);
                }

                // Amount colour is grey once the entry is reconciled, whatever its operation;
                // otherwise green for credits and red for anything else.
                if (extrato.isReconciled()) {
                    amountColour = Colour.GRAY_80;
                } else if (extrato.getOperation() == Extrato.Operacao.Credito) {
                    amountColour = Colour.GREEN;
                } else {
                    amountColour = Colour.RED;
                }
                // The amount background uses the same parity rule as the name cell, so both
                // columns stripe together.
                if (rowIndex % 2 == 0) {
                    amountCell = createCellFormat(Colour.GRAY_25, amountColour);
                } else {
                    amountCell = createCellFormat(Colour.WHITE, amountColour);
                }

                Label extratoNameLabel = new Label(0, rowIndex, extrato.getTitulo(), fundoCell);
                Label extratoAmountLabel;
                if (extrato.mode == 1) {
                    extratoAmountLabel = new Label(1, rowIndex, "", fundoCell);
                } else {
                    extratoAmountLabel = new Label(1, rowIndex, NumberUtil.formatAmount(extrato.getAmount()), amountCell);
                }
                sheet.addCell(extratoNameLabel);
                sheet.addCell(extratoAmountLabel);

                ++rowIndex;
            }

            // 2 is the number of columns written, 0 and 1.
            RelatorioExcel.autoSizeColumns(sheet, 2);
            // write must come before close; the file is returned only after both succeed.
            workbook.write();
            workbook.close();

            return destinationFile;

        } catch (WriteException e) {
            Log.e("MF Relatorio", e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Each call builds a fresh 11-point Arial font and a wrapping, general-aligned format with the
     * given fill and text colour.
     */
    private WritableCellFormat createCellFormat(Colour background, Colour fontColour) throws WriteException {
        WritableFont font = new WritableFont(WritableFont.ARIAL, 11);
        font.setColour(fontColour);

        WritableCellFormat format = new WritableCellFormat(font);
        format.setBackground(background);
        format.setWrap(true);
        format.setAlignment(Alignment.GENERAL);
        return format;
    }

    @Override
    public void onPostExecute(DocumentFile destinationPath) {
        progressDialog.dismiss();

        if (destinationPath != null) {
            Toast.makeText(context, R.string.csv_relatorio_gerado, Toast.LENGTH_SHORT).show();

            // The cast requires the context given to the constructor to be an Activity, or this
            // throws ClassCastException.
            IntentUtils.openDocumentFileWithMime((Activity) context,
                    destinationPath, MimeTypes.excelMimeType);
        }
        // Checked after every run, whether or not a file was produced.
        if (!App.getInstance().isExternalStorageMounted()) {
            UIUtils.showToast(context, context.getString(R.string.sdcard_indisponivel));
        }
    }

}
