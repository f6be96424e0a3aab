package cicero.minhasfinancas.util;

import java.io.Serializable;

import javax.annotation.Nullable;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

/**
 * A navigation drawer entry shown either by a title resource or by a material icon, depending on
 * which constructor was used.
 */
public class NavDrawerItem implements Serializable {

    private int titleRes;
    private int iconRes;
    private MaterialDrawableBuilder.IconValue icon;
    private int itemId;
    private boolean selected;

    public NavDrawerItem(int id, int title, int iconRes) {
        this.itemId = id;
        this.titleRes = title;
        this.iconRes = iconRes;
    }

    /**
     * This form leaves titleRes at 0.
     */
    public NavDrawerItem(int id, MaterialDrawableBuilder.IconValue icon, int iconRes) {
        this.itemId = id;
        this.icon = icon;
        this.iconRes = iconRes;
    }

    public NavDrawerItem(int id, int title, int iconRes, boolean selected) {
        this(id, title, iconRes);
        this.selected = selected;
    }

    public NavDrawerItem(int id, MaterialDrawableBuilder.IconValue icon, int iconRes, boolean selected) {
        this(id, icon, iconRes);
        this.selected = selected;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /**
     * Null when the entry was built with a title resource.
     */
    @Nullable
    public MaterialDrawableBuilder.IconValue getMaterialDrawable() {
        return icon;
    }

    public int getItemId() {
        return itemId;
    }

    public int getIconRes() {
        return iconRes;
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
