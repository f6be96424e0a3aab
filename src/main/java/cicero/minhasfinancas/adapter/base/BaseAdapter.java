/*
 * Extends ArrayAdapter so subclasses can read the shown items as a new ArrayList and replace the
 * whole list with a single change notification. getItems walks getCount/getItem, so it returns
 * what ArrayAdapter currently exposes, which after filtering is the filtered set. setItems and
 * clearAddAll both end in one notifyDataSetChanged.
 */
package cicero.minhasfinancas.adapter.base;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter base das listas do app: uma lista de itens que pode ser trocada inteira
 * ({@link #setItems(List)}) e filtrada pelo filtro padrão do {@link ArrayAdapter}
 * (texto de {@code toString()} de cada item).
 *
 * @param <T> tipo dos itens
 */
public abstract class BaseAdapter<T> extends ArrayAdapter<T> {

    /**
     * Resource 0 is used by the shorter constructors, for subclasses that build their own item
     * views.
     */
    public BaseAdapter(@NonNull Context context, int resource, @NonNull List<T> objects) {
        super(context, resource, objects);
    }

    public BaseAdapter(@NonNull Context context, int resource) {
        this(context, resource, new ArrayList<>());
    }

    public BaseAdapter(@NonNull Context context, @NonNull List<T> objects) {
        this(context, 0, objects);
    }

    public BaseAdapter(@NonNull Context context) {
        this(context, 0, new ArrayList<>());
    }

    /**
     * Itens mostrados pela lista, na ordem em que aparecem
     */
    @NonNull
    public ArrayList<T> getItems() {
        // A new list each call; changing it does not change the adapter.
        ArrayList<T> items = new ArrayList<>(getCount());
        for (int i = 0; i < getCount(); i++) {
            items.add(getItem(i));
        }
        return items;
    }

    public List<T> getData() {
        return getItems();
    }

    /**
     * Troca todos os itens da lista pelos informados (null deixa a lista vazia)
     */
    public void setItems(@Nullable List<T> items) {
        // copia antes de limpar: a lista recebida pode ser a própria lista do adapter
        List<T> newItems = items != null ? new ArrayList<>(items) : new ArrayList<>();
        // Notification is turned off so clear and addAll do not each notify; it is turned back on
        // and fired once at the end.
        setNotifyOnChange(false);
        clear();
        addAll(newItems);
        setNotifyOnChange(true);
        notifyDataSetChanged();
    }

    public void clearAddAll(@Nullable Collection<T> items) {
        // A null collection ends up as an empty list through setItems.
        setItems(items != null ? new ArrayList<>(items) : null);
    }

    public Resources getResources() {
        return getContext().getResources();
    }
}
