/*
 * Holds one row of a drag-reorderable list, a text label with a switch, and draws the floating
 * copy shown while a row is dragged. The holder names dragHandler as the grab handle, and the
 * nested DragItem copies the dragged row's text and switch state into its own view.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;

import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragItemAdapter;

public class WidgetResumoViewHolder extends DragItemAdapter.ViewHolder {

    public TextView textView;
    public SwitchCompat switchCompat;

    public WidgetResumoViewHolder(final View itemView) {
        // In the draglistview ViewHolder, the third argument turns off long-press dragging, so
        // dragging starts from the dragHandler view.
        super(itemView, R.id.dragHandler, false);
        textView = itemView.findViewById(R.id.textView);
        switchCompat = itemView.findViewById(R.id.switchCompat);
        ImageView dragHandler = itemView.findViewById(R.id.dragHandler);
    }

    public static class WidgetResumoViewHolderDrag extends DragItem {

        public WidgetResumoViewHolderDrag(Context context) {
            // The floating view is inflated from the same row_widget_resumo layout, so the same
            // ids can be looked up in both views.
            super(context, R.layout.row_widget_resumo);
        }

        @Override
        public void onBindDragView(View itemView, View dragView) {

            TextView textView = itemView.findViewById(R.id.textView);
            ((TextView) dragView.findViewById(R.id.textView)).setText(textView.getText());
            SwitchCompat switchCompat = dragView.findViewById(R.id.switchCompat);
            switchCompat.setChecked(((SwitchCompat) itemView.findViewById(R.id.switchCompat))
                    .isChecked());
            // Skips the switch's toggle animation so the copy shows the copied state at once.
            switchCompat.jumpDrawablesToCurrentState();

            // Takes its background color from the theme's bottomViewBackground attribute.
            dragView.setBackgroundColor(ThemeApplication.getColorAttr(itemView
                    .getContext(), R.attr.bottomViewBackground));
        }
    }

}
