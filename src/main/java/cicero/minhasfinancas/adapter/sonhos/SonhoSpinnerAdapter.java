/*
 * Reuses the dream loading of SonhosAdapter and changes only how rows look inside a spinner.
 */
package cicero.minhasfinancas.adapter.sonhos;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.entity.Sonho;
import cicero.minhasfinancas.views.row.SonhoSpinnerRowView;

public class SonhoSpinnerAdapter extends SonhosAdapter {

    public SonhoSpinnerAdapter(@NonNull Activity context, @NonNull LoaderManager loaderManager, int loaderId) {
        super(context, loaderManager, loaderId);
    }

    /**
     * The final argument is true for rows in the opened drop-down list and false in getItemView
     * for the collapsed selection, so one row view class serves both.
     */
    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return SonhoSpinnerRowView.obtainView(getContext(), convertView, getItem(position), position, true);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, Sonho item) {
        return SonhoSpinnerRowView.obtainView(getContext(), convertView, item, position, false);
    }
}
