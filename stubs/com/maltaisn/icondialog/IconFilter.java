// Stand-in for the not-served library com.maltaisn:icondialog 2.x (IconFilter): decides which icons
// of the pack match the search text of the IconDialog. With id search enabled, a number typed in the
// search field matches the icon of that id (and the ids that start with it).
package com.maltaisn.icondialog;

import java.util.ArrayList;
import java.util.List;

public class IconFilter {

    private boolean idSearchEnabled;

    public void setIdSearchEnabled(boolean idSearchEnabled) {
        this.idSearchEnabled = idSearchEnabled;
    }

    List<Icon> queryIcons(IconHelper helper, String query) {
        List<Icon> result = new ArrayList<>();
        String q = query == null ? "" : query.trim();
        for (int i = 0; i < helper.getIconCount(); i++) {
            Icon icon = helper.getIconAt(i);
            // Only an empty query or an id prefix matches, and only while id search is on. The
            // library also matches icons by their labels and tags.
            if (q.isEmpty() || (idSearchEnabled && String.valueOf(icon.getId()).startsWith(q))) {
                result.add(icon);
            }
        }
        return result;
    }
}
