/*
 * Supplies a fixed list of ContaImage entries to a dropdown and narrows it as the user types. The
 * loader passes the list to onLoadFinished, which keeps a private copy in images. The Filter
 * matches the typed text against each entry's localized label and replaces the adapter's shown
 * items with the matches. Each row is a ContaImageDropDownRowView bound to its item and position,
 * and the adapter takes its data once, so reloading is refused.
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
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.system.ContaImage;
import cicero.minhasfinancas.views.row.ContaImageDropDownRowView;
import cicero.minhasfinancas.views.row.ContaImageDropDownRowView_;

import java.util.ArrayList;
import java.util.List;

public class ContaSuggestionAdapter extends BaseLoaderAdapter<ContaImage, Filtro> {

    private Filter filter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            ContaImage contaImage = (ContaImage) resultValue;
            // The label resource is resolved through the context, so the chosen entry becomes the
            // same localized text that performFiltering matches against.
            return getContext().getString(contaImage.getLabelRes());
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                ArrayList<ContaImage> filterList = new ArrayList<ContaImage>();
                for (ContaImage s : images) {
                    // Both sides are lowercased before a substring test, so typing "CO" keeps an
                    // entry labelled "Conta corrente" because "conta corrente" contains "co".
                    if (getContext().getString(s.getLabelRes()).toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filterList.add(s);
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filterList;
                filterResults.count = filterList.size();
                return filterResults;
            } else {
                // A null constraint gives empty results with count 0, which publishResults treats
                // as no change.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<ContaImage> filterList = (ArrayList<ContaImage>) results.values;
            // With zero matches the items already shown are left in place rather than cleared.
            if (results.count > 0) {
                clear();
                for (ContaImage object : filterList) {
                    ContaSuggestionAdapter.this.add(object);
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
     * Holds the full loaded set apart from the adapter's own items, because publishResults clears
     * those, so each new filter pass starts again from all entries.
     */
    private List<ContaImage> images;


    @Override
    protected List<ContaImage> queryItems(Filtro filtroData) {
        // The filter argument is ignored, and the static ContaImage.images list is always
        // returned.
        return ContaImage.images;
    }

    @Override
    public void restartLoading() {
        // Always throws, so any reload attempt fails at once instead of reloading the fixed list.
        throw new RuntimeException("Este adapter nao deve ser recarregado. Deve ser criado apenas uma vez.");
    }

    public ContaSuggestionAdapter(@NonNull Activity activity, @NonNull LoaderManager loaderManager, int loaderId) {
        super(activity, loaderManager, loaderId, new ArrayList<ContaImage>());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<ContaImage>> loader, List<ContaImage> data) {
        // The copy is made before the base class receives data, so images is filled by the time
        // the base class uses the loaded list.
        this.images = new ArrayList<ContaImage>(data);
        super.onLoadFinished(loader, data);
    }


    @Override
    public View getItemView(int position, View view, final ViewGroup parent, final ContaImage item) {
        ContaImageDropDownRowView convertView = (ContaImageDropDownRowView) view;

        if (convertView == null) {
            // A new row is created only when there is no view to reuse.
            convertView = ContaImageDropDownRowView_.create(getContext());
        }

        // bind the item to the row
        convertView.bind(item, position);
        return convertView;

    }

}
