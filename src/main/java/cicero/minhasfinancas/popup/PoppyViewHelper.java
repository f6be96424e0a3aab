/*
 * Pins a bar under a ListView or ScrollView and slides it out while the content scrolls down and
 * back in while it scrolls up. Each create method inflates the bar and wraps the scrolling view
 * and the bar in a new FrameLayout, placed where the view was. It then installs a scroll listener
 * that compares the new position with the last one and calls setVisible. The bar and the last
 * offset live in fields, so one helper serves one scrolling view at a time.
 */
package cicero.minhasfinancas.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import cicero.minhasfinancas.views.NotifyingScrollView;

/**
 * Coloca uma barra ("poppy view") presa embaixo de uma lista ou de um ScrollView: a barra
 * some ao rolar para baixo e volta ao rolar para cima.
 */
public class PoppyViewHelper {

    private static final long ANIMATION_DURATION = 300;

    private final Activity activity;
    private final LayoutInflater inflater;
    private View poppyView;
    private boolean visible = true;
    private int lastScrollY;

    public PoppyViewHelper(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Cria a barra para a lista de id informado, dentro de rootView
     *
     * @param onScrollListener listener da lista que continua recebendo a rolagem (pode ser null)
     */
    public View createPoppyViewOnListView(View rootView, int listViewId, int poppyViewResId,
                                          final AbsListView.OnScrollListener onScrollListener) {
        final ListView listView = rootView.findViewById(listViewId);
        poppyView = inflater.inflate(poppyViewResId, null);
        attachPoppyView(listView);

        // Replaces any scroll listener the list had, which is why the caller's own listener is
        // passed in and forwarded.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirstVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Direction is judged by the index of the first visible row, not by pixels. Going
                // from row 3 to row 4 hides the bar, going from 4 to 3 shows it, and scrolling
                // within row 3 changes nothing.
                if (firstVisibleItem > lastFirstVisible) {
                    setVisible(false);
                } else if (firstVisibleItem < lastFirstVisible) {
                    setVisible(true);
                }
                lastFirstVisible = firstVisibleItem;
            }
        });
        return poppyView;
    }

    /**
     * Cria a barra para o ScrollView informado
     */
    public View createPoppyViewOnScrollView(ScrollView scrollView, int poppyViewResId) {
        poppyView = inflater.inflate(poppyViewResId, null);
        attachPoppyView(scrollView);

        if (scrollView instanceof NotifyingScrollView) {
            ((NotifyingScrollView) scrollView).setOnScrollChangedListener((who, l, t, oldl, oldt) -> onScrollY(t));
        } else {
            scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> onScrollY(scrollY));
        }
        return poppyView;
    }

    private void onScrollY(int scrollY) {
        // Equal offsets leave the bar alone; lastScrollY is updated on every event, so each call
        // compares only with the previous event.
        if (scrollY > lastScrollY) {
            setVisible(false);
        } else if (scrollY < lastScrollY) {
            setVisible(true);
        }
        lastScrollY = scrollY;
    }

    /**
     * Envolve a view rolável num FrameLayout com a barra presa embaixo
     */
    private void attachPoppyView(View scrollable) {
        // The view must already have a parent, since it is taken out of it here.
        ViewGroup parent = (ViewGroup) scrollable.getParent();
        // Keeping the index and the original layout params puts the wrapper exactly where the
        // scrolling view was, so the surrounding layout is unchanged.
        int index = parent.indexOfChild(scrollable);
        ViewGroup.LayoutParams params = scrollable.getLayoutParams();
        parent.removeView(scrollable);

        FrameLayout wrapper = new FrameLayout(activity);
        wrapper.addView(scrollable, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams poppyParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        poppyParams.gravity = android.view.Gravity.BOTTOM;
        wrapper.addView(poppyView, poppyParams);
        parent.addView(wrapper, index, params);
    }

    private void setVisible(boolean visible) {
        // Ignores repeated requests, so a run of scroll events in one direction starts only one
        // animation.
        if (this.visible == visible || poppyView == null) {
            return;
        }
        this.visible = visible;
        // Hiding moves the bar down by its own height, just past the wrapper's bottom edge;
        // showing returns it to offset 0.
        poppyView.animate()
                .translationY(visible ? 0 : poppyView.getHeight())
                .setDuration(ANIMATION_DURATION)
                .start();
    }
}
