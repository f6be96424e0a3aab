/*
 * Splits a byte count into a scaled number and a unit label using 1024-based thresholds;
 * scaleBytes and getSizeUnit share the same ranges, so their results pair up.
 */
package cicero.minhasfinancas.util;

public class Primitives {

    public static long scaleBytes(long value) {
        // Zero and negative values fall through to the last branch, so 0 gives 0 with the " GB"
        // unit.
        if ((0 < value) && (value < 1024)) {
            return value;
        } else if (1024 <= value && (value < 1048576)) {
            // value / 1024 is long division, so the fraction is dropped before rounding: 1536
            // bytes gives 1, not 1.5.
            return (long) Math.round(value / 1024, 1);
        } else if ((1048576 <= value) && (value < 1073741824)) {
            return (long) Math.round(value / 1048576, 1);
        } else {
            return (long) Math.round(value / 1073741824, 1);
        }
    }

    public static String getSizeUnit(long value) {
        if ((0 < value) && (value < 1024)) {
            return " b";
        } else if (1024 <= value && (value < 1048576)) {
            return " KB";
        } else if ((1048576 <= value) && (value < 1073741824)) {
            return " MB";
        } else {
            return " GB";
        }
    }

    /** Tamanho do arquivo na unidade mais adequada (o número). */
    public static long formatUnitSize(long value) {
        return scaleBytes(value);
    }

    /** Unidade do tamanho do arquivo (" b", " KB", " MB", " GB"). */
    public static String formatUnitData(long value) {
        return getSizeUnit(value);
    }
}
