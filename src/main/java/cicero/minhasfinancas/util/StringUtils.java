/*
 * Static string helpers for capitalizing, title-casing, digit filtering, truncation and matching
 * one string against several others.
 */
package cicero.minhasfinancas.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class StringUtils {

    public static String capitalize(String doc) {
        return doc.substring(0, 1).toUpperCase() + doc.substring(1);
    }

    public static String toTitleCase(String string) {
        if (TextUtils.isEmpty(string))
            return "";

        StringBuilder sb;

        try {
            // Trims, squeezes runs of spaces and splits: "  joão   DA silva" gives {"joão", "DA",
            // "silva"}, then "João Da Silva". Only spaces count as separators, not tabs.
            String[] strings = string.trim().replaceAll(" +", " ").split(" ");
            sb = new StringBuilder();

            for (String str : strings) {
                sb.append(capitalize(str.toLowerCase())).append(" ");
            }

            if (sb.length() > 0) {
                sb = new StringBuilder(sb.subSequence(0, sb.length() - 1).toString());
            }
        } catch (Exception e) {
            // Reached when, for example, the input is all spaces: it trims to "", split gives
            // {""}, and capitalize fails on it, so the input comes back unchanged.
            sb = new StringBuilder(string);
        }

        return sb.toString();
    }

    /**
     * Verifica se a string possui pelo menos uma das substrings passadas. Operação case-sensitive.
     */
    public static boolean containsAny(@NonNull  String str, @NonNull String... subStrings) {
        if (subStrings.length == 0)
            return false;

        for (String sub : subStrings) {
            if (str.contains(sub))
                return true;
        }
        return false;
    }

    public static String digitsOnly(String string) {
        if (string == null) return "";
        return string.replaceAll("[^0-9]", "");
    }

    /**
     * Cuts only when the length is at least numChars, so "abcde" with 5 becomes "abcde..." and
     * "abcd" stays as it is; null returns null.
     */
    public static String ellipsize(String str, int numChars) {
        if (str == null || str.length() < numChars) {
            return str;
        } else {
            return str.substring(0, numChars) + "...";
        }
    }

    /**
     * Exact, case-sensitive match against each candidate; no candidates gives false.
     */
    public static boolean equalsAny(@NonNull String str, @NonNull String... subStrings) {
        if (subStrings.length == 0)
            return false;

        for (String sub : subStrings) {
            if (str.equals(sub))
                return true;
        }
        return false;
    }

}
