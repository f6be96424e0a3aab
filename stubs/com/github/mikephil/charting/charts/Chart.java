// Stand-in for the not-served library MPAndroidChart 1.x (com.github.mikephil.charting): base of every chart
// view. Holds the data, description, legend, value formatter and listeners, draws the "no data"
// texts, the legend and the marker, animates the values in, finds the value under a tap and saves
// the chart as a PNG image.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.MarkerView;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    /** Told with the written file once saveToPath has stored the chart image. */
    public interface OnSaveCompletedListener {
        void onSaveCompleted(File file);
    }

    protected T mData;
    protected String mDescription = "Description";
    protected String mNoDataText = "No chart data available.";
    protected String mNoDataTextDescription;
    protected boolean mDrawYValues = true;
    protected boolean mDrawLegend = true;
    protected boolean mTouchEnabled = true;
    protected boolean mHighlightEnabled = true;
    protected ValueFormatter mValueFormatter;
    protected Legend mLegend;
    protected MarkerView mMarkerView;
    protected OnChartValueSelectedListener mSelectionListener;
    protected Highlight[] mIndicesToHightlight;

    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    protected final float mDensity;
    protected final RectF mContentRect = new RectF();
    protected float mLegendOffsetBottom;
    protected float mLegendOffsetRight;

    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mLegendLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mLegendFormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
        mValuePaint.setColor(Color.rgb(63, 63, 63));
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mValuePaint.setTextSize(9f * mDensity);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(12f * mDensity);
        mDescPaint.setColor(Color.BLACK);
        mDescPaint.setTextAlign(Paint.Align.RIGHT);
        mDescPaint.setTextSize(9f * mDensity);
        mLegendLabelPaint.setTextSize(9f * mDensity);
        mLegendFormPaint.setStyle(Paint.Style.FILL);
    }

    // ---- data -------------------------------------------------------------------------------

    public void setData(T data) {
        mData = data;
        mIndicesToHightlight = null;
        prepare();
        prepareLegend();
        calculateLegendOffsets();
        invalidate();
    }

    public T getDataCurrent() {
        return mData;
    }

    /** Removes the data: the chart shows the no-data text again. */
    public void clear() {
        mData = null;
        mLegend = null;
        mIndicesToHightlight = null;
        invalidate();
    }

    protected boolean hasData() {
        return mData != null && mData.getYValCount() > 0;
    }

    /** Recomputes what the chart derives from its data (ranges, angles) before it is drawn. */
    protected abstract void prepare();

    public float getYValueSum() {
        return mData == null ? 0f : mData.getYValueSum();
    }

    // ---- legend ----------------------------------------------------------------------------

    /** Builds the legend from the data: one colour and label for each data set. */
    public void prepareLegend() {
        if (mData == null) {
            mLegend = null;
            return;
        }
        ArrayList<Integer> colors = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        collectLegendEntries(colors, labels);
        int[] c = new int[colors.size()];
        for (int i = 0; i < c.length; i++) c[i] = colors.get(i);
        Legend old = mLegend;
        mLegend = new Legend(c, labels.toArray(new String[0]));
        if (old != null) {
            mLegend.setForm(old.getForm());
            mLegend.setPosition(old.getPosition());
            mLegend.setFormSize(old.getFormSize());
            mLegend.setXEntrySpace(old.getXEntrySpace());
        }
    }

    /**
     * Adds one colour, getColor(), and one label for each data set. MPAndroidChart 1.x instead
     * gives a set with several colours one legend form per colour, with the set's label only on
     * the last and null before it.
     */
    protected void collectLegendEntries(ArrayList<Integer> colors, ArrayList<String> labels) {
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            colors.add(set.getColor());
            labels.add(set.getLabel());
        }
    }

    /** Reserves room for the legend below or right of the chart. */
    public void calculateLegendOffsets() {
        mLegendOffsetBottom = 0f;
        mLegendOffsetRight = 0f;
        if (mLegend == null || !mDrawLegend) return;
        mLegendLabelPaint.setTextSize(9f * mDensity);
        if (mLegend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART) {
            float widest = 0f;
            for (String label : mLegend.getLegendLabels()) {
                if (label != null) widest = Math.max(widest, mLegendLabelPaint.measureText(label));
            }
            mLegendOffsetRight = widest + (mLegend.getFormSize() + 2 * mLegend.getXEntrySpace()) * mDensity;
        } else {
            mLegendOffsetBottom = mLegendLabelPaint.getTextSize() * 2f;
        }
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDrawLegend(boolean enabled) {
        mDrawLegend = enabled;
    }

    protected void drawLegend(Canvas canvas) {
        if (mLegend == null || !mDrawLegend) return;
        String[] labels = mLegend.getLegendLabels();
        int[] colors = mLegend.getColors();
        float formSize = mLegend.getFormSize() * mDensity;
        float space = mLegend.getXEntrySpace() * mDensity;
        float textHeight = mLegendLabelPaint.getTextSize();
        if (mLegend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART) {
            float x = getWidth() - mLegendOffsetRight + space;
            float y = mContentRect.top + textHeight;
            for (int i = 0; i < labels.length; i++) {
                drawForm(canvas, x, y - textHeight / 2f, formSize, colors[i]);
                if (labels[i] != null) canvas.drawText(labels[i], x + formSize + space / 2f, y, mLegendLabelPaint);
                y += textHeight * 1.5f;
            }
            return;
        }
        float total = 0f;
        for (String label : labels) {
            total += formSize + space / 2f + (label == null ? 0f : mLegendLabelPaint.measureText(label)) + space;
        }
        float x = mLegend.getPosition() == Legend.LegendPosition.BELOW_CHART_RIGHT
                ? getWidth() - total - space : space;
        float y = getHeight() - textHeight / 2f;
        for (int i = 0; i < labels.length; i++) {
            drawForm(canvas, x, y - textHeight / 3f, formSize, colors[i]);
            x += formSize + space / 2f;
            if (labels[i] != null) {
                canvas.drawText(labels[i], x, y, mLegendLabelPaint);
                x += mLegendLabelPaint.measureText(labels[i]);
            }
            x += space;
        }
    }

    private void drawForm(Canvas canvas, float x, float centerY, float size, int color) {
        mLegendFormPaint.setColor(color);
        switch (mLegend.getForm()) {
            case CIRCLE:
                canvas.drawCircle(x + size / 2f, centerY, size / 2f, mLegendFormPaint);
                break;
            case LINE:
                mLegendFormPaint.setStrokeWidth(3f * mDensity / 2f);
                canvas.drawLine(x, centerY, x + size, centerY, mLegendFormPaint);
                break;
            default:
                canvas.drawRect(x, centerY - size / 2f, x + size, centerY + size / 2f, mLegendFormPaint);
                break;
        }
    }

    // ---- settings ----------------------------------------------------------------------------

    public void setDescription(String desc) {
        mDescription = desc;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
    }

    public void setDrawYValues(boolean enabled) {
        mDrawYValues = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public void setMarkerView(MarkerView marker) {
        mMarkerView = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    protected String formatValue(float value) {
        if (mValueFormatter != null) return mValueFormatter.getFormattedValue(value);
        return Utils.formatNumber(value, 1, true);
    }

    // ---- highlight and touch ---------------------------------------------------------------------

    /** Highlights the given values (null removes the highlight) without telling the listener. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHightlight = highs;
        invalidate();
    }

    /** The value under a touch point, or null when there is none. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || !hasData()) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Highlight h = mHighlightEnabled ? getHighlightByTouchPoint(event.getX(), event.getY()) : null;
            if (h == null || isHighlighted(h)) {
                mIndicesToHightlight = null;
                if (mSelectionListener != null) mSelectionListener.onNothingSelected();
            } else {
                mIndicesToHightlight = new Highlight[]{h};
                if (mSelectionListener != null) {
                    Entry e = mData.getDataSetByIndex(h.getDataSetIndex()).getEntryForXIndex(h.getXIndex());
                    mSelectionListener.onValueSelected(e, h.getDataSetIndex());
                }
            }
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private boolean isHighlighted(Highlight h) {
        if (mIndicesToHightlight == null) return false;
        for (Highlight o : mIndicesToHightlight) {
            if (o != null && o.getXIndex() == h.getXIndex() && o.getDataSetIndex() == h.getDataSetIndex()) return true;
        }
        return false;
    }

    // ---- drawing ------------------------------------------------------------------------------

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateLegendOffsets();
    }

    protected void calculateContentRect(float left, float top, float right, float bottom) {
        mContentRect.set(left, top, getWidth() - right - mLegendOffsetRight,
                getHeight() - bottom - mLegendOffsetBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            if (mNoDataText != null) canvas.drawText(mNoDataText, cx, cy, mInfoPaint);
            if (mNoDataTextDescription != null && !mNoDataTextDescription.isEmpty()) {
                canvas.drawText(mNoDataTextDescription, cx, cy + mInfoPaint.getTextSize() * 1.5f, mInfoPaint);
            }
            return;
        }
        drawChart(canvas);
        drawLegend(canvas);
        if (mDescription != null && !mDescription.isEmpty()) {
            canvas.drawText(mDescription, getWidth() - 10f * mDensity,
                    getHeight() - mLegendOffsetBottom - 10f * mDensity, mDescPaint);
        }
        drawMarker(canvas);
    }

    /** Draws the data of the chart (after the no-data check). */
    protected abstract void drawChart(Canvas canvas);

    /** Screen position of a highlighted value, or null when it is not shown. */
    protected abstract float[] getMarkerPosition(Highlight h);

    private void drawMarker(Canvas canvas) {
        if (mMarkerView == null || mIndicesToHightlight == null) return;
        for (Highlight h : mIndicesToHightlight) {
            if (h == null) continue;
            DataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
            Entry e = set == null ? null : set.getEntryForXIndex(h.getXIndex());
            float[] pos = getMarkerPosition(h);
            if (e == null || pos == null) continue;
            mMarkerView.refreshContent(e, h.getDataSetIndex());
            mMarkerView.draw(canvas, pos[0], pos[1]);
        }
    }

    // ---- animation ----------------------------------------------------------------------------

    public void animateX(int durationMillis) {
        animateXY(durationMillis, 0);
    }

    public void animateY(int durationMillis) {
        animateXY(0, durationMillis);
    }

    /** Grows the values in along x and y over the given times. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        if (durationMillisX > 0) {
            ValueAnimator ax = ValueAnimator.ofFloat(0f, 1f);
            ax.setDuration(durationMillisX);
            ax.addUpdateListener(a -> {
                mPhaseX = (Float) a.getAnimatedValue();
                invalidate();
            });
            mPhaseX = 0f;
            ax.start();
        }
        if (durationMillisY > 0) {
            ValueAnimator ay = ValueAnimator.ofFloat(0f, 1f);
            ay.setDuration(durationMillisY);
            ay.addUpdateListener(a -> {
                mPhaseY = (Float) a.getAnimatedValue();
                invalidate();
            });
            mPhaseY = 0f;
            ay.start();
        }
    }

    // ---- saving -----------------------------------------------------------------------------

    /**
     * Saves the chart as "title.png" in the folder pathOnSD of the external storage, then tells
     * the listener with the written file. Returns false when the image could not be written.
     */
    public boolean saveToPath(String title, String pathOnSD, OnSaveCompletedListener listener) {
        // A view that has not been laid out yet, with width or height 0, is saved here as a
        // 1-pixel-wide or 1-pixel-high image. Android's Bitmap.createBitmap itself throws
        // IllegalArgumentException for a zero size.
        int w = getWidth() > 0 ? getWidth() : 1;
        int h = getHeight() > 0 ? getHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + pathOnSD);
        if (!dir.isDirectory() && !dir.mkdirs()) return false;
        File file = new File(dir, title + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 40, out);
        } catch (IOException e) {
            return false;
        }
        if (listener != null) listener.onSaveCompleted(file);
        return true;
    }
}
