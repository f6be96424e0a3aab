/*
 * Material auto-complete text field that applies the app's font from an XML attribute at
 * construction and turns a one-line limit into single-line mode. The typeface choice runs inside
 * its own try, so a font loading failure is only reported to Crashlytics and the field keeps its
 * inherited typeface. The finally block recycles the typed array whether or not the font step
 * succeeds.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.core.content.res.ResourcesCompat;

import cicero.minhasfinancas.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

public class MfAutoCompleteTextView extends MaterialAutoCompleteTextView {

    public MfAutoCompleteTextView(Context context) {
        super(context);
        // Without attributes only the single-line rule applies; no font is set.
        applyFontAttributes(null);
    }

    public MfAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttributes(attrs);
    }

    public MfAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFontAttributes(attrs);
    }

    private void applyFontAttributes(AttributeSet attrs) {
        if (getMaxLines() == 1)
            setSingleLine(true);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MfAutoCompleteTextView, 0, 0);
            if (typedArray != null) {
                try {
                    // The first attribute of the styleable picks the font and defaults to 0, so a
                    // field that has attributes but does not set this one gets the regular font.
                    int font = typedArray.getInt(0, 0);
                    Typeface typeface = null;
                    try {
                        if (font >= 0) {
                            // Mapping: 0 gives regular, 1 gives medium, 3 leaves the typeface
                            // untouched, and any other non-negative value, such as 2, selects
                            // bold; negative values also leave it untouched.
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
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                } finally {
                    typedArray.recycle();
                }
            }
        }
    }

}
