/*
 * Auto-link text view that, at construction, turns a one-line limit into single-line mode and
 * applies one of the app's fonts chosen by an XML attribute. It offers one- and two-argument
 * constructors; the two-argument one, which layout inflation uses, is the only path that reads the
 * font attribute.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.core.content.res.ResourcesCompat;

import cicero.minhasfinancas.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.luseen.autolinklibrary.AutoLinkTextView;

public class MfAutoLinkTextView extends AutoLinkTextView {

    public MfAutoLinkTextView(Context context) {
        super(context);
        applyFontAttributes(null);
    }

    public MfAutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttributes(attrs);
    }

    private void applyFontAttributes(AttributeSet attrs) {
        if (getMaxLines() == 1)
            setSingleLine(true);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MfAutoLinkTextView, 0, 0);
            if (typedArray != null) {
                try {
                    // The font value defaults to 0, the regular font, when the attribute is
                    // absent.
                    int font = typedArray.getInt(0, 0);
                    Typeface typeface = null;
                    try {
                        if (font >= 0) {
                            // 0 maps to regular, 1 to medium, 3 keeps the inherited typeface, and
                            // other non-negative values such as 2 fall through to bold.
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
                        // A failed font load is recorded and swallowed, leaving the view with its
                        // previous typeface.
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                } finally {
                    // Recycling in finally returns the typed array even when an error escapes the
                    // inner catch.
                    typedArray.recycle();
                }
            }
        }
    }

}
