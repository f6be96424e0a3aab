// Stand-in for the not-served library com.diogobernardino:williamchart 2.x (BarChartView): draws the
// BarSets as groups of bars (one bar of each set an entry), with the spacing between groups and
// rounded corners.
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.db.chart.model.BarSet;
import com.db.chart.model.ChartEntry;
import com.db.chart.model.ChartSet;

import java.util.ArrayList;

public class BarChartView extends ChartView {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private float barSpacing;
    private float roundCorners;

    public BarChartView(Context context) {
        this(context, null);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barSpacing = 4f * density;
    }

    public void setBarSpacing(float spacing) {
        barSpacing = spacing;
    }

    public void setRoundCorners(float radius) {
        roundCorners = radius;
    }

    private float barWidth() {
        int entries = data.isEmpty() ? 1 : Math.max(1, data.get(0).size());
        float group = (chartRight - chartLeft) / entries - barSpacing;
        return Math.max(1f, group / Math.max(1, data.size()));
    }

    private float barLeft(int setIndex, int entryIndex) {
        float width = barWidth();
        return entryX(entryIndex) - width * data.size() / 2f + width * setIndex;
    }

    @Override
    protected void onDrawChart(Canvas canvas, ArrayList<ChartSet> data) {
        float width = barWidth();
        float base = valueToY(Math.max(getMinValue(), 0f));
        for (int s = 0; s < data.size(); s++) {
            ChartSet set = data.get(s);
            barPaint.setColor(set instanceof BarSet ? ((BarSet) set).getColor() : 0xFF000000);
            for (int i = 0; i < set.size(); i++) {
                ChartEntry e = set.getEntry(i);
                float left = barLeft(s, i);
                bar.set(left, Math.min(e.getY(), base), left + width, Math.max(e.getY(), base));
                canvas.drawRoundRect(bar, roundCorners, roundCorners, barPaint);
            }
        }
    }

    @Override
    protected Rect getEntryArea(int setIndex, int entryIndex) {
        float left = barLeft(setIndex, entryIndex);
        return new Rect((int) left, (int) chartTop, (int) (left + barWidth()), (int) chartBottom);
    }
}
