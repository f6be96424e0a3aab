/*
 * A ScrollView that records the system window insets it receives and paints a scrim drawable over
 * the four inset bands, above its scrolled content. readAttributes loads the drawable from the
 * ScrimInsetsView styleable and turns drawing off. fitSystemWindows stores a copy of the insets,
 * turns drawing back on when a drawable exists, schedules a redraw and reports the insets to an
 * optional OnInsetsCallback. draw then sizes each band from the stored insets, reusing tempRect.
 * The drawable's callback points at this view only while the view is attached.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.core.view.ViewCompat;

import cicero.minhasfinancas.R;

public class ScrimInsetsScrollView extends ScrollView {

    private Drawable scrimDrawable;
    private Rect insets;
    private Rect tempRect = new Rect();
    private OnInsetsCallback insetsCallback;

    public ScrimInsetsScrollView(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    public ScrimInsetsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public ScrimInsetsScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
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

        // Drawing stays off until fitSystemWindows supplies insets.
        setWillNotDraw(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // The scrolled content is drawn first, so the scrim covers it.
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();

        if (insets != null && scrimDrawable != null) {
            int sc = canvas.save();
            // The canvas here follows the scroll position, so translating by the scroll offset
            // pins the bands to the visible edges instead of letting them scroll away.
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

            // The side bands fill only the height between the top and bottom bands. A zero inset
            // yields a zero-width rect.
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
        // Stores a copy of the insets; the callback gets the original Rect.
        this.insets = new Rect(insets);
        // With no drawable, drawing stays disabled.
        setWillNotDraw(scrimDrawable == null);
        ViewCompat.postInvalidateOnAnimation(this);
        if (insetsCallback != null) {
            insetsCallback.onInsetsChanged(insets);
        }
        // True marks the insets as consumed.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrimDrawable != null) {
            // Lets the drawable's invalidations redraw this view. The callback is cleared on
            // detach so the drawable drops its reference to the view.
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
     * Receives the raw insets on every fitSystemWindows call.
     */
    public interface OnInsetsCallback {

        void onInsetsChanged(Rect rect);

    }
}
