/*
 * Completes LineMarkerView: once inflation from XML finishes, it inflates view_line_marker into
 * itself and then fills the five annotated fields by looking up child ids. A per-instance notifier
 * connects the two steps: the constructors register this view on it, and onFinishInflate fires it
 * after inflating.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LineMarkerView_ extends LineMarkerView
        implements HasViews, OnViewChangedListener {

    private boolean viewInflated = false;

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public LineMarkerView_(Context context) {
        super(context);
        init();
    }

    public LineMarkerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineMarkerView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // registerOnViewChangedListener adds to whichever notifier is current, so this instance's
        // notifier is swapped in for the call and the previous one restored, keeping the
        // registration local to this view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the layout from being inflated twice if this callback runs again.
        if (!viewInflated) {
            viewInflated = true;
            FrameLayout.inflate(getContext(), R.layout.view_line_marker, this);
            // Notifying only after inflation is what lets the lookups in onViewChanged find the
            // children.
            viewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        topTextView = (TextView) hasViews.internalFindViewById(R.id.textViewTop);
        bottomArrow = hasViews.internalFindViewById(R.id.arrowBottom);
        topArrow = hasViews.internalFindViewById(R.id.arrowTop);
        bottomTextView = (TextView) hasViews.internalFindViewById(R.id.textViewBottom);
        lineView = hasViews.internalFindViewById(R.id.viewLine);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }
}
