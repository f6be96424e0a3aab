/*
 * Subclass that builds PasswordItemView's content. On the first onFinishInflate it inflates
 * view_password_item into itself, then assigns ringView and dotView by id and calls resetViews.
 * There is no factory here, so an instance built in code gets its content only if onFinishInflate
 * is called on it.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PasswordItemView_
    extends PasswordItemView
    implements HasViews, OnViewChangedListener
{

    private boolean viewsInflated = false;

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    public PasswordItemView_(Context context) {
        super(context);
        init_();
    }

    public PasswordItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PasswordItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Makes this instance's notifier current just long enough to register itself as the listener,
     * then restores the previously current notifier so the registration does not leak into it.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // resetViews is called last because it dereferences both fields.
        ringView = hasViews.internalFindViewById(R.id.ringView);
        dotView = ((CircleColorView) hasViews.internalFindViewById(R.id.dotView));
        resetViews();
    }

    @Override
    public void onFinishInflate() {
        // The flag means the layout is inflated and bound at most once, even if onFinishInflate is
        // called again.
        if (!viewsInflated) {
            viewsInflated = true;
            inflate(getContext(), R.layout.view_password_item, this);
            viewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Id lookup among this slot's own children.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
