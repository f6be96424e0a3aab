/*
 * Displays text centred in white over a circular background tinted with one colour, taken from the
 * view's first styled attribute or from DEFAULT_COLOR when none resolves. Every constructor routes
 * through applyAttributes, so the circle background is installed before any colour is applied, and
 * setColorMark can retint it later.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.util.ViewCompat;

public class TextViewMark extends MfTextView {

    /**
     * Set in the static block from the sixth parsed colour; applyAttributes falls back to it when
     * the layout supplies no colour.
     */
    public static final int DEFAULT_COLOR;

    static {
        Color.parseColor("#7FBCB5");
        Color.parseColor("#118275");
        Color.parseColor("#FF1744");
        Color.parseColor("#C93434");
        Color.parseColor("#A7E1FB");
        DEFAULT_COLOR = Color.parseColor("#3F51B5");
        Color.parseColor("#FFDD7F");
        Color.parseColor("#FF9800");
        Color.parseColor("#EF9FFD");
        Color.parseColor("#E08BAD");
        Color.parseColor("#BD8FD0");
        Color.parseColor("#9FA8DA");
        Color.parseColor("#FF6E40");
        Color.parseColor("#FF4D40");
    }

    public TextViewMark(Context context) {
        super(context);
        applyAttributes(null);
    }

    public TextViewMark(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public TextViewMark(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        // Must come before setColorMark, which tints whatever getBackground returns.
        ViewCompat.setBackgroundResource(this, R.drawable.circle);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewMark, 0, 0);
        try {
            if (typedArray != null) {
                // Index 0 is the first attribute of the TextViewMark styleable; with null attrs
                // (the one-argument constructor), the default applies when no value resolves.
                setColorMark(typedArray.getColor(0, DEFAULT_COLOR));
            }
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }

        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void setCharacterFromWord(String palavra) {
        this.setText("");
    }

    public void setColorMark(int color) {
        // SRC_IN keeps the background's shape and alpha but replaces its colour with the given
        // one.
        this.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

}
