package cicero.minhasfinancas.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.core.content.res.ResourcesCompat;

import cicero.minhasfinancas.R;

/**
 * Este é um {@link MetricAffectingSpan} que aplica um {@link Typeface} ao texto.
 * Se nenhuma fonte for passada, usa a fonte sans_regular.
 */
public class TypefaceSpan extends MetricAffectingSpan {
    private Typeface typeface;

    public TypefaceSpan(Context context, Typeface face) {
        typeface = face;
        if (typeface == null) {
            // getFont loads the font synchronously and can return null if the resource cannot be
            // loaded.
            typeface = ResourcesCompat.getFont(context, R.font.sans_regular);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTypeface(typeface);
        // The same typeface and subpixel flag are applied for both drawing and measuring, so
        // measured widths match the drawn text.
        ds.setFlags(ds.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        ds.setTypeface(typeface);
        ds.setFlags(ds.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
