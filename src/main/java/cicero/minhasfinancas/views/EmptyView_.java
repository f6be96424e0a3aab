/*
 * Concrete EmptyView that inflates view_empty_list_view into itself, binds the icon and message
 * views, and then runs setupViews. Each constructor registers this view with its own
 * OnViewChangedNotifier. The first onFinishInflate inflates the layout and fires that notifier,
 * which calls onViewChanged to look up the child views by id.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmptyView_ extends EmptyView implements HasViews, OnViewChangedListener {

    /**
     * Stops the layout from being inflated twice when onFinishInflate is called both by build and
     * by the framework.
     */
    private boolean viewsInflated = false;
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    public EmptyView_(Context context) {
        super(context);
        registerNotifier();
    }

    public EmptyView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerNotifier();
    }

    public EmptyView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerNotifier();
    }

    /**
     * Calls onFinishInflate itself because no XML inflater finishes a view created in code;
     * without this call the child views would never be created.
     */
    public static EmptyView build(Context context) {
        EmptyView_ view = new EmptyView_(context);
        view.onFinishInflate();
        return view;
    }

    private void registerNotifier() {
        // Makes this view's notifier the current one so the registration lands on it, then
        // restores the earlier notifier so any notifier active in the caller keeps its own
        // listeners.
        OnViewChangedNotifier oldContext = OnViewChangedNotifier.replaceNotifier(notifier);

        OnViewChangedNotifier.registerOnViewChangedListener(this);

        OnViewChangedNotifier.replaceNotifier(oldContext);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imageViewIcon = (ImageView) hasViews.internalFindViewById(R.id.imageViewIcon);
        textViewMessage = (TextView) hasViews.internalFindViewById(R.id.textViewMessage);

        setupViews();
    }

    @Override
    public void onFinishInflate() {
        if (!viewsInflated) {
            viewsInflated = true;
            LinearLayout.inflate(getContext(), R.layout.view_empty_list_view, this);
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        return (T) findViewById(resId);
    }
}
