/*
 * Small wrappers that set a view's background from a resource or a drawable and stop its
 * animations.
 */
package cicero.minhasfinancas.util;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

public class ViewCompat {
    public static void setBackgroundRes(@NonNull View view, @DrawableRes int backgroundResId) {
        view.setBackground(view.getResources().getDrawable(backgroundResId));
    }

    public static void setBackground(@NonNull View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Stops both kinds of animation: clearAnimation for a view Animation and cancel for the
     * ViewPropertyAnimator from animate().
     */
    public static void cancelAnimation(View view) {
        view.clearAnimation();
        view.animate().cancel();
    }

    public static void setBackgroundResource(@NonNull View view, @DrawableRes int backgroundResId) {
        setBackgroundRes(view, backgroundResId);
    }

    public static void clearAnimation(View view) {
        cancelAnimation(view);
    }
}
