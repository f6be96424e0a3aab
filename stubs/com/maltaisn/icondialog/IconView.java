// Stand-in for the not-served library com.maltaisn:icondialog 2.x (IconView): an ImageView that shows
// an icon of the pack, set by id or as an Icon, in a colour.
package com.maltaisn.icondialog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

public class IconView extends ImageView {

    private Integer color;

    public IconView(Context context) {
        super(context);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIcon(int iconId) {
        setIcon(IconHelper.getInstance(getContext()).getIcon(iconId));
    }

    public void setIcon(Icon icon) {
        if (icon == null) {
            setImageDrawable(null);
        } else {
            setImageDrawable(icon.getDrawable(getContext()));
            applyColor();
        }
    }

    public void setColor(int color) {
        this.color = color;
        applyColor();
    }

    public void setColorResource(int colorRes) {
        setColor(ContextCompat.getColor(getContext(), colorRes));
    }

    private void applyColor() {
        if (color != null && getDrawable() != null) {
            getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
