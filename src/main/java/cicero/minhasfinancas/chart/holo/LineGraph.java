/*
 * Custom view that maps every line's points into one shared coordinate box and draws them as
 * paths, with optional markers and at most one filled area. The x range always comes from the
 * points. The y range comes from setRangeY once that has been called, and from the points
 * otherwise. onDraw and onTouchEvent both recompute the ranges and use the same toScreenX and
 * toScreenY mapping, so hit-testing matches what is on screen. Mutators invalidate, but changes
 * made through getLines or a Line's own list only show on the next redraw.
 */
package cicero.minhasfinancas.chart.holo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Gráfico de linhas: as linhas ocupam a largura toda entre o menor e o maior x, e a altura
 * entre o mínimo e o máximo de y (definidos por {@link #setRangeY(float, float)} ou calculados
 * dos pontos). Uma linha pode ter a área abaixo dela preenchida. Tocar perto de um ponto avisa
 * o {@link OnPointClickedListener}.
 */
public class LineGraph extends View {

    public interface OnPointClickedListener {
        void onClick(int lineIndex, int pointIndex);
    }

    /**
     * The index into this list is the lineIndex reported to the listener and the value compared
     * with lineToFill.
     */
    private final List<Line> lines = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float minY = 0;
    private float maxY = 0;
    /**
     * Once set, this stays true; nothing returns the graph to y ranges computed from the points,
     * not even removeAllLines.
     */
    private boolean rangeYSet = false;
    /**
     * -1 matches no line index, so nothing is filled by default.
     */
    private int lineToFill = -1;
    private OnPointClickedListener listener;
    /**
     * 10dp, applied on each side of the plot.
     */
    private final float padding;
    /**
     * 4dp; the touch hit radius is four times this.
     */
    private final float pointRadius;

    public LineGraph(Context context) {
        this(context, null);
    }

    public LineGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        pointRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void addLine(Line line) {
        lines.add(line);
        invalidate();
    }

    public void removeAllLines() {
        lines.clear();
        invalidate();
    }

    public List<Line> getLines() {
        return lines;
    }

    public void setRangeY(float min, float max) {
        this.minY = min;
        this.maxY = max;
        this.rangeYSet = true;
        invalidate();
    }

    public float getMinY() {
        if (rangeYSet) {
            return minY;
        }
        // Scans every point of every line. With no points the sentinel survives and 0 is returned.
        float min = Float.MAX_VALUE;
        for (Line line : lines) {
            for (LinePoint p : line.getPoints()) {
                min = Math.min(min, p.getY());
            }
        }
        return min == Float.MAX_VALUE ? 0 : min;
    }

    public float getMaxY() {
        if (rangeYSet) {
            return maxY;
        }
        // Starts at -Float.MAX_VALUE, not Float.MIN_VALUE, which is the smallest positive float.
        float max = -Float.MAX_VALUE;
        for (Line line : lines) {
            for (LinePoint p : line.getPoints()) {
                max = Math.max(max, p.getY());
            }
        }
        return max == -Float.MAX_VALUE ? 0 : max;
    }

    /**
     * The x range ignores setRangeY and is always taken from the points.
     */
    public float getMinX() {
        float min = Float.MAX_VALUE;
        for (Line line : lines) {
            for (LinePoint p : line.getPoints()) {
                min = Math.min(min, p.getX());
            }
        }
        return min == Float.MAX_VALUE ? 0 : min;
    }

    public float getMaxX() {
        float max = -Float.MAX_VALUE;
        for (Line line : lines) {
            for (LinePoint p : line.getPoints()) {
                max = Math.max(max, p.getX());
            }
        }
        return max == -Float.MAX_VALUE ? 0 : max;
    }

    /**
     * Índice da linha que terá a área abaixo preenchida (-1 nenhuma)
     */
    public void setLineToFill(int index) {
        // There is no range check; an index that matches no line simply fills nothing.
        this.lineToFill = index;
        invalidate();
    }

    public int getLineToFill() {
        return lineToFill;
    }

    public void setOnPointClickedListener(OnPointClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Maps x linearly into the padded width. Example: width 220, padding 10 and x 5 in [0, 10]
     * give 10 + 0.5 * 200 = 110. When every x is equal, each point is centered horizontally
     * instead of dividing by zero.
     */
    private float toScreenX(float x, float minX, float maxX) {
        float width = getWidth() - padding * 2;
        return maxX == minX ? getWidth() / 2f : padding + (x - minX) / (maxX - minX) * width;
    }

    /**
     * Screen y grows downward, so the scaled value is subtracted from the bottom of the padded
     * area: minY lands at height - padding and maxY at padding. When the bounds are equal, the
     * point is centered vertically.
     */
    private float toScreenY(float y, float minY, float maxY) {
        float height = getHeight() - padding * 2;
        return maxY == minY ? getHeight() / 2f : padding + height - (y - minY) / (maxY - minY) * height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ranges are computed once per frame and passed down, so all lines share the same axes.
        float minX = getMinX(), maxX = getMaxX(), minY = getMinY(), maxY = getMaxY();

        for (int li = 0; li < lines.size(); li++) {
            Line line = lines.get(li);
            // Empty lines are skipped; the fill step below would otherwise read point 0 of an
            // empty list.
            if (line.getSize() == 0) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < line.getSize(); i++) {
                LinePoint p = line.getPoint(i);
                float sx = toScreenX(p.getX(), minX, maxX);
                float sy = toScreenY(p.getY(), minY, maxY);
                if (i == 0) {
                    path.moveTo(sx, sy);
                } else {
                    path.lineTo(sx, sy);
                }
            }

            if (li == lineToFill) {
                // A copy of the line's path, closed down to the plot bottom, so the filled area
                // lies between the line and that edge.
                Path fill = new Path(path);
                // This equals the screen y of minY, except when the y range is empty and points
                // are centered instead.
                float bottom = getHeight() - padding;
                fill.lineTo(toScreenX(line.getPoint(line.getSize() - 1).getX(), minX, maxX), bottom);
                fill.lineTo(toScreenX(line.getPoint(0).getX(), minX, maxX), bottom);
                fill.close();
                fillPaint.setColor(line.getColor());
                // The alpha is set after setColor because setColor replaces it with the line
                // color's own alpha.
                fillPaint.setAlpha(60);
                // The fill is drawn before the stroke so the line stays visible on top of it.
                canvas.drawPath(fill, fillPaint);
            }

            linePaint.setColor(line.getColor());
            canvas.drawPath(path, linePaint);

            if (line.isShowingPoints()) {
                pointPaint.setColor(line.getColor());
                for (LinePoint p : line.getPoints()) {
                    canvas.drawCircle(toScreenX(p.getX(), minX, maxX), toScreenY(p.getY(), minY, maxY), pointRadius, pointPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming ACTION_DOWN is needed for the view to receive the matching ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        // Only the release is hit-tested; moves and cancels fall through to the default handling.
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            float minX = getMinX(), maxX = getMaxX(), minY = getMinY(), maxY = getMaxY();
            // A 16dp hit radius, larger than the drawn marker, so small points are easy to tap.
            float touchRadius = pointRadius * 4;
            for (int li = 0; li < lines.size(); li++) {
                Line line = lines.get(li);
                for (int pi = 0; pi < line.getSize(); pi++) {
                    LinePoint p = line.getPoint(pi);
                    float dx = toScreenX(p.getX(), minX, maxX) - event.getX();
                    float dy = toScreenY(p.getY(), minY, maxY) - event.getY();
                    // Squared distances avoid a square root. The first point in range, in line
                    // order and then point order, wins even when a later point is closer.
                    if (dx * dx + dy * dy <= touchRadius * touchRadius) {
                        listener.onClick(li, pi);
                        // performClick lets accessibility services see the tap as a click.
                        performClick();
                        return true;
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
