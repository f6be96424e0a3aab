/*
 * Attaches R.layout.row_card_conta to ContaCardRowView: the constructors register the row with a
 * notifier of its own, the first onFinishInflate inflates the layout and fires it, and
 * onViewChanged stores the five child views. Until that happens nameText is null, which is the
 * case bindWithBalance returns early on.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContaCardRowView_
        extends ContaCardRowView
        implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public ContaCardRowView_(Context context) {
        super(context);
        init_();
    }

    public ContaCardRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ContaCardRowView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Rows made in code get their children at once, because build calls onFinishInflate right
     * after construction.
     */
    public static ContaCardRowView build(Context context) {
        ContaCardRowView_ instance = new ContaCardRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_card_conta, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Scoped swap of the current notifier so the registration targets this row's notifier
        // only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No casts are written: internalFindViewById is generic, so the target field's type fixes
        // T, and a view of the wrong type in the layout fails with ClassCastException here.
        nameText = (hasViews.internalFindViewById(R.id.textConta));
        balanceText = (hasViews.internalFindViewById(R.id.textAtual));
        forecastLabel = (hasViews.internalFindViewById(R.id.labelPrevisto));
        forecastText = (hasViews.internalFindViewById(R.id.textPrevisto));
        image = (hasViews.internalFindViewById(R.id.img));
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
