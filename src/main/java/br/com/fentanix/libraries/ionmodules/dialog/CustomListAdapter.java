/*
 * Draws each string of the array into its own row, using the layout resource it was given. Every
 * row is styled from the static item settings that CustomListDialog writes in its constructor.
 * Those settings are read on each getView call, so rows always take the values of the most
 * recently built CustomListDialog.
 */
package br.com.fentanix.libraries.ionmodules.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import br.com.fentanix.libraries.ionmodules.R;

/**
 * Custom Adapter to be used in the listview within the Custom list dialog.
 *
 */
class CustomListAdapter extends ArrayAdapter<String> {

    private final String[] items;
    private final int      layoutResource;

    CustomListAdapter(Context context, int resource, String[] items) {
        super(context,  resource,  items);
        layoutResource = resource;
        this.items = items;
    }

    @NonNull
    @Override
    public View getView(int position,  View convertView,  @NonNull ViewGroup parent) {
        // A recycled row view is reused, and a new one is inflated only when the list offers none.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(layoutResource, null);
        }

        // The row layout must contain a TextView with the id item_dialog_list_item, or this line
        // throws.
        TextView textView = (TextView) convertView.findViewById(R.id.item_dialog_list_item);
        textView.setText(items[position]);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, CustomListDialog.itemTextSize);
        // The horizontal gravity comes from the item alignment and is OR'd with CENTER_VERTICAL,
        // so text stays vertically centred whatever the alignment.
        textView.setGravity(BaseDialog.getGravityFromAlignment(CustomListDialog.itemAlignment) | Gravity.CENTER_VERTICAL);
        textView.setTypeface(CustomListDialog.typeface);
        // Any exception from applying the colour is swallowed, and the row keeps the colour it
        // already had.
        try{
            textView.setTextColor(CustomListDialog.itemColor);
        }catch (Exception e){}

        return convertView;
    }

}
