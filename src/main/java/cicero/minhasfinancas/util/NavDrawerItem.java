package cicero.minhasfinancas.util;

import java.io.Serializable;

import javax.annotation.Nullable;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

/**
 * A navigation drawer entry shown either by an icon resource or by a material icon, depending on
 * which constructor was used.
 */
public class NavDrawerItem implements Serializable {

    private int iconRes;
    private int titleRes;
    private MaterialDrawableBuilder.IconValue icon;
    private int itemId;
    private boolean selected;

    public NavDrawerItem(int id, int iconRes, int titleRes) {
        this.itemId = id;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    /**
     * This form leaves iconRes at 0.
     */
    public NavDrawerItem(int id, MaterialDrawableBuilder.IconValue icon, int titleRes) {
        this.itemId = id;
        this.icon = icon;
        this.titleRes = titleRes;
    }

    public NavDrawerItem(int id, int iconRes, int titleRes, boolean selected) {
        this(id, iconRes, titleRes);
        this.selected = selected;
    }

    public NavDrawerItem(int id, MaterialDrawableBuilder.IconValue icon, int titleRes, boolean selected) {
        this(id, icon, titleRes);
        this.selected = selected;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * Null when the entry was built with an icon resource.
     */
    @Nullable
    public MaterialDrawableBuilder.IconValue getMaterialDrawable() {
        return icon;
    }

    public int getItemId() {
        return itemId;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality looks only at the item id. hashCode is not overridden to match, so hash-based
        // collections can hold duplicates.
        return obj != null && obj instanceof NavDrawerItem && ((NavDrawerItem) obj).getItemId() == getItemId();
    }
}
