// Stand-in for the not-served library com.timqi.sectorprogressview (ColorfulRingProgressView): a ring
// whose arc, from the start angle, shows a percentage, painted with a gradient from the start colour
// to the end colour over a light background ring.
package com.timqi.sectorprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ColorfulRingProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;
    private float percent = 75f;
    private float startAngle = 0f;
    private float strokeWidth;
    private int fgColorStart = 0xFFFFE400;
    private int fgColorEnd = 0xFFFF4800;
    private int bgColor = 0xFFE1E1E1;

    public ColorfulRingProgressView(Context context) {
        this(context, null);
    }

    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        // The AttributeSet goes only to View: the ring's own layout attributes (percent, colours,
        // start angle, stroke width) are not read, unlike the library, so the field defaults hold
        // until a setter is called.
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        strokeWidth = 21f * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle + 270f;
        invalidate();
    }

    public void setStrokeWidthDp(float dp) {
        this.strokeWidth = dp * density;
        invalidate();
    }

    public void setFgColorStart(int color) {
        this.fgColorStart = color;
        invalidate();
    }

    public void setFgColorEnd(int color) {
        this.fgColorEnd = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = strokeWidth / 2f;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        if (oval.width() <= 0 || oval.height() <= 0) return;
        paint.setStrokeWidth(strokeWidth);
        paint.setShader(null);
        paint.setColor(bgColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setShader(new LinearGradient(oval.left, oval.top, oval.left, oval.bottom,
                fgColorStart, fgColorEnd, Shader.TileMode.MIRROR));
        float sweep = Math.max(0f, Math.min(100f, percent)) * 3.6f;
        canvas.drawArc(oval, startAngle, sweep, false, paint);
    }
}
