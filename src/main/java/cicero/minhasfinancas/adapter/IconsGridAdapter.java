/*
 * Shows MaterialIcon entries as IconRowView cells and reports taps through OnItemClickedListener.
 * The index stored by setSelection is handed to each cell's bindIcon call, so every cell is drawn
 * against the same selected index.
 */
package cicero.minhasfinancas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.adapter.base.BaseAdapter;
import cicero.minhasfinancas.entity.system.MaterialIcon;
import cicero.minhasfinancas.views.row.IconRowView;
import cicero.minhasfinancas.views.row.IconRowView_;
import cicero.minhasfinancas.views.row.RowView;

import java.util.List;

public class IconsGridAdapter extends BaseAdapter<MaterialIcon> {

    public interface OnItemClickedListener {
        void onItemClicked(MaterialIcon icon);
    }

    private int selection;
    private OnItemClickedListener onItemClickedListener;

    public IconsGridAdapter(@NonNull Context context, @NonNull List<MaterialIcon> objects) {
        super(context, -1, objects);
    }

    /**
     * Only stores the index. Cells already on screen keep their old state until getView runs again
     * for them, for instance after notifyDataSetChanged.
     */
    public void setSelection(int selection) {
        this.selection = selection;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        IconRowView rowView;
        if (convertView == null) {
            rowView = IconRowView_.create(getContext());
        }
        else {
            rowView = (IconRowView) RowView.fromView(convertView);
        }
        rowView.bindIcon(getItem(position), position, selection);
        // A new click listener is set on every bind, replacing the one from the row's earlier
        // position, so a recycled cell reports the icon it now shows. onItemClickedListener is
        // called directly, so it must be set before the first tap.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickedListener.onItemClicked(getItem(position));
            }
        });
        return rowView;
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }
}
