// Stand-in for the not-served library com.roughike:bottom-bar 1.x (BottomBar): attach() puts a bar of
// tabs (icon and title each) under a view of the layout. One tab is selected at a time, tinted with the
// active colour while the others take the inactive colour; clicks and selectTabAtPosition() tell the
// OnTabClickListener. The selected tab is kept in the saved instance state and restored on attach.
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBar extends LinearLayout {

    private static final String STATE_CURRENT_SELECTED_TAB = "STATE_CURRENT_SELECTED_TAB";

    private final LinearLayout bar;
    private BottomBarTab[] items;
    private View[] tabViews;
    private int currentTabPosition;
    private OnTabClickListener listener;
    private int activeTabColor = Color.BLACK;
    private int inactiveIconColor = 0x8A000000;
    private int shiftingIconColor = Color.WHITE;
    private boolean fixedMode;
    private boolean darkTheme;
    private boolean topOffset = true;
    private boolean navBarGoodness = true;
    private boolean tabletGoodness = true;

    private BottomBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setBackgroundColor(Color.WHITE);
    }

    /** Wraps the given view of a layout: the view keeps its place, with the bar below it. */
    public static BottomBar attach(View view, Bundle savedInstanceState) {
        BottomBar bottomBar = new BottomBar(view.getContext());
        ViewGroup parent = (ViewGroup) view.getParent();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int index = -1;
        if (parent != null) {
            index = parent.indexOfChild(view);
            parent.removeView(view);
        }
        bottomBar.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        bottomBar.addView(bottomBar.bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dp(view.getContext(), 56)));
        if (parent != null) {
            parent.addView(bottomBar, index, params != null ? params
                    : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (savedInstanceState != null) {
            bottomBar.currentTabPosition = savedInstanceState.getInt(STATE_CURRENT_SELECTED_TAB, 0);
        }
        return bottomBar;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_CURRENT_SELECTED_TAB, currentTabPosition);
    }

    // ---- looks ---------------------------------------------------------------------------------

    public void noTopOffset() {
        // This call, noNavBarGoodness and noTabletGoodness only store a flag. Nothing in this stub
        // reads those flags, so the bar looks the same whether or not they are called. In the
        // library, these calls change the bar's layout.
        topOffset = false;
    }

    public void noNavBarGoodness() {
        navBarGoodness = false;
    }

    public void noTabletGoodness() {
        tabletGoodness = false;
    }

    public void useFixedMode() {
        fixedMode = true;
        updateTabs();
    }

    public void useDarkTheme() {
        darkTheme = true;
        bar.setBackgroundColor(Color.rgb(33, 33, 33));
        inactiveIconColor = 0x99FFFFFF;
        updateTabs();
    }

    public void setFixedInactiveIconColor(int color) {
        inactiveIconColor = color;
        updateTabs();
    }

    public void setShiftingIconColor(int color) {
        shiftingIconColor = color;
        updateTabs();
    }

    public void setActiveTabColor(int color) {
        activeTabColor = color;
        updateTabs();
    }

    public View getBar() {
        return bar;
    }

    // ---- tabs ----------------------------------------------------------------------------------

    public void setItems(BottomBarTab... bottomBarTabs) {
        int count = 0;
        for (BottomBarTab t : bottomBarTabs) if (t != null) count++;
        items = new BottomBarTab[count];
        int i = 0;
        for (BottomBarTab t : bottomBarTabs) if (t != null) items[i++] = t;
        if (currentTabPosition >= items.length) currentTabPosition = 0;

        bar.removeAllViews();
        tabViews = new View[items.length];
        Context context = getContext();
        for (int p = 0; p < items.length; p++) {
            LinearLayout tab = new LinearLayout(context);
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(context);
            icon.setImageResource(items[p].iconResource);
            tab.addView(icon, new LayoutParams(dp(context, 24), dp(context, 24)));
            TextView title = new TextView(context);
            title.setText(items[p].title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.setSingleLine(true);
            tab.addView(title, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            final int position = p;
            tab.setOnClickListener(v -> onTabClicked(position));
            bar.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            tabViews[p] = tab;
        }
        updateTabs();
    }

    /** Sets the listener; with tabs present, it is told at once which tab is selected. */
    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
        if (listener != null && items != null && items.length > 0) {
            listener.onTabSelected(currentTabPosition);
        }
    }

    public void selectTabAtPosition(int position, boolean animate) {
        if (items == null || position < 0 || position >= items.length) {
            throw new IndexOutOfBoundsException("Can't select tab at position " + position);
        }
        // The animate argument is ignored, so the tab switches without the animation the library
        // can play.
        onTabClicked(position);
    }

    private void onTabClicked(int position) {
        boolean reselected = position == currentTabPosition;
        currentTabPosition = position;
        updateTabs();
        if (listener == null) return;
        if (reselected) listener.onTabReSelected(position);
        else listener.onTabSelected(position);
    }

    private void updateTabs() {
        if (tabViews == null) return;
        for (int p = 0; p < tabViews.length; p++) {
            boolean selected = p == currentTabPosition;
            int color = selected ? activeTabColor : (fixedMode ? inactiveIconColor : shiftingIconColor);
            ViewGroup tab = (ViewGroup) tabViews[p];
            ((ImageView) tab.getChildAt(0)).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            TextView title = (TextView) tab.getChildAt(1);
            title.setTextColor(color);
            title.setVisibility(fixedMode || selected ? VISIBLE : GONE);
            tab.setSelected(selected);
        }
    }

    private static int dp(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
