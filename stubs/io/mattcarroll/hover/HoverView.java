// Stand-in for the not-served library io.mattcarroll.hover:hover (HoverView): the floating menu. When
// collapsed it shows only the tab of the selected section (a tap expands it); when expanded it shows
// the row of section tabs, the selector under the selected one and that section's content (a tap on
// the selected tab collapses it again).
package io.mattcarroll.hover;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class HoverView extends LinearLayout {

    private final LinearLayout tabRow;
    private final TabSelectorView tabSelectorView;
    private final FrameLayout contentContainer;
    private final FrameLayout collapsedTabContainer;
    private HoverMenu menu;
    private HoverMenu.Section selectedSection;
    private boolean expanded;

    public HoverView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        collapsedTabContainer = new FrameLayout(context);
        tabRow = new LinearLayout(context);
        tabRow.setOrientation(HORIZONTAL);
        tabSelectorView = new TabSelectorView(context);
        int selectorId = context.getResources().getIdentifier("tabselector", "id", context.getPackageName());
        if (selectorId != 0) tabSelectorView.setId(selectorId);
        contentContainer = new FrameLayout(context);
        addView(collapsedTabContainer, new LayoutParams(dp(56), dp(56)));
        addView(tabRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));
        addView(tabSelectorView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(8)));
        addView(contentContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // The collapsed tab here only expands on a tap. It cannot be dragged around the screen or
        // docked to an edge, as the hover library's floating tab can.
        collapsedTabContainer.setOnClickListener(v -> expand());
        showCollapsed();
    }

    public void setMenu(HoverMenu menu) {
        this.menu = menu;
        tabRow.removeAllViews();
        for (HoverMenu.Section section : menu.getSections()) {
            FrameLayout tab = new FrameLayout(getContext());
            tab.setOnClickListener(v -> onTabClicked(section));
            tabRow.addView(tab, new LayoutParams(dp(56), dp(56)));
        }
        selectSection(menu.getSectionCount() > 0 ? menu.getSection(0) : null);
    }

    public void expand() {
        expanded = true;
        showExpanded();
    }

    public void collapse() {
        expanded = false;
        showCollapsed();
    }

    public boolean isExpanded() {
        return expanded;
    }

    private void onTabClicked(HoverMenu.Section section) {
        if (section == selectedSection) {
            collapse();
        } else {
            selectSection(section);
            if (expanded) showExpanded();
        }
    }

    private void selectSection(HoverMenu.Section section) {
        if (selectedSection != null && expanded) selectedSection.getContent().onHidden();
        selectedSection = section;
        if (expanded) showExpanded();
        else showCollapsed();
    }

    private void placeTabViews() {
        collapsedTabContainer.removeAllViews();
        if (menu == null) return;
        int i = 0;
        for (HoverMenu.Section section : menu.getSections()) {
            View tabView = section.getTabView();
            if (tabView.getParent() != null) ((ViewGroup) tabView.getParent()).removeView(tabView);
            ViewGroup target = expanded ? (ViewGroup) tabRow.getChildAt(i)
                    : (section == selectedSection ? collapsedTabContainer : null);
            if (target != null) target.addView(tabView);
            i++;
        }
    }

    private void showCollapsed() {
        placeTabViews();
        collapsedTabContainer.setVisibility(VISIBLE);
        tabRow.setVisibility(GONE);
        tabSelectorView.setVisibility(GONE);
        if (contentContainer.getChildCount() > 0 && selectedSection != null) {
            selectedSection.getContent().onHidden();
        }
        contentContainer.removeAllViews();
        contentContainer.setVisibility(GONE);
    }

    private void showExpanded() {
        placeTabViews();
        collapsedTabContainer.setVisibility(GONE);
        tabRow.setVisibility(VISIBLE);
        tabSelectorView.setVisibility(VISIBLE);
        contentContainer.removeAllViews();
        if (selectedSection != null) {
            int index = menu.getSections().indexOf(selectedSection);
            tabSelectorView.setSelectedTabCenterX(dp(56) * index + dp(28));
            View content = selectedSection.getContent().getView();
            if (content.getParent() != null) ((ViewGroup) content.getParent()).removeView(content);
            contentContainer.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    selectedSection.getContent().isFullscreen() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
            contentContainer.setVisibility(VISIBLE);
            selectedSection.getContent().onShown();
        }
    }

    private int dp(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics()));
    }
}
