package cicero.minhasfinancas.views.fab;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Botão flutuante redondo das telas antigas, que entra e sai da tela com animação de escala
 * ({@link #animateIn()} / {@link #animateOut()}).
 */
public class FloatingActionButton extends AppCompatImageButton {

    private static final long ANIMATION_DURATION = 200;

    private int colorNormal;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue value = new TypedValue();
        colorNormal = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                ? value.data : 0xFF2196F3;
        updateBackground();
        setElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
    }

    private void updateBackground() {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(colorNormal);
        setBackground(circle);
    }

    /**
     * Mostra o botão crescendo a partir do centro
     */
    public void animateIn() {
        animate().cancel();
        if (getVisibility() != View.VISIBLE) {
            setScaleX(0f);
            setScaleY(0f);
            setVisibility(View.VISIBLE);
        }
        animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION).start();
    }

    /**
     * Esconde o botão encolhendo até sumir
     */
    public void animateOut() {
        animate().cancel();
        animate().scaleX(0f).scaleY(0f).setDuration(ANIMATION_DURATION)
                .withEndAction(() -> setVisibility(View.GONE))
                .start();
    }
}
