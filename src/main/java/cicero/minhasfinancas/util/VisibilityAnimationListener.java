/*
 * Sets a stored visibility on a target view once an animation ends; both fields must be set before
 * then, while start and repeat do nothing.
 */
package cicero.minhasfinancas.util;

import android.view.View;
import android.view.animation.Animation;

class VisibilityAnimationListener implements Animation.AnimationListener {
    View target;
    int visibility;

    @Override
    public void onAnimationEnd(Animation animation) {
        target.setVisibility(visibility);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
