// Stand-in for the not-served library MPAndroidChart 1.x (com.github.mikephil.charting): a pie chart. Draws the
// entries of its PieDataSet as slices (optionally around a hole with a centre text), with the
// values (or their percentages) and the x labels on the slices; a tap selects a slice.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;

public class PieChart extends Chart<PieData> {

    private static final float HOLE_RADIUS_PERCENT = 50f;

    private boolean mDrawHole = true;
    private boolean mDrawCenterText = true;
    private boolean mDrawXVals = true;
    private boolean mUsePercentValues = false;
    private String mCenterText;
    private float[] mDrawAngles = new float[0];
    private float[] mAbsoluteAngles = new float[0];
    private final RectF mCircleBox = new RectF();
    private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHolePaint.setColor(Color.WHITE);
        mCenterTextPaint.setColor(Color.BLACK);
        mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
        mCenterTextPaint.setTextSize(12f * mDensity);
        mValuePaint.setColor(Color.WHITE);
        mValuePaint.setTextSize(13f * mDensity);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setCenterText(String text) {
        mCenterText = text;
    }

    public void setDrawXValues(boolean enabled) {
        mDrawXVals = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    @Override
    protected void prepare() {
        PieDataSet set = mData == null ? null : mData.getDataSet();
        int n = set == null ? 0 : set.getEntryCount();
        mDrawAngles = new float[n];
        mAbsoluteAngles = new float[n];
        float sum = getYValueSum();
        float angle = 0f;
        for (int i = 0; i < n; i++) {
            float value = Math.abs(set.getYVals().get(i).getVal());
            mDrawAngles[i] = sum == 0f ? 0f : value / sum * 360f;
            angle += mDrawAngles[i];
            mAbsoluteAngles[i] = angle;
        }
    }

    /** One legend entry a slice: its colour and x label. */
    @Override
    protected void collectLegendEntries(ArrayList<Integer> colors, ArrayList<String> labels) {
        PieDataSet set = mData.getDataSet();
        ArrayList<String> xVals = mData.getXVals();
        for (int i = 0; set != null && i < set.getEntryCount(); i++) {
            colors.add(set.getColor(i));
            int x = set.getYVals().get(i).getXIndex();
            labels.add(x >= 0 && x < xVals.size() ? xVals.get(x) : null);
        }
    }

    private float radius() {
        return Math.min(mContentRect.width(), mContentRect.height()) / 2f;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        float pad = 10f * mDensity;
        calculateContentRect(pad, pad, pad, pad);
        float r = radius() - 8f * mDensity;
        if (r <= 0f) return;
        float cx = mContentRect.centerX();
        float cy = mContentRect.centerY();
        mCircleBox.set(cx - r, cy - r, cx + r, cy + r);
        PieDataSet set = mData.getDataSet();
        float start = 0f;
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < mDrawAngles.length; i++) {
            float sweep = mDrawAngles[i] * mPhaseY;
            float space = Math.min(set.getSliceSpace(), sweep / 2f);
            mRenderPaint.setColor(set.getColor(i));
            RectF box = mCircleBox;
            if (isSliceHighlighted(set.getYVals().get(i).getXIndex())) {
                double mid = Math.toRadians(start + sweep / 2f);
                float shift = 8f * mDensity;
                box = new RectF(mCircleBox);
                box.offset((float) (Math.cos(mid) * shift), (float) (Math.sin(mid) * shift));
            }
            canvas.drawArc(box, start + space / 2f, sweep - space, true, mRenderPaint);
            start += sweep;
        }
        if (mDrawHole) {
            canvas.drawCircle(cx, cy, r * HOLE_RADIUS_PERCENT / 100f, mHolePaint);
            if (mDrawCenterText && mCenterText != null) {
                String[] lines = mCenterText.split("\n");
                float lineHeight = mCenterTextPaint.getTextSize() * 1.2f;
                float y = cy - lineHeight * (lines.length - 1) / 2f + mCenterTextPaint.getTextSize() / 3f;
                for (String line : lines) {
                    canvas.drawText(line, cx, y, mCenterTextPaint);
                    y += lineHeight;
                }
            }
        }
        drawValues(canvas, cx, cy, r);
    }

    private void drawValues(Canvas canvas, float cx, float cy, float r) {
        if (!mDrawYValues && !mDrawXVals) return;
        PieDataSet set = mData.getDataSet();
        float sum = getYValueSum();
        float labelRadius = mDrawHole ? r * (1f + HOLE_RADIUS_PERCENT / 100f) / 2f : r * 0.65f;
        float start = 0f;
        for (int i = 0; i < mDrawAngles.length; i++) {
            Entry e = set.getYVals().get(i);
            double mid = Math.toRadians(start + mDrawAngles[i] * mPhaseY / 2f);
            float x = cx + (float) (Math.cos(mid) * labelRadius);
            float y = cy + (float) (Math.sin(mid) * labelRadius);
            String value = mUsePercentValues
                    ? Utils.formatNumber(sum == 0f ? 0f : Math.abs(e.getVal()) / sum * 100f, 1, false) + " %"
                    : formatValue(e.getVal());
            int xIndex = e.getXIndex();
            String label = xIndex >= 0 && xIndex < mData.getXValCount() ? mData.getXVals().get(xIndex) : null;
            if (mDrawYValues && mDrawXVals && label != null) {
                canvas.drawText(value, x, y, mValuePaint);
                canvas.drawText(label, x, y + mValuePaint.getTextSize(), mValuePaint);
            } else if (mDrawYValues) {
                canvas.drawText(value, x, y, mValuePaint);
            } else if (label != null) {
                canvas.drawText(label, x, y, mValuePaint);
            }
            start += mDrawAngles[i] * mPhaseY;
        }
    }

    private boolean isSliceHighlighted(int xIndex) {
        if (mIndicesToHightlight == null) return false;
        for (Highlight h : mIndicesToHightlight) {
            if (h != null && h.getXIndex() == xIndex) return true;
        }
        return false;
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        float cx = mContentRect.centerX();
        float cy = mContentRect.centerY();
        double distance = Math.hypot(x - cx, y - cy);
        if (distance > radius()) return null;
        float angle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
        if (angle < 0) angle += 360f;
        for (int i = 0; i < mAbsoluteAngles.length; i++) {
            if (angle <= mAbsoluteAngles[i]) {
                return new Highlight(mData.getDataSet().getYVals().get(i).getXIndex(), 0);
            }
        }
        return null;
    }

    @Override
    protected float[] getMarkerPosition(Highlight h) {
        PieDataSet set = mData.getDataSet();
        float start = 0f;
        for (int i = 0; i < mDrawAngles.length; i++) {
            if (set.getYVals().get(i).getXIndex() == h.getXIndex()) {
                double mid = Math.toRadians(start + mDrawAngles[i] / 2f);
                float r = radius() * 0.7f;
                return new float[]{mContentRect.centerX() + (float) (Math.cos(mid) * r),
                        mContentRect.centerY() + (float) (Math.sin(mid) * r)};
            }
            start += mDrawAngles[i];
        }
        return null;
    }
}
