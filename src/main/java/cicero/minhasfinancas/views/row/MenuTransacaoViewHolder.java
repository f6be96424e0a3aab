/*
 * View holder and drag preview for a reorderable list built on the draglistview library. The
 * holder keeps the row's title view and passes dragHandler as the handle id, with long-press
 * dragging turned off, so a drag starts from that handle. MenuTransacaoViewHolderDrag inflates
 * row_config_menu_transacoes as the floating view and copies the pressed row's text into it.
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

public class MenuTransacaoViewHolder extends DragItemAdapter.ViewHolder {
    public TextView titleView;

    public MenuTransacaoViewHolder(View view) {
        super(view, R.id.dragHandler, false);
        this.titleView = view.findViewById(R.id.textView);
        ImageView dragHandler = view.findViewById(R.id.dragHandler);
    }

    public static class MenuTransacaoViewHolderDrag extends DragItem {

        public MenuTransacaoViewHolderDrag(Context context) {
            super(context, R.layout.row_config_menu_transacoes);

        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            // The text is copied from the pressed row each time a drag starts, and the theme's
            // darker color sets the floating copy apart from the list.
            CharSequence text = ((TextView) clickedView.findViewById(R.id.textView)).getText();
            ((TextView) dragView.findViewById(R.id.textView)).setText(text);
            dragView.setBackgroundColor(ThemeApplication.getThemeColor(dragView.getContext(), R.attr.bottomViewBackgroundDarker));
        }
    }
}
