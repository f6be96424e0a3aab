/*
 * Offers static helpers that convert, test and shade packed ARGB ints by splitting them into
 * channels with android.graphics.Color and repacking them with Color.argb. Every shading helper
 * keeps the source alpha except withAlpha and its alias adjustAlpha, which scale it. Each instance
 * also holds a list of colors that the constructor loads in a fixed order, and the static helpers
 * never touch that list. toHex, lightTint and adjustAlpha only forward to toHexString, lighten and
 * withAlpha.
 */
package cicero.minhasfinancas.util;

import android.graphics.Color;

import androidx.annotation.ColorInt;

import cicero.minhasfinancas.util.array.ArrayList;

import java.util.List;

public class ColorUtil {

    /**
     * Per-instance palette, filled once by the constructor and kept in insertion order.
     */
    private List<Integer> colorPalette = new ArrayList<>();

    public ColorUtil() {
        loadDefaultColors();
    }

    public static String toHexString(int color) {
        // Masking with 0xFFFFFF drops the alpha byte, so the result is always '#' plus six
        // uppercase hex digits; for example, 0x80FF0000 gives "#FF0000".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    /**
     * Obter a cor com um nível de transparência
     * @param color original
     * @param alpha entre 0.0 e 1.0
     * @return nova cor
     */
    @ColorInt
    public static int withAlpha(@ColorInt int color, float alpha) {
        // Scales the existing alpha rather than replacing it, so alpha 128 with factor 0.5 becomes
        // 64 and a fully transparent color stays transparent. Keep the factor within 0..1, because
        // Color.argb packs the value without clamping it.
        return Color.argb(java.lang.Math.round(Color.alpha(color) * alpha),
                Color.red(color),
                Color.green(color),
                Color.blue(color));
    }

    public static boolean isDarkColor(int color){
        // Integer-weighted brightness with red, green and blue weights of 30, 59 and 11 percent,
        // ignoring alpha. The sum peaks at 25500, so the int arithmetic cannot overflow. A gray
        // with all channels at 130 scores 130 and counts as dark; one at 131 does not.
        return (30 * Color.red(color) + 59*Color.green(color) + 11*Color.blue(color)) / 100 <= 130;
    }

    /**
     * Lightens a color by a given factor.
     *
     * @param color The color to lighten
     * @param factor The factor to lighten the color. 0 will make the color unchanged. 1 will make the
     *     color white.
     * @return lighter version of the specified color.
     */
    public static int lighten(int color, float factor) {
        // Each channel moves toward 255 by the factor and is truncated: red 100 with factor 0.5
        // gives (100 * 0.5 / 255 + 0.5) * 255 = 177.5, stored as 177. A factor outside 0..1 yields
        // channel values outside 0..255, which Color.argb packs unclamped.
        int red = (int) ((Color.red(color) * (1 - factor) / 255 + factor) * 255);
        int green = (int) ((Color.green(color) * (1 - factor) / 255 + factor) * 255);
        int blue = (int) ((Color.blue(color) * (1 - factor) / 255 + factor) * 255);
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    /**
     * Adds the palette entries in a fixed order through Color.parseColor, which throws
     * IllegalArgumentException for a string it cannot parse, so a bad entry makes the constructor
     * fail.
     */
    private void loadDefaultColors() {
        colorPalette.add(Color.parseColor("#2baf2b"));
        colorPalette.add(Color.parseColor("#e84e40"));

        colorPalette.add(Color.parseColor("#9b59b6"));
        colorPalette.add(Color.parseColor("#f39c12"));
        colorPalette.add(Color.parseColor("#3498db"));
        colorPalette.add(Color.parseColor("#3CABE7"));
        colorPalette.add(Color.parseColor("#2ecc71"));
        colorPalette.add(Color.parseColor("#f1c40f"));
        colorPalette.add(Color.parseColor("#33cccc"));
        colorPalette.add(Color.parseColor("#5eae1f"));
        colorPalette.add(Color.parseColor("#6a237e"));
        colorPalette.add(Color.parseColor("#057D9F"));
        colorPalette.add(Color.parseColor("#34495e"));
        colorPalette.add(Color.parseColor("#95a5a6"));
        colorPalette.add(Color.parseColor("#bf6f30"));
        colorPalette.add(Color.parseColor("#6a237e"));
        colorPalette.add(Color.parseColor("#67e667"));
        colorPalette.add(Color.parseColor("#960028"));
        colorPalette.add(Color.parseColor("#052a6e"));
        colorPalette.add(Color.parseColor("#a3a500"));
        colorPalette.add(Color.parseColor("#1d766f"));
        colorPalette.add(Color.parseColor("#009d91"));
        colorPalette.add(Color.parseColor("#bfbd30"));
        colorPalette.add(Color.parseColor("#6f0aaa"));
        colorPalette.add(Color.parseColor("#009b95"));
        colorPalette.add(Color.parseColor("#bdc3c7"));
        colorPalette.add(Color.parseColor("#6d9c00"));
        colorPalette.add(Color.parseColor("#a66c00"));
        colorPalette.add(Color.parseColor("#a40004"));
        colorPalette.add(Color.parseColor("#67e667"));
        colorPalette.add(Color.parseColor("#960028"));
        colorPalette.add(Color.parseColor("#cdf93e"));
        colorPalette.add(Color.parseColor("#ea0037"));
        colorPalette.add(Color.parseColor("#ff3100"));
        colorPalette.add(Color.parseColor("#FF8500"));
        colorPalette.add(Color.parseColor("#a62000"));
        colorPalette.add(Color.parseColor("#980023"));
        colorPalette.add(Color.parseColor("#42e73a"));
        colorPalette.add(Color.parseColor("#9c02a7"));
        colorPalette.add(Color.parseColor("#77207d"));
        colorPalette.add(Color.parseColor("#2d9b27"));
        colorPalette.add(Color.parseColor("#006363"));
        colorPalette.add(Color.parseColor("#ffff00"));
        colorPalette.add(Color.parseColor("#5f2580"));
        colorPalette.add(Color.parseColor("#e20048"));
        colorPalette.add(Color.parseColor("#469400"));
        colorPalette.add(Color.parseColor("#ff7400"));
        colorPalette.add(Color.parseColor("#f13c76"));
        colorPalette.add(Color.parseColor("#48dd00"));
        colorPalette.add(Color.parseColor("#172caf"));
        colorPalette.add(Color.parseColor("#057d9f"));
        colorPalette.add(Color.parseColor("#34d1b2"));
        colorPalette.add(Color.parseColor("#95ec00"));
        colorPalette.add(Color.parseColor("#c7007d"));
        colorPalette.add(Color.parseColor("#fd0006"));
        colorPalette.add(Color.parseColor("#ffd200"));
        colorPalette.add(Color.parseColor("#baf300"));
        colorPalette.add(Color.parseColor("#1b1bb3"));
        colorPalette.add(Color.parseColor("#ad2b4e"));
        colorPalette.add(Color.parseColor("#5de100"));
    }

    public static String toHex(int color) {
        return toHexString(color);
    }

    /** Escurece a cor: factor 0 a mantém, 1 a deixa preta. */
    public static int darkTint(@ColorInt int color, float factor) {
        // Scales each channel toward 0 and truncates it, so red 200 with factor 0.25 becomes 150;
        // alpha is copied unchanged.
        int red = (int) (Color.red(color) * (1 - factor));
        int green = (int) (Color.green(color) * (1 - factor));
        int blue = (int) (Color.blue(color) * (1 - factor));
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    /** Clareia a cor: factor 0 a mantém, 1 a deixa branca. */
    public static int lightTint(@ColorInt int color, float factor) {
        return lighten(color, factor);
    }

    /** A cor com a transparência multiplicada pelo fator (0 a 1). */
    @ColorInt
    public static int adjustAlpha(@ColorInt int color, float factor) {
        return withAlpha(color, factor);
    }
}
