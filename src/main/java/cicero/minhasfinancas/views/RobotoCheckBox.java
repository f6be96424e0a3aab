/*
 * A checkbox that keeps a single check listener and hides programmatic changes from it. setChecked
 * detaches the listener around the superclass call. toggle goes to the superclass setter while the
 * listener stays attached.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

public class RobotoCheckBox extends AppCompatCheckBox {

    /**
     * The first non-null listener passed in, and the one that setCheckListenerActive(true) puts
     * back each time.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public RobotoCheckBox(Context context) {
        super(context);
        if (isInEditMode()) {
            return;
        }
    }

    public RobotoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
    }

    public RobotoCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) {
            return;
        }
    }

    /**
     * Swaps the superclass listener between the stored one and null without changing
     * checkedChangeListener.
     */
    private void setCheckListenerActive(boolean active) {
        super.setOnCheckedChangeListener(active ? checkedChangeListener : null);
    }

    @Override
    public void setChecked(boolean checked) {
        // Without detaching, programmatic updates would reach the listener as if they came from
        // the user. If no listener was ever set, reattaching installs null.
        setCheckListenerActive(false);
        super.setChecked(checked);
        setCheckListenerActive(true);
    }

    @Override
    public void toggle() {
        // A user toggle goes to the super setter, so the listener still hears it.
        super.setChecked(!isChecked());
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // The first non-null listener is kept for good; later calls reinstall that first
        // listener.
        if (checkedChangeListener == null) {
            super.setOnCheckedChangeListener(listener);
            checkedChangeListener = listener;
        } else {
            super.setOnCheckedChangeListener(checkedChangeListener);
        }
    }
}
