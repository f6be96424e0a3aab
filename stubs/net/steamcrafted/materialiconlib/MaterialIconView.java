// Stand-in for the not-served library net.steamcrafted:materialiconlib (MaterialIconView): an
// ImageView showing one Material Design icon in a colour. It keeps the icon and colour it is given
// and shows the placeholder drawable that MaterialDrawableBuilder builds (no icon font here).
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaterialIconView extends ImageView {

    private MaterialDrawableBuilder.IconValue icon;
    private int color = 0xFF000000;

    public MaterialIconView(Context context) {
        super(context);
    }

    /**
     * The attributes only reach ImageView: the library reads the icon and its colour from XML
     * attributes such as materialIcon and materialIconColor, but this stub shows nothing until
     * setIcon is called.
     */
    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIcon(MaterialDrawableBuilder.IconValue icon) {
        this.icon = icon;
        updateDrawable();
    }

    public void setColor(int color) {
        this.color = color;
        updateDrawable();
    }

    private void updateDrawable() {
        if (icon == null) {
            setImageDrawable(null);
            return;
        }
        setImageDrawable(MaterialDrawableBuilder.with(getContext()).setIcon(icon).setColor(color).build());
    }
}
