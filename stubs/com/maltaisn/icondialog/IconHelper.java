// Stand-in for the not-served library com.maltaisn:icondialog 2.x (IconHelper): the singleton that
// loads the icon pack and hands out its icons by id. The pack here is the id range the app's data
// refers to (0 .. ICON_COUNT-1); an id outside it has no icon (null), as in the library.
package com.maltaisn.icondialog;

import android.content.Context;
import android.util.SparseArray;

public class IconHelper {

    static final int ICON_COUNT = 1000;

    private static IconHelper instance;

    private final SparseArray<Icon> icons = new SparseArray<>();

    private IconHelper() {
        for (int id = 0; id < ICON_COUNT; id++) {
            icons.put(id, new Icon(id));
        }
    }

    public static synchronized IconHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IconHelper();
        }
        return instance;
    }

    public Icon getIcon(int id) {
        return icons.get(id);
    }

    int getIconCount() {
        return icons.size();
    }

    Icon getIconAt(int index) {
        return icons.valueAt(index);
    }
}
