/*
 * Inflates the monthly savings card into a FrameLayout subclass and binds its text views, ticker,
 * tip, ring and options button to the parent's fields, then runs configurarViews. Each constructor
 * registers the instance on a private notifier, which onFinishInflate fires once after inflating.
 * Views made in code need build to get that call.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import com.robinhood.ticker.TickerView;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CardEconomiaMensalView_
    extends CardEconomiaMensalView
    implements HasViews, OnViewChangedListener
{

    /**
     * Prevents a second inflation if onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CardEconomiaMensalView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Without the explicit onFinishInflate, a view built in code would have no children and its
     * fields would stay null.
     */
    public static CardEconomiaMensalView build(Context context) {
        CardEconomiaMensalView_ instance = new CardEconomiaMensalView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Temporarily installs this instance's notifier so the registration targets it, then
        // restores the prior one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        percentText = ((TextView) hasViews.internalFindViewById(R.id.textPercMeta));
        metaText = ((TickerView) hasViews.internalFindViewById(R.id.textMeta));
        tipView = ((NotificationView) hasViews.internalFindViewById(R.id.textTip));
        receitasText = ((TextView) hasViews.internalFindViewById(R.id.txtReceitas));
        despesasText = ((TextView) hasViews.internalFindViewById(R.id.txtDespesas));
        subtitleText = ((TextView) hasViews.internalFindViewById(R.id.textSubtitleTip));
        // Each lookup is cast to the field's type, so a layout element of another type with this
        // id would throw ClassCastException here.
        progressRing = ((ColorfulRingProgressView) hasViews.internalFindViewById(R.id.progressMeta));
        optionsButton = ((ButtonNavigationMore) hasViews.internalFindViewById(R.id.buttonOptions));
        // configurarViews uses progressRing, metaText, optionsButton and tipView, so it must
        // follow every assignment above.
        configurarViews();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates with this as the root, so the card's children exist before the notifier
            // looks them up.
            FrameLayout.inflate(getContext(), R.layout.view_card_economia_mensal, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public CardEconomiaMensalView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CardEconomiaMensalView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

}
