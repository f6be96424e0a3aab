// Stand-in for the not-served library com.diogobernardino:williamchart 2.x (LineChartView): draws each
// LineSet as a straight or smooth line (optionally dashed), with its fill below and its dots,
// between its begin and end entries.
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.db.chart.model.ChartEntry;
import com.db.chart.model.ChartSet;
import com.db.chart.model.LineSet;

import java.util.ArrayList;

public class LineChartView extends ChartView {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDrawChart(Canvas canvas, ArrayList<ChartSet> data) {
        for (ChartSet set : data) {
            if (!(set instanceof LineSet)) continue;
            LineSet line = (LineSet) set;
            int begin = line.getBegin();
            int end = line.getEnd();
            if (end - begin < 1) continue;
            Path path = new Path();
            ChartEntry first = line.getEntry(begin);
            path.moveTo(first.getX(), first.getY());
            for (int i = begin + 1; i < end; i++) {
                ChartEntry prev = line.getEntry(i - 1);
                ChartEntry cur = line.getEntry(i);
                if (line.isSmooth()) {
                    float midX = (prev.getX() + cur.getX()) / 2f;
                    path.cubicTo(midX, prev.getY(), midX, cur.getY(), cur.getX(), cur.getY());
                } else {
                    path.lineTo(cur.getX(), cur.getY());
                }
            }
            if (line.hasFill()) {
                Path fill = new Path(path);
                fill.lineTo(line.getEntry(end - 1).getX(), chartBottom);
                fill.lineTo(first.getX(), chartBottom);
                fill.close();
                fillPaint.setColor(line.getFillColor());
                canvas.drawPath(fill, fillPaint);
            }
            linePaint.setColor(line.getColor());
            linePaint.setStrokeWidth(line.getThickness());
            linePaint.setPathEffect(line.getDashIntervals() == null ? null : new DashPathEffect(line.getDashIntervals(), 0));
            canvas.drawPath(path, linePaint);
            if (line.hasDots()) {
                dotPaint.setColor(line.getDotsColor());
                for (int i = begin; i < end; i++) {
                    ChartEntry e = line.getEntry(i);
                    // Dots take the line thickness as radius, while the library's LineSet has its
                    // own dots radius setting.
                    canvas.drawCircle(e.getX(), e.getY(), line.getThickness(), dotPaint);
                }
            }
        }
    }

    @Override
    protected Rect getEntryArea(int setIndex, int entryIndex) {
        ChartSet set = data.get(setIndex);
        if (set instanceof LineSet) {
            LineSet line = (LineSet) set;
            if (entryIndex < line.getBegin() || entryIndex >= line.getEnd()) return null;
        }
        ChartEntry e = set.getEntry(entryIndex);
        int n = Math.max(1, set.size());
        int half = (int) ((chartRight - chartLeft) / n / 2f);
        return new Rect((int) e.getX() - half, (int) chartTop, (int) e.getX() + half, (int) chartBottom);
    }
}
