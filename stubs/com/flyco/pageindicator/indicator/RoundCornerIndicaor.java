// Stand-in for the not-served library com.flyco.pageindicator:FlycoPageIndicator_Lib
// (RoundCornerIndicaor): a row of rounded-corner dots, one a page of a ViewPager, the current one
// drawn in the select colour; it follows the pager's page changes.
package com.flyco.pageindicator.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class RoundCornerIndicaor extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    private ViewPager viewPager;
    private int currentItem;
    private int selectColor = 0xFFFFFFFF;
    private int unselectColor = 0x88888888;

    public RoundCornerIndicaor(Context context) {
        this(context, null);
    }

    /**
     * The attribute set goes only to View, so no size, gap, corner or colour attributes are read
     * from XML here, unlike the library. Dots are always 6 dp wide with 8 dp gaps.
     */
    public RoundCornerIndicaor(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager vp) {
        if (vp == null || vp.getAdapter() == null) {
            throw new IllegalStateException("ViewPager or ViewPager adapter can not be NULL !");
        }
        if (viewPager != null) viewPager.removeOnPageChangeListener(this);
        viewPager = vp;
        viewPager.addOnPageChangeListener(this);
        currentItem = vp.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
        invalidate();
    }

    private int count() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float item = 6f * density;
        float gap = 8f * density;
        int n = count();
        int w = (int) (n * item + Math.max(0, n - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int h = (int) item + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        if (n <= 0) return;
        float item = 6f * density;
        float gap = 8f * density;
        float total = n * item + (n - 1) * gap;
        float left = (getWidth() - total) / 2f;
        float top = (getHeight() - item) / 2f;
        for (int i = 0; i < n; i++) {
            rect.set(left, top, left + item, top + item);
            paint.setColor(i == currentItem ? selectColor : unselectColor);
            canvas.drawRoundRect(rect, item / 2f, item / 2f, paint);
            left += item + gap;
        }
    }

    /**
     * Scrolling is ignored, so the selected dot jumps only when a page is selected. The library
     * can slide the selected dot along with the scroll offset.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentItem = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
