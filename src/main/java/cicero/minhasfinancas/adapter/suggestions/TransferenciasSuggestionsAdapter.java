/*
 * Loads transfer suggestions for a profile and filters them by description as the user types.
 * queryItems builds a Transferencias instance, lists suggestions for the effective profile id and
 * disposes of it, and onLoadFinished keeps a full copy in suggestions. The Filter chooses matches
 * from that copy, using prefix or any-part matching read from preferences at construction, and
 * replaces the adapter's shown items. Every row reports removals back to the adapter, and each
 * removal reloads the list.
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
import cicero.minhasfinancas.dal.Transferencias;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.system.TransferenciaSuggestion;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.views.row.TransferenciaSuggestionRowView;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;

public class TransferenciasSuggestionsAdapter extends BaseLoaderAdapter<TransferenciaSuggestion, Filtro> {

    /**
     * Set once from the preference in the constructor, with false meaning prefix matching. Later
     * changes to the preference do not affect an adapter that already exists.
     */
    private boolean matchAnywhere;

    public TransferenciasSuggestionsAdapter(@NonNull Activity activity, @NonNull LoaderManager loaderManager, int loaderId) {
        super(activity, loaderManager, loaderId, new ArrayList<TransferenciaSuggestion>(), false);
        this.matchAnywhere = Prefs.getBoolean("CHECK_QUALQUER_PARTE_SUGESTAO", false);

    }

    private void handleRemoved(int position, TransferenciaSuggestion item) {
        // The position and item are ignored, and the full list is queried again so that the cached
        // suggestions copy is rebuilt as well.
        super.restartLoading();
    }

    @Override
    public View getItemView(int position, View view, final ViewGroup parent, final TransferenciaSuggestion item) {
        final TransferenciaSuggestionRowView convertView = TransferenciaSuggestionRowView.create(getContext(), view, item, position);
        // Unlike the category suggestions adapter, the removal listener is attached to every row,
        // with no condition.
        convertView.setOnSuggestionRemovedListener((position1, item1) -> handleRemoved(position1, item1));
        return convertView;
    }

    private Filter filter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            TransferenciaSuggestion suggestion = (TransferenciaSuggestion) resultValue;
            // The description is both the text used for the chosen suggestion and the text the
            // filter compares against.
            return suggestion.getDescription();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                ArrayList<TransferenciaSuggestion> filterList = new ArrayList<>();
                for (TransferenciaSuggestion s : suggestions) {
                    // Both strings are lowercased first. For example, "ban" matches "Banco" in
                    // either mode, but matches "Pagamento banco" only when matchAnywhere is true.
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
                // A null constraint gives count 0, which publishResults treats as nothing to
                // change.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<TransferenciaSuggestion> filterList = (ArrayList<TransferenciaSuggestion>) results.values;
            // When nothing matches, the previously shown items remain instead of being cleared.
            if (results.count > 0) {
                clear();
                for (TransferenciaSuggestion object : filterList) {
                    TransferenciasSuggestionsAdapter.this.add(object);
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
     * Full list from the last load, so filtering can start again from every suggestion after
     * publishResults has cleared the adapter's items.
     */
    private List<TransferenciaSuggestion> suggestions;

    @Override
    protected List<TransferenciaSuggestion> queryItems(Filtro filtroData) {
        // A missing filter or profile id falls back to the active profile id.
        final Integer profileId = filtroData != null ? filtroData.getProfileId() : null;
        final Integer effectiveProfileId = profileId == null ? ProfileManager.getInstance().getProfileId() : profileId;
        // A new Transferencias is created for each query and disposed of right after listing.
        Transferencias transferencias = new Transferencias();
        List<TransferenciaSuggestion> result = transferencias.listSuggestions(effectiveProfileId);
        transferencias.dispose();
        return result;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<TransferenciaSuggestion>> loader, List<TransferenciaSuggestion> data) {
        // The copy is stored before the base class takes the data, so suggestions is ready for the
        // next filter pass.
        this.suggestions = new ArrayList<>(data);
        super.onLoadFinished(loader, data);
    }

}
