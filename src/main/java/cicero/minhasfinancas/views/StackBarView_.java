/*
 * Wraps StackBarView as a final subclass that plugs into the AndroidAnnotations view-injection
 * API. Each of the three constructors calls init_ after the superclass constructor.
 * onFinishInflate fires this instance's OnViewChangedNotifier once, and then the superclass's
 * handling runs. internalFindViewById gives the notifier's listeners a way to look up child views
 * by id.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StackBarView_
    extends StackBarView
    implements HasViews
{

    private boolean viewsInjected = false;
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    public StackBarView_(Context context) {
        super(context);
        init_();
    }

    public StackBarView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public StackBarView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    private void init_() {
        // Swaps this instance's notifier in as the current one and restores the previous one on
        // the next line, so no listeners are registered on it here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        // The flag makes the notification happen only on the first onFinishInflate call for this
        // instance.
        if (!viewsInjected) {
            viewsInjected = true;
            viewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
