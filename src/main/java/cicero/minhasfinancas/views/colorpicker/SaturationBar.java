package cicero.minhasfinancas.views.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Barra da saturação: do branco (0) à cor pura do matiz (1).
 */
public class SaturationBar extends ColorBar {

    public SaturationBar(Context context) {
        this(context, null);
    }

    public SaturationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SaturationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        position = hsv[1];
        super.setColor(color);
    }

    public float getSaturation() {
        return position;
    }

    @Override
    protected int startColor() {
        return Color.WHITE;
    }

    @Override
    protected int endColor() {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
    }

    @Override
    protected void onPositionChanged(float position) {
        if (picker != null) {
            picker.changeSaturation(position);
        }
    }
}
