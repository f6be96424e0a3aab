/*
 * Loads description suggestions for a profile and filters them as the user types, optionally
 * wiring click, long-click and removal callbacks on each row. queryItems asks the
 * SuggestionCollection for suggestions of the enabled types, and onLoadFinished keeps a full copy
 * in suggestions. The Filter then picks matches from that copy and swaps them into the adapter's
 * items. A removal reported by a row restarts loading, which refreshes the copy. Matching by
 * prefix or by any part of the text is read once from preferences at construction.
 */
package cicero.minhasfinancas.adapter.suggestions;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.contracts.SuggestionCollection;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.system.SuggestionCatSub;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.row.SuggestionRowView;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;

public class SuggestionsAdapter extends BaseLoaderAdapter<SuggestionCatSub, Filtro> {

    /**
     * One flag per suggestion type, passed to both the query and the row views. When the
     * constructor gets null, it uses five flags that are all true.
     */
    private boolean[] enabledTypes;

    private OnItemClickedListener onItemClickedListener;
    private final SuggestionCollection collection;
    /**
     * Read once in the constructor, so changing the preference later has no effect on an adapter
     * that already exists.
     */
    private final boolean matchAnywhere;

    public SuggestionsAdapter(@NonNull Activity activity, @NonNull LoaderManager loaderManager, int loaderId, boolean[] enabledTypes, final SuggestionCollection collection) {
        super(activity, loaderManager, loaderId, new ArrayList<SuggestionCatSub>(), false);
        this.collection = collection;
        this.enabledTypes = enabledTypes == null ? new boolean[]{true, true, true, true, true} : enabledTypes;
        // The preference defaults to false, which means prefix matching.
        this.matchAnywhere = Prefs.getBoolean("CHECK_QUALQUER_PARTE_SUGESTAO", false);

    }

    public boolean[] getEnabledTypes() {
        return enabledTypes;
    }

    public OnItemClickedListener getOnItemClickedListener() {
        return onItemClickedListener;
    }

    private void handleClick(SuggestionRowView view, SuggestionCatSub item, int position, View v) {
        if (getOnItemClickedListener() != null) {
            getOnItemClickedListener().onItemClicked(view, item, position);
        }
    }

    private boolean handleLongClick(SuggestionRowView view, SuggestionCatSub item, int position, View v) {
        if (getOnItemClickedListener() != null) {
            // Haptic feedback is given only when a listener will handle the long click.
            UIUtils.performLongClickFeedback();
            getOnItemClickedListener().onItemLongClicked(view, item, position);
            // Returning true marks the long click as consumed. Without a listener it returns false
            // and the event is left unhandled.
            return true;
        }

        return false;
    }

    @Override
    public View getItemView(int position, View view, final ViewGroup parent, final SuggestionCatSub item) {
        final SuggestionRowView convertView = SuggestionRowView.obtain(getContext(), view, item, enabledTypes, position);

        // The listener is checked when each row is bound. A listener set after rows were bound
        // reaches only rows bound later, and without a listener the rows get no row background and
        // no removal handling.
        if (getOnItemClickedListener() != null) {

            convertView.setBackground(ThemeApplication.getRowBackground(getContext()));
            convertView.setOnClickListener((view1) -> handleClick(convertView, item, position, view1));
            convertView.setOnLongClickListener((view1) -> handleLongClick(convertView, item, position, view1));
            convertView.setOnSuggestionRemovedListener((position1, item1) -> handleRemoved(position1, item1));
        }

        return convertView;
    }

    private void handleRemoved(int position, SuggestionCatSub item) {
        // Both arguments are ignored, and the whole list is reloaded from the collection rather
        // than the one item being dropped locally.
        super.restartLoading();
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    private Filter filter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            SuggestionCatSub suggestion = (SuggestionCatSub) resultValue;
            return suggestion.getDescription();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                ArrayList<SuggestionCatSub> filterList = new ArrayList<>();
                for (SuggestionCatSub s : suggestions) {
                    // For example, "me" keeps "Mercado" in both modes, but keeps "Supermercado"
                    // only when matchAnywhere is true, since that description does not start with
                    // "me".
                    if ((matchAnywhere && s.getDescription().toLowerCase().contains(constraint.toString().toLowerCase())) ||
                            (!matchAnywhere && s.getDescription().toLowerCase().startsWith(constraint.toString().toLowerCase()))) {
                        filterList.add(s);
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filterList;
                filterResults.count = filterList.size();
                return filterResults;
            } else {
                // A null constraint gives count 0, so publishResults leaves the current items
                // unchanged.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<SuggestionCatSub> filterList = (ArrayList<SuggestionCatSub>) results.values;
            // With no matches the earlier list stays visible instead of being emptied.
            if (results.count > 0) {
                clear();
                for (SuggestionCatSub object : filterList) {
                    SuggestionsAdapter.this.add(object);
                }
                notifyDataSetChanged();
            }
        }
    };

    @NonNull
    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Full result of the last load, kept separate because publishResults clears the adapter's own
     * items.
     */
    private List<SuggestionCatSub> suggestions;


    @Override
    protected List<SuggestionCatSub> queryItems(Filtro filtroData) {
        // With no filter or no profile id in it, the current profile id is used as the query key.
        final Integer profileId = filtroData != null ? filtroData.getProfileId() : null;
        final Integer effectiveProfileId = profileId == null ? ProfileManager.getInstance().getProfileId() : profileId;

        // The query is bracketed by release before it and dispose after it on the same collection.
        collection.release();
        List<SuggestionCatSub> suggestionsCatSub = collection.getSuggestions(effectiveProfileId, enabledTypes);
        collection.dispose();
        return suggestionsCatSub;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<SuggestionCatSub>> loader, List<SuggestionCatSub> data) {
        // The copy is taken before the base class receives data, so filtering works on its own
        // list.
        this.suggestions = new ArrayList<>(data);
        super.onLoadFinished(loader, data);
    }

    /**
     * The view passed to both callbacks is the whole row, not the child view that took the touch.
     */
    public interface OnItemClickedListener {
        void onItemLongClicked(View view, SuggestionCatSub item, int position);

        void onItemClicked(View view, SuggestionCatSub item, int position);
    }

}
