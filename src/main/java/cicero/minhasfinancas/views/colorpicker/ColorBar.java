/*
 * Base for a horizontal slider that sets one colour component between 0 and 1. Subclasses give the
 * gradient's end colours and receive position changes through onPositionChanged. ColorPicker sets
 * picker when it links the bar. The bar spans the width less one pointer radius on each side, so
 * the pointer circle stays inside the view. A drag maps the touch x to position, and the pointer
 * is filled with the colour interpolated at that point.
 */
package cicero.minhasfinancas.views.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Barra horizontal de ajuste de um componente da cor (0 a 1), com um ponteiro arrastável.
 */
abstract class ColorBar extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private final float barThickness;
    private final float pointerRadius;

    /**
     * Null until ColorPicker.addSaturationBar or addValueBar links this bar.
     */
    protected ColorPicker picker;
    protected int color = Color.RED;
    /**
     * Posição do ponteiro, de 0 (início) a 1 (fim)
     */
    protected float position = 1f;

    ColorBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        barThickness = dp(4);
        pointerRadius = dp(12);
        pointerHaloPaint.setColor(Color.BLACK);
        // Partly transparent black, drawn as a ring behind the pointer.
        pointerHaloPaint.setAlpha(0x50);
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    void setColorPicker(ColorPicker picker) {
        this.picker = picker;
    }

    /**
     * Cor que a barra representa (o matiz e o que a barra não ajusta)
     */
    public void setColor(int color) {
        this.color = color;
        // The gradient ends may depend on the new colour, so the shader is rebuilt; position is
        // left unchanged.
        updateShader();
        invalidate();
    }

    protected abstract int startColor();

    protected abstract int endColor();

    protected abstract void onPositionChanged(float position);

    private void updateShader() {
        // Before the first layout barRect is empty, so no shader is made; onSizeChanged calls this
        // again once there is a width.
        if (barRect.width() > 0) {
            barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0,
                    startColor(), endColor(), Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = (int) dp(240);
        // Height is the pointer's diameter so the full circle fits.
        int desiredHeight = (int) (pointerRadius * 2);
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Inset by the pointer radius on each side, with a band barThickness tall centred
        // vertically.
        barRect.set(pointerRadius, h / 2f - barThickness / 2f, w - pointerRadius, h / 2f + barThickness / 2f);
        updateShader();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(barRect, barPaint);
        // For a bar from 12 to 228 pixels (width 216), position 0.5 puts the pointer at x 120.
        float x = barRect.left + position * barRect.width();
        float cy = getHeight() / 2f;
        canvas.drawCircle(x, cy, pointerRadius, pointerHaloPaint);
        pointerPaint.setColor(colorAt(position));
        canvas.drawCircle(x, cy, pointerRadius * 0.75f, pointerPaint);
    }

    /**
     * Per-channel linear blend with full alpha, matching the gradient's two ends. From black to
     * red, position 0.5 gives red 127.
     */
    protected int colorAt(float position) {
        int start = startColor();
        int end = endColor();
        return Color.argb(255,
                (int) (Color.red(start) + (Color.red(end) - Color.red(start)) * position),
                (int) (Color.green(start) + (Color.green(end) - Color.green(start)) * position),
                (int) (Color.blue(start) + (Color.blue(end) - Color.blue(start)) * position));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Math.max guards against a zero width before layout. Touches beyond either end
                // clamp position to 0 or 1.
                float p = (event.getX() - barRect.left) / Math.max(1f, barRect.width());
                position = Math.max(0f, Math.min(1f, p));
                onPositionChanged(position);
                invalidate();
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_UP:
                // A finished touch is reported as a click, so click listeners and accessibility
                // see it.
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
