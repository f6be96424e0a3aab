// Stand-in for the not-served library com.roughike:bottom-bar 1.x (OnTabClickListener): told when a tab
// of the BottomBar is selected, or selected again.
package com.roughike.bottombar;

public interface OnTabClickListener {
    void onTabSelected(int position);

    void onTabReSelected(int position);
}
