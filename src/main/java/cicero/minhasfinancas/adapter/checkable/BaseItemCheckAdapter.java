/*
 * Bridges plain entity lists and check-state wrappers for checkable adapters. Subclasses load
 * plain entities in loadItems, and the final queryItems wraps each one in an ItemCheckable for
 * CheckerAdapter. The selection is read and written as plain entities by unwrapping or rewrapping
 * those wrappers.
 */
package cicero.minhasfinancas.adapter.checkable;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.adapter.base.CheckerAdapter;
import cicero.minhasfinancas.adapter.checkable.model.ItemCheckable;
import cicero.minhasfinancas.entity.base.EntityBase;
import cicero.minhasfinancas.entity.filtro.Filtro;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemCheckAdapter<T extends EntityBase, F extends Filtro> extends CheckerAdapter<ItemCheckable<T>, F> {

    public BaseItemCheckAdapter(@NonNull Activity activity, @NonNull LoaderManager loaderManager, int resourceLoader) {
        super(activity, loaderManager, resourceLoader);
    }

    /* util */
    private ArrayList<ItemCheckable<T>> buildItems(List<T> items) {
        // Creates fresh wrappers, all unchecked by default, and tells each one the total list
        // size; an empty input gives an empty list.
        ArrayList<ItemCheckable<T>> itemList = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            T it = items.get(i);
            ItemCheckable<T> item = new ItemCheckable<>(it);
            item.setSize(items.size());
            itemList.add(item);
        }
        return itemList;
    }

    protected abstract List<T> loadItems(F filtro);

    /**
     * Unwraps getSelected in its order, so callers never see the ItemCheckable wrappers.
     */
    public ArrayList<T> getCheckedItems() {
        ArrayList<ItemCheckable<T>> items = getSelected();
        ArrayList<T> itens = new ArrayList<>();
        for (ItemCheckable<T> selecionavel : items) {
            itens.add(selecionavel.getItem());
        }
        return itens;
    }

    public void setCheckedItems(List<T> items) {
        // The new wrappers are distinct objects from the loaded ones; ItemCheckable.equals
        // compares the wrapped entities, so a wrapper built here equals the loaded wrapper of the
        // same entity.
        setSelected(buildItems(items));
    }

    @Override
    final protected List<ItemCheckable<T>> queryItems(F filtro) {
        List<T> itens = loadItems(filtro);
        return buildItems(itens);
    }
}
