/*
 * A ListView that draws the adapter's header view as a pinned overlay above its rows and keeps the
 * adapter told about the first visible position as the list scrolls. setAdapter takes the header
 * only from a SectionListAdapter and also makes that adapter the item click listener. onMeasure
 * and onLayout size the header to the list's width at its natural height and place it at the
 * top-left, and dispatchDraw paints it after the rows.
 */
package cicero.minhasfinancas.activity.edit_currency;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cicero.minhasfinancas.adapter.SectionListAdapter;

/**
 * List of the currency screen whose current section title stays pinned at the top while the list
 * scrolls. The pinned header is the adapter's header view.
 */
public class SectionListView extends ListView implements AbsListView.OnScrollListener {

    private View pinnedHeader;

    public SectionListView(Context context) {
        super(context);
        init();
    }

    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The list registers itself as its own scroll listener; a later setOnScrollListener call
     * replaces it, and the header then stops following the scroll.
     */
    private void init() {
        setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Cleared first, so switching to an adapter that is not a SectionListAdapter drops the old
        // header.
        pinnedHeader = null;
        if (adapter instanceof SectionListAdapter) {
            SectionListAdapter sectionAdapter = (SectionListAdapter) adapter;
            setOnItemClickListener(sectionAdapter);
            pinnedHeader = sectionAdapter.getHeaderView();
            // The header is inflated without a parent, so it has no layout params to measure with.
            if (pinnedHeader != null && pinnedHeader.getLayoutParams() == null) {
                pinnedHeader.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            }
            // Syncs the adapter's header with the current position right away, before any scroll
            // event arrives.
            sectionAdapter.updateHeaderVisibility(getFirstVisiblePosition());
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeader != null) {
            // The height is left unspecified so the header takes its own content height, while it
            // shares the list's width constraint.
            measureChild(pinnedHeader, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeader != null) {
            pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The pinned header is drawn over the first rows once the list has items.
        if (pinnedHeader != null && getAdapter() != null && getAdapter().getCount() > 0) {
            drawChild(canvas, pinnedHeader, getDrawingTime());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Called on every scroll step; invalidate forces a redraw so the overlay reflects what the
     * adapter now puts in the header.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (getAdapter() instanceof SectionListAdapter) {
            ((SectionListAdapter) getAdapter()).updateHeaderVisibility(firstVisibleItem);
            invalidate();
        }
    }
}
