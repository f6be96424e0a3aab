/*
 * View holder and drag image for reordering card rows in a DragListView. The holder keeps the
 * row's text and circular image, and the nested DragItem copies that row's text, its icon and a
 * theme background into the floating view shown while dragging.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;

import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragItemAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

public class ConfigOrdemCartaoViewHolder extends DragItemAdapter.ViewHolder
{

    public TextView textView;
    public CircleImageView image;

    public ConfigOrdemCartaoViewHolder(View itemView) {
        // Passes R.id.dragHandler as the drag handle id; false turns off starting a drag by
        // long-pressing the row.
        super(itemView, R.id.dragHandler, false);

        textView = itemView.findViewById(R.id.textView);
        ImageView dragHandler = itemView.findViewById(R.id.dragHandler);
        image = itemView.findViewById(R.id.image);
    }


    public static class ConfigOrdemCartaoViewHolderDrag extends DragItem {

        public ConfigOrdemCartaoViewHolderDrag(Context context) {
            super(context, R.layout.row_config_ordem_cartao);
        }

        @Override
        public void onBindDragView(View listView, View dragView) {
            TextView textView = dragView.findViewById(R.id.textView);
            CharSequence text = ((TextView) listView.findViewById(R.id.textView)).getText();
            textView.setText(text);

            CircleImageView iconView = dragView.findViewById(R.id.image);
            // The icon resource id is read from the tag of the row's image view, so that tag must
            // hold an Integer; a missing tag fails on unboxing.
            iconView.setImageResource((Integer) listView.findViewById(R.id.image).getTag());

            int bgColor = ThemeApplication.getThemeColor(dragView.getContext(), R.attr.bottomViewBackgroundDarker);
            dragView.setBackgroundColor(bgColor);
        }
    }

}
