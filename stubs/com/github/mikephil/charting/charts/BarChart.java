// Stand-in for the not-served library MPAndroidChart 1.x (com.github.mikephil.charting): a bar chart. Each x index
// holds a group with one bar of each BarDataSet; shadows and a highlight arrow are optional.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.Highlight;

public class BarChart extends BarLineChartBase<BarData> {

    private static final float BAR_SPACE = 0.15f;

    private boolean mDrawBarShadow = true;
    private boolean mDrawHighlightArrow = false;
    private final Paint mShadowPaint = new Paint();
    private final RectF mBarRect = new RectF();

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mShadowPaint.setColor(0x28000000);
        mDrawVerticalGrid = false;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawHighlightArrow(boolean enabled) {
        mDrawHighlightArrow = enabled;
    }

    private float groupWidth() {
        return mContentRect.width() / getXValCount();
    }

    private float barWidth() {
        int sets = Math.max(1, mData.getDataSetCount());
        return groupWidth() * (1f - BAR_SPACE) / sets;
    }

    @Override
    protected float xIndexToPixel(int xIndex, int dataSetIndex) {
        float groupLeft = mContentRect.left + groupWidth() * xIndex;
        if (dataSetIndex < 0) return groupLeft + groupWidth() / 2f;
        return groupLeft + groupWidth() * BAR_SPACE / 2f + barWidth() * (dataSetIndex + 0.5f);
    }

    @Override
    protected int pixelToXIndex(float x) {
        int index = (int) ((x - mContentRect.left) / groupWidth());
        return Math.max(0, Math.min(getXValCount() - 1, index));
    }

    /**
     * Bars ignore mPhaseX, so animateX reveals no bars here, unlike the library, which draws only
     * the share of each data set's entries given by the x phase. Only mPhaseY grows the bars.
     */
    @Override
    protected void drawData(Canvas canvas) {
        float half = barWidth() / 2f;
        float base = valueToPixelY(Math.max(mYChartMin, Math.min(mYChartMax, 0f)));
        for (int d = 0; d < mData.getDataSetCount(); d++) {
            BarDataSet set = mData.getDataSetByIndex(d);
            for (BarEntry e : set.getYVals()) {
                float x = xIndexToPixel(e.getXIndex(), d);
                if (mDrawBarShadow) {
                    canvas.drawRect(x - half, mContentRect.top, x + half, mContentRect.bottom, mShadowPaint);
                }
                float y = valueToPixelY(e.getVal() * mPhaseY);
                mBarRect.set(x - half, Math.min(y, base), x + half, Math.max(y, base));
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getColor(e.getXIndex()));
                canvas.drawRect(mBarRect, mRenderPaint);
                if (isBarHighlighted(e.getXIndex(), d)) {
                    mRenderPaint.setColor(0x78000000);
                    canvas.drawRect(mBarRect, mRenderPaint);
                    if (mDrawHighlightArrow) {
                        Path arrow = new Path();
                        float top = mBarRect.top;
                        arrow.moveTo(x, top - 4f * mDensity);
                        arrow.lineTo(x - half / 2f, top - 12f * mDensity);
                        arrow.lineTo(x + half / 2f, top - 12f * mDensity);
                        arrow.close();
                        canvas.drawPath(arrow, mRenderPaint);
                    }
                }
            }
        }
    }

    private boolean isBarHighlighted(int xIndex, int dataSetIndex) {
        if (mIndicesToHightlight == null) return false;
        for (Highlight h : mIndicesToHightlight) {
            if (h != null && h.getXIndex() == xIndex && h.getDataSetIndex() == dataSetIndex) return true;
        }
        return false;
    }
}
