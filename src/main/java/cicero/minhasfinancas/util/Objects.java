/*
 * Small null and emptiness helpers: an empty or null string falls back to a default, and a null
 * check chooses between two given values.
 */
package cicero.minhasfinancas.util;

import android.text.TextUtils;

public final class Objects {
    public static String defaultIfEmpty(String string, String defaultString) {
        return TextUtils.isEmpty(string) ? defaultString : string;
    }

    public static <T> T selectByNullCheck(Object o, T valueIfNotNull, T valueIfNull) {
        return (o == null) ? valueIfNull : valueIfNotNull;
    }

    public static <T> T firstNonNull(T first, T second) {
        return first == null ? second : first;
    }

}
