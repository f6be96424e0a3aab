/*
 * Holds the chosen colour as an HSV triple. The ring sets hue from the touch angle, and linked
 * SaturationBar and ValueBar set saturation and value through changeSaturation and changeValue.
 * Every change goes through onColorUpdated, which repaints the right half of the centre disc. Hue
 * changes and setColor also push the full colour to both bars. The old colour on the left half
 * changes only through setOldCenterColor.
 */
package cicero.minhasfinancas.views.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seletor de cor em roda: o anel escolhe o matiz; as barras ligadas
 * ({@link #addSaturationBar(SaturationBar)}, {@link #addValueBar(ValueBar)}) ajustam saturação e
 * brilho. O centro mostra a cor antiga (metade esquerda) e a nova (metade direita).
 */
public class ColorPicker extends View {

    /**
     * Equally spaced stops with red at both ends, so the ring closes without a seam. SweepGradient
     * runs clockwise on screen while hue is placed counterclockwise, so the order is reversed: hue
     * 60 lands at the 300° stop, yellow.
     */
    private static final int[] HUE_COLORS = {
            0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
    };

    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerOldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerNewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF wheelRect = new RectF();
    private final RectF centerRect = new RectF();

    private final float wheelThickness;
    private final float pointerRadius;

    /**
     * Matiz, saturação e brilho da cor nova
     */
    private final float[] hsv = {0f, 1f, 1f};
    /**
     * Red, matching the initial new colour.
     */
    private int oldCenterColor = Color.RED;

    private SaturationBar saturationBar;
    private ValueBar valueBar;

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        wheelThickness = dp(8);
        pointerRadius = dp(14);
        wheelPaint.setStyle(Paint.Style.STROKE);
        wheelPaint.setStrokeWidth(wheelThickness);
        pointerPaint.setStyle(Paint.Style.FILL);
        centerOldPaint.setStyle(Paint.Style.FILL);
        centerNewPaint.setStyle(Paint.Style.FILL);
        centerOldPaint.setColor(oldCenterColor);
        // hsv is already initialised, so the right half starts red.
        centerNewPaint.setColor(getColor());
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void addSaturationBar(SaturationBar bar) {
        this.saturationBar = bar;
        bar.setColorPicker(this);
        // Replaces any earlier saturation bar and gives it the current colour at once.
        bar.setColor(getColor());
    }

    public void addValueBar(ValueBar bar) {
        this.valueBar = bar;
        bar.setColorPicker(this);
        bar.setColor(getColor());
    }

    /**
     * Cor nova escolhida
     */
    public int getColor() {
        // HSVToColor returns an opaque colour, so any alpha passed to setColor is lost.
        return Color.HSVToColor(hsv);
    }

    public void setColor(int color) {
        // Overwrites all three components in place.
        Color.colorToHSV(color, hsv);
        onColorUpdated(true);
    }

    public void setNewCenterColor(int color) {
        setColor(color);
    }

    public void setOldCenterColor(int color) {
        this.oldCenterColor = color;
        centerOldPaint.setColor(color);
        invalidate();
    }

    /**
     * Chamado pelas barras quando o usuário muda a saturação
     */
    void changeSaturation(float saturation) {
        hsv[1] = saturation;
        onColorUpdated(false);
        if (valueBar != null) {
            // The value bar gets the current hue and saturation at full brightness. The saturation
            // bar being dragged is left as it is.
            valueBar.setColor(Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f}));
        }
    }

    /**
     * Chamado pelas barras quando o usuário muda o brilho
     */
    void changeValue(float value) {
        hsv[2] = value;
        // No bar is refreshed.
        onColorUpdated(false);
    }

    float getHue() {
        return hsv[0];
    }

    float getSaturation() {
        return hsv[1];
    }

    float getValue() {
        return hsv[2];
    }

    /**
     * Bar callbacks pass false so a bar is not reset while it is being dragged.
     */
    private void onColorUpdated(boolean updateBars) {
        int color = getColor();
        centerNewPaint.setColor(color);
        if (updateBars) {
            if (saturationBar != null) {
                saturationBar.setColor(color);
            }
            if (valueBar != null) {
                valueBar.setColor(color);
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desired = (int) dp(250);
        int w = resolveSize(desired, widthMeasureSpec);
        int h = resolveSize(desired, heightMeasureSpec);
        // Kept square at the smaller side: a 300 by 200 allowance gives 200 by 200.
        int size = Math.min(w, h);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Inset by the pointer radius so the pointer drawn on the ring stays inside. A 250-pixel
        // view with a 14-pixel pointer radius gives a ring radius of 111 and a centre disc of
        // about 61.
        float radius = Math.min(w, h) / 2f - pointerRadius;
        float cx = w / 2f;
        float cy = h / 2f;
        wheelRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float centerRadius = radius * 0.55f;
        centerRect.set(cx - centerRadius, cy - centerRadius, cx + centerRadius, cy + centerRadius);
        // Rebuilt here because the gradient's centre depends on the size.
        wheelPaint.setShader(new SweepGradient(cx, cy, HUE_COLORS, null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(wheelRect, wheelPaint);

        // ponteiro sobre o matiz atual
        double angle = Math.toRadians(-hsv[0]);
        float radius = wheelRect.width() / 2f;
        float px = (float) (wheelRect.centerX() + radius * Math.cos(angle));
        float py = (float) (wheelRect.centerY() + radius * Math.sin(angle));
        pointerPaint.setColor(Color.HSVToColor(new float[]{hsv[0], 1f, 1f}));
        canvas.drawCircle(px, py, pointerRadius * 0.7f, pointerPaint);

        // Screen angles run clockwise from 3 o'clock, so 90° sweeping 180 fills the left half and
        // 270° sweeping 180 fills the right.
        canvas.drawArc(centerRect, 90, 180, true, centerOldPaint);
        canvas.drawArc(centerRect, 270, 180, true, centerNewPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - wheelRect.centerX();
        float y = event.getY() - wheelRect.centerY();
        float distance = (float) Math.sqrt(x * x + y * y);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch inside the centre disc is consumed without a change. Any other press
                // falls through into the move case, so a tap sets the hue at once, even outside
                // the ring.
                if (distance <= centerRect.width() / 2f) {
                    // tocar no centro não muda a cor
                    return true;
                }
            case MotionEvent.ACTION_MOVE:
                // -y turns screen coordinates upright: a touch straight above gives 90, and
                // straight below gives -90, which becomes 270.
                float degrees = (float) Math.toDegrees(Math.atan2(-y, x));
                if (degrees < 0) {
                    degrees += 360f;
                }
                hsv[0] = degrees;
                onColorUpdated(true);
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_UP:
                // A finished touch is reported as a click for click listeners and accessibility.
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
