/*
 * Draws a thin progress bar with its percentage label riding at the progress point. A reached
 * segment in the chosen colour sits left of the label, and a thinner grey unreached segment runs
 * from the label to the right edge. Sizes are converted from dp and sp once in the constructor.
 * Setters refresh the paints through updatePaints and request a redraw, and onMeasure sizes the
 * height to the taller of the text and the bars.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Barra de progresso com o percentual escrito sobre ela: a parte alcançada à esquerda do
 * número (na cor informada) e a parte que falta à direita.
 */
public class NumberProgressBarView extends View {

    /**
     * Both setters ignore values of zero or less, so the divisions by max in getProgressText and
     * onDraw never divide by zero.
     */
    private int max = 100;
    private int progress = 0;

    private int reachedBarColor = Color.rgb(66, 145, 241);
    /**
     * Fixed grey, with no setter.
     */
    private final int unreachedBarColor = Color.rgb(204, 204, 204);
    private int progressTextColor = Color.rgb(66, 145, 241);

    /**
     * Set once in the constructor: 2 dp for the reached bar, 1 dp for the unreached bar and a 3 dp
     * gap on each side of the label.
     */
    private final float reachedBarHeight;
    private final float unreachedBarHeight;
    private final float textOffset;

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF reachedRect = new RectF();
    private final RectF unreachedRect = new RectF();

    public NumberProgressBarView(Context context) {
        this(context, null);
    }

    public NumberProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        reachedBarHeight = dp(2f);
        unreachedBarHeight = dp(1f);
        textOffset = dp(3f);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
        updatePaints();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void updatePaints() {
        reachedPaint.setColor(reachedBarColor);
        unreachedPaint.setColor(unreachedBarColor);
        textPaint.setColor(progressTextColor);
    }

    /**
     * Define máximo, progresso, cor da barra e do texto, e a fonte do texto de uma vez
     */
    public void setValues(int max, int progress, int color, Typeface typeface) {
        // max is set before setProgress, so the new progress is clamped against the new maximum.
        // With max 50 and progress 80, progress becomes 50 and the label reads "100%".
        if (max > 0) {
            this.max = max;
        }
        this.reachedBarColor = color;
        this.progressTextColor = color;
        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }
        // The paints take the new colour before setProgress requests the redraw.
        updatePaints();
        setProgress(progress);
    }

    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    /**
     * O progresso fica entre 0 e o máximo
     */
    public void setProgress(int progress) {
        // With max 100, -5 becomes 0 and 150 becomes 100.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setReachedBarColor(int color) {
        this.reachedBarColor = color;
        updatePaints();
        invalidate();
    }

    public void setProgressTextColor(int color) {
        this.progressTextColor = color;
        updatePaints();
        invalidate();
    }

    public void setProgressTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    /**
     * Texto mostrado: o percentual do progresso sobre o máximo
     */
    public String getProgressText() {
        // The float product avoids integer division, and the cast truncates: progress 2 of max 3
        // gives 66.66 and the label "66%".
        return (int) (progress * 100f / max) + "%";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the larger of the text height (descent minus ascent) and the bar heights, plus
        // vertical padding. Width takes what the parent offers.
        int desiredHeight = (int) Math.max(textPaint.descent() - textPaint.ascent(),
                Math.max(reachedBarHeight, unreachedBarHeight)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        String text = getProgressText();
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        float available = right - left;

        // For a 200-pixel inner width with progress 25 of 100, the reached part ends at left + 50.
        float reachedEnd = left + available * progress / max;
        float textStart = reachedEnd;

        if (progress > 0) {
            // The reached bar stops textOffset short of the label. Math.max keeps its right edge
            // from passing left of its start when progress is tiny.
            reachedRect.set(left, centerY - reachedBarHeight / 2f, Math.max(left, reachedEnd - textOffset),
                    centerY + reachedBarHeight / 2f);
            canvas.drawRect(reachedRect, reachedPaint);
        } else {
            // At zero progress no reached bar is drawn and the label starts at the left padding.
            textStart = left;
        }

        // Keeps the label inside: with right at 200 and a label 30 wide, a start past 170 is
        // pulled back to 170.
        if (textStart + textWidth >= right) {
            textStart = right - textWidth;
        }
        // ascent is negative, so this moves the baseline to put the text's vertical middle on
        // centerY.
        float textY = centerY - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, textStart, textY, textPaint);

        float unreachedStart = textStart + textWidth + textOffset;
        // Skipped once the label reaches the right edge, for example at 100%.
        if (unreachedStart < right) {
            unreachedRect.set(unreachedStart, centerY - unreachedBarHeight / 2f, right,
                    centerY + unreachedBarHeight / 2f);
            canvas.drawRect(unreachedRect, unreachedPaint);
        }
    }
}
