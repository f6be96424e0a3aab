/*
 * Subclass that, on the first onFinishInflate, inflates view_card_notificacoes into itself and
 * notifies its own notifier. That notifier calls onViewChanged, which looks up the child views and
 * then runs afterViews. The constructors register this instance as the listener, so registration
 * always happens before inflation.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CardNotificationsView_ extends CardNotificationsView implements HasViews, OnViewChangedListener {
    private boolean inflated = false;
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public CardNotificationsView_(Context context) {
        super(context);
        init();
    }

    public CardNotificationsView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardNotificationsView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Installs this instance's notifier just for registration, then restores the previous one
        // for other views.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ViewGroupDynamic viewGroup = hasViews.internalFindViewById(R.id.viewGroup);
        this.emptyView = hasViews.internalFindViewById(R.id.emptyView);
        // Runs after emptyView is assigned, so the hook can rely on it.
        afterViews();
    }

    @Override
    public void onFinishInflate() {
        // Keeps inflation and binding to once per instance.
        if (!this.inflated) {
            this.inflated = true;
            // The layout's children are attached directly to this card.
            inflate(getContext(), R.layout.view_card_notificacoes, this);
            this.viewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }
}
