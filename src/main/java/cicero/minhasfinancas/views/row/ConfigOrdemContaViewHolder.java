/*
 * Same drag-to-reorder pairing as for cards, applied to account rows: the holder exposes the row's
 * title and circular image, and the DragItem, built from R.layout.row_config_ordem_conta, mirrors
 * the dragged row's title and icon and paints a darker theme background.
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

public class ConfigOrdemContaViewHolder extends DragItemAdapter.ViewHolder
{

    public TextView textView;
    public CircleImageView image;

    public ConfigOrdemContaViewHolder(View itemView) {
        // The row can only be dragged from the view with id R.id.dragHandler; the false argument
        // disables long-press dragging.
        super(itemView, R.id.dragHandler, false);

        textView = itemView.findViewById(R.id.textView);
        ImageView dragHandler = itemView.findViewById(R.id.dragHandler);
        image = itemView.findViewById(R.id.image);
    }

    public static class ConfigOrdemContaViewHolderDrag extends DragItem {

        public ConfigOrdemContaViewHolderDrag(Context context) {
            super(context,  R.layout.row_config_ordem_conta);
        }

        @Override
        public void onBindDragView(View listView, View dragView) {
            TextView textView = dragView.findViewById(R.id.textView);
            CharSequence text = ((TextView) listView.findViewById(R.id.textView)).getText();
            textView.setText(text);

            CircleImageView iconView = dragView.findViewById(R.id.image);
            // Needs an Integer drawable id stored as the tag of the list row's image view;
            // otherwise the cast or the unboxing throws.
            iconView.setImageResource((Integer) listView.findViewById(R.id.image).getTag());

            int bgColor = ThemeApplication.getThemeColor(dragView.getContext(), R.attr.bottomViewBackgroundDarker);
            dragView.setBackgroundColor(bgColor);
        }
    }

}
