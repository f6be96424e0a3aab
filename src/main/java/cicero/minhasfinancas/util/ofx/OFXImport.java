/*
 * Reads a whole OFX statement into memory, picks its text encoding from the header, then cuts out
 * each STMTTRN block with one regex and reads its tags with another. Blocks without a usable
 * TRNAMT are dropped. Every other block becomes a Transacao with a positive amount and a credit
 * flag.
 */
package cicero.minhasfinancas.util.ofx;

import androidx.documentfile.provider.DocumentFile;

import cicero.minhasfinancas.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lê os lançamentos (STMTTRN) de um extrato OFX, tanto no formato SGML (OFX 1.x, tags sem
 * fechamento) quanto no XML (OFX 2.x).
 */
public final class OFXImport {

    /**
     * The lazy group stops at the block's closing tag, at the next STMTTRN, at the end of the
     * transaction list or at the end of the text, so SGML files without closing tags still split
     * correctly. DOTALL lets a block span lines.
     */
    private static final Pattern TRANSACAO = Pattern.compile("<STMTTRN>(.*?)(</STMTTRN>|(?=<STMTTRN>)|(?=</BANKTRANLIST>)|$)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Year, month and day are required. Hour and minute come together, seconds are optional, and
     * anything after them is left unmatched.
     */
    private static final Pattern DATA = Pattern.compile("^(\\d{4})(\\d{2})(\\d{2})(?:(\\d{2})(\\d{2})(\\d{2})?)?");

    private OFXImport() {
    }

    public static List<Transacao> importFile(DocumentFile file) throws IOException {
        InputStream in = App.getInstance().getContentResolver().openInputStream(file.getUri());
        if (in == null) throw new IOException("Não foi possível abrir o arquivo " + file.getName());
        try {
            return importStream(in);
        } finally {
            // Closed in finally, so the stream is released even when reading or parsing throws.
            in.close();
        }
    }

    public static List<Transacao> importStream(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[8192];
        int read;
        while ((read = in.read(bytes)) != -1) buffer.write(bytes, 0, read);
        byte[] data = buffer.toByteArray();
        // Only the first 512 bytes are read, as ISO-8859-1 because it maps every byte to a char,
        // to look for a UTF-8 declaration; anything else is decoded as windows-1252.
        String head = new String(data, 0, Math.min(data.length, 512), StandardCharsets.ISO_8859_1).toUpperCase(Locale.ROOT);
        Charset charset = head.contains("UTF-8") || head.contains("CHARSET:UTF") ? StandardCharsets.UTF_8 : Charset.forName("windows-1252");
        return parse(new String(data, charset));
    }

    public static List<Transacao> parse(String content) {
        List<Transacao> transacoes = new ArrayList<>();
        Matcher m = TRANSACAO.matcher(content);
        while (m.find()) {
            String bloco = m.group(1);
            String valor = getTag(bloco, "TRNAMT");
            if (valor == null) continue;
            double amount;
            try {
                // A comma decimal is accepted: "-12,50" parses to -12.5, which is stored as 12.5
                // with income false. A zero amount also counts as not income.
                amount = Double.parseDouble(valor.replace(",", "."));
            } catch (NumberFormatException e) {
                continue;
            }
            Transacao transacao = new Transacao();
            transacao.setId(getTag(bloco, "FITID"));
            transacao.setType(getTag(bloco, "TRNTYPE"));
            transacao.setDate(parseDate(getTag(bloco, "DTPOSTED")));
            String name = getTag(bloco, "NAME");
            String memo = getTag(bloco, "MEMO");
            // NAME wins when present, otherwise MEMO; getTag already returns null for empty
            // values.
            transacao.setName(name != null && !name.isEmpty() ? name : memo);
            transacao.setMemo(memo);
            transacao.setAmount(java.lang.Math.abs(amount));
            transacao.setIncome(amount > 0);
            transacoes.add(transacao);
        }
        return transacoes;
    }

    /** Valor da tag no bloco: até o fechamento, a próxima tag ou o fim da linha. */
    private static String getTag(String bloco, String tag) {
        // The value runs to the next '<' or line break and is trimmed; a null return means the tag
        // is absent or empty.
        Matcher m = Pattern.compile("<" + tag + ">([^<\\r\\n]*)", Pattern.CASE_INSENSITIVE).matcher(bloco);
        if (!m.find()) return null;
        String value = unescape(m.group(1).trim());
        return value.isEmpty() ? null : value;
    }

    private static String unescape(String value) {
        // &amp; is replaced last so that "&amp;lt;" ends as "&lt;" and is not decoded twice.
        return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    /** Data no formato AAAAMMDD[HHMMSS[.XXX]][fuso]; o fuso é ignorado (vale o dia informado). */
    static Date parseDate(String value) {
        if (value == null) return null;
        Matcher m = DATA.matcher(value);
        if (!m.find()) return null;
        // clear() first zeroes milliseconds and the other fields. The date uses the default time
        // zone, and the month is reduced by one because Calendar months start at 0.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                m.group(4) != null ? Integer.parseInt(m.group(4)) : 0,
                m.group(5) != null ? Integer.parseInt(m.group(5)) : 0,
                m.group(6) != null ? Integer.parseInt(m.group(6)) : 0);
        return calendar.getTime();
    }
}
