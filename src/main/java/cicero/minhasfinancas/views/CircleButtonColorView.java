/*
 * CircleButton that keeps its own copy of the fill color so callers can read it back with
 * getColor. The copy starts black. It takes the first attribute of the library's CircleButton
 * styleable when XML attributes are given, and follows every setColor call.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import at.markushi.circlebutton.R;
import at.markushi.ui.CircleButton;
import com.nineoldandroids.animation.ValueAnimator;

public class CircleButtonColorView extends CircleButton{

    private int color = Color.BLACK;

    /**
     * No attributes are read here, so the copy stays black.
     */
    public CircleButtonColorView(Context context) {
        super(context);
    }

    public CircleButtonColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public CircleButtonColorView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.CircleButton);

            // Reads index 0 of the library's styleable as a color, falling back to the current
            // copy, which is black.
            this.color = styledAttrs.getColor(0, this.color);

            styledAttrs.recycle();
        }
    }

    public int getColor() {
        return this.color;
    }

    @Override
    public void setColor(int color) {

        this.color = color;
        // The copy is updated before the base class applies the color.
        super.setColor(color);
    }

    /**
     * Pushes each animated value into the view's color. The view field must be assigned before the
     * animator starts, and the animator must produce Integer values for the cast to work.
     */
    static class ColorAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        CircleButtonColorView view;

        ColorAnimatorUpdateListener() {
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            view.setColor(((Integer) animation.getAnimatedValue()).intValue());
        }
    }

}
