// Stand-in for the not-served library MPAndroidChart 1.x (com.github.mikephil.charting): number formatting helpers.
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class Utils {

    /** Formats a number with the given count of decimal digits, optionally grouping thousands. */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        StringBuilder pattern = new StringBuilder(separateThousands ? "#,##0" : "0");
        if (digitCount > 0) {
            pattern.append('.');
            for (int i = 0; i < digitCount; i++) pattern.append('0');
        }
        return new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance()).format(number);
    }

    /** Formats a number with at most the given count of decimal digits. */
    public static String formatDecimal(double number, int digits) {
        StringBuilder pattern = new StringBuilder("###,###,###,##0");
        if (digits > 0) {
            pattern.append('.');
            for (int i = 0; i < digits; i++) pattern.append('#');
        }
        return new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance()).format(number);
    }
}
