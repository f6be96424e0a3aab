/*
 * Holds the item list behind a BaseAdapter: count, item and id all read that one list, and every
 * mutator changes it and then calls notifyDataSetChanged so attached views refresh. A null list
 * always becomes an empty one, so items is never null.
 */
package br.com.fentanix.libraries.ionmodules;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter simples sobre uma lista de itens, usado pelos cards e listas dinâmicas
 * (ViewGroupDynamic). As subclasses só criam a view de cada item.
 *
 * @param <T> tipo dos itens
 */
public abstract class BaseAdapterIon<T> extends BaseAdapter {

    private final Context context;
    private final int resource;
    private List<T> items;

    public BaseAdapterIon(Context context, int resource, List<T> items) {
        this.context = context;
        this.resource = resource;
        this.items = items != null ? items : new ArrayList<>();
    }

    public BaseAdapterIon(Context context, List<T> items) {
        this(context, -1, items);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Layout informado na criação (-1 quando a subclasse cria as views)
     */
    public int getResource() {
        return resource;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so ids shift when items are added or removed.
        return position;
    }

    public List<T> getItems() {
        // Returns the live list, not a copy, so outside changes appear only after a notify call.
        return items;
    }

    /**
     * Troca a lista de itens (null deixa a lista vazia) e atualiza as views
     */
    public void setItems(List<T> items) {
        // The caller's list itself is kept, not copied.
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Troca o conteúdo da lista atual pelos itens informados
     */
    public void updateItems(List<T> newItems) {
        // The copy comes first, so passing the adapter's own list (from getItems) keeps its
        // contents. Clearing first would have emptied the source before addAll.
        List<T> copy = newItems != null ? new ArrayList<>(newItems) : new ArrayList<>();
        items.clear();
        items.addAll(copy);
        notifyDataSetChanged();
    }

    public void add(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void removeAt(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
}
