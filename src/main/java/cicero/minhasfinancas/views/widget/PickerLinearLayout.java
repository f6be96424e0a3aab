/*
 * Abstract LinearLayout base whose two constructors only forward to the parent; subclasses supply
 * all behavior.
 */
package cicero.minhasfinancas.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class PickerLinearLayout extends LinearLayout {

    public PickerLinearLayout(Context context) {
        super(context);
    }

    public PickerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
