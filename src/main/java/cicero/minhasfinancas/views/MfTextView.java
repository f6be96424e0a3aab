/*
 * Text view that applies a bundled font chosen by a custom text-style attribute and tints its left
 * compound drawable with a custom color attribute. Each constructor calls applyAttributes after
 * the superclass has read the layout, so drawables declared there already exist. The one-line view
 * is put into single-line mode whether or not attributes are given. Tint and font are applied only
 * when an attribute set is present.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import cicero.minhasfinancas.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class MfTextView extends AppCompatTextView {

    public MfTextView(Context context) {
        super(context);
        applyAttributes(null);
    }

    public MfTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public MfTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    /**
     * Valida o tipo de fonte que deve ser utilizado no texto
     */
    private void applyAttributes(AttributeSet attrs) {
        // This runs before the attribute check, so a view built in code with one max line is also
        // made single-line.
        if (getMaxLines() == 1)
            setSingleLine(true);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MfTextView, 0, 0);
            if (a != null) {
                try {
                    // Index 1 holds the text style and index 0 the icon color. A missing style
                    // defaults to 0 (the regular font), and a missing color defaults to gray.
                    int textStyle = a.getInt(1, 0);
                    int iconColor = a.getColor(0, Color.GRAY);

                    // Compound drawables come back as left, top, right, bottom, so only the left
                    // one is tinted. MULTIPLY multiplies its pixel channels by the color, so a
                    // white icon takes the color and darker areas stay dark.
                    Drawable[] compoundDrawables = getCompoundDrawables();
                    if (compoundDrawables[0] != null) {
                        compoundDrawables[0].setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
                    }

                    Typeface typeface = null;
                    try {
                        // Mapping example: 0 gives regular, 1 gives medium, 3 keeps the current
                        // typeface, and 2 gives bold. A negative value sets nothing.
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
                                if (textStyle >= 0)
                                    typeface = ResourcesCompat.getFont(getContext(), R.font.sans_bold);
                                break;
                        }

                        if (typeface != null)
                            setTypeface(typeface);
                    } catch (Exception ex) {
                        // A font that fails to load is sent to Crashlytics and the text keeps its
                        // typeface. The icon tint has already been applied by this point.
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                } finally {
                    // The TypedArray is released in finally even if reading the color or a
                    // drawable step throws.
                    a.recycle();
                }
            }
        }
    }

}
