/*
 * Restyles a TextView as a rounded, outlined badge in a single color. The text and a 1px stroke
 * use that color, and the fill is a variant of it chosen by the app's dark-theme flag.
 */
package cicero.minhasfinancas.views.util;

import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.util.ColorUtil;
import cicero.minhasfinancas.util.ViewCompat;

public final class TextViewBadgeUtil {

    public static void applyBadgeStyle(@NonNull TextView textView, @ColorInt int color) {
        // Padding, corner radius and stroke width are raw pixels, not dp, so their size on screen
        // varies with density; only the text size (12sp) scales.
        textView.setPadding(16, 4, 16, 4);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(24.0f);
        drawable.setStroke(1, color);

        int backgroundColorInt;
        if (ThemeApplication.isDarkTheme()) {
            backgroundColorInt = ColorUtil.lighten(color, 0.90f);
        } else {
            backgroundColorInt = ColorUtil.withAlpha(color, 0.1f);
        }

        drawable.setColor(backgroundColorInt);

        textView.setTextColor(color);

        ViewCompat.setBackground(textView, drawable);

    }
}
