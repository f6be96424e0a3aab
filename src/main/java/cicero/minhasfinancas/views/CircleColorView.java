/*
 * Plain view drawn as a circle background tinted with one color. The color comes from the first
 * attribute of its styleable, with the platform's bright holo blue as default. It can be changed
 * later as a color int or as a color resource.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.util.ViewCompat;

public class CircleColorView extends View {

    private int color;

    public CircleColorView(Context context) {
        super(context);
        init(null);
    }

    public CircleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CircleColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs){
        // The background must be set first, because setColor tints whatever getBackground returns.
        ViewCompat.setBackgroundResource(this, R.drawable.circle);

        // Built without attributes, the color stays 0 and no tint is applied until setColor is
        // called.
        if(attrs == null) {
            return;
        }

        TypedArray styledAttrs =
                getContext().obtainStyledAttributes(attrs, R.styleable.CircleColorView, 0, 0);

        if (styledAttrs != null) {
            try {
                // The holo blue default applies only when the attribute is absent.
                this.color = styledAttrs.getColor(0, getResources().getColor(android.R.color.holo_blue_bright));
                setColor(this.color);
            } finally {
                styledAttrs.recycle();
            }
        }

    }

    public int getColor() {
        return this.color;
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
        // Tints the background with PorterDuff SRC, which draws the given color in place of the
        // drawable's own. The field keeps the color so getColor can report it.
        getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
    }

    public void setColorRes(@ColorRes int color) {
        // Resolves the resource id to a color through the context before tinting.
        setColor(ContextCompat.getColor(getContext(), color));
    }
}
