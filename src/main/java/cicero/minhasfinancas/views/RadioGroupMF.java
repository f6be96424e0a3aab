/*
 * RadioGroup whose check() selects a button without notifying the listener. It keeps the first
 * listener ever set, detaches it during the check and then reinstalls it.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class RadioGroupMF extends RadioGroup {
    private OnCheckedChangeListener checkedChangeListener;

    public RadioGroupMF(Context context) {
        super(context);
    }

    public RadioGroupMF(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This goes through the overridden setter below. Passing null does not clear the stored
     * listener, because that listener is only written while it is still null.
     */
    private void setListenerEnabled(boolean b) {
        RadioGroup.OnCheckedChangeListener listener;
        if (b) listener = checkedChangeListener;
        else listener = null;
        setOnCheckedChangeListener(listener);
    }

    // checks the button without notifying the listener
    @Override
    public void check(int id) {
        // If the stored listener is null because none was ever set, re-enabling installs null,
        // which has no effect.
        setListenerEnabled(false);
        super.check(id);
        setListenerEnabled(true);
    }

    /**
     * A listener set after the first one stays active only until the next check(), which
     * reinstalls the stored first listener.
     */
    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        //saves the first listener set
        if (checkedChangeListener == null) {
            checkedChangeListener = listener;
        }
    }
}
