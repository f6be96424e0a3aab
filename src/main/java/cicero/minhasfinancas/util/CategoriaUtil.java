/*
 * Colors a category marker, made of a CircleColorView background and an icon, in one of two styles
 * chosen by the cached preference "INVERTER_MARCACAO_CATEGORIAS", which is read again on every
 * call. The IconView and MaterialIconView variants apply the same rules, and applyColor only
 * forwards to the IconView variant.
 */
package cicero.minhasfinancas.util;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import cicero.minhasfinancas.application.PrefsAppCache;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class CategoriaUtil {

    public static void applyCategoryColors(@NonNull CircleColorView categoriaColor, @NonNull IconView categoriaIcon, @ColorInt int categoriaColorValue) {
        // The inverted style fills the circle with the full color and draws the icon white. The
        // default style keeps the icon in the color over a faint circle.
        if (PrefsAppCache.getBoolean("INVERTER_MARCACAO_CATEGORIAS", false)) {
            categoriaColor.setColor(categoriaColorValue);
            categoriaIcon.setColor(Color.WHITE);
        } else {
            // The circle keeps a tenth of the color's own alpha, so an opaque color (alpha 255)
            // gets alpha round(25.5) = 26.
            categoriaColor.setColor(ColorUtil.withAlpha(categoriaColorValue, 0.1f));
            categoriaIcon.setColor(categoriaColorValue);
        }
    }

    public static void applyCategoryColorsToMaterialIcon(@NonNull CircleColorView categoriaColor, @NonNull MaterialIconView materialIconView, @ColorInt int categoriaColorValue) {
        if (PrefsAppCache.getBoolean("INVERTER_MARCACAO_CATEGORIAS", false)) {
            categoriaColor.setColor(categoriaColorValue);
            materialIconView.setColor(Color.WHITE);
        } else {
            categoriaColor.setColor(ColorUtil.withAlpha(categoriaColorValue, 0.1f));
            materialIconView.setColor(categoriaColorValue);
        }
    }

    public static void applyColor(@NonNull CircleColorView categoriaColor, @NonNull IconView categoriaIcon, @ColorInt int categoriaColorValue) {
        applyCategoryColors(categoriaColor, categoriaIcon, categoriaColorValue);
    }
}
