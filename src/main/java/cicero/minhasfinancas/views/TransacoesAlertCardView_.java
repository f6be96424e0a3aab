/*
 * Concrete card view that inflates its layout once and binds viewPager and indicator by id through
 * its notifier. It wraps the framework's saved state in a Bundle together with currentItem. State
 * leaves through onSaveInstanceState and returns through onRestoreInstanceState, which sets
 * currentItem before delegating so that a later setSummary can reopen the same page. Programmatic
 * callers should use create, which runs onFinishInflate.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TransacoesAlertCardView_ extends TransacoesAlertCardView implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TransacoesAlertCardView_(Context context) {
        super(context);
        init_();
    }

    public static TransacoesAlertCardView create(Context context) {
        TransacoesAlertCardView_ instance = new TransacoesAlertCardView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Temporarily installs this instance's notifier so registration targets it, then puts the
        // previous notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.viewPager = hasViews.internalFindViewById(R.id.viewPager);
        this.indicator = hasViews.internalFindViewById(R.id.indicator);
    }

    @Override
    public void onFinishInflate() {
        // Ensures inflation and view binding happen at most once.
        if (!this.alreadyInflated_) {
            this.alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_transacoes_alerta_card_view, this);
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onRestoreInstanceState(Parcelable bundle) {
        // Expects the Bundle built by onSaveInstanceState; the parent's own state is unwrapped
        // from the instanceState key and passed on.
        Bundle bundle_ = (Bundle) bundle;
        Parcelable superState = bundle_.getParcelable("instanceState");
        // A missing key reads as 0, the first page.
        this.currentItem = bundle_.getInt("currentItemPosition");
        super.onRestoreInstanceState(superState);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The parent's state is nested under one key and currentItem under another, so each side
        // can restore its own part.
        Parcelable instanceState = super.onSaveInstanceState();
        Bundle bundle_ = new Bundle();
        bundle_.putParcelable("instanceState", instanceState);
        saveCurrentItem(bundle_);
        return (Parcelable) bundle_;
    }

    private void saveCurrentItem(Bundle bundle_) {
        bundle_.putInt("currentItemPosition", this.currentItem);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) super.findViewById(id);
    }

    public TransacoesAlertCardView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TransacoesAlertCardView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }
}
