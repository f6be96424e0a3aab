/*
 * Wraps another ListAdapter and inserts a header row before each run of items whose string form
 * begins with the same letter, upper-cased. rebuildSections maps each merged position either to a
 * section title or to an index in the wrapped adapter. Counts, items, ids, view types and clicks
 * are all answered through those two maps. The maps are rebuilt whenever the wrapped adapter
 * reports a change, before this adapter's own observers are told. Header rows take one extra view
 * type, and updateHeaderVisibility keeps a separate pinned header in step with the scroll
 * position.
 */
package cicero.minhasfinancas.adapter;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class SectionListAdapter extends BaseAdapter implements ListAdapter, AdapterView.OnItemClickListener {

    /**
     * Merged position of each header mapped to its letter; insertion order keeps the keys
     * ascending, which updateHeaderVisibility relies on when it stops early.
     */
    private final Map<Integer, String> sectionTitles;
    /**
     * Merged position of each item row mapped to its index in the wrapped adapter.
     */
    private final Map<Integer, Integer> sectionPositions;
    /**
     * Each header view handed out by getSectionView, with the title it was last bound to.
     */
    private final Map<View, String> headerTexts;

    private final ListAdapter wrappedAdapter;
    protected final LayoutInflater inflater;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Single pinned header, created lazily by getHeaderView and never recorded in headerTexts.
     */
    private View headerView;

    /**
     * The wrapped adapter's type count plus one; the last type, viewTypeCount - 1, belongs to
     * header rows.
     */
    private int viewTypeCount;

    public SectionListAdapter(LayoutInflater inflater, ListAdapter wrappedAdapter) {
        this.sectionTitles = new LinkedHashMap<>();
        this.sectionPositions = new LinkedHashMap<>();
        this.headerTexts = new HashMap<>();
        this.wrappedAdapter = wrappedAdapter;
        this.inflater = inflater;

        // Rebuilds the position maps whenever the wrapped data changes, so header and item
        // positions follow it, and only then tells this adapter's own observers.
        wrappedAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                rebuildSections();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                rebuildSections();
                notifyDataSetInvalidated();
            }
        });

        // Builds the maps once here so counts are right before any change notification arrives.
        rebuildSections();
    }


    /** ---------------------------- Configurações iniciais ---------------------------- */

    private View getSectionView(View convertView, String title) {
        if (convertView == null) {
            convertView = createHeaderView();
        }
        // The title is set on both new and reused views, and the view is recorded so
        // updateHeaderVisibility can find it by title.
        setHeaderText(title, convertView);
        this.rememberHeaderText(title, convertView);
        return convertView;
    }

    private boolean equalsNullable(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Walks the wrapped items in order, comparing each first letter only with the previous one.
     * For "apple", "avocado", "banana" it yields header 0 "A", items 1->0 and 2->1, header 3 "B"
     * and item 4->2, five rows in all. Unsorted data such as "apple", "banana", "avocado" gives
     * three sections: A, B, A.
     */
    private synchronized void rebuildSections() {
        this.sectionTitles.clear();
        this.sectionPositions.clear();
        this.viewTypeCount = this.wrappedAdapter.getViewTypeCount() + 1;

        String previous = null;
        int index = 0;
        int count = this.wrappedAdapter.getCount();

        for (int i = 0; i < count; i++) {
            Object object = this.wrappedAdapter.getItem(i);
            // Locale.ENGLISH keeps upper-casing independent of the device language. An item whose
            // toString is empty makes substring throw, and a null item fails on toString.
            String title = object.toString().substring(0, 1).toUpperCase(Locale.ENGLISH);
            if (!this.equalsNullable(previous, title)) {
                this.sectionTitles.put(index++, title);
                previous = title;
            }
            this.sectionPositions.put(index++, i);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return this.wrappedAdapter.areAllItemsEnabled();
    }

    protected View createHeaderView() {
        return this.inflater.inflate(R.layout.view_configurar_currency_section, null);
    }

    /**
     * Returns null for a header position, so callers check isSectionPosition first.
     */
    protected Integer getWrappedPosition(int position) {
        return this.sectionPositions.get(position);
    }


    /** ---------------------------- Getters e Setters ---------------------------- */

    public synchronized String getSectionTitle(int position) {
        return this.isSectionPosition(position) ? this.sectionTitles.get(position) : null;
    }

    public synchronized View getHeaderView() {
        if (this.headerView == null) {
            this.headerView = this.createHeaderView();
        }
        return this.headerView;
    }

    @Override
    public synchronized int getCount() {
        // Headers plus items; with an empty wrapped adapter both maps are empty and the count is
        // 0.
        return this.sectionTitles.size() + this.sectionPositions.size();
    }

    @Override
    public synchronized Object getItem(int position) {
        return this.isSectionPosition(position)
                ? this.sectionTitles.get(position)
                : this.wrappedAdapter.getItem(this.getWrappedPosition(position));
    }

    @Override
    public long getItemId(int position) {
        // A header's id is the hash of its letter, so it stays the same across rebuilds.
        return this.isSectionPosition(position)
                ? this.sectionTitles.get(position).hashCode()
                : this.wrappedAdapter.getItemId(this.getWrappedPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        return this.isSectionPosition(position)
                ? this.viewTypeCount - 1 :
                this.wrappedAdapter.getItemViewType(this.getWrappedPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return this.isSectionPosition(position)
                ? this.getSectionView(convertView, this.sectionTitles.get(position))
                : this.wrappedAdapter.getView(this.getWrappedPosition(position), convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return this.viewTypeCount;
    }

    public synchronized boolean isSectionPosition(int position) {
        return this.sectionTitles.containsKey(position);
    }

    @Override
    public boolean hasStableIds() {
        return this.wrappedAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return this.wrappedAdapter.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows count as enabled, so taps on them reach onItemClick and then onSectionClick.
        return this.isSectionPosition(position) || this.wrappedAdapter
                .isEnabled(this.getWrappedPosition(position));
    }


    /** ---------------------------- Ações do User ----------------------------*/

    public void updateHeaderVisibility(int position) {
        // currentTitle is null unless position is a header; in that case no recorded header
        // matches and all are made visible.
        String currentTitle = this.getSectionTitle(position);
        boolean foundActive = false;
        // Only the first matching header view is hidden; when several share a title, HashMap
        // iteration order decides which one.
        for (Map.Entry<View, String> headerEntry : this.headerTexts.entrySet()) {
            if (headerEntry.getValue().equals(currentTitle) && !foundActive) {
                headerEntry.getKey().setVisibility(View.INVISIBLE);
                foundActive = true;
            }
            else {
                headerEntry.getKey().setVisibility(View.VISIBLE);
            }
        }

        // Walks the sections in ascending position and stops once one starts past position + 1, so
        // the pinned header ends on the last section starting at or before the next row. With
        // headers at 0 "A" and 3 "B", position 1 shows "A" and position 2 already shows "B".
        for (Map.Entry<Integer, String> sectionTitle : this.sectionTitles.entrySet()) {
            if (sectionTitle.getKey() > position+1) {
                break;
            }
            String name = sectionTitle.getValue();
            View headerView = this.getHeaderView();
            this.setHeaderText(name, headerView);
        }
    }


    /** ---------------------------- Ações paralelas ----------------------------*/

    protected synchronized void rememberHeaderText(String title, View view) {
        if (this.headerTexts.containsKey(view)) {
            this.headerTexts.remove(view);
        }
        this.headerTexts.put(view, title);
    }

    protected void setHeaderText(String title, View header) {
        TextView textView = header.findViewById(R.id.listTextView);
        textView.setText(title);
    }


    /** ---------------------------- Listeners ----------------------------*/

    protected void onSectionClick(String title) {

    }

    /**
     * Header taps go to onSectionClick. Item taps are forwarded with the position translated to
     * the wrapped adapter's index, while view and id pass through unchanged.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.isSectionPosition(position)) {
            String title = this.getSectionTitle(position);
            this.onSectionClick(title);
        }
        else {
            if (this.onItemClickListener != null) {
                position = this.getWrappedPosition(position);
                this.onItemClickListener.onItemClick(parent, view, position, id);
            }
        }
    }

    /**
     * Observers are attached to this adapter, which notifies them after the wrapped data changed
     * and the sections were rebuilt.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }
}
