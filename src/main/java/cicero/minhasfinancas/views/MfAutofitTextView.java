/*
 * Auto-fitting text view that applies one of the app's fonts from an XML attribute and converts a
 * maximum of one line into single-line mode. The one-argument constructor, used when the view is
 * built in code, skips both steps, so such a view keeps its inherited typeface and line settings.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.core.content.res.ResourcesCompat;

import cicero.minhasfinancas.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import me.grantland.widget.AutofitTextView;

public class MfAutofitTextView extends AutofitTextView {

    public MfAutofitTextView(Context context) {
        super(context);
    }

    public MfAutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttributes(attrs);
    }

    public MfAutofitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFontAttributes(attrs);
    }

    private void applyFontAttributes(AttributeSet attrs) {
        if (getMaxLines() == 1)
            setSingleLine(true);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MfAutofitTextView, 0, 0);
            if (typedArray != null) {
                try {
                    // A missing attribute defaults to 0, which selects the regular font.
                    int font = typedArray.getInt(0, 0);
                    Typeface typeface = null;
                    try {
                        if (font >= 0) {
                            // Value 3 is the explicit keep-as-is choice: typeface stays null and
                            // setTypeface is skipped; 2 or any larger value gives bold.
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
                        // Font lookup failures are reported to Crashlytics instead of breaking
                        // inflation of the layout.
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                } finally {
                    // The typed array must be recycled once its values are read; finally
                    // guarantees it.
                    typedArray.recycle();
                }
            }
        }
    }

}
