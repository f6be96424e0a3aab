// Stand-in for the not-served library com.roughike:bottom-bar 1.x (BottomBarTab): the icon and title of
// one tab of the BottomBar.
package com.roughike.bottombar;

public class BottomBarTab {

    final int iconResource;
    final String title;

    public BottomBarTab(int iconResource, String title) {
        this.iconResource = iconResource;
        this.title = title;
    }
}
