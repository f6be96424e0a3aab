/*
 * Subclass that builds PasswordPinView's content. On the first onFinishInflate it inflates
 * view_password_pin into itself and assigns the four slots by id. Nothing needs setting up after
 * binding, so digits can be added as soon as inflation has run. There is no factory, so a pin view
 * created in code stays empty unless onFinishInflate is called.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PasswordPinView_
    extends PasswordPinView
    implements HasViews, OnViewChangedListener
{

    private boolean viewsInflated = false;

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    public PasswordPinView_(Context context) {
        super(context);
        init_();
    }

    public PasswordPinView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PasswordPinView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Registers this instance with its own notifier, which is made current only briefly, and then
     * restores the previous current notifier.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // pwdItem1 to pwdItem4 are mapped in order to first to fourth. PasswordPinView relies on
        // that order when it maps pin positions to slots.
        firstItem = ((PasswordItemView) hasViews.internalFindViewById(R.id.pwdItem1));
        secondItem = ((PasswordItemView) hasViews.internalFindViewById(R.id.pwdItem2));
        thirdItem = ((PasswordItemView) hasViews.internalFindViewById(R.id.pwdItem3));
        fourthItem = ((PasswordItemView) hasViews.internalFindViewById(R.id.pwdItem4));
    }

    @Override
    public void onFinishInflate() {
        // The guard limits inflation and binding to the first call.
        if (!viewsInflated) {
            viewsInflated = true;
            inflate(getContext(), R.layout.view_password_pin, this);
            viewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Id lookup within this row's own children.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
