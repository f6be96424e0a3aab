package cicero.minhasfinancas.views.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Barra do brilho: do preto (0) à cor com brilho total (1).
 */
public class ValueBar extends ColorBar {

    public ValueBar(Context context) {
        this(context, null);
    }

    public ValueBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValueBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        if (picker != null) {
            position = picker.getValue();
        } else {
            position = hsv[2];
        }
        super.setColor(color);
    }

    public float getValue() {
        return position;
    }

    @Override
    protected int startColor() {
        return Color.BLACK;
    }

    @Override
    protected int endColor() {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f});
    }

    @Override
    protected void onPositionChanged(float position) {
        if (picker != null) {
            picker.changeValue(position);
        }
    }
}
