// Stand-in for the not-served library com.hlab.fabrevealmenu:fab-reveal-menu (FABRevealMenu): a
// FrameLayout holding a menu view that stays hidden until its anchor (a floating action button) is
// clicked; then the menu shows in place of the anchor until closeMenu() hides it and brings the
// anchor back.
package com.hlab.fabrevealmenu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FABRevealMenu extends FrameLayout {

    private View anchorView;
    private boolean showing;

    public FABRevealMenu(Context context) {
        this(context, null);
    }

    public FABRevealMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FABRevealMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(INVISIBLE);
    }

    /** The view whose click reveals the menu. */
    public void bindAnchorView(View anchorView) {
        this.anchorView = anchorView;
        // Unlike the library, which reveals the menu from the button with an animation, this stub
        // shows the menu at once and hides the anchor at the same moment.
        anchorView.setOnClickListener(v -> showMenu());
    }

    public void showMenu() {
        if (anchorView == null) {
            throw new IllegalStateException("Anchor view cannot be null");
        }
        showing = true;
        setVisibility(VISIBLE);
        anchorView.setVisibility(INVISIBLE);
    }

    public void closeMenu() {
        if (!showing) return;
        showing = false;
        setVisibility(INVISIBLE);
        if (anchorView != null) anchorView.setVisibility(VISIBLE);
    }

    public boolean isShowing() {
        return showing;
    }
}
