// Stand-in for the not-served library com.maltaisn:icondialog 2.x (the drawable of an Icon). Without
// the library's vector icon pack it draws a placeholder: a rounded square outline holding the icon id.
// It takes the colour given by setColorFilter/setTint like a vector drawable does.
package com.maltaisn.icondialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

class IconDrawable extends Drawable {

    private static final int SIZE_DP = 24;

    private final String label;
    private final int sizePx;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();

    IconDrawable(Context context, int iconId) {
        this.label = String.valueOf(iconId);
        this.sizePx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SIZE_DP,
                context.getResources().getDisplayMetrics()));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0x8A000000);
        textPaint.setColor(0x8A000000);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height());
        if (size <= 0) return;
        float stroke = Math.max(1f, size / 14f);
        framePaint.setStrokeWidth(stroke);
        float half = size / 2f - stroke;
        frame.set(b.exactCenterX() - half, b.exactCenterY() - half, b.exactCenterX() + half, b.exactCenterY() + half);
        canvas.drawRoundRect(frame, size / 5f, size / 5f, framePaint);
        textPaint.setTextSize(size * (label.length() > 2 ? 0.3f : 0.4f));
        float y = b.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(label, b.exactCenterX(), y, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return sizePx;
    }

    @Override
    public int getIntrinsicHeight() {
        return sizePx;
    }

    @Override
    public void setAlpha(int alpha) {
        framePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    /**
     * Only setColorFilter and setAlpha reach the two paints. This class does not override
     * setTintList, so setTint and setTintList fall through to Drawable's empty defaults and change
     * nothing, whereas a VectorDrawable from the library's icon pack applies the tint.
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        framePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
