/*
 * Inflates row_card_ultimas_despesas into the row once and assigns its nine view fields by id once
 * that layout is in place. Constructors register the row with its own notifier through init_.
 * onFinishInflate inflates and notifies, and onViewChanged does the lookup. build() triggers this
 * for rows made in code. Until then colorView is null, which is why DespesaSimpleRowView.bind
 * returns early.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DespesaSimpleRowView_ extends DespesaSimpleRowView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private boolean alreadyInflated_ = false;

    public DespesaSimpleRowView_(Context context) {
        super(context);
        init_();
    }

    public static DespesaSimpleRowView build(Context context) {
        DespesaSimpleRowView_ instance = new DespesaSimpleRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Replaces the static current notifier only for the registration, then restores it, so this
     * listener belongs to this instance's notifier.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = hasViews.internalFindViewById(R.id.titleTextView);
        valueView = hasViews.internalFindViewById(R.id.txtValor);
        subtitleView = hasViews.internalFindViewById(R.id.txtSubtitle);
        dateView = hasViews.internalFindViewById(R.id.txtDataLancamento);
        iconView = hasViews.internalFindViewById(R.id.icon);
        colorView = hasViews.internalFindViewById(R.id.colorView);
        viewLineTop = hasViews.internalFindViewById(R.id.viewLineTop);
        viewLineBottom = hasViews.internalFindViewById(R.id.viewLineBottom);
        rootLayout = hasViews.internalFindViewById(R.id.rootLayout);
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflation and field lookup happen only on the first call, while
        // super.onFinishInflate runs every time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_card_ultimas_despesas, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public DespesaSimpleRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DespesaSimpleRowView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

}
