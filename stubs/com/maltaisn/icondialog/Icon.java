// Stand-in for the not-served library com.maltaisn:icondialog 2.x (Icon): one icon of the icon pack,
// known by its id. Without the library's vector icon pack, its drawable is a placeholder badge
// showing the icon id (IconDrawable).
package com.maltaisn.icondialog;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class Icon {

    private final int id;

    Icon(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public Drawable getDrawable(Context context) {
        return new IconDrawable(context, id);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Icon && ((Icon) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "Icon{id=" + id + "}";
    }
}
