/*
 * Turns CardCartoesCreditoView into a working card by inflating view_card_cartoes_credito into
 * itself, binding the inflated children to the parent's fields, wiring the expand button to
 * openCartoesActivity and then calling the parent's init. Each constructor registers the instance
 * with its own OnViewChangedNotifier. onFinishInflate, run by the layout inflater or by create,
 * inflates once and fires that notifier, which calls onViewChanged. The fields are therefore bound
 * before init runs.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CardCartoesCreditoView_ extends CardCartoesCreditoView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when onFinishInflate runs more than once, for
     * example from create and again from a parent inflater.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CardCartoesCreditoView_(Context context) {
        super(context);
        init_();
    }

    public static CardCartoesCreditoView create(Context context) {
        CardCartoesCreditoView_ instance_ = new CardCartoesCreditoView_(context);
        // A view built in code gets no inflater callback, so create calls onFinishInflate itself
        // to inflate the layout and bind the fields.
        instance_.onFinishInflate();
        return instance_;
    }

    private void init_() {
        // Makes this instance's notifier the current one only long enough to register, then puts
        // the previous one back, so the listener is attached to this view and an enclosing view's
        // notifier is left unchanged.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        totalTextView = ((TextView) hasViews.internalFindViewById(R.id.textTotalAtual));
        balanceTextView = ((TextView) hasViews.internalFindViewById(R.id.textTotalPrevisto));
        paidLabelView = ((TextView) hasViews.internalFindViewById(R.id.labelCardTotalDespesas));
        paidValueText = ((TextView) hasViews.internalFindViewById(R.id.textTotalDespesas));
        totalLabel = ((TextView) hasViews.internalFindViewById(R.id.labelCardTotal));
        cardsList = ((ViewGroupDynamic) hasViews.internalFindViewById(R.id.viewGroupCartoes));
        filterMenuButton = ((ButtonNavigationMore) hasViews.internalFindViewById(R.id.buttonOptions));
        View view_buttonExpand = hasViews.internalFindViewById(R.id.buttonExpand);
        // If the layout has no buttonExpand, no click handler is attached and the card cannot open
        // the activity.
        if (view_buttonExpand!= null) {
            view_buttonExpand.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    CardCartoesCreditoView_.this.openCartoesActivity();
                }

            }
            );
        }
        // init runs after every field above is assigned, so it may use any of them.
        init();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_card_cartoes_credito, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass callback runs on every call, including repeated ones that skip inflation.
        super.onFinishInflate();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public CardCartoesCreditoView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CardCartoesCreditoView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

}
