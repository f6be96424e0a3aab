/*
 * Concrete subclass that inflates the card's layout into itself, binds adContainer and then starts
 * the ad setup. Each instance registers itself as listener on its own notifier, so
 * notifyViewChanged after inflation calls back onViewChanged on this instance.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AdMobCardView_ extends AdMobCardView implements HasViews, OnViewChangedListener {

    private boolean inflated = false;
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public AdMobCardView_(Context context) {
        super(context);
        this.initViewChangedNotifier();
    }

    /**
     * Instances created in code go through here, because the framework calls onFinishInflate after
     * XML inflation, not after direct construction.
     */
    public static AdMobCardView build(Context context) {
        AdMobCardView_ instance = new AdMobCardView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void initViewChangedNotifier() {
        // The global notifier is swapped out only for the registration and then put back, so this
        // view registers on its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.adContainer = (LinearLayout) hasViews.internalFindViewById(R.id.addViewContainer);
        this.setupAd();
    }

    @Override
    public void onFinishInflate() {
        // The flag stops the layout from being inflated, and the ad set up, a second time if
        // onFinishInflate runs again.
        if (!this.inflated) {
            this.inflated = true;
            FrameLayout.inflate(this.getContext(), R.layout.view_card_admob, this);
            this.viewChangedNotifier.notifyViewChanged(this);
        }

        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    public AdMobCardView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViewChangedNotifier();
    }

    public AdMobCardView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViewChangedNotifier();
    }
}
