/*
 * A RelativeLayout that records the system window insets it receives and paints a scrim drawable
 * over the four inset bands, on top of its normal drawing. readAttributes loads the drawable from
 * the ScrimInsetsView styleable and turns drawing off. fitSystemWindows stores a copy of the
 * insets, turns drawing back on when a drawable exists, schedules a redraw and reports the insets
 * to an optional OnInsetsCallback. draw then sizes each band from the stored insets, reusing
 * tempRect. The drawable's callback points at this view only while the view is attached to a
 * window.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import cicero.minhasfinancas.R;

public class ScrimInsetsRelativeLayoutView extends RelativeLayout {

    private Drawable scrimDrawable;
    private Rect insets;
    private Rect tempRect = new Rect();
    private OnInsetsCallback insetsCallback;

    public ScrimInsetsRelativeLayoutView(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    public ScrimInsetsRelativeLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public ScrimInsetsRelativeLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Index 0 is the first attribute of the ScrimInsetsView styleable. The TypedArray is recycled
     * as soon as the drawable is read.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        final TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsView, defStyleAttr, 0);
        if (a == null) {
            return;
        }
        scrimDrawable = a.getDrawable(0);
        a.recycle();

        // Drawing stays off until fitSystemWindows has insets to paint.
        setWillNotDraw(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // Children are drawn first, so the scrim lands over them.
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();

        if (insets != null && scrimDrawable != null) {
            int sc = canvas.save();
            // Shifting by the scroll offset keeps the bands on the visible edges.
            canvas.translate(getScrollX(), getScrollY());

            // The top band spans the full width: with width 1080 and insets.top 63 it is (0, 0,
            // 1080, 63).
            tempRect.set(0, 0, width, insets.top);
            scrimDrawable.setBounds(tempRect);
            scrimDrawable.draw(canvas);

            // The bottom band, with height 1920 and insets.bottom 126, is (0, 1794, 1080, 1920).
            tempRect.set(0, height - insets.bottom, width, height);
            scrimDrawable.setBounds(tempRect);
            scrimDrawable.draw(canvas);

            // The side bands cover only the height between the top and bottom bands, so the
            // corners are not painted twice. A left or right inset of 0 gives a zero-width rect.
            tempRect.set(0, insets.top, insets.left, height - insets.bottom);
            scrimDrawable.setBounds(tempRect);
            scrimDrawable.draw(canvas);

            tempRect.set(width - insets.right, insets.top, width, height - insets.bottom);
            scrimDrawable.setBounds(tempRect);
            scrimDrawable.draw(canvas);

            canvas.restoreToCount(sc);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Keeps its own copy of the insets; the callback below still receives the passed Rect.
        this.insets = new Rect(insets);
        // With no drawable there is nothing to paint, so drawing stays disabled.
        setWillNotDraw(scrimDrawable == null);
        ViewCompat.postInvalidateOnAnimation(this);
        if (insetsCallback != null) {
            insetsCallback.onInsetsChanged(insets);
        }
        // Returning true marks the insets as consumed.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrimDrawable != null) {
            // The callback lets the drawable's invalidations redraw this view. It is cleared on
            // detach so the drawable stops pointing at the view.
            scrimDrawable.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrimDrawable != null) {
            scrimDrawable.setCallback(null);
        }
    }

    public void setOnInsetsCallback(OnInsetsCallback callback) {
        this.insetsCallback = callback;
    }

    /**
     * Called with the raw insets each time fitSystemWindows runs, after the redraw has been
     * scheduled.
     */
    public interface OnInsetsCallback {

        void onInsetsChanged(Rect rect);

    }
}
