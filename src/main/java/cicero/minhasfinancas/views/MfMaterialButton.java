/*
 * Material button that picks a bundled font from a custom text-style attribute read while it is
 * built. Each constructor runs the superclass setup first and then applyTypeface, which reads the
 * attribute, maps its value to a font and sets it. A button built without an attribute set keeps
 * the typeface it already has.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.core.content.res.ResourcesCompat;

import cicero.minhasfinancas.R;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class MfMaterialButton extends MaterialButton {

    public MfMaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(attrs);
    }

    public MfMaterialButton(Context context) {
        super(context);
        applyTypeface(null);
    }

    public MfMaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(attrs);
    }

    /**
     * Valida o tipo de fonte que deve ser utilizado no texto
     */
    private void applyTypeface(AttributeSet attrs) {
        if (attrs != null) {
            // With 0 for both default style arguments, values come only from the layout's
            // attributes and the theme.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MfMaterialButton, 0, 0);
            if (a != null) {
                try {
                    // Index 0 is the first attribute of the MfMaterialButton styleable. When the
                    // layout leaves it out, the default 0 selects the regular font.
                    int textStyle = a.getInt(0, 0);
                    Typeface typeface = null;
                    try {
                        switch (textStyle) {
                            case 0://normal
                                typeface = ResourcesCompat.getFont(getContext(), R.font.sans_regular);
                                break;
                            case 1://medium
                                typeface = ResourcesCompat.getFont(getContext(), R.font.sans_medium);
                                break;
                            // Value 3 keeps the inherited typeface. Any other non-negative value,
                            // such as 2 or 7, gets the bold font, and a negative value leaves the
                            // typeface as it is.
                            case 3:// keeps the current typeface
                                break;
                            default:
                                if (textStyle >= 0)
                                    typeface = ResourcesCompat.getFont(getContext(), R.font.sans_bold);
                                break;
                        }

                        if (typeface != null)
                            setTypeface(typeface);
                    } catch (Exception ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                } finally {
                    // The TypedArray is recycled in finally, so it is released even when reading
                    // it throws.
                    a.recycle();
                }
            }
        }
    }

}
