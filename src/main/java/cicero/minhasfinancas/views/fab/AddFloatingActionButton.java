package cicero.minhasfinancas.views.fab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Botão flutuante com o sinal de "+" desenhado no centro.
 */
public class AddFloatingActionButton extends FloatingActionButton {

    private final Paint plusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int plusColor = Color.WHITE;

    public AddFloatingActionButton(Context context) {
        this(context, null);
    }

    public AddFloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        plusPaint.setStyle(Paint.Style.FILL);
        plusPaint.setColor(plusColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float half = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
        float thick = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        canvas.drawRect(cx - half, cy - thick, cx + half, cy + thick, plusPaint);
        canvas.drawRect(cx - thick, cy - half, cx + thick, cy + half, plusPaint);
    }
}
