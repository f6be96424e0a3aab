// Stand-in for the not-served library io.mattcarroll.hover:hover (Content): the screen a section of a
// HoverMenu shows when the menu is expanded.
package io.mattcarroll.hover;

import android.view.View;

public interface Content {
    View getView();

    boolean isFullscreen();

    void onShown();

    void onHidden();
}
