/*
 * Builds one shared DecimalFormat when the class loads: the static block runs the private
 * constructor, which fills the static field with an ungrouped formatter keeping up to twelve
 * fraction digits.
 */
package cicero.minhasfinancas.util;

import java.text.DecimalFormat;
import java.util.Locale;

public class NumberFormat {
    private static DecimalFormat formatter;

    static {
        new NumberFormat();
    }

    private NumberFormat() {
        formatter = (DecimalFormat) DecimalFormat.getInstance(new Locale("en_US"));
        formatter.setGroupingUsed(false);
        formatter.setMaximumFractionDigits(12);
    }

    public static DecimalFormat getFormatter() {
        return formatter;
    }
}
