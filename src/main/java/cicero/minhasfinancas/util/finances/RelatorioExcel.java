/*
 * Builds an Excel workbook of income and expense rows for a date range on a background thread,
 * writes it to a storage document and opens it when done. One constructor takes only a report
 * type, so rows are loaded from the DAOs by period. The other takes ready lists and infers the
 * type from which of them are non-null. doInBackground stores the two dates, resolves or creates
 * the target file, then calls writeReceitasSheet and/or writeDespesasSheet, which read those dates
 * and report each row through publishProgress. onPreExecute, onProgressUpdate and onPostExecute
 * drive a shared progress dialog on the UI thread and, on success, show a toast and launch a
 * viewer for the file.
 */
package cicero.minhasfinancas.util.finances;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.CategoriasDespesaValores;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaValor;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.manager.AppDirectoryManager;
import cicero.minhasfinancas.util.IntentUtils;
import cicero.minhasfinancas.util.MimeTypes;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.Objects;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.dialog.MFToast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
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

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Run with execute(start, end): doInBackground reads dates[0] and dates[1], so both must be
 * passed. The result is the written document, or null when no target could be resolved or writing
 * failed.
 */
public class RelatorioExcel extends AsyncTask<Date, String, DocumentFile> {
    /**
     * Selects which sheets are written and names the output folder and file.
     */
    private final TipoRelatorio tipo;
    private final Context context;
    /**
     * Set at the start of doInBackground and read by both sheet writers when their lists are null,
     * so the writers must run after that assignment.
     */
    private Date dataInicial;
    private Date dataFinal;
    /**
     * When null, writeDespesasSheet queries expenses for the period instead; receitas works the
     * same way in writeReceitasSheet.
     */
    private List<Despesa> despesas;
    private List<Receita> receitas;
    /**
     * Reused as the output only if it is non-null and exists; otherwise a new file is created in
     * the default directory.
     */
    private DocumentFile file;

    /**
     * Both lists stay null, so each sheet is filled from a period-filtered query.
     */
    public RelatorioExcel(Context context, TipoRelatorio tipo, DocumentFile file) {
        this.tipo = tipo;
        this.context = context;
        this.file = file;
    }

    /**
     * Only despesas non-null gives Despesas, and only receitas non-null gives Receitas. Both
     * non-null or both null give ReceitasDespesas, in which case a null list is later loaded from
     * the database.
     */
    public RelatorioExcel(Context context, List<Despesa> despesas, List<Receita> receitas, DocumentFile file) {
        TipoRelatorio tipo = TipoRelatorio.ReceitasDespesas;
        if (despesas != null && receitas == null) {
            tipo = TipoRelatorio.Despesas;
        } else if (receitas != null && despesas == null) {
            tipo = TipoRelatorio.Receitas;
        }

        this.tipo = tipo;
        this.despesas = despesas;
        this.receitas = receitas;
        this.context = context;
        this.file = file;
    }

    /**
     * Marks columns 0 to columns-1 as autosize by reading, changing and writing back each column
     * view. Callers pass 10 to cover every sheet column.
     */
    public static void autoSizeColumns(@NonNull WritableSheet sheet, int columns) {
        CellView cv;
        for (int i = 0; i < columns; i++) {
            cv = sheet.getColumnView(i);
            cv.setAutosize(true);
            sheet.setColumnView(i, cv);
        }
    }

    /**
     * The name is the type label, an underscore, the upper-cased short month of periodo in the
     * default locale, then the current local time as year-month-day.hour.minute.second. Fields are
     * not zero-padded, so a time of 9:05:07 contributes ".9.5.7".
     */
    public static String buildFileName(@NonNull Context context, @NonNull TipoRelatorio tipo, @NonNull LocalDate periodo) {
        String mesStr = new SimpleDateFormat("MMM").format(periodo.toDate()).toUpperCase();
        mesStr = "_" + mesStr;
        String fileName = context.getString(R.string.receitas_x_despesas);
        // ReceitasDespesas matches no case and keeps the combined label set above.
        switch (tipo) {
            case Despesas:
                fileName = context.getString(R.string.despesas);
                break;
            case Receitas:
                fileName = context.getString(R.string.receitas);
                break;
        }
        fileName += mesStr;

        LocalDateTime dataGeracao = LocalDateTime.now();
        fileName += "-" + dataGeracao.getYear() + "-" + dataGeracao.getMonthOfYear() + "-" + dataGeracao.getDayOfMonth() +
                "." + dataGeracao.getHourOfDay() + "." + dataGeracao.getMinuteOfHour() + "." + dataGeracao.getSecondOfMinute();

        return fileName + ".xls";
    }

    /**
     * Writes a header row, one row per expense or per category split, and a total row into a new
     * sheet at posicaoAba. Any exception is recorded in Crashlytics and rethrown as
     * IllegalStateException, which aborts the whole export in doInBackground. Both DAOs are
     * disposed either way.
     */
    private void writeDespesasSheet(String nomeAba, int posicaoAba, WritableCellFormat headerFormatting, WritableWorkbook workbook) {
        int linha = 0;
        int coluna = 0;
        int countAba = posicaoAba;
        // Must match the ten header labels so autoSizeColumns covers each one.
        int columns = 10;
        // Header labels occupy row 0; the same variables are reused later for data cells.
        Label labelDescricao = new Label(coluna, linha, context.getString(R.string.description_upper), headerFormatting);
        Label labelValor = new Label(coluna + 1, linha, context.getString(R.string.value_upper), headerFormatting);
        Label labelEfetivada = new Label(coluna + 2, linha, context.getString(R.string.status).toUpperCase(), headerFormatting);
        Label labelCategoria = new Label(coluna + 3, linha, context.getString(R.string.categoria).toUpperCase(), headerFormatting);
        Label labelSubcategoria = new Label(coluna + 4, linha, context.getString(R.string.subcategoria).toUpperCase(), headerFormatting);
        Label labelPrevisao = new Label(coluna + 5, linha, context.getString(R.string.data_pagar_upper), headerFormatting);
        Label labelDataEfetivacao = new Label(coluna + 6, linha, context.getString(R.string.csv_data_lancamento).toUpperCase(), headerFormatting);
        Label labelRepetir = new Label(coluna + 7, linha, context.getString(R.string.recorrence_upper), headerFormatting);
        Label labelDebitar = new Label(coluna + 8, linha, context.getString(R.string.descontar_de_upper), headerFormatting);
        Label labelObs = new Label(coluna + 9, linha, context.getString(R.string.csv_obs).toUpperCase(), headerFormatting);
        Despesa despesa;
        double total = 0;
        CategoriasDespesaValores despesaCategoriaValorDao = new CategoriasDespesaValores();
        Despesas despesasDao = new Despesas();
        try {
            WritableSheet despesasExport = workbook.createSheet(nomeAba, countAba);

            despesasExport.addCell(labelDescricao);
            despesasExport.addCell(labelValor);
            despesasExport.addCell(labelEfetivada);
            despesasExport.addCell(labelCategoria);
            despesasExport.addCell(labelSubcategoria);
            despesasExport.addCell(labelPrevisao);
            despesasExport.addCell(labelDataEfetivacao);
            despesasExport.addCell(labelRepetir);
            despesasExport.addCell(labelDebitar);
            despesasExport.addCell(labelObs);

            // A list given to the constructor is written as is; only null triggers the query
            // below.
            List<Despesa> listaDespesas = this.despesas;

            if (listaDespesas == null) {
                FiltroDespesa filtroDespesa = new FiltroDespesa();
                filtroDespesa.setStartDate(dataInicial);
                filtroDespesa.setEndDate(dataFinal);
                filtroDespesa.setFiltrarPorPeriodo(true);

                listaDespesas = despesasDao.listFiltered(filtroDespesa);
            }

            // Resolved once outside the loop because every row's progress message reuses it.
            String salvando = context.getString(R.string.salvando);

            for (int idx = 0; idx < listaDespesas.size(); idx++) {
                despesa = listaDespesas.get(idx);

                // Delivered to onProgressUpdate on the UI thread, where Html.fromHtml renders the
                // b tags as bold.
                publishProgress(salvando + " <b>" + despesa.getDescricaoCompleta() + "</b>  ...");

                // linha counts data rows written so far. Data goes at linha + 1 because row 0
                // holds the header.
                if (!despesa.isMultiplasCategorias()) {
                    String debitar = despesa.getConta() != null ? despesa.getConta().getDescricao() : context.getString(R.string.conta_definida_efetivacao);
                    String desc = despesa.getDescricaoCompleta();

                    // Even linha gets a white background and odd linha light gray, both with dark
                    // gray text, which gives banded rows. For example, the first data row (linha
                    // 0, sheet row 1) is white.
                    WritableCellFormat cellFormat = (linha % 2 == 0) ? WritableCellFormat(Colour.WHITE, Colour.GRAY_80) : WritableCellFormat(Colour.GRAY_25, Colour.GRAY_80);
                    // Status text is green for effected entries and orange otherwise, on the same
                    // banded background.
                    Colour cor = despesa.isEfetivada() ? Colour.GREEN : Colour.ORANGE;

                    WritableCellFormat cellFormatEfetivada = (linha % 2 == 0) ? WritableCellFormat(Colour.WHITE, cor) : WritableCellFormat(Colour.GRAY_25, cor);
                    // The total adds the principal value of single-category expenses and the
                    // individual split values of multi-category ones, so every amount counted
                    // matches a value cell in the sheet.
                    total += despesa.getValorPrincipal();

                    labelDescricao = new Label(0, linha + 1, desc, cellFormat);
                    labelValor = new Label(1, linha + 1, NumberUtil.formatMoney(despesa.getValorPrincipal()), cellFormat);
                    labelEfetivada = new Label(2, linha + 1, despesa.getEfetivadaTexto(), cellFormatEfetivada);
                    // Confirmed expenses show "-" in both category columns instead of their
                    // category names.
                    labelCategoria = new Label(3, linha + 1, despesa.isConfirmado() ? "-" : despesa.getCategoria().getNome(), cellFormat);
                    labelSubcategoria = new Label(4, linha + 1, despesa.isConfirmado() ? "-" : despesa.getSubcategoria().getNome(), cellFormat);
                    labelPrevisao = new Label(5, linha + 1, DateUtils.dateFormat.format(despesa.getDataVencimento()), cellFormat);
                    labelDataEfetivacao = new Label(6, linha + 1, DateUtils.dateFormat.format(despesa.getDataLancamento()), cellFormat);
                    labelRepetir = new Label(7, linha + 1, despesa.getRecorrenciaTexto(), cellFormat);
                    labelDebitar = new Label(8, linha + 1, debitar, cellFormat);
                    labelObs = new Label(9, linha + 1, despesa.getObs(), cellFormat);

                    despesasExport.addCell(labelDescricao);
                    despesasExport.addCell(labelValor);
                    despesasExport.addCell(labelEfetivada);
                    despesasExport.addCell(labelCategoria);
                    despesasExport.addCell(labelSubcategoria);
                    despesasExport.addCell(labelPrevisao);
                    despesasExport.addCell(labelDataEfetivacao);
                    despesasExport.addCell(labelRepetir);
                    despesasExport.addCell(labelDebitar);
                    despesasExport.addCell(labelObs);
                    linha++;
                } else {
                    // One row for each category split of the expense
                    long id = despesa.getId();
                    // Splits are looked up by expense id and the first day of the due month; a due
                    // date on the 20th becomes the 1st of that month.
                    LocalDate data = despesa.getDataVencimentoDT().withDayOfMonth(1);
                    List<CategoriaValor<CategoriaDespesa, SubcategoriaDespesa>> valores = despesaCategoriaValorDao.listByDespesa(id, data);

                    for (CategoriaValor<CategoriaDespesa, SubcategoriaDespesa> despesaValor : valores) {
                        String debitar = despesa.getConta() != null ? despesa.getConta().getDescricao() : context.getString(R.string.conta_definida_efetivacao);

                        // Uses the split's own description, with the expense's full description as
                        // the default when that is empty.
                        String desc = Objects.defaultIfEmpty(despesaValor.getDescricao(), despesa.getDescricaoCompleta());
                        WritableCellFormat cellFormat = (linha % 2 == 0) ? WritableCellFormat(Colour.WHITE, Colour.GRAY_80) : WritableCellFormat(Colour.GRAY_25, Colour.GRAY_80);
                        Colour cor = despesa.isEfetivada() ? Colour.GREEN : Colour.ORANGE;

                        WritableCellFormat cellFormatEfetivada = (linha % 2 == 0) ? WritableCellFormat(Colour.WHITE, cor) : WritableCellFormat(Colour.GRAY_25, cor);
                        // Adds the split value rather than the expense's principal, so the total
                        // matches the rows shown.
                        total += despesaValor.getValor();

                        labelDescricao = new Label(0, linha + 1, desc, cellFormat);
                        labelValor = new Label(1, linha + 1, NumberUtil.formatMoney(despesaValor.getValor()), cellFormat);
                        labelEfetivada = new Label(2, linha + 1, despesa.getEfetivadaTexto(), cellFormatEfetivada);
                        labelCategoria = new Label(3, linha + 1, despesaValor.getCategoria().getNome(), cellFormat);
                        labelSubcategoria = new Label(4, linha + 1, despesaValor.getSubcategoria().getNome(), cellFormat);
                        labelPrevisao = new Label(5, linha + 1, DateUtils.dateFormat.format(despesa.getDataVencimento()), cellFormat);
                        labelDataEfetivacao = new Label(6, linha + 1, DateUtils.dateFormat.format(despesa.getDataLancamento()), cellFormat);
                        labelRepetir = new Label(7, linha + 1, despesa.getRecorrenciaTexto(), cellFormat);
                        labelDebitar = new Label(8, linha + 1, debitar, cellFormat);
                        labelObs = new Label(9, linha + 1, despesa.getObs(), cellFormat);

                        despesasExport.addCell(labelDescricao);
                        despesasExport.addCell(labelValor);
                        despesasExport.addCell(labelEfetivada);
                        despesasExport.addCell(labelCategoria);
                        despesasExport.addCell(labelSubcategoria);
                        despesasExport.addCell(labelPrevisao);
                        despesasExport.addCell(labelDataEfetivacao);
                        despesasExport.addCell(labelRepetir);
                        despesasExport.addCell(labelDebitar);
                        despesasExport.addCell(labelObs);
                        linha++;
                    }
                }
            }
            // After the loop linha equals the number of data rows, so the total lands right below
            // the last one. Three rows fill sheet rows 1 to 3 and put the total on row 4; with no
            // rows it sits on row 1.
            WritableCellFormat totalFormat = WritableCellFormat(Colour.GRAY_80, Colour.GRAY_25);
            Label labelTotalDescricao = new Label(0, linha + 1, context.getString(R.string.total_sem_pontos).toUpperCase(), totalFormat);
            Label labelTotal = new Label(1, linha + 1, NumberUtil.formatMoney(total), totalFormat);
            despesasExport.addCell(labelTotalDescricao);
            despesasExport.addCell(labelTotal);
            // Runs after all cells exist, so the autosize widths take the data into account.
            autoSizeColumns(despesasExport, columns);
        } catch (Exception ex) {
            // Wrapping lets doInBackground catch the failure through its IllegalStateException
            // clause.
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw new IllegalStateException(ex);
        } finally {
            // Releases both DAOs whether the list came from the constructor or from a query.
            despesasDao.dispose();
            despesaCategoriaValorDao.dispose();
        }
    }

    /**
     * Uses the same layout as writeDespesasSheet, with one row per income and no split handling.
     * Only WriteException is caught here: it is logged and the method returns normally, so
     * doInBackground still writes and returns the workbook. Other runtime exceptions are not
     * caught in this method.
     */
    private void writeReceitasSheet(String nomeAba, int posicaoAba, WritableCellFormat headerFormatting, WritableWorkbook workbook) {
        int linha = 0;
        int coluna = 0;
        int countAba = posicaoAba;
        int columns = 10;
        Label labelDescricao = new Label(coluna, linha, context.getString(R.string.description_upper), headerFormatting);
        Label labelValor = new Label(coluna + 1, linha, context.getString(R.string.value_upper), headerFormatting);
        Label labelEfetivada = new Label(coluna + 2, linha, context.getString(R.string.status).toUpperCase(), headerFormatting);
        Label labelCategoria = new Label(coluna + 3, linha, context.getString(R.string.categoria).toUpperCase(), headerFormatting);
        Label labelSubcategoria = new Label(coluna + 4, linha, context.getString(R.string.subcategoria).toUpperCase(), headerFormatting);
        Label labelPrevisao = new Label(coluna + 5, linha, context.getString(R.string.data_pagar_upper), headerFormatting);
        Label labelDataEfetivacao = new Label(coluna + 6, linha, context.getString(R.string.csv_data_lancamento).toUpperCase(), headerFormatting);
        Label labelRepetir = new Label(coluna + 7, linha, context.getString(R.string.recorrence_upper), headerFormatting);
        Label labelDebitar = new Label(coluna + 8, linha, context.getString(R.string.descontar_de_upper), headerFormatting);
        Label labelObs = new Label(coluna + 9, linha, context.getString(R.string.csv_obs).toUpperCase(), headerFormatting);
        Receita receita;
        double total = 0;
        // Income DAO used only for the period query; it is disposed in finally.
        Receitas despesasDao = new Receitas();
        try {
            WritableSheet despesasExport = workbook.createSheet(nomeAba, countAba);

            despesasExport.addCell(labelDescricao);
            despesasExport.addCell(labelValor);
            despesasExport.addCell(labelEfetivada);
            despesasExport.addCell(labelCategoria);
            despesasExport.addCell(labelSubcategoria);
            despesasExport.addCell(labelPrevisao);
            despesasExport.addCell(labelDataEfetivacao);
            despesasExport.addCell(labelRepetir);
            despesasExport.addCell(labelDebitar);
            despesasExport.addCell(labelObs);

            List<Receita> listaReceitas = this.receitas;

            if (listaReceitas == null) {
                FiltroReceita filtroReceita = new FiltroReceita();
                filtroReceita.setStartDate(dataInicial);
                filtroReceita.setEndDate(dataFinal);
                filtroReceita.setFiltrarPorPeriodo(true);

                listaReceitas = despesasDao.listarFiltradas(filtroReceita);
            }

            String salvando = context.getString(R.string.salvando);

            // linha advances in the loop header, so it equals idx inside the body. Each income
            // takes exactly one row, at linha + 1.
            for (int idx = 0; idx < listaReceitas.size(); idx++, linha++) {
                receita = listaReceitas.get(idx);

                publishProgress(salvando + " <b>" + receita.getDescricao() + "</b>  ...");

                // The account column shows the account description, or a fixed resource string
                // when no account is set.
                String debitar = receita.getConta() != null ? receita.getConta().getDescricao() : context.getString(R.string.conta_definida_efetivacao);
                String desc = receita.getDescricao();

                WritableCellFormat cellFormat = (linha % 2 == 0) ? WritableCellFormat(Colour.WHITE,  Colour.GRAY_80) : WritableCellFormat(Colour.GRAY_25, Colour.GRAY_80);
                Colour cor = receita.isEfetivada() ? Colour.GREEN : Colour.ORANGE;

                WritableCellFormat cellFormatEfetivada = (linha % 2 == 0) ? WritableCellFormat(Colour.WHITE, cor) : WritableCellFormat(Colour.GRAY_25, cor);
                total += receita.getValorPrincipal();

                labelDescricao = new Label(0, linha + 1, desc, cellFormat);
                labelValor = new Label(1, linha + 1, NumberUtil.formatMoney(receita.getValorPrincipal()), cellFormat);
                // Status text is chosen here from string resources by the effected flag rather
                // than taken from the entity.
                labelEfetivada = new Label(2, linha + 1, receita.isEfetivada() ? UIUtils.getString(R.string.efetivada) : UIUtils.getString(R.string.tipo_pendente), cellFormatEfetivada);
                labelCategoria = new Label(3, linha + 1, receita.getCategoria().getNome(), cellFormat);
                labelSubcategoria = new Label(4, linha + 1, receita.getSubcategoria().getNome(), cellFormat);
                labelPrevisao = new Label(5, linha + 1, DateUtils.dateFormat.format(receita.getDataVencimento()), cellFormat);
                labelDataEfetivacao = new Label(6, linha + 1, DateUtils.dateFormat.format(receita.getDataLancamento()), cellFormat);
                // The recurrence column takes getRecorrencia as is.
                labelRepetir = new Label(7, linha + 1, receita.getRecorrencia(), cellFormat);
                labelDebitar = new Label(8, linha + 1, debitar, cellFormat);
                labelObs = new Label(9, linha + 1, receita.getObs(), cellFormat);

                despesasExport.addCell(labelDescricao);
                despesasExport.addCell(labelValor);
                despesasExport.addCell(labelEfetivada);
                despesasExport.addCell(labelCategoria);
                despesasExport.addCell(labelSubcategoria);
                despesasExport.addCell(labelPrevisao);
                despesasExport.addCell(labelDataEfetivacao);
                despesasExport.addCell(labelRepetir);
                despesasExport.addCell(labelDebitar);
                despesasExport.addCell(labelObs);
            }
            // The total row goes directly beneath the last income row, or on row 1 if the list is
            // empty.
            WritableCellFormat totalFormat = WritableCellFormat(Colour.GRAY_80, Colour.GRAY_25);
            Label labelTotalDescricao = new Label(0, linha + 1, context.getString(R.string.total_sem_pontos).toUpperCase(), totalFormat);
            Label labelTotal = new Label(1, linha + 1, NumberUtil.formatMoney(total), totalFormat);
            despesasExport.addCell(labelTotalDescricao);
            despesasExport.addCell(labelTotal);
            autoSizeColumns(despesasExport, columns);
        } catch (WriteException exception) {
            // Only logged, so the sheet can be left partly filled while the export continues.
            Log.e("MF Relatorio", exception.getMessage());
        } finally {
            despesasDao.dispose();
        }
    }

    /**
     * The font is always 11 pt.
     */
    private WritableCellFormat WritableCellFormat(Colour corFundo, Colour corFonte) throws WriteException {
        // Built fresh on each call, so every row gets new format objects. Font colour and
        // background come from the two arguments.
        WritableFont cellFont = new WritableFont(WritableFont.ARIAL, 11);
        cellFont.setColour(corFonte);
        WritableCellFormat cellFormat = new WritableCellFormat(cellFont);
        cellFormat.setBackground(corFundo);
        return cellFormat;
    }

    /**
     * Runs off the UI thread. Order matters: the dates are stored first because the sheet writers
     * read them, then the target file is resolved, the sheets are written, and the workbook is
     * written before it is closed. Returns the file on success. Returns null when no default
     * directory exists, the folder cannot be found or created, or an IOException, WriteException
     * or IllegalStateException occurs.
     */
    @Override
    protected DocumentFile doInBackground(Date... dates) {
        // First progress message, shown before any file work.
        publishProgress(context.getString(R.string.csv_gerando_arquivo));

        dataInicial = dates[0];
        dataFinal = dates[1];
        DocumentFile file = this.file;

        try {
            // The month suffix comes from the start date only. A range starting in March gives
            // "_MAR" under an English default locale, used for both sheet names and the folder
            // name.
            String mesStr = new SimpleDateFormat("MMM").format(dataInicial).toUpperCase();
            mesStr = "_" + mesStr;
            // Header cells use white text on mid gray.
            WritableCellFormat headerFormatting = WritableCellFormat(Colour.GRAY_50, Colour.WHITE);

            String receitasSheetName = context.getString(R.string.receitas);
            String despesasSheetName = context.getString(R.string.despesas);

            receitasSheetName += mesStr;
            despesasSheetName += mesStr;

            DocumentFile arquivo;
            // An existing document supplied by the caller is written in place; otherwise a new
            // file is created.
            if (file != null && file.exists()) {
                arquivo = file;
            } else {
                // One folder per report type and start month, such as the expenses label plus
                // "_MAR", so reports of the same type and month share it.
                String dirname = context.getString(R.string.receitas_x_despesas);
                switch (tipo) {
                    case Despesas:
                        dirname = context.getString(R.string.despesas);
                        break;
                    case Receitas:
                        dirname = context.getString(R.string.receitas);
                }
                dirname += mesStr;
                // Without a default directory there is nowhere to write, so the task returns null
                // and onPostExecute shows nothing.
                @Nullable DocumentFile defaultDir = AppDirectoryManager.getInstance().getDefaultDirectory();
                if (defaultDir == null) {
                    return null;
                }

                // The folder is reused if present and created otherwise. Creation can return null,
                // which the next check handles.
                @Nullable DocumentFile dir = defaultDir.findFile(dirname);
                if (dir == null) {
                    dir = defaultDir.createDirectory(dirname);
                }
                if (dir == null || !dir.exists()) {
                    return null;
                }

                // The file name uses the start date's month and the current time; see
                // buildFileName.
                arquivo = dir.createFile(MimeTypes.excelMimeType, buildFileName(context, tipo, LocalDate.fromDateFields(dataInicial)));
            }
            // This locale is set on the settings handed to the workbook writer.
            WorkbookSettings ws = new WorkbookSettings();
            ws.setLocale(new Locale("en", "EN"));

            // The output stream comes from AppDirectoryManager for the resolved document.
            WritableWorkbook workbook = new WritableWorkbookImpl(AppDirectoryManager.getInstance().openOutputStream(arquivo), true, ws);
            // Appended after the folder and file names are built, so only the sheet names carry
            // the period: the localized words for "between" and "and" around the two formatted
            // dates.
            String msgPeriodo = " (" + context.getString(R.string.entre) + " " + DateUtils.dateFormat.format(dataInicial) + " " + context.getString(R.string.e) + " " + DateUtils.dateFormat.format(dataFinal) + ")";
            receitasSheetName += msgPeriodo;
            despesasSheetName += msgPeriodo;

            // Combined reports put incomes on sheet 0 and expenses on sheet 1; single-type reports
            // use sheet 0.
            if (tipo.equals(TipoRelatorio.Receitas)) {
                writeReceitasSheet(receitasSheetName, 0, headerFormatting, workbook);
            } else if (tipo.equals(TipoRelatorio.Despesas)) {
                writeDespesasSheet(despesasSheetName, 0, headerFormatting, workbook);
            } else {
                writeReceitasSheet(receitasSheetName, 0, headerFormatting, workbook);
                writeDespesasSheet(despesasSheetName, 1, headerFormatting, workbook);
            }
            // write serializes all sheets to the stream, and close must follow to finish and
            // release it. Only after both is the file returned.
            workbook.write();
            workbook.close();
            return arquivo;
        } catch (IOException | WriteException | IllegalStateException exception) {
            // String.valueOf turns a null message into the text "null".
            Log.e("MF Relatorio", String.valueOf(exception.getMessage()));
        }
        // Reached only after one of the caught exceptions.
        return null;
    }

    /**
     * Runs on the UI thread. The progress dialog is dismissed in every case; the success toast and
     * the viewer appear only when a file was produced. The context must be an Activity because of
     * the casts.
     */
    @Override
    protected void onPostExecute(DocumentFile file) {
        UIUtils.dismissProgressDialog();

        if (file != null) {
            MFToast msg = new MFToast((Activity) context, MFToast.toastDuration);
            msg.setMessageResId(R.string.csv_relatorio_gerado);
            msg.show();
            IntentUtils.openDocumentFileWithMime((Activity)context, file, MimeTypes.excelMimeType);

            // After opening the file, warns when external storage is not mounted.
            if (!App.getInstance().isExternalStorageMounted())
                UIUtils.showToast(this.context, this.context.getString(R.string.sdcard_indisponivel));
        }
    }

    /**
     * values[0] is one publishProgress message. It is shown below a bold please-wait line in the
     * shared progress dialog, with its own markup rendered.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        UIUtils.updateProgressMessage(Html.fromHtml("<b>" + context.getString(R.string.please_wait) + "</b>" + "<br>" + values[0] + "</br>"));
    }

    @Override
    protected void onPreExecute() {
        // Opens the dialog that onProgressUpdate updates and onPostExecute dismisses.
        UIUtils.showProgress(this.context, this.context.getString(R.string.loading));
    }

    /**
     * Returns the same as buildFileName, including the current time at the moment of the call.
     */
    public static String getNomeArquivo(@NonNull Context context, @NonNull TipoRelatorio tipo, @NonNull LocalDate periodo) {
        return buildFileName(context, tipo, periodo);
    }

    /**
     * ReceitasDespesas writes both sheets; each other value writes one.
     */
    public enum TipoRelatorio {
        Despesas,
        Receitas,
        ReceitasDespesas
    }

}
