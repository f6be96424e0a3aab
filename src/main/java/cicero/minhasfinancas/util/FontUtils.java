/*
 * Loads the app's regular and medium fonts from resources once and caches them in static fields
 * for the life of the process. It also wraps text in a span that applies a given typeface.
 * getTypeface, getDefaultTypeface and getPrimaryTypeface return the regular font, while
 * getSecondaryTypeface and getCustomTypeface return the medium one.
 */
package cicero.minhasfinancas.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import cicero.minhasfinancas.R;

public final class FontUtils {

    private static Typeface regularTypeface;
    private static Typeface mediumTypeface;

    public static Typeface getMediumFont(@NonNull final Context context) {
        // Loaded on the first request; later calls ignore their context and return the cached
        // Typeface. If getFont returns null, the lookup repeats on the next call.
        if (mediumTypeface == null)
            mediumTypeface = ResourcesCompat.getFont(context, R.font.sans_medium);
        return mediumTypeface;
    }

    public static Typeface getRegularFont(@NonNull final Context context) {
        if (regularTypeface == null)
            regularTypeface = ResourcesCompat.getFont(context, R.font.sans_regular);
        return regularTypeface;
    }

    public static SpannableString applyTypeface(@NonNull final Context context, CharSequence text, Typeface typeface) {
        // Null text becomes an empty string, so the span covers zero characters and the result is
        // empty.
        if (text == null)
            text = "";
        SpannableString spannableString = new SpannableString(text);
        // The same-package TypefaceSpan, built from the Context and Typeface, is laid over the
        // full text length.
        spannableString.setSpan(new TypefaceSpan(context, typeface), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static Typeface getTypeface(@NonNull final Context context) {
        return getRegularFont(context);
    }

    public static Typeface getDefaultTypeface(@NonNull final Context context) {
        return getRegularFont(context);
    }

    public static Typeface getPrimaryTypeface(@NonNull final Context context) {
        return getRegularFont(context);
    }

    public static Typeface getSecondaryTypeface(@NonNull final Context context) {
        return getMediumFont(context);
    }

    public static Typeface getCustomTypeface(@NonNull final Context context) {
        return getMediumFont(context);
    }
}
