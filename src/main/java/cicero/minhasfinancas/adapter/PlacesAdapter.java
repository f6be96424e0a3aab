/*
 * Presents Place entries in a spinner, using PlaceSpinnerRowView both for the closed selection and
 * for each dropdown row. Both paths build a row when none is recycled and otherwise cast the
 * recycled view. They differ only in the flag passed to bindPlace: true in getDropDownView and
 * false in getView, so the row view can tell which of the two it is drawing.
 */
package cicero.minhasfinancas.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.fentanix.libraries.ionmodules.BaseAdapterIon;

import cicero.minhasfinancas.entity.Place;
import cicero.minhasfinancas.views.row.PlaceSpinnerRowView;
import cicero.minhasfinancas.views.row.PlaceSpinnerRowView_;
import cicero.minhasfinancas.views.row.RowView;

public class PlacesAdapter extends BaseAdapterIon<Place> {

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        PlaceSpinnerRowView rowView;
        if (convertView == null) {
            rowView = PlaceSpinnerRowView_.buildPlaceSpinnerRow(getContext());
        }
        else {
            rowView = (PlaceSpinnerRowView) RowView.fromView(convertView);
        }
        rowView.bindPlace(getItem(position), position, true);
        return rowView;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlaceSpinnerRowView rowView;
        if (convertView == null) {
            rowView = PlaceSpinnerRowView_.buildPlaceSpinnerRow(getContext());
        }
        else {
            rowView = (PlaceSpinnerRowView) RowView.fromView(convertView);
        }
        rowView.bindPlace(getItem(position), position, false);
        return rowView;
    }

    /**
     * Callable only from subclasses or this package; it hands the base class a null context, a
     * resource id of 0 and a null list.
     */
    protected PlacesAdapter() {
        super(null, 0, null);
    }
}
