// Stand-in for the not-served library com.diogobernardino:williamchart 2.x (ChartView): base of the
// chart views. Holds the data sets, the axis range (border values or the data's range), the axis
// and label settings and the typeface; lays the entries out in the chart area, draws the x labels,
// animates the values in with show(), and tells the OnEntryClickListener which entry was tapped
// (a tap elsewhere goes to the view's OnClickListener).
package com.db.chart.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.db.chart.animation.Animation;
import com.db.chart.model.ChartEntry;
import com.db.chart.model.ChartSet;
import com.db.chart.renderer.AxisRenderer;

import java.util.ArrayList;

public abstract class ChartView extends View {

    public interface OnEntryClickListener {
        void onClick(int setIndex, int entryIndex, Rect rect);
    }

    protected final ArrayList<ChartSet> data = new ArrayList<>();
    protected final float density;
    protected final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected AxisRenderer.LabelPosition xLabelsPosition = AxisRenderer.LabelPosition.OUTSIDE;
    /**
     * Stored but never read while drawing, so no y-axis value labels appear, unlike the library,
     * which draws them beside the y axis.
     */
    protected AxisRenderer.LabelPosition yLabelsPosition = AxisRenderer.LabelPosition.OUTSIDE;
    protected boolean hasXAxis = true;
    protected boolean hasYAxis = true;
    private boolean hasBorderValues;
    private float minBorder;
    private float maxBorder;
    protected float animationPhase = 1f;
    private boolean shown;
    private OnEntryClickListener entryListener;
    protected float chartLeft;
    protected float chartTop;
    protected float chartRight;
    protected float chartBottom;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        labelPaint.setColor(Color.GRAY);
        labelPaint.setTextSize(12f * density);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStrokeWidth(density);
    }

    // ---- data ---------------------------------------------------------------------------------

    public void addData(ChartSet set) {
        if (!data.isEmpty() && set.size() != data.get(0).size()) {
            throw new IllegalArgumentException("The number of entries between sets doesn't match.");
        }
        data.add(set);
    }

    public ArrayList<ChartSet> getData() {
        return data;
    }

    /** Removes all data and settings of the axis range, so the chart can be built again. */
    public void reset() {
        data.clear();
        hasBorderValues = false;
        shown = false;
        animationPhase = 1f;
        invalidate();
    }

    public ChartView updateValues(int setIndex, float[] values) {
        data.get(setIndex).updateValues(values);
        return this;
    }

    /** Redraws the chart after updateValues(). */
    public void notifyDataUpdate() {
        invalidate();
    }

    // ---- settings ------------------------------------------------------------------------------

    public ChartView setAxisBorderValues(float minValue, float maxValue) {
        if (minValue >= maxValue) {
            throw new IllegalArgumentException("Minimum border value must be greater than maximum values");
        }
        hasBorderValues = true;
        minBorder = minValue;
        maxBorder = maxValue;
        return this;
    }

    public ChartView setXLabels(AxisRenderer.LabelPosition position) {
        xLabelsPosition = position;
        return this;
    }

    public ChartView setYLabels(AxisRenderer.LabelPosition position) {
        yLabelsPosition = position;
        return this;
    }

    public ChartView setXAxis(boolean hasAxis) {
        hasXAxis = hasAxis;
        return this;
    }

    public ChartView setYAxis(boolean hasAxis) {
        hasYAxis = hasAxis;
        return this;
    }

    public ChartView setTypeface(Typeface typeface) {
        labelPaint.setTypeface(typeface);
        return this;
    }

    public void setOnEntryClickListener(OnEntryClickListener listener) {
        entryListener = listener;
    }

    // ---- showing -----------------------------------------------------------------------------------

    public void show() {
        shown = true;
        animationPhase = 1f;
        invalidate();
    }

    public void show(Animation animation) {
        shown = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animation.getDuration());
        animator.addUpdateListener(a -> {
            animationPhase = (Float) a.getAnimatedValue();
            invalidate();
        });
        animationPhase = 0f;
        animator.start();
    }

    protected float getMinValue() {
        if (hasBorderValues) return minBorder;
        float min = 0f;
        for (ChartSet set : data) for (ChartEntry e : set.getEntries()) min = Math.min(min, e.getValue());
        return min;
    }

    protected float getMaxValue() {
        if (hasBorderValues) return maxBorder;
        float max = 0f;
        for (ChartSet set : data) for (ChartEntry e : set.getEntries()) max = Math.max(max, e.getValue());
        return max == getMinValue() ? max + 1f : max;
    }

    protected float valueToY(float value) {
        float min = getMinValue();
        float animated = min + (value - min) * animationPhase;
        float ratio = (animated - min) / (getMaxValue() - min);
        return chartBottom - ratio * (chartBottom - chartTop);
    }

    /** x position of the centre of an entry's column. */
    protected float entryX(int index) {
        int n = data.isEmpty() ? 1 : Math.max(1, data.get(0).size());
        float step = (chartRight - chartLeft) / n;
        return chartLeft + step * (index + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!shown || data.isEmpty()) return;
        float pad = 4f * density;
        chartLeft = getPaddingLeft() + pad;
        chartRight = getWidth() - getPaddingRight() - pad;
        chartTop = getPaddingTop() + pad;
        float labelSpace = xLabelsPosition == AxisRenderer.LabelPosition.OUTSIDE ? labelPaint.getTextSize() * 1.6f : 0f;
        chartBottom = getHeight() - getPaddingBottom() - pad - labelSpace;
        if (chartRight <= chartLeft || chartBottom <= chartTop) return;
        for (int s = 0; s < data.size(); s++) {
            for (int i = 0; i < data.get(s).size(); i++) {
                ChartEntry e = data.get(s).getEntry(i);
                e.setCoordinates(entryX(i), valueToY(e.getValue()));
            }
        }
        if (hasXAxis) canvas.drawLine(chartLeft, chartBottom, chartRight, chartBottom, axisPaint);
        if (hasYAxis) canvas.drawLine(chartLeft, chartTop, chartLeft, chartBottom, axisPaint);
        onDrawChart(canvas, data);
        if (xLabelsPosition != AxisRenderer.LabelPosition.NONE) {
            ChartSet first = data.get(0);
            float y = xLabelsPosition == AxisRenderer.LabelPosition.OUTSIDE
                    ? chartBottom + labelPaint.getTextSize() * 1.3f : chartBottom - labelPaint.getTextSize() / 2f;
            for (int i = 0; i < first.size(); i++) {
                String label = first.getLabel(i);
                if (label != null) canvas.drawText(label, entryX(i), y, labelPaint);
            }
        }
    }

    /** Draws the sets once their entries have their coordinates. */
    protected abstract void onDrawChart(Canvas canvas, ArrayList<ChartSet> data);

    /** The area of an entry that a tap selects. */
    protected abstract Rect getEntryArea(int setIndex, int entryIndex);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) return true;
        if (event.getAction() != MotionEvent.ACTION_UP) return super.onTouchEvent(event);
        if (entryListener != null && shown) {
            for (int s = 0; s < data.size(); s++) {
                for (int i = 0; i < data.get(s).size(); i++) {
                    Rect area = getEntryArea(s, i);
                    if (area != null && area.contains((int) event.getX(), (int) event.getY())) {
                        entryListener.onClick(s, i, area);
                        return true;
                    }
                }
            }
        }
        return performClick();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
