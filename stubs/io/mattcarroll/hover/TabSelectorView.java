// Stand-in for the not-served library io.mattcarroll.hover:hover (TabSelectorView): the small pointer
// drawn under the selected tab of an expanded HoverView, in the selector colour.
package io.mattcarroll.hover;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills a triangle as tall as the view and twice as wide, with its tip at the top, centred on the
 * last selected tab x, or on the view's middle while that x is negative (as it is before any is
 * set), in opaque white until a colour is given.
 */
public class TabSelectorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float selectedTabCenterX = -1f;

    public TabSelectorView(Context context) {
        this(context, null);
    }

    public TabSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    public void setSelectorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    void setSelectedTabCenterX(float x) {
        selectedTabCenterX = x;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = selectedTabCenterX >= 0 ? selectedTabCenterX : getWidth() / 2f;
        float h = getHeight();
        Path p = new Path();
        p.moveTo(cx - h, h);
        p.lineTo(cx, 0);
        p.lineTo(cx + h, h);
        p.close();
        canvas.drawPath(p, paint);
    }
}
