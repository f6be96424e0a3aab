/*
 * Static helpers for arrays and lists: a linear membership test on an array that skips null
 * entries, and an order-insensitive list comparison that counts duplicates by removing each
 * matched element from a copy.
 */
package cicero.minhasfinancas.util;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ArraysUtil {

    public static <T> boolean contains(@NonNull final T[] array, @NonNull final T v) {
        for (final T e : array)
            if (e != null && e.equals(v))
                return true;

        return false;
    }

    // Compares the lists' elements without regard to their order
    public static boolean equalsIgnoreOrder(List<?> a, List<?> b) {
        Objects.requireNonNull(a, "The list 'a' must not be null.");
        Objects.requireNonNull(b, "The list 'b' must not be null.");

        if (a.size() != b.size())
            return false;

        // Working on a copy leaves b unchanged; for example a=[1,1,2] and b=[1,2,2] end with [2]
        // left over, so the result is false.
        List<Object> remaining = new ArrayList<>(b);
        for (int i = 0; i < a.size(); i++) {
            for (int j = 0; j < remaining.size(); j++) {
                if (a.get(i).equals(remaining.get(j))) {
                    remaining.remove(j);
                    break;
                }
            }
        }

        return remaining.isEmpty();
    }
}
