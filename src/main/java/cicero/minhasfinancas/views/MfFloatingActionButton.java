/*
 * Floating action button whose background tint can be set at once or faded from one color to
 * another. animateTint drives a color animator that interpolates in ARGB space, and each frame
 * applyTint turns the current value into a single-color ColorStateList used as the background
 * tint.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import cicero.minhasfinancas.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

public class MfFloatingActionButton extends FloatingActionButton {

    public MfFloatingActionButton(Context context) {
        super(context);
    }

    public MfFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MfFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Interpolator getInterpolator() {
        return AnimationUtils.loadInterpolator(getContext(), R.interpolator.msf_interpolator);
    }

    /**
     * The animated value is an Integer color because the animator is built with ArgbEvaluator over
     * int colors. ColorStateList.valueOf gives that one color for every view state.
     */
    private void applyTint(ValueAnimator animation) {
        setBackgroundTintList(ColorStateList.valueOf((Integer) animation.getAnimatedValue()));
    }

    public void setColorTint(int color) {
        setBackgroundTintList(ColorStateList.valueOf(color));
    }

    public void animateTint(int colorA, int colorB) {
        // Each channel moves separately from colorA to colorB, so fading opaque red into opaque
        // blue passes through purple shades.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorA, colorB);
        colorAnimation.addUpdateListener(animation -> applyTint(animation));

        colorAnimation.start();
    }
}
