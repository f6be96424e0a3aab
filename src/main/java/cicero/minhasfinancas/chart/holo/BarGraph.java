/*
 * Custom view that lays out its bars side by side in equal-width slots and scales each bar's
 * height against the largest value. setBars copies the list and invalidates, so all sizes are
 * computed in onDraw from the current view width and height. Text above and below each bar is
 * drawn with one shared gray paint at 12sp.
 */
package cicero.minhasfinancas.chart.holo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Gráfico de barras verticais: cada barra tem altura proporcional ao seu valor (o maior valor
 * ocupa a altura toda), o valor escrito acima e o nome embaixo.
 */
public class BarGraph extends View {

    private final List<Bar> bars = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();
    /**
     * Always true, so room for the value and name text is reserved above and below the bars.
     */
    private final boolean showBarText = true;

    public BarGraph(Context context) {
        this(context, null);
    }

    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * The list is copied into bars, so later changes to the caller's list are not seen until
     * setBars is called again. Null clears the graph.
     */
    public void setBars(List<? extends Bar> points) {
        bars.clear();
        if (points != null) {
            bars.addAll(points);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bars.isEmpty()) {
            return;
        }

        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        float textHeight = textPaint.descent() - textPaint.ascent();
        float bottomPadding = showBarText ? textHeight + padding : padding;
        float topPadding = showBarText ? textHeight + padding : padding;
        float usableHeight = getHeight() - topPadding - bottomPadding;
        // Each bar gets padding on both sides. Example: width 400px, padding 8px and 4 bars give
        // (400 - 64) / 4 = 84px per bar.
        float barWidth = (getWidth() - padding * 2 * bars.size()) / bars.size();

        // Because the maximum starts at 0, negative values never raise it.
        double max = 0;
        for (Bar bar : bars) {
            max = Math.max(max, bar.getValue());
        }

        int count = 0;
        for (Bar bar : bars) {
            int left = (int) (padding * 2 * count + padding + barWidth * count);
            int right = (int) (left + barWidth);
            // Negative values are drawn with zero height, and when no value is positive every bar
            // is flat. Example: usableHeight 200, max 50 and value 25 give height 100.
            int height = max > 0 ? (int) (usableHeight * (Math.max(0, bar.getValue()) / max)) : 0;
            int top = (int) (topPadding + usableHeight - height);
            int bottom = (int) (topPadding + usableHeight);
            rect.set(left, top, right, bottom);

            barPaint.setColor(bar.getColor());
            canvas.drawRect(rect, barPaint);

            if (showBarText) {
                float cx = (left + right) / 2f;
                // The value text sits just above the bar top, with its baseline lifted by the
                // descent plus half the padding.
                canvas.drawText(bar.getValueString(), cx, top - textPaint.descent() - padding / 2, textPaint);
                if (bar.getName() != null) {
                    // Subtracting the ascent, which is negative, moves the baseline down so the
                    // top of the name sits below the bar.
                    canvas.drawText(bar.getName(), cx, bottom + padding / 2 - textPaint.ascent(), textPaint);
                }
            }
            count++;
        }
    }
}
