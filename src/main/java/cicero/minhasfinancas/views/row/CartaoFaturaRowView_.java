/*
 * Builds the content of CartaoFaturaRowView by inflating row_cartao_fatura into the row once and
 * assigning its date, value, expenses text and expenses container by id. Each constructor
 * registers the row with its own notifier, and onFinishInflate inflates the layout and notifies
 * it. onViewChanged then fills the fields, which bind needs to be non-null.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CartaoFaturaRowView_ extends CartaoFaturaRowView
        implements HasViews, OnViewChangedListener {

    /**
     * Becomes true on the first onFinishInflate, so repeated calls do not inflate the layout
     * again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CartaoFaturaRowView_(Context context) {
        super(context);
        init_();
    }

    public CartaoFaturaRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CartaoFaturaRowView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static CartaoFaturaRowView inflate(Context context) {
        CartaoFaturaRowView_ i = new CartaoFaturaRowView_(context);
        // A row built in code must call onFinishInflate itself, because the framework calls it
        // only for views inflated from XML.
        i.onFinishInflate();
        return i;
    }

    private void init_() {
        // This row's notifier is current only while the registration runs, and the previous
        // notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            LinearLayout.inflate(getContext(), R.layout.row_cartao_fatura, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The ids do not match the field names, and expensesContainer is taken as a plain View, so
        // any container type at that id fits.
        dateText = (TextView) hasViews.internalFindViewById(R.id.txtData);
        expensesText = (TextView) hasViews.internalFindViewById(R.id.txtDespesasMes);
        valueText = (TextView) hasViews.internalFindViewById(R.id.txtValor);
        expensesContainer = hasViews.internalFindViewById(R.id.containerDespesasMes);
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        return ((T) findViewById(resId));
    }
}
