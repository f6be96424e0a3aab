/*
 * Keeps a shadow flag in step with whether a list, recycler or scroll view sits at its top. Each
 * bind method first reports the shadow hidden and then registers a scroll callback. On API 23 and
 * later that callback is the view's own OnScrollChangeListener; on earlier versions it is a
 * ViewTreeObserver OnScrollChangedListener. On every scroll event the factory methods ask a
 * position checker: a true "at top" answer reports the shadow hidden, and false reports it shown.
 */
package cicero.minhasfinancas.views.util;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollElevationMonitor {

    /**
     * Builds the API 23+ listener, which asks the checker on every scroll change. The checker gets
     * the view and both the old and new offsets, so it can decide from the callback's numbers
     * alone.
     */
    public static View.OnScrollChangeListener createScrollChangeListener(@NonNull OnShadowChangeListener listener,
                                                              @NonNull OnScrollPositionCheckerPosM checker) {

        return new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (checker.checkPosition(v, scrollX, scrollY, oldScrollX, oldScrollY)) {
                    listener.onShadowChanged(false);
                } else {
                    listener.onShadowChanged(true);
                }
            }
        };
    }

    /**
     * Pre-API 23 variant. A tree observer callback carries no offsets, so the checker must read
     * the view's state itself. The callback can also fire when other views in the same tree
     * scroll.
     */
    public static ViewTreeObserver.OnScrollChangedListener createScrollChangedListener(@NonNull OnShadowChangeListener listener,
                                                                                 @NonNull OnScrollPositionCheckerPreM checker) {

        return new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (checker.checkTop()) {
                    listener.onShadowChanged(false);
                } else {
                    listener.onShadowChanged(true);
                }
            }
        };
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void bindListView(@NonNull final ListView view, @NonNull OnShadowChangeListener listener) {
        // Starts with the shadow hidden, on the assumption that the view begins at its top;
        // nothing more is reported until the first scroll.
        listener.onShadowChanged(false);

        // View.setOnScrollChangeListener exists only from API 23 and replaces any listener already
        // set on the view, while the observer path adds one more listener.
        if (isMarshmallowOrLater()) {
            // The view counts as at its top when no child is attached or when the first child's
            // top edge is at 0. An empty list therefore shows no shadow.
            view.setOnScrollChangeListener(createScrollChangeListener(listener, (v, scrollX, scrollY, oldScrollX, oldScrollY)
                    -> view.getChildCount() == 0 || (view.getChildAt(0).getTop() == 0)));

        } else {
            view.getViewTreeObserver().addOnScrollChangedListener(createScrollChangedListener(listener,
                    () -> view.getChildCount() == 0 || (view.getChildAt(0).getTop() == 0)));
        }

    }

    public static void bindRecyclerView(@NonNull final RecyclerView view, @NonNull OnShadowChangeListener listener) {
        listener.onShadowChanged(false);

        if (isMarshmallowOrLater()) {
            view.setOnScrollChangeListener(createScrollChangeListener(listener,
                    (v, scrollX, scrollY, oldScrollX, oldScrollY) -> view.getChildCount() == 0 || (view.getChildAt(0).getTop() == 0)));

        } else {
            view.getViewTreeObserver().addOnScrollChangedListener(createScrollChangedListener(listener,
                    () -> view.getChildCount() == 0 || (view.getChildAt(0).getTop() == 0)));
        }
    }

    public static void bindScrollView(@NonNull final ScrollView view, @NonNull OnShadowChangeListener listener) {
        listener.onShadowChanged(false);

        if (isMarshmallowOrLater()) {
            // A ScrollView reports its offset directly, so scrollY 0 means at top and hides the
            // shadow, while scrollY 12 shows it.
            view.setOnScrollChangeListener(createScrollChangeListener(listener, (v, scrollX, scrollY, oldScrollX, oldScrollY) -> scrollY == 0));

        } else {
            // No offsets arrive here, so the current scroll position is read from the view.
            view.getViewTreeObserver().addOnScrollChangedListener(createScrollChangedListener(listener, () ->  view.getScrollY() == 0));
        }

    }

    /**
     * Receives true when the shadow should show, that is when the watched view is scrolled away
     * from its top.
     */
    public interface OnShadowChangeListener {
        void onShadowChanged(boolean shaodwVisible);
    }

    /**
     * Returns true when the view is at its top, which hides the shadow.
     */
    public interface OnScrollPositionCheckerPosM {
        boolean checkPosition(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    public interface OnScrollPositionCheckerPreM {
        boolean checkTop();
    }

}
