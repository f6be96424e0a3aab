// Stand-in for AppCompatEditText of the not-served library com.android.support:appcompat-v7 (22.2.0), which the
// served materialedittext library's classes extend: the framework EditText with the constructors
// materialedittext calls.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Plain framework EditText, without the appcompat class's background tint support.
 */
public class AppCompatEditText extends EditText {

    public AppCompatEditText(Context context) {
        super(context);
    }

    public AppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
