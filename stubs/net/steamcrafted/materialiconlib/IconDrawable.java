// Stand-in for the not-served library net.steamcrafted:materialiconlib (the icon drawable that
// MaterialDrawableBuilder builds and MaterialIconView shows). Without the icon font it draws a
// placeholder: a round badge outline in the icon colour holding the initials of the icon name.
package net.steamcrafted.materialiconlib;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

class IconDrawable extends Drawable {

    private final int sizePx;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String initials;

    IconDrawable(MaterialDrawableBuilder.IconValue icon, int sizePx) {
        this.sizePx = sizePx;
        // Takes the first letter of at most the first two non-empty underscore-separated parts, so
        // a name like AB_CD_EF gives AC.
        this.initials = initialsOf(icon.name());
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    static String initialsOf(String name) {
        StringBuilder sb = new StringBuilder();
        for (String part : name.split("_")) {
            if (!part.isEmpty() && sb.length() < 2) sb.append(part.charAt(0));
        }
        return sb.toString();
    }

    void setColor(int color) {
        int a = ringPaint.getAlpha();
        ringPaint.setColor(color);
        textPaint.setColor(color);
        ringPaint.setAlpha(a);
        textPaint.setAlpha(a);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height());
        if (size <= 0) return;
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        float stroke = Math.max(1f, size / 12f);
        ringPaint.setStrokeWidth(stroke);
        canvas.drawCircle(cx, cy, size / 2f - stroke, ringPaint);
        textPaint.setTextSize(size * (initials.length() > 1 ? 0.36f : 0.5f));
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(initials, cx, textY, textPaint);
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
        ringPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        ringPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
