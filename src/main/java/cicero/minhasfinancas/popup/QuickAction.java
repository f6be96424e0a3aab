/*
 * Shows a list of ActionItems in a PopupWindow under an anchor view, in a row or a column. Items
 * are collected with addActionItem. show rebuilds the popup's TextViews from that list and skips
 * hidden items. Each click reports the item's position and id to the listener and then dismisses
 * the popup. An Intent can be stored alongside, for the caller to read back when it handles the
 * click.
 */
package cicero.minhasfinancas.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup de ações rápidas mostrado junto a uma view: uma lista de {@link ActionItem}s, na
 * horizontal ou na vertical. Só os itens visíveis aparecem.
 */
public class QuickAction {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context context;
    private final int orientation;
    private final List<ActionItem> actionItems = new ArrayList<>();
    private final PopupWindow window;
    private final LinearLayout track;

    private OnActionItemClickListener itemClickListener;
    /**
     * Tela aberta pela ação do dia tocado (pode ser null)
     */
    private Intent intentStart;

    public QuickAction(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;

        track = new LinearLayout(context);
        // Any value other than HORIZONTAL gives a column.
        track.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        track.setBackgroundColor(Color.WHITE);
        int padding = dp(4);
        track.setPadding(padding, padding, padding, padding);

        window = new PopupWindow(context);
        window.setContentView(track);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        window.setFocusable(true);
        // Together with focusable, this lets a touch outside the popup close it.
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates: at density 2.75, dp(4) is 11 and dp(12) is 33.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public void addActionItem(ActionItem action) {
        actionItems.add(action);
    }

    /**
     * Item na posição informada (na ordem em que foi adicionado)
     */
    public ActionItem getActionItem(int index) {
        return actionItems.get(index);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public Intent getIntentStart() {
        return intentStart;
    }

    public void setIntentStart(Intent intentStart) {
        this.intentStart = intentStart;
    }

    /**
     * Rebuilt on every show, so titles, icons and visibility changed after adding take effect the
     * next time the popup opens.
     */
    private void buildItems() {
        track.removeAllViews();
        for (int i = 0; i < actionItems.size(); i++) {
            final ActionItem action = actionItems.get(i);
            if (!action.isVisible()) {
                continue;
            }
            // pos is the index in the full list, hidden items included: with items [A hidden, B],
            // tapping B reports position 1.
            final int pos = i;
            TextView itemView = new TextView(context);
            itemView.setText(action.getTitle());
            itemView.setTextColor(Color.DKGRAY);
            itemView.setGravity(Gravity.CENTER_VERTICAL);
            itemView.setCompoundDrawablePadding(dp(8));
            itemView.setPadding(dp(12), dp(8), dp(12), dp(8));
            if (action.getIcon() != null) {
                itemView.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
            }
            // The listener field is read at tap time, so a listener set after show is still
            // called, and it runs before the popup closes.
            itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
                }
                dismiss();
            });
            track.addView(itemView);
        }
    }

    /**
     * Mostra o popup logo abaixo da view informada
     */
    public void show(View anchor) {
        buildItems();
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        window.dismiss();
    }
}
