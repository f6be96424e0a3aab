package cicero.minhasfinancas.views;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * Animator callback that forwards each animated int value as the button color; view must be set
 * before the animation starts.
 */
class CircleButtonColorView$1 implements ValueAnimator.AnimatorUpdateListener {
    CircleButtonColorView view;

    CircleButtonColorView$1() {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.setColor(((Integer) animation.getAnimatedValue()).intValue());
    }
}
