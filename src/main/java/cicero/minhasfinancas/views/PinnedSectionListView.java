/*
 * Keeps a copy of the current section's header drawn over the top of the list while that section's
 * rows scroll under it. An internal scroll listener, installed in every constructor, works out on
 * each scroll which header applies. It builds that header from the adapter when the section
 * changes and computes how far the next header pushes it up. dispatchDraw then paints it above the
 * children. A listener set from outside is kept as a delegate and called first. Adapter positions
 * exclude list header views, so getHeaderViewsCount is subtracted before asking the adapter.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView cujos cabeçalhos de seção ficam presos no topo enquanto a seção rola. O adapter diz
 * quais tipos de view são cabeçalhos ({@link PinnedSectionListAdapter#isItemViewTypePinned(int)}).
 */
public class PinnedSectionListView extends ListView {

    /**
     * Adapter que informa quais tipos de view são cabeçalhos de seção
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * Receives every scroll event before the pinned header is updated.
     */
    private OnScrollListener delegateOnScrollListener;

    /**
     * Cabeçalho preso no topo (null quando não há)
     */
    private View pinnedView;
    /**
     * -1 whenever pinnedView is null; createPinnedView and destroyPinnedView change both together.
     */
    private int pinnedPosition = -1;
    /**
     * Zero or negative. It lifts the pinned header when the next section's header reaches it.
     */
    private int pinnedTranslateY;

    private final OnScrollListener onScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegateOnScrollListener != null) {
                delegateOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegateOnScrollListener != null) {
                delegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinnedView(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        // Goes straight to ListView, because the override below would store any other listener
        // only as the delegate.
        super.setOnScrollListener(onScrollListener);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(onScrollListener);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(onScrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Only the internal listener reaches ListView. Any other value, null included, replaces
        // the delegate, so pinning can't be detached from outside.
        if (listener == onScrollListener) {
            super.setOnScrollListener(listener);
        } else {
            delegateOnScrollListener = listener;
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The old pinned view came from the previous adapter's data, so it is dropped. The next
        // scroll event builds a new one.
        destroyPinnedView();
    }

    private PinnedSectionListAdapter getPinnedAdapter() {
        ListAdapter adapter = getAdapter();
        // ListView wraps the adapter when header or footer views are added, so the wrapped one is
        // checked for the pinned interface.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    /**
     * Posição do cabeçalho da seção que contém a posição informada, ou -1
     */
    public int findSectionPosition(int position) {
        PinnedSectionListAdapter adapter = getPinnedAdapter();
        // Walks back from position to 0. With headers at 0 and 5, position 7 gives 5 and position
        // 3 gives 0. A position past the end, a negative one, or rows before the first header give
        // -1.
        if (adapter == null || position >= adapter.getCount()) {
            return -1;
        }
        for (int i = position; i >= 0; i--) {
            if (adapter.isItemViewTypePinned(adapter.getItemViewType(i))) {
                return i;
            }
        }
        return -1;
    }

    private boolean isPinned(int position) {
        PinnedSectionListAdapter adapter = getPinnedAdapter();
        return adapter != null && position >= 0 && position < adapter.getCount()
                && adapter.isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinnedView(int firstVisibleItem, int visibleItemCount) {
        PinnedSectionListAdapter adapter = getPinnedAdapter();
        // With no adapter or nothing visible, nothing is pinned.
        if (adapter == null || visibleItemCount == 0) {
            destroyPinnedView();
            return;
        }
        // as posições da lista contam os header views; as do adapter não
        firstVisibleItem -= getHeaderViewsCount();

        // While a list header view is still first, the subtracted position is negative and -1
        // comes back, so nothing is pinned.
        int sectionPosition = findSectionPosition(firstVisibleItem);
        // o cabeçalho visível no topo, inteiro, não precisa de cópia presa
        if (sectionPosition == -1 || (sectionPosition == firstVisibleItem && getChildAt(0) != null
                && getChildAt(0).getTop() >= getPaddingTop())) {
            destroyPinnedView();
            return;
        }

        // The view is rebuilt only when the section changes, not on every scroll frame.
        if (pinnedView == null || pinnedPosition != sectionPosition) {
            createPinnedView(sectionPosition);
        }
        if (pinnedView == null) {
            return;
        }

        // o próximo cabeçalho empurra o preso para cima
        pinnedTranslateY = 0;
        // Only the first header below the top row counts. With a 40-pixel pinned view, no padding
        // and that header's top at 25, the shift is -15; a top at 40 or lower leaves it at 0.
        for (int i = 1; i < visibleItemCount; i++) {
            int position = firstVisibleItem + i;
            if (isPinned(position)) {
                View next = getChildAt(i);
                if (next != null) {
                    int bottom = pinnedView.getHeight() + getPaddingTop();
                    if (next.getTop() < bottom) {
                        pinnedTranslateY = next.getTop() - bottom;
                    }
                }
                break;
            }
        }
        invalidate();
    }

    private void createPinnedView(int position) {
        ListAdapter adapter = getPinnedAdapter();
        // A null convertView asks the adapter for a new view rather than one of the rows the list
        // recycles.
        View view = adapter.getView(position, null, this);
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
            view.setLayoutParams(params);
        }
        // Width is exactly the list's inner width. Height is exact when the layout params give a
        // fixed size, otherwise unconstrained so the view takes its natural height.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int heightSpec = params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        // Laid out at the origin; dispatchDraw moves it to the padding and the push-up offset.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        pinnedView = view;
        pinnedPosition = position;
    }

    /**
     * Redraws only when a header was actually shown.
     */
    private void destroyPinnedView() {
        if (pinnedView != null) {
            pinnedView = null;
            pinnedPosition = -1;
            invalidate();
        }
    }

    public int getPinnedPosition() {
        return pinnedPosition;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the pinned header covers the rows beneath it.
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            // Save and restore keep the translation from affecting later drawing.
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedTranslateY);
            drawChild(canvas, pinnedView, getDrawingTime());
            canvas.restoreToCount(save);
        }
    }
}
