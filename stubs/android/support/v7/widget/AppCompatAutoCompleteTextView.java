// Stand-in for AppCompatAutoCompleteTextView of the not-served library com.android.support:appcompat-v7 (22.2.0), which the
// served materialedittext library's classes extend: the framework AutoCompleteTextView with the constructors
// materialedittext calls.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Plain framework widget, without the appcompat class's background tint support.
 */
public class AppCompatAutoCompleteTextView extends AutoCompleteTextView {

    public AppCompatAutoCompleteTextView(Context context) {
        super(context);
    }

    public AppCompatAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
