/*
 * Subclass that inflates view_notification into the card, binds iconView and textView by id and
 * then calls setupView to apply the type, text and icon setting read from attributes. Each
 * constructor registers this instance with its own OnViewChangedNotifier. onFinishInflate inflates
 * once, fires the notifier and then calls super.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationView_
    extends NotificationView
    implements HasViews, OnViewChangedListener
{

    private boolean viewsInflated = false;

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    public NotificationView_(Context context) {
        super(context);
        registerViewListener();
    }

    public NotificationView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerViewListener();
    }

    public NotificationView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerViewListener();
    }

    private void registerViewListener() {
        // The current notifier is swapped for this view's own only during registration and then
        // restored, so the registration goes to viewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        iconView = (MaterialIconView) hasViews.internalFindViewById(R.id.icon);
        textView = (TextView) hasViews.internalFindViewById(R.id.textNotification);
        // setupView runs last because its setters write to both views just assigned.
        setupView();
    }

    @Override
    public void onFinishInflate() {
        // Repeat calls skip inflation, so the layout's children are not added twice.
        if (!viewsInflated) {
            viewsInflated = true;
            FrameLayout.inflate(getContext(), R.layout.view_notification, this);
            viewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

}
