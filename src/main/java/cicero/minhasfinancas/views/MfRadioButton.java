/*
 * Radio button that picks a bundled font from a custom text-style attribute and switches itself to
 * single-line mode when limited to one line. Each constructor runs the superclass setup and then
 * applyTypeface. That method does the single-line step in every case, but it reads the font
 * attribute only when an attribute set is given.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.res.ResourcesCompat;

import cicero.minhasfinancas.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class MfRadioButton extends AppCompatRadioButton {

    public MfRadioButton(Context context) {
        super(context);
        applyTypeface(null);
    }

    public MfRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(attrs);
    }

    public MfRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(attrs);
    }

    /**
     * Valida o tipo de fonte que deve ser utilizado no texto
     */
    private void applyTypeface(AttributeSet attrs) {
        // This check runs even when attrs is null, so a radio button built in code with one max
        // line also becomes single-line.
        if (getMaxLines() == 1)
            setSingleLine(true);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MfRadioButton, 0, 0);
            if (a != null) {
                try {
                    // The default 3 means a radio button without the attribute keeps its theme
                    // typeface. MfMaterialButton defaults to the regular font instead.
                    int textStyle = a.getInt(0, 3);
                    Typeface typeface = null;
                    try {
                        switch (textStyle) {
                            case 0://normal
                                typeface = ResourcesCompat.getFont(getContext(), R.font.sans_regular);
                                break;
                            case 1://medium
                                typeface = ResourcesCompat.getFont(getContext(), R.font.sans_medium);
                                break;
                            case 3:// keeps the current typeface
                                break;
                            default:
                                // Values other than 0, 1 and 3 that are non-negative, for example
                                // 2, get bold. A negative value leaves the typeface unchanged.
                                if (textStyle >= 0)
                                    typeface = ResourcesCompat.getFont(getContext(), R.font.sans_bold);
                                break;
                        }

                        if (typeface != null)
                            setTypeface(typeface);
                    } catch (Exception ex) {
                        // A font that fails to load is reported to Crashlytics, and the current
                        // typeface is kept.
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                } finally {
                    // Recycling in finally releases the TypedArray on every path out of the try
                    // block.
                    a.recycle();
                }
            }
        }
    }

}
