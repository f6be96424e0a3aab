// Stand-in for AppCompatMultiAutoCompleteTextView of the not-served library com.android.support:appcompat-v7 (22.2.0), which the
// served materialedittext library's classes extend: the framework MultiAutoCompleteTextView with the constructors
// materialedittext calls.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

/**
 * Plain framework widget, without the appcompat class's background tint support.
 */
public class AppCompatMultiAutoCompleteTextView extends MultiAutoCompleteTextView {

    public AppCompatMultiAutoCompleteTextView(Context context) {
        super(context);
    }

    public AppCompatMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
