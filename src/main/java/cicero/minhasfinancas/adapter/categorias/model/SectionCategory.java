/*
 * Wraps one category as a section row with viewType 1, which reports itself as ignored to the
 * checker. It carries what the check adapter needs: the inclusive index range of its children, how
 * many there are, and how many are checked.
 */
package cicero.minhasfinancas.adapter.categorias.model;

import cicero.minhasfinancas.adapter.base.CheckerAdapter;
import cicero.minhasfinancas.entity.CategoriaBase;

public class SectionCategory<T extends CategoriaBase> extends BaseItemCategory implements CheckerAdapter.IgnoreCheckable {

    private T category;
    /**
     * Both bounds stay -1 until the list builder sets them.
     */
    private int firstChild = -1;
    private int lastChild = -1;
    /**
     * -1 means the count has not been computed yet; the adapter counts the children the first time
     * the row is drawn.
     */
    private int checkedCount = -1;
    private int childCount;

    public SectionCategory(T categoria) {
        super();
        this.category = categoria;
        this.viewType = 1;
    }

    @Override
    public boolean isIgnored() {
        return true;
    }

    public boolean equals(Object object) {
        // Compares only the wrapped category, not positions or counts.
        return object instanceof SectionCategory && getCategory().equals(((SectionCategory)object).getCategory());
    }

    public T getCategory() {
        return category;
    }

    public int getFirstChild() {
        return firstChild;
    }

    public int getLastChild() {
        return lastChild;
    }

    public int getCheckedCount() {
        return checkedCount;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setFirstChild(int firstChild) {
        this.firstChild = firstChild;
    }

    public void setLastChild(int lastChild) {
        this.lastChild = lastChild;
    }

    public void setCheckedCount(int checkedCount) {
        this.checkedCount = checkedCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    @Override
    public String toString() {
        return getCategory().toString();
    }
}
