/*
 * Turns a list of transactions into CSV text, HTML text or a PDF, and writes the result to a
 * storage document or to the cache folder. All three formats share getHeader and getRow, so the
 * eight columns appear in the same order everywhere. buildCsv and buildHtml return strings, and
 * write sends them through the ContentResolver. printPdf loads the HTML into a WebView and prints
 * it once the page has loaded. The many export methods only delegate to writeCsv, writeHtml or
 * printPdf.
 */
package cicero.minhasfinancas.util.finances;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.documentfile.provider.DocumentFile;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.base.Transacao;
import cicero.minhasfinancas.entity.base.TransacaoPrincipal;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.date.DateUtils;

import com.telberio.webviewtopdf.PdfView;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Exporta a lista de despesas ou receitas mostrada na tela para CSV, HTML ou PDF.
 *
 * Colunas: descrição, valor, situação (efetivada ou pendente), categoria, subcategoria, data de
 * vencimento, conta e observação. O CSV usa ";" como separador (o separador decimal do aparelho
 * pode ser a vírgula) e vem em UTF-8 com BOM para abrir direto nas planilhas. O HTML traz o título,
 * o subtítulo (o período) e o total; o PDF é o HTML impresso.
 */
public final class ExportTransactionsUtil {

    /**
     * Separator between CSV cells; csvCell also quotes any value that contains it.
     */
    private static final String SEPARADOR = ";";

    private ExportTransactionsUtil() {
    }

    // ------------------------------------------------------------------------------------------
    // CSV
    // ------------------------------------------------------------------------------------------

    public static void writeCsv(List<?> transacoes, DocumentFile file) throws IOException {
        // Uses the application context for strings and asks write to add the byte prefix, which
        // only the CSV path does.
        write(file, buildCsv(App.getInstance(), transacoes), true);
    }

    /**
     * Same as writeCsv; the despesas and receitas variants below do nothing different.
     */
    public static void exportCsv(List<?> transacoes, DocumentFile file) throws IOException {
        writeCsv(transacoes, file);
    }

    public static void exportToCsv(List<?> transacoes, DocumentFile file) throws IOException {
        writeCsv(transacoes, file);
    }

    public static void exportDespesasCsv(List<?> despesas, DocumentFile file) throws IOException {
        writeCsv(despesas, file);
    }

    public static void exportReceitasCsv(List<?> receitas, DocumentFile file) throws IOException {
        writeCsv(receitas, file);
    }

    /**
     * Package-visible so it can be called with any Context. Items that are not Transacao are
     * skipped, so an empty or foreign list yields only the header line.
     */
    static String buildCsv(Context context, List<?> transacoes) {
        StringBuilder csv = new StringBuilder();
        String[] header = getHeader(context);
        for (int i = 0; i < header.length; i++) {
            if (i > 0) csv.append(SEPARADOR);
            csv.append(csvCell(header[i]));
        }
        // Lines end in CRLF, including the last one.
        csv.append("\r\n");
        for (Object item : transacoes) {
            if (!(item instanceof Transacao)) continue;
            String[] row = getRow(context, (Transacao) item);
            for (int i = 0; i < row.length; i++) {
                if (i > 0) csv.append(SEPARADOR);
                csv.append(csvCell(row[i]));
            }
            csv.append("\r\n");
        }
        return csv.toString();
    }

    /**
     * Quotes a cell only when it holds the separator, a quote or a line break, and doubles any
     * inner quotes; for example a;b "c" becomes "a;b ""c""". A null cell is written as empty.
     */
    private static String csvCell(String value) {
        if (value == null) return "";
        if (value.contains(SEPARADOR) || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }

    // ------------------------------------------------------------------------------------------
    // HTML
    // ------------------------------------------------------------------------------------------

    public static void writeHtml(List<?> transacoes, DocumentFile file, String titulo, String subtitulo) throws IOException {
        write(file, buildHtml(App.getInstance(), transacoes, titulo, subtitulo), false);
    }

    public static void exportHtml(List<?> transacoes, DocumentFile file, String titulo, String subtitulo) throws IOException {
        writeHtml(transacoes, file, titulo, subtitulo);
    }

    public static void exportToHtml(List<?> transacoes, DocumentFile file, String titulo, String subtitulo) throws IOException {
        writeHtml(transacoes, file, titulo, subtitulo);
    }

    public static void exportDespesasHtml(List<?> despesas, DocumentFile file, String titulo, String subtitulo) throws IOException {
        writeHtml(despesas, file, titulo, subtitulo);
    }

    public static void exportReceitasHtml(List<?> receitas, DocumentFile file, String titulo, String subtitulo) throws IOException {
        writeHtml(receitas, file, titulo, subtitulo);
    }

    /**
     * Every piece of text goes through escape before it enters the markup. A null or empty title
     * falls back to the app name, and an empty subtitle drops the h4 line.
     */
    static String buildHtml(Context context, List<?> transacoes, String titulo, String subtitulo) {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">")
                .append("<style>body{font-family:sans-serif;font-size:12px}")
                .append("table{border-collapse:collapse;width:100%}")
                .append("th,td{border:1px solid #bbb;padding:4px;text-align:left}")
                .append("th{background:#eee}tr:nth-child(even){background:#f7f7f7}")
                .append("td.valor{text-align:right;white-space:nowrap}</style></head><body>");
        html.append("<h2>").append(escape(TextUtils.isEmpty(titulo) ? context.getString(R.string.app_name) : titulo)).append("</h2>");
        if (!TextUtils.isEmpty(subtitulo)) {
            html.append("<h4>").append(escape(subtitulo)).append("</h4>");
        }
        html.append("<table><tr>");
        for (String col : getHeader(context)) {
            html.append("<th>").append(escape(col)).append("</th>");
        }
        html.append("</tr>");
        // Sum of getValor over the rows actually written; non-Transacao items add nothing, so an
        // empty list shows a total of zero.
        double total = 0;
        for (Object item : transacoes) {
            if (!(item instanceof Transacao)) continue;
            Transacao transacao = (Transacao) item;
            total += transacao.getValor();
            String[] row = getRow(context, transacao);
            html.append("<tr>");
            for (int i = 0; i < row.length; i++) {
                // Column 1 is the value column in getRow, so it gets the right-aligned valor
                // class.
                html.append(i == 1 ? "<td class=\"valor\">" : "<td>").append(escape(row[i])).append("</td>");
            }
            html.append("</tr>");
        }
        // The total row spans all eight columns: one label cell, one value cell and colspan 6 for
        // the rest. Adding a column to getHeader means raising that number.
        html.append("<tr><th>").append(escape(context.getString(R.string.total_sem_pontos)))
                .append("</th><th class=\"valor\">").append(escape(NumberUtil.formatCurrency(total)))
                .append("</th><th colspan=\"6\"></th></tr>");
        html.append("</table></body></html>");
        return html.toString();
    }

    /**
     * Applies TextUtils.htmlEncode to non-null text; null becomes an empty string.
     */
    private static String escape(String text) {
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    // ------------------------------------------------------------------------------------------
    // PDF
    // ------------------------------------------------------------------------------------------

    /**
     * Imprime o HTML da lista em um PDF na pasta de cache; o callback recebe o caminho do arquivo.
     * Precisa rodar na thread principal (o PDF é desenhado por uma WebView).
     */
    public static void printPdf(Activity activity, List<?> transacoes, String fileName, String titulo, String subtitulo,
                                PdfView.Callback callback) {
        // Created on the activity because the page must render before printing; the callback fires
        // only after onPageFinished.
        final WebView webView = new WebView(activity);
        // Appends .pdf unless the name already ends with it in any letter case: "extrato" becomes
        // "extrato.pdf", "Extrato.PDF" stays as is, and null becomes the app name plus ".pdf".
        final String nome = fileName != null && fileName.toLowerCase().endsWith(".pdf") ? fileName
                : (fileName != null ? fileName : activity.getString(R.string.app_name)) + ".pdf";
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The print job writes the file named nome into the activity's cache directory and
                // reports through the caller's callback.
                PdfView.createWebPrintJob(activity, view, activity.getCacheDir(), nome, callback);
            }
        });
        // Loading starts here, but printing happens only in onPageFinished, so printPdf returns
        // before the PDF exists.
        webView.loadDataWithBaseURL(null, buildHtml(activity, transacoes, titulo, subtitulo), "text/html", "UTF-8", null);
    }

    public static void exportPdf(Activity activity, List<?> transacoes, String fileName, String titulo, String subtitulo,
                                 PdfView.Callback callback) {
        printPdf(activity, transacoes, fileName, titulo, subtitulo, callback);
    }

    public static void exportToPdf(Activity activity, List<?> transacoes, String fileName, String titulo, String subtitulo,
                                   PdfView.Callback callback) {
        printPdf(activity, transacoes, fileName, titulo, subtitulo, callback);
    }

    public static void exportDespesasPdf(Activity activity, List<?> despesas, String fileName, String titulo, String subtitulo,
                                         PdfView.Callback callback) {
        printPdf(activity, despesas, fileName, titulo, subtitulo, callback);
    }

    public static void exportReceitasPdf(Activity activity, List<?> receitas, String fileName, String titulo, String subtitulo,
                                         PdfView.Callback callback) {
        printPdf(activity, receitas, fileName, titulo, subtitulo, callback);
    }

    // ------------------------------------------------------------------------------------------

    private static String[] getHeader(Context context) {
        // The order here must match the array built by getRow, since both loops index columns by
        // position.
        return new String[]{
                context.getString(R.string.description_upper),
                context.getString(R.string.value_upper),
                context.getString(R.string.status).toUpperCase(),
                context.getString(R.string.categoria).toUpperCase(),
                context.getString(R.string.subcategoria).toUpperCase(),
                context.getString(R.string.data_pagar_upper),
                context.getString(R.string.descontar_de_upper),
                context.getString(R.string.csv_obs).toUpperCase()
        };
    }

    /**
     * Category, subcategory and account are filled only for TransacaoPrincipal. They stay empty
     * strings for any other Transacao, or when the reference is null.
     */
    private static String[] getRow(Context context, Transacao transacao) {
        String categoria = "";
        String subcategoria = "";
        String conta = "";
        if (transacao instanceof TransacaoPrincipal) {
            TransacaoPrincipal<?, ?> principal = (TransacaoPrincipal<?, ?>) transacao;
            if (principal.getCategoria() != null) categoria = principal.getCategoria().getNome();
            if (principal.getSubcategoria() != null) subcategoria = principal.getSubcategoria().getNome();
            if (principal.getConta() != null) conta = principal.getConta().getDescricao();
        }
        // Status uses the efetivada text when isEfetivada is true and the pendentes text
        // otherwise; a null due date or note becomes an empty cell.
        return new String[]{
                transacao.getDescricao(),
                NumberUtil.formatCurrency(transacao.getValor()),
                context.getString(transacao.isEfetivada() ? R.string.efetivada : R.string.pendentes),
                categoria,
                subcategoria,
                transacao.getDataVencimento() != null ? DateUtils.dateFormat.format(transacao.getDataVencimento()) : "",
                conta,
                transacao.getObs() != null ? transacao.getObs() : ""
        };
    }

    private static void write(DocumentFile file, String content, boolean bom) throws IOException {
        // try-with-resources closes the stream even when writing fails. A null stream from the
        // ContentResolver becomes an IOException naming the file.
        try (OutputStream out = App.getInstance().getContentResolver().openOutputStream(file.getUri())) {
            if (out == null) throw new IOException("Não foi possível abrir " + file.getName());
            // The three prefix bytes go out only when bom is true, before any content.
            if (bom) out.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
            // The text is always encoded as UTF-8, matching the meta charset in the HTML.
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }
}
