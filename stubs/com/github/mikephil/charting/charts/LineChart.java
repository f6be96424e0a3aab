// Stand-in for the not-served library MPAndroidChart 1.x (com.github.mikephil.charting): a line chart. Draws each
// LineDataSet as straight or cubic lines, optionally filled below and with circles at the values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

public class LineChart extends BarLineChartBase<LineData> {

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHighlightLineWidth(float width) {
        mHighlightPaint.setStrokeWidth(width * mDensity);
    }

    @Override
    protected float xIndexToPixel(int xIndex, int dataSetIndex) {
        int slots = getXValCount() - 1;
        if (slots <= 0) return mContentRect.centerX();
        return mContentRect.left + mContentRect.width() * xIndex / slots;
    }

    @Override
    protected int pixelToXIndex(float x) {
        int slots = getXValCount() - 1;
        if (slots <= 0) return 0;
        int index = Math.round((x - mContentRect.left) / mContentRect.width() * slots);
        return Math.max(0, Math.min(slots, index));
    }

    @Override
    protected void drawData(Canvas canvas) {
        float maxX = (getXValCount() - 1) * mPhaseX;
        for (LineDataSet set : mData.getDataSets()) {
            ArrayList<Entry> entries = new ArrayList<>();
            for (Entry e : set.getYVals()) {
                if (e.getXIndex() <= maxX) entries.add(e);
            }
            if (entries.isEmpty()) continue;
            Path line = new Path();
            float[] xs = new float[entries.size()];
            float[] ys = new float[entries.size()];
            for (int i = 0; i < entries.size(); i++) {
                xs[i] = xIndexToPixel(entries.get(i).getXIndex(), 0);
                ys[i] = valueToPixelY(entries.get(i).getVal() * mPhaseY);
            }
            line.moveTo(xs[0], ys[0]);
            for (int i = 1; i < xs.length; i++) {
                if (set.isDrawCubicEnabled()) {
                    float prevDx = (xs[i] - xs[Math.max(0, i - 2)]) * 0.2f;
                    float prevDy = (ys[i] - ys[Math.max(0, i - 2)]) * 0.2f;
                    float curDx = (xs[Math.min(xs.length - 1, i + 1)] - xs[i - 1]) * 0.2f;
                    float curDy = (ys[Math.min(ys.length - 1, i + 1)] - ys[i - 1]) * 0.2f;
                    line.cubicTo(xs[i - 1] + prevDx, ys[i - 1] + prevDy, xs[i] - curDx, ys[i] - curDy, xs[i], ys[i]);
                } else {
                    line.lineTo(xs[i], ys[i]);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                float base = valueToPixelY(Math.max(mYChartMin, Math.min(mYChartMax, 0f)));
                fill.lineTo(xs[xs.length - 1], base);
                fill.lineTo(xs[0], base);
                fill.close();
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getFillColor());
                mRenderPaint.setAlpha(85);
                canvas.drawPath(fill, mRenderPaint);
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setStrokeWidth(set.getLineWidth() * mDensity);
            canvas.drawPath(line, mRenderPaint);
            if (set.isDrawCirclesEnabled()) {
                mCirclePaint.setColor(set.getCircleColor());
                for (int i = 0; i < xs.length; i++) {
                    canvas.drawCircle(xs[i], ys[i], set.getCircleSize() * mDensity / 2f, mCirclePaint);
                }
            }
        }
    }
}
