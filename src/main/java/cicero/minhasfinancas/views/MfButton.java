/*
 * AppCompat button that, when inflated with XML attributes, applies one of the app's fonts and
 * turns a one-line limit into single-line mode. Unlike MfAutofitTextView, the font attribute here
 * defaults to 1, so a button with no font attribute gets the medium font rather than the regular
 * one. A button built with the one-argument constructor gets neither step.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.res.ResourcesCompat;

import cicero.minhasfinancas.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class MfButton extends AppCompatButton {
    public MfButton(Context context) {
        super(context);
    }

    public MfButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttributes(attrs);
    }

    public MfButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFontAttributes(attrs);
    }

    private void applyFontAttributes(AttributeSet attrs) {
        if (getMaxLines() == 1)
            setSingleLine(true);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MfButton, 0, 0);
            if (typedArray != null) {
                try {
                    // Default 1 means medium: an unset attribute gives the medium typeface, while
                    // an explicit 0 would give regular.
                    int font = typedArray.getInt(0, 1);
                    Typeface typeface = null;
                    try {
                        if (font >= 0) {
                            // 3 keeps the button's existing typeface; other non-negative values
                            // above 1 pick bold.
                            switch (font) {
                                case 0:
                                    typeface = ResourcesCompat.getFont(getContext(), R.font.sans_regular);
                                    break;
                                case 1:
                                    typeface = ResourcesCompat.getFont(getContext(), R.font.sans_medium);
                                    break;
                                case 3:
                                    break;
                                default:
                                    typeface = ResourcesCompat.getFont(getContext(), R.font.sans_bold);
                                    break;
                            }
                        }
                        if (typeface != null) {
                            setTypeface(typeface);
                        }
                    } catch (Exception e) {
                        // A font that fails to load is logged to Crashlytics and the button keeps
                        // its theme font.
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                } finally {
                    typedArray.recycle();
                }
            }
        }
    }

}
