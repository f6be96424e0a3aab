// Stand-in for the not-served library MPAndroidChart 1.x (com.github.mikephil.charting): base of the charts
// with x and y axes. Computes the y range (or takes a fixed one), draws the grid, border and axis
// labels, finds the value under a touch, and lets the user draw values with the finger when an
// OnDrawListener is set.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnDrawListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.util.ArrayList;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {

    private static final int Y_LABEL_COUNT = 6;

    protected int mMaxVisibleCount = 100;
    protected boolean mDrawGridBackground = true;
    protected boolean mDrawVerticalGrid = true;
    protected boolean mDrawHorizontalGrid = true;
    protected boolean mDrawBorder = true;
    protected boolean mDrawXLabels = true;
    protected boolean mPinchZoomEnabled = false;
    protected boolean mDragEnabled = true;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mHighlightIndicatorEnabled = true;

    protected boolean mFixedYValues = false;
    protected float mFixedYMin;
    protected float mFixedYMax;
    protected float mYChartMin = 0f;
    protected float mYChartMax = 1f;

    protected final XLabels mXLabels = new XLabels();
    protected final YLabels mYLabels = new YLabels();
    protected OnDrawListener mDrawListener;

    protected final Paint mGridPaint = new Paint();
    protected final Paint mGridBackgroundPaint = new Paint();
    protected final Paint mBorderPaint = new Paint();
    protected final Paint mXLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mYLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGridPaint.setColor(Color.GRAY);
        mGridPaint.setStrokeWidth(1f);
        mGridPaint.setAlpha(90);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mBorderPaint.setColor(Color.BLACK);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2f * mDensity);
        mXLabelPaint.setTextSize(10f * mDensity);
        mXLabelPaint.setTextAlign(Paint.Align.CENTER);
        mYLabelPaint.setTextSize(10f * mDensity);
        mHighlightPaint.setColor(Color.rgb(255, 187, 115));
        mHighlightPaint.setStrokeWidth(2f * mDensity);
    }

    // ---- settings ----------------------------------------------------------------------------

    public void setGridColor(int color) {
        mGridPaint.setColor(color);
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawVerticalGrid(boolean enabled) {
        mDrawVerticalGrid = enabled;
    }

    public void setDrawBorder(boolean enabled) {
        mDrawBorder = enabled;
    }

    public void setDrawXLabels(boolean enabled) {
        mDrawXLabels = enabled;
    }

    /**
     * Pinch zoom, drag and double-tap zoom are only stored and never read, so this chart never
     * scales or moves its view. The library's touch handling zooms and pans the chart.
     */
    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setHighlightIndicatorEnabled(boolean enabled) {
        mHighlightIndicatorEnabled = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    public void setOnDrawListener(OnDrawListener listener) {
        mDrawListener = listener;
    }

    public XLabels getXLabels() {
        return mXLabels;
    }

    public YLabels getYLabels() {
        return mYLabels;
    }

    /** Fixes the y axis to the range minY..maxY instead of the data's range. */
    public void setYRange(float minY, float maxY, boolean invalidate) {
        mFixedYValues = true;
        mFixedYMin = minY;
        mFixedYMax = maxY;
        prepare();
        if (invalidate) invalidate();
    }

    /** Goes back to the y range taken from the data. */
    public void resetYRange(boolean invalidate) {
        mFixedYValues = false;
        prepare();
        if (invalidate) invalidate();
    }

    // ---- ranges and positions ------------------------------------------------------------------

    @Override
    protected void prepare() {
        if (mFixedYValues) {
            mYChartMin = mFixedYMin;
            mYChartMax = mFixedYMax;
        } else if (mData != null) {
            float min = Math.min(0f, mData.getYMin());
            float max = Math.max(0f, mData.getYMax());
            float range = max - min;
            if (range == 0f) range = 1f;
            mYChartMin = min < 0f ? min - range * 0.1f : min;
            mYChartMax = max + range * 0.1f;
        }
        if (mYChartMax <= mYChartMin) mYChartMax = mYChartMin + 1f;
    }

    protected int getXValCount() {
        return mData == null ? 0 : Math.max(1, mData.getXValCount());
    }

    protected float valueToPixelY(float value) {
        float ratio = (value - mYChartMin) / (mYChartMax - mYChartMin);
        return mContentRect.bottom - ratio * mContentRect.height();
    }

    protected float pixelToValueY(float y) {
        float ratio = (mContentRect.bottom - y) / mContentRect.height();
        return mYChartMin + ratio * (mYChartMax - mYChartMin);
    }

    /** x position of the centre of the slot of an x index. */
    protected abstract float xIndexToPixel(int xIndex, int dataSetIndex);

    /** The x index whose slot holds the x position. */
    protected abstract int pixelToXIndex(float x);

    // ---- drawing ------------------------------------------------------------------------------

    @Override
    protected void drawChart(Canvas canvas) {
        prepare();
        float labelWidth = 0f;
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            labelWidth = Math.max(labelWidth, mYLabelPaint.measureText(yLabel(i)));
        }
        float pad = 10f * mDensity;
        float left = mYLabels.getPosition() == YLabels.YLabelPosition.LEFT ? labelWidth + pad * 1.5f : pad;
        float right = mYLabels.getPosition() == YLabels.YLabelPosition.RIGHT ? labelWidth + pad * 1.5f : pad;
        float xLabelSpace = mDrawXLabels ? mXLabelPaint.getTextSize() * 1.8f : 0f;
        boolean xTop = mXLabels.getPosition() == XLabels.XLabelPosition.TOP;
        calculateContentRect(left, pad + (xTop ? xLabelSpace : 0f), right, pad + (xTop ? 0f : xLabelSpace));
        if (mContentRect.width() <= 0 || mContentRect.height() <= 0) return;

        if (mDrawGridBackground) canvas.drawRect(mContentRect, mGridBackgroundPaint);
        drawGridAndYLabels(canvas);
        if (mDrawXLabels) drawXLabels(canvas, xTop);
        int save = canvas.save();
        canvas.clipRect(mContentRect);
        drawData(canvas);
        drawHighlights(canvas);
        canvas.restoreToCount(save);
        if (mDrawYValues && mData.getYValCount() < mMaxVisibleCount) drawValues(canvas);
        if (mDrawBorder) canvas.drawRect(mContentRect, mBorderPaint);
    }

    private String yLabel(int i) {
        float value = mYChartMin + (mYChartMax - mYChartMin) * i / (Y_LABEL_COUNT - 1);
        float range = mYChartMax - mYChartMin;
        return Utils.formatNumber(value, range < 10f ? 1 : 0, true);
    }

    private void drawGridAndYLabels(Canvas canvas) {
        boolean left = mYLabels.getPosition() == YLabels.YLabelPosition.LEFT;
        mYLabelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? mContentRect.left - 5f * mDensity : mContentRect.right + 5f * mDensity;
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            float y = mContentRect.bottom - mContentRect.height() * i / (Y_LABEL_COUNT - 1);
            if (mDrawHorizontalGrid) canvas.drawLine(mContentRect.left, y, mContentRect.right, y, mGridPaint);
            canvas.drawText(yLabel(i), x, y + mYLabelPaint.getTextSize() / 3f, mYLabelPaint);
        }
        if (mDrawVerticalGrid) {
            for (int i = 0; i < getXValCount(); i++) {
                float x1 = xIndexToPixel(i, -1);
                canvas.drawLine(x1, mContentRect.top, x1, mContentRect.bottom, mGridPaint);
            }
        }
    }

    private void drawXLabels(Canvas canvas, boolean top) {
        ArrayList<String> xVals = mData.getXVals();
        if (xVals.isEmpty()) return;
        float widest = 0f;
        for (String s : xVals) widest = Math.max(widest, mXLabelPaint.measureText(s == null ? "" : s));
        float slot = mContentRect.width() / Math.max(1, xVals.size());
        int step = Math.max(1, (int) Math.ceil((widest + 4f * mDensity) / Math.max(1f, slot)));
        float y = top ? mContentRect.top - mXLabelPaint.getTextSize() * 0.6f
                : mContentRect.bottom + mXLabelPaint.getTextSize() * 1.3f;
        for (int i = 0; i < xVals.size(); i += step) {
            String label = xVals.get(i) == null ? "" : xVals.get(i);
            float x = xIndexToPixel(i, -1);
            if (mXLabels.isAvoidFirstLastClippingEnabled()) {
                float half = mXLabelPaint.measureText(label) / 2f;
                x = Math.max(x, mContentRect.left + half);
                x = Math.min(x, mContentRect.right - half);
            }
            canvas.drawText(label, x, y, mXLabelPaint);
        }
    }

    /** Draws the data sets inside the content rectangle. */
    protected abstract void drawData(Canvas canvas);

    /** Draws the formatted values next to the data. */
    protected void drawValues(Canvas canvas) {
        for (int d = 0; d < mData.getDataSetCount(); d++) {
            DataSet<? extends Entry> set = mData.getDataSetByIndex(d);
            for (Entry e : set.getYVals()) {
                if (e.getXIndex() > getXValCount() * mPhaseX) continue;
                float x = xIndexToPixel(e.getXIndex(), d);
                float y = valueToPixelY(e.getVal() * mPhaseY);
                canvas.drawText(formatValue(e.getVal()), x, y - 5f * mDensity, mValuePaint);
            }
        }
    }

    private void drawHighlights(Canvas canvas) {
        if (mIndicesToHightlight == null || !mHighlightIndicatorEnabled) return;
        for (Highlight h : mIndicesToHightlight) {
            if (h == null) continue;
            float[] pos = getMarkerPosition(h);
            if (pos == null) continue;
            canvas.drawLine(pos[0], mContentRect.top, pos[0], mContentRect.bottom, mHighlightPaint);
            canvas.drawLine(mContentRect.left, pos[1], mContentRect.right, pos[1], mHighlightPaint);
        }
    }

    @Override
    protected float[] getMarkerPosition(Highlight h) {
        DataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
        Entry e = set == null ? null : set.getEntryForXIndex(h.getXIndex());
        if (e == null) return null;
        return new float[]{xIndexToPixel(h.getXIndex(), h.getDataSetIndex()), valueToPixelY(e.getVal() * mPhaseY)};
    }

    // ---- touch --------------------------------------------------------------------------------

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (!mContentRect.contains(x, y)) return null;
        int xIndex = pixelToXIndex(x);
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int d = 0; d < mData.getDataSetCount(); d++) {
            Entry e = mData.getDataSetByIndex(d).getEntryForXIndex(xIndex);
            if (e == null) continue;
            float distance = Math.abs(valueToPixelY(e.getVal()) - y);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new Highlight(xIndex, d);
            }
        }
        return best;
    }

    /**
     * Without an OnDrawListener, touches go to Chart's tap-to-highlight handling, which treats no
     * drag or zoom gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDrawListener == null || !mTouchEnabled || mData == null || mData.getDataSetCount() == 0) {
            return super.onTouchEvent(event);
        }
        // Drawing mode: each touched x index of the first data set takes the value under the finger.
        @SuppressWarnings("unchecked")
        DataSet<Entry> set = (DataSet<Entry>) mData.getDataSetByIndex(0);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (!mContentRect.contains(event.getX(), event.getY())) return true;
                int xIndex = pixelToXIndex(event.getX());
                Entry entry = new Entry(pixelToValueY(event.getY()), xIndex);
                boolean existed = set.getEntryForXIndex(xIndex) != null;
                set.addOrReplaceEntry(entry);
                if (existed) mDrawListener.onEntryMoved(entry);
                else mDrawListener.onEntryAdded(entry);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                mDrawListener.onDrawFinished(set);
                invalidate();
                performClick();
                return true;
            default:
                return true;
        }
    }
}
