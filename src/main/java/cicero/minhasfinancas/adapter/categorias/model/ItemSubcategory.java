/*
 * Wraps one subcategory as a checkable list row with viewType 0, and keeps its checked state in a
 * plain field that toggle flips.
 */
package cicero.minhasfinancas.adapter.categorias.model;

import android.widget.Checkable;

import cicero.minhasfinancas.entity.CategoriaBase;

public class ItemSubcategory<T extends CategoriaBase> extends BaseItemCategory implements Checkable {

    public T subcategory;
    private boolean checked;

    public ItemSubcategory(T subcategoria) {
        super();
        this.viewType = 0;
        this.subcategory = subcategoria;
    }

    public boolean equals(Object object) {
        // Equal when the wrapped subcategories are equal, whatever the position or checked state,
        // so a newly built wrapper matches the loaded row.
        return object instanceof ItemSubcategory && getSubcategory().equals(((ItemSubcategory)object).getSubcategory());
    }

    public T getSubcategory() {
        return subcategory;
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
    public String toString() {
        return getSubcategory().toString();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

}
