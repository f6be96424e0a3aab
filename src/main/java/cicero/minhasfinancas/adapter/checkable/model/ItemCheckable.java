/*
 * Wraps any item with a mutable checked flag, so list rows can show and toggle selection while
 * equality and text come from the wrapped item.
 */
package cicero.minhasfinancas.adapter.checkable.model;

import android.widget.Checkable;

public class ItemCheckable<T> implements Checkable {

    public T item;
    private boolean checked;

    public ItemCheckable(T item) {
        this.item = item;
    }

    public T getItem() {
        return item;
    }

    @Override
    public boolean equals(Object o) {
        // Two wrappers are equal when their items are equal, regardless of their checked state; a
        // null item makes this throw.
        return o instanceof ItemCheckable && getItem().equals(((ItemCheckable) o).getItem());
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    @Override
    public String toString() {
        return getItem().toString();
    }

    public void setSize(int count) {
    }
}
