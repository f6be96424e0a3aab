/*
 * Supplies account icons for a spinner. The closed selection is drawn with ContaImageRowView and
 * the open list with ContaImageDropDownRowView, each bound to the ContaImage at its position.
 */
package cicero.minhasfinancas.adapter.contas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import br.com.fentanix.libraries.ionmodules.BaseAdapterIon;

import cicero.minhasfinancas.entity.system.ContaImage;
import cicero.minhasfinancas.views.row.ContaImageDropDownRowView;
import cicero.minhasfinancas.views.row.ContaImageDropDownRowView_;
import cicero.minhasfinancas.views.row.ContaImageRowView;
import cicero.minhasfinancas.views.row.ContaImageRowView_;

import java.util.List;

public class ImagemContaSpinnerAdapter extends BaseAdapterIon<ContaImage> {

    public ImagemContaSpinnerAdapter(@NonNull Context context,
                                     @NonNull List<ContaImage> objects) {
        super(context, -1, objects);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        ContaImageDropDownRowView rowView;
        if (convertView == null) {
            rowView = ContaImageDropDownRowView_.create(getContext());
        } else {
            // Cast directly, so a non-null convertView must be a drop-down row that this method
            // built earlier.
            rowView = (ContaImageDropDownRowView) convertView;
        }
        rowView.bind(getItem(position), position);
        return rowView;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        ContaImageRowView rowView;
        if (convertView == null) {
            rowView = ContaImageRowView_.create(getContext());
        } else {
            // Same rule for the closed view: a reused view must be a ContaImageRowView, and it is
            // rebound to the item now at this position.
            rowView = (ContaImageRowView) convertView;
        }
        rowView.bind(getItem(position), position);
        return rowView;
    }

}
