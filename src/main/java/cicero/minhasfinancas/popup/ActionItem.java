/*
 * Holds one popup entry: the id handed back to the click listener, a title, an optional icon and a
 * shown flag that QuickAction reads each time the popup opens.
 */
package cicero.minhasfinancas.popup;

import android.graphics.drawable.Drawable;

/**
 * Item de ação do {@link QuickAction}: id, título, ícone e se aparece no popup.
 */
public class ActionItem {

    private int actionId = -1;
    private String title;
    private Drawable icon;
    /**
     * A hidden item keeps its position in QuickAction's list, so the positions of the items after
     * it do not shift.
     */
    private boolean visible = true;

    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
