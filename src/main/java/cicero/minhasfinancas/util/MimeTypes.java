/*
 * Holds MIME type strings for spreadsheet, CSV and SQLite content; each type appears twice, once
 * as a mutable static field and once as a constant.
 */
package cicero.minhasfinancas.util;

public final class MimeTypes {

    public static String excelMimeType = "application/vnd.ms-excel";
    public static String csvMimeType = "text/csv";
    public static String sqliteMimeType = "application/x-sqlite3";

    public static final String CSV = "text/csv";
    public static final String EXCEL = "application/vnd.ms-excel";
    public static final String XLS = EXCEL;
    public static final String DATABASE = "application/x-sqlite3";
}
