/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout and draws a sliding
 * indicator rectangle in onDraw. setViewPager must be called first: it registers the inner
 * PageListener on the pager and fills the tabs. From then on, scroll events update currentPosition
 * and currentPositionOffset, which onDraw reads to place the indicator and scrollToChild uses to
 * keep the tab visible. Every event is also forwarded to the optional delegate listener.
 */
package br.com.fentanix.libraries.ionmodules;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Barra de abas de um ViewPager: uma aba por página, com o título da página
 * ({@link PagerAdapter#getPageTitle(int)}), e um indicador sob a aba atual que acompanha a
 * rolagem. Tocar numa aba muda a página.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The only child of the scroll view, with tab i at child index i.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PageListener pageListener = new PageListener();

    private ViewPager pager;
    /**
     * Callers get page events through this, since the strip registers its own listener on the
     * pager.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;

    private int tabCount;
    private int currentPosition = 0;
    /**
     * Fraction, from 0 up to 1, of the way from currentPosition toward the next page.
     */
    private float currentPositionOffset = 0f;

    private int indicatorColor = 0xFF666666;
    private int indicatorHeight;
    private int tabPadding;
    private int tabTextSize;
    private int tabTextColor = Color.WHITE;
    private Typeface tabTypeface = null;
    private int tabTypefaceStyle = Typeface.BOLD;
    /**
     * Always true, so tabs always share the width equally.
     */
    private final boolean shouldExpand = true;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the container to the full width so that weighted tabs fill the strip.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, and the indicator is drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        indicatorHeight = dp(3);
        tabPadding = dp(24);
        // Kept in pixels and later applied with COMPLEX_UNIT_PX, so it is not scaled twice.
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());
        indicatorPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Converts dp to whole pixels, truncating. At density 2.0, dp(3) is 6.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("O ViewPager não tem adapter.");
        }
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Recria as abas a partir das páginas do adapter
     */
    public void notifyDataSetChanged() {
        // Reads pager, so it needs setViewPager first. Call it again when the page count or titles
        // change; a null title gives an empty tab.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();

        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title != null ? title.toString() : "");
        }

        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setOnClickListener(v -> pager.setCurrentItem(position));

        // A width of 0 with weight 1 splits the space evenly, for example three tabs of 300px each
        // in 900px.
        LinearLayout.LayoutParams params = shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabsContainer.addView(tab, position, params);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                tab.setTypeface(tabTypeface, tabTypefaceStyle);
                tab.setTextColor(tabTextColor);
                // The current tab is fully opaque and the others are at 70%.
                tab.setAlpha(i == currentPosition ? 1f : 0.7f);
            }
        }
    }

    /**
     * Puts the tab's left edge plus the offset at the view's left edge. HorizontalScrollView
     * clamps the value, so nothing moves when the tabs fit.
     */
    private void scrollToChild(int position, int offset) {
        if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }

        final int height = getHeight();
        View currentTab = tabsContainer.getChildAt(currentPosition);
        // Null when currentPosition has no tab, for example just after the adapter shrank.
        if (currentTab == null) {
            return;
        }
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();

        // durante a rolagem, o indicador fica entre a aba atual e a próxima
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Linear blend between the two tabs. With tab 0 at 0–300, tab 1 at 300–600 and offset
            // 0.25, the indicator spans 75–375.
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }

        indicatorPaint.setColor(indicatorColor);
        // A full-width-of-tab bar, indicatorHeight tall, along the bottom edge.
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    /**
     * Fonte das abas; um estilo negativo mantém o estilo atual
     */
    public void setTypeface(Typeface typeface, int style) {
        this.tabTypeface = typeface;
        // With a negative style, the typeface's own style is used, or the current style is kept
        // when the typeface is null.
        if (style >= 0) {
            this.tabTypefaceStyle = style;
        } else if (typeface != null) {
            this.tabTypefaceStyle = typeface.getStyle();
        }
        updateTabStyles();
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Tab alpha is not changed here; only onPageSelected restyles the tabs.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (position < tabsContainer.getChildCount()) {
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling stops, the strip snaps to the selected tab with no partial offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            // Clears the offset so the indicator sits exactly under the new tab.
            currentPositionOffset = 0f;
            updateTabStyles();
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }
}
