/*
 * One PIN digit slot: an outline ring shows while the slot is empty, and a dot fills it once a
 * digit is entered, with other dot colours for the error and save states. setState picks the look
 * for each state. Reset and completed scale the ring and dot in or out over 200 ms, while error
 * and save-pin switch colours at once. shake bounces the whole slot vertically and applies a state
 * partway through the bounce. resetViews sets the empty look once the subclass has bound ringView
 * and dotView, so neither field may be used before that binding.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;

import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_password_item)
public class PasswordItemView extends FrameLayout {

    /**
     * The values are distinct single bits because State below is declared with flag = true, but
     * setState matches exactly one value, so a combined value such as 3 or 12 matches no case and
     * changes nothing.
     */
    public static final int STATE_RESET = 1;
    public static final int STATE_COMPLETED = 2;
    public static final int STATE_ERROR = 8;
    public static final int STATE_SAVE_PIN = 4;

    /**
     * ringView and dotView stay null until the binding subclass assigns them by id.
     */
    @ViewById
    View ringView;
    @ViewById
    CircleColorView dotView;

    public PasswordItemView(@NonNull Context context) {
        super(context);
    }

    public PasswordItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Grows the view from zero to full size. If both pivot coordinates of this slot are non-zero,
     * they are used as an absolute pixel pivot; otherwise the animated view's own centre is used.
     * A pivot of (24, 0) therefore falls back to the centre.
     */
    private void scaleIn(View view, int duration, Animation.AnimationListener animationListener) {
        Animation anim;
        float px = getPivotX();
        float py = getPivotY();
        if (px != 0 && py != 0) {
            anim = new ScaleAnimation(0, 1, 0, 1, px, py);
        } else {
            anim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        anim.setDuration(duration);
        anim.setAnimationListener(animationListener);
        view.startAnimation(anim);
    }

    /**
     * Shrinks the view to nothing. A view animation does not keep its final scale, so the view
     * reappears at full size when it ends unless the listener hides it.
     */
    private void scaleOut(View view, int duration, Animation.AnimationListener animationListener) {
        Animation anim;
        float px = getPivotX();
        float py = getPivotY();
        if (px != 0 && py != 0) {
            anim = new ScaleAnimation(1, 0, 1, 0, px, py);
        } else {
            anim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        anim.setDuration(duration);
        anim.setAnimationListener(animationListener);
        view.startAnimation(anim);
    }

    /**
     * Empty look: visible ring and a transparent dot. It runs after the ids are bound.
     */
    @AfterViews
    void resetViews() {
        ringView.setVisibility(View.VISIBLE);
        dotView.setColorRes(R.color.transparent);
    }

    /**
     * Moves the whole slot through translationY 0, -48, 0, 12, 0 pixels. The state change is
     * posted for the bounce's midpoint: duration 500 and delay 0 give 250 ms, and the integer
     * division turns 501 into 250.
     */
    public void shake(int duration, int delay, final @State int state) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(this, "translationY", 0,
                -48, 0, 12, 0);
        animation.setStartDelay(delay);
        animation.setDuration(duration);
        animation.start();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(state);
            }
        }, (duration / 2) + delay);
    }

    public void setState(final @State int state) {
        switch (state) {
            // The dot shrinks out, then it is made transparent so it stays hidden when the
            // animation restores its scale. Meanwhile the ring is shown as it starts growing back
            // in.
            case STATE_RESET:
                scaleOut(dotView, 200, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dotView.setColorRes(R.color.transparent);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                scaleIn(ringView, 200, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        ringView.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;
            // The dot takes the primary text colour as it starts growing. The ring is hidden only
            // when the dot has fully grown, so the slot is never blank in between.
            case STATE_COMPLETED:
                scaleIn(dotView, 200, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        dotView.setColor(ThemeApplication.getColorFromAttr(getContext(), R.attr.primaryTextColor));
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ringView.setVisibility(INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;
            // Error and save-pin change colours immediately, with no animation. The ring is hidden
            // and the dot shows the despesasColorAccent theme colour.
            case STATE_ERROR:
                ringView.setVisibility(INVISIBLE);
                dotView.setColor(ThemeApplication.getColorFromAttr(getContext(), R.attr.despesasColorAccent));
                break;
            // Same as error, but the dot uses the receitasColorAccent theme colour.
            case STATE_SAVE_PIN:
                ringView.setVisibility(INVISIBLE);
                dotView.setColor(ThemeApplication.getColorFromAttr(getContext(), R.attr.receitasColorAccent));
                break;
        }
    }

    /**
     * Source-only annotation, so lint can check that callers pass one of the four constants.
     */
    @IntDef(value = {STATE_RESET, STATE_COMPLETED, STATE_ERROR, STATE_SAVE_PIN}, flag = true)
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }
}
