/*
 * Keeps a list of selected items for a loader-backed list adapter and mirrors it onto Checkable
 * row views when they are bound and onto items that implement Checkable. Clicks, the bulk
 * selection methods and newly loaded data update the list and the item flags, then report the new
 * size through the checked listener. Items that return true from IgnoreCheckable are skipped by
 * most of these sync passes. The selection can be saved to and restored from a Bundle.
 */
package cicero.minhasfinancas.adapter.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.entity.filtro.Filtro;

import java.util.ArrayList;
import java.util.List;

public abstract class CheckerAdapter<T, F extends Filtro> extends BaseLoaderAdapter<T, F> {

    private static final String KEY_ITEMS_SELECTED = "selected_items";

    /**
     * Membership is tested with contains, so items match by equals. setSelected stores the
     * caller's list itself, and getSelected returns this live list.
     */
    private ArrayList<T> selected;
    private boolean singleChoice = false;
    private OnItemCheckedListener<T> checkedListener;
    public CheckerAdapter(@NonNull Activity activity, @NonNull LoaderManager loaderManager, int loaderId) {
        // Click handling is turned on, so every row built by getView sends its clicks to
        // onItemClick below.
        super(activity, loaderManager, loaderId, new ArrayList<>(), true);
        selected = new ArrayList<>();
    }


    public abstract View createItemView(int position, View itemView, ViewGroup parent, T item);

    public OnItemCheckedListener<T> getCheckedListener() {
        return checkedListener;
    }

    public ArrayList<T> getSelected() {
        return selected;
    }

    public boolean isSingleChoice() {
        return singleChoice;
    }


    @CallSuper
    public void restoreState(@NonNull Bundle state) {
        // If the key is absent, the current selection is kept. Item flags are not touched here;
        // for Checkable views they resync when rows are bound.
        if (state.containsKey(KEY_ITEMS_SELECTED))
            selected = (ArrayList<T>) state.getSerializable(KEY_ITEMS_SELECTED);
    }

    @CallSuper
    public void saveState(@NonNull Bundle outState) {
        outState.putSerializable(KEY_ITEMS_SELECTED, selected);
    }

    public void deselect(@NonNull ArrayList<T> toSelect) {
        for (int i = 0; i < getCount(); i++) {
            T object = getItem(i);
            if (!(object instanceof Checkable))
                continue;
            if (!toSelect.contains(object))
                continue;
            if (object instanceof IgnoreCheckable && ((IgnoreCheckable) object).isIgnored())
                continue;
            ((Checkable) object).setChecked(false);
        }
        // Every element of toSelect is dropped from the selection, including ignored or
        // non-Checkable ones whose flags the loop left alone.
        selected.removeAll(toSelect);

        // A null view, position -1 and a null item signal a bulk change. Only the count argument
        // carries information.
        if (getCheckedListener() != null)
            getCheckedListener().onItemChecked(null, -1, null, false, selected.size());

        notifyDataSetChanged();
    }

    public void setCheckedListener(OnItemCheckedListener<T> checkedListener) {
        this.checkedListener = checkedListener;
    }

    /**
     * @param selected Itens selecionados.
     */
    public void setSelected(@NonNull ArrayList<T> selected) {
        // Each non-ignored Checkable item ends up checked exactly when the new list contains it.
        this.selected = selected;
        for (int i = 0; i < getCount(); i++) {
            T object = getItem(i);
            if (!(object instanceof Checkable))
                continue;
            if (object instanceof IgnoreCheckable && ((IgnoreCheckable) object).isIgnored())
                continue;
            ((Checkable) object).setChecked(selected.contains(object));
        }

        if (getCheckedListener() != null)
            getCheckedListener().onItemChecked(null, -1, null, false, this.selected.size());
        notifyDataSetChanged();
    }

    /**
     * Limpa a seleção dos itens.
     */
    public void clearSelection() {
        selected.clear();
        // Unlike the other passes, this loop also unchecks ignored items.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i) instanceof Checkable)
                ((Checkable) getItem(i)).setChecked(false);
        }

        // In single-choice mode the selection is refilled with the first non-ignored item. If
        // every item is ignored, the selection stays empty and no listener call is made.
        if (isSingleChoice() && getCount() > 0)
            selectFirstItem();
        else {
            if (getCheckedListener() != null)
                getCheckedListener().onItemChecked(null, -1, null, false, selected.size());
        }

        notifyDataSetChanged();
    }

    @Override
    public void setItems(List<T> objects) {
        super.setItems(objects);

        // Otherwise the existing selection is reapplied to the new items by equals, so a selected
        // item that comes back as a new instance shows as checked again.
        if (isSingleChoice() && selected.isEmpty() && !objects.isEmpty()) {
            selectFirstItem();
        } else {
            for (int i = 0; i < getCount(); i++) {
                T object = getItem(i);
                if (!(object instanceof Checkable))
                    continue;
                if (object instanceof IgnoreCheckable && ((IgnoreCheckable) object).isIgnored())
                    continue;
                ((Checkable) object).setChecked(selected.contains(object));
            }

            if (getCheckedListener() != null)
                getCheckedListener().onItemChecked(null, -1, null, false, selected.size());
        }
    }

    private void selectFirstItem() {
        T item = null;
        // For items [X ignored, Y, Z] this picks Y. The listener then receives position 0 whatever
        // Y's index is.
        for (T t : getItems()) {
            if (t instanceof IgnoreCheckable && ((IgnoreCheckable) t).isIgnored())
                continue;
            item = t;
            break;
        }

        if (item != null) {
            selected.add(item);
            if (item instanceof Checkable)
                ((Checkable) item).setChecked(true);
            if (getCheckedListener() != null)
                getCheckedListener().onItemChecked(null, 0, item, true, selected.size());
        }
    }

    @NonNull
    @Override
    public final View getItemView(int position, View itemView, ViewGroup parent, T item) {
        itemView = createItemView(position, itemView, parent, item);
        if (itemView instanceof Checkable) {
            Checkable checkable = (Checkable) itemView;
            // The view's state comes from the selection list and is then copied to the item, so a
            // recycled view does not keep the previous row's state.
            checkable.setChecked(selected.contains(item));
            if (item instanceof Checkable)
                ((Checkable) item).setChecked(((Checkable) itemView).isChecked());
        }
        return itemView;
    }

    /**
     * @param v        View clicada.
     * @param item     Item ou nulo se o tipo de View não for derivado de {@link RowView}.
     * @param position Posição do item se a view for uma instância de {@link RowView}, ou -1 se for um item não é uma
     *                 instância de {@link RowView}.
     */
    @Override
    public void onItemClick(View v, T item, int position) {
        super.onItemClick(v, item, position);

        // The clicked view must implement Checkable, or this cast throws. The view and the item
        // are toggled first, and the list then follows the view's new state.
        Checkable checkable = (Checkable) v;
        Checkable checkableItem = item instanceof Checkable ? (Checkable) item : null;

        checkable.toggle();
        if (checkableItem != null)
            checkableItem.toggle();

        boolean checked = false;

        if (checkable.isChecked()) {
            selected.add(item);
            checked = true;
        } else if (isSingleChoice() && selected.size() - 1 == 0) {
            checkable.toggle();
            if (checkableItem != null)
                checkableItem.toggle();
            checked = true;
        } else
            selected.remove(item);
        if (getCheckedListener() != null)
            getCheckedListener().onItemChecked(v, position, item, checked, selected.size());
    }


    /**
     * With selected [A] and toSelect [A, B], the result is [A, B]. Ignored items are still added
     * to the list; only their flags stay unset.
     */
    public void selectItems(@NonNull ArrayList<T> toSelect) {
        // Adds only items that are not already selected.
        for (T t : toSelect)
            if (!selected.contains(t))
                selected.add(t);

        for (int i = 0; i < getCount(); i++) {
            T object = getItem(i);
            if (!(object instanceof Checkable))
                continue;
            if (!toSelect.contains(object))
                continue;
            if (object instanceof IgnoreCheckable && ((IgnoreCheckable) object).isIgnored())
                continue;
            ((Checkable) object).setChecked(true);
        }

        if (getCheckedListener() != null)
            getCheckedListener().onItemChecked(null, -1, null, false, selected.size());
        notifyDataSetChanged();
    }

    /**
     * Seleciona todos os itens da lista.
     */
    public void selectAll() {
        selected.clear();

        for (T object : getItems()) {
            // Ignored items are left out, so the reported count is the number of non-ignored
            // items.
            if (object instanceof IgnoreCheckable && ((IgnoreCheckable) object).isIgnored())
                continue;
            selected.add(object);
            if (object instanceof Checkable)
                ((Checkable) object).setChecked(true);
        }

        if (getCheckedListener() != null)
            getCheckedListener().onItemChecked(null, -1, null, false, selected.size());
        notifyDataSetChanged();
    }

    public interface OnItemCheckedListener<T> {
        /**
         * For bulk changes, position is -1 and the view and item are null. Count is the selection
         * size after each change.
         */
        void onItemChecked(View v, int position, T item, boolean checked, int count);
    }

    /**
     * Interface utilizada para indicar que a {@link Checkable} deve ser ingnorada.
     */
    public interface IgnoreCheckable {
        /**
         * Returning true keeps the item out of selectAll and selectFirstItem and leaves its flag
         * alone in most sync passes.
         */
        boolean isIgnored();
    }
}
