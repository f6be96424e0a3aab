/*
 * LinearLayout that reports every layout pass to an optional OnLayoutChanged listener, passing the
 * framework's changed flag and this view's left, top, right and bottom bounds.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class MFLinearLayout extends LinearLayout {

    private OnLayoutChanged onLayoutChangedListener;

    public MFLinearLayout(Context context) {
        super(context);
    }

    public MFLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MFLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OnLayoutChanged getOnLayoutChanged() {
        return onLayoutChangedListener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The parent lays out the children first, so the listener sees their final positions; the
        // listener is called even when changed is false.
        super.onLayout(changed, l, t, r, b);
        if (getOnLayoutChanged() != null)
            getOnLayoutChanged().onLayoutBounds(changed, l, t, r, b);
    }

    /**
     * Passing null stops the callbacks.
     */
    public void setOnLayoutChanged(OnLayoutChanged onLayoutChangedListener) {
        this.onLayoutChangedListener = onLayoutChangedListener;
    }

    public interface OnLayoutChanged {
        void onLayoutBounds(boolean changed, int l, int t, int r, int b);
    }

}
