/*
 * Concrete FabSheetItemView that inflates view_fab_sheet_item into itself and then binds its
 * children. Each constructor registers this view with its own notifier. The first onFinishInflate
 * inflates the layout and fires the notifier, and onViewChanged then finds the icon and title by
 * id and calls setupViews to apply the stored attributes.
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

public final class FabSheetItemView_ extends FabSheetItemView implements HasViews, OnViewChangedListener {

    /**
     * Keeps repeated onFinishInflate calls from inflating the layout a second time.
     */
    private boolean viewsInflated = false;
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    public FabSheetItemView_(Context context) {
        super(context);
        registerNotifier();
    }

    public FabSheetItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerNotifier();
    }

    public FabSheetItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerNotifier();
    }

    private void registerNotifier() {
        // Swaps in this view's notifier only for the registration, then puts back whichever
        // notifier was current before.
        OnViewChangedNotifier oldContext = OnViewChangedNotifier.replaceNotifier(notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(oldContext);
    }

    @Override
    public void onViewChanged(HasViews viewHasOnViewChangedMethod) {
        // The layout ids icon and title are bound to the iconView and titleView fields before
        // setupViews reads them.
        iconView = (ImageViewIon) viewHasOnViewChangedMethod.internalFindViewById(R.id.icon);
        titleView = (TextView) viewHasOnViewChangedMethod.internalFindViewById(R.id.title);
        setupViews();
    }

    @Override
    public void onFinishInflate() {
        if (!viewsInflated) {
            viewsInflated = true;
            inflate(getContext(), R.layout.view_fab_sheet_item, this);
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        return (T) findViewById(resId);
    }
}
