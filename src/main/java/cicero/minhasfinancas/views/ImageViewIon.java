/*
 * Image view whose tint can be set from XML, changed directly or animated between colors, and
 * whose background drawable can be tinted as well. setColor records the current tint in a field so
 * that setAnimateColorFilter can start from it.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import cicero.minhasfinancas.R;

import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

public class ImageViewIon extends AppCompatImageView {

    /**
     * Last tint set through setColor. It starts at 0 and is not updated by the XML tint in
     * readAttributes, which calls setColorFilter directly.
     */
    private int color;

    public ImageViewIon(Context context) {
        super(context);
    }

    public ImageViewIon(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ImageViewIon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) return;

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ImageViewIon, 0, 0);

        if (a != null) {
            try {
                // -1 is taken to mean that no tint was given.
                int color = a.getColor(1, -1);
                if (color != -1)
                    setColorFilter(color);

                setColorBackground(
                        a.getColor(0,
                                getResources().getColor(android.R.color.transparent)));
            } finally {
                a.recycle();
            }
        }
    }

    public int getColor() {
        return color;
    }

    public void setAnimateColorFilter(int colorFilter) {

        // ArgbEvaluator blends each channel separately, so going from opaque black to opaque white
        // passes through roughly mid-grey halfway. Every frame goes through setColor, so after 300
        // ms the field holds colorFilter.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), getColor(), colorFilter);
        animator.setDuration(300L);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setColor((Integer) animation.getAnimatedValue());
            }
        });

        animator.start();
    }

    public void setColor(int color) {
        this.color = color;
        setColorFilter(color);
    }

    public void setColorBackground(int color) {
        // SRC_IN keeps the background's shape and alpha but replaces its color; without a
        // background nothing happens.
        if (getBackground() != null)
            getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
