/*
 * Turns CardContasView into a working card by inflating view_card_contas, binding the two total
 * fields, the account list and the options button, wiring buttonExpand to openAccounts and then
 * calling setupViews. The constructors register the instance with its own notifier, and
 * onFinishInflate inflates once and fires it. currentDate is written into a Bundle next to the
 * superclass state and read back on restore. After recreation, openAccounts then has a date even
 * before setContas runs again.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.LocalDate;

public final class CardContasView_ extends CardContasView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice across repeated onFinishInflate calls.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CardContasView_(Context context) {
        super(context);
        init_();
    }

    public static CardContasView create(Context context) {
        // Used when the card is built in code, where no inflater will call onFinishInflate.
        CardContasView_ instance_ = new CardContasView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    private void init_() {
        // Registers with this instance's notifier by making it current for one call, then restores
        // the previous notifier.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        totalActual = ((TextView) hasViews.internalFindViewById(R.id.textTotalAtual));
        totalForecast = ((TextView) hasViews.internalFindViewById(R.id.textTotalPrevisto));
        contasList = ((ViewGroupDynamic) hasViews.internalFindViewById(R.id.viewGroupContas));
        optionsButton = ((ButtonNavigationMore) hasViews.internalFindViewById(R.id.buttonOptions));
        View view_buttonExpand = hasViews.internalFindViewById(R.id.buttonExpand);
        // If the layout has no buttonExpand, openAccounts cannot be reached from this card.
        if (view_buttonExpand!= null) {
            view_buttonExpand.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    CardContasView_.this.openAccounts();
                }

            }
            );
        }
        // setupViews needs contasList and optionsButton, so it runs after they are bound.
        setupViews();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_card_contas, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle produced by onSaveInstanceState, with the same "instanceState" and
        // "currentDate" keys.
        Bundle rootState_ = ((Bundle) state);
        Parcelable superState_ = rootState_.getParcelable("instanceState");
        // LocalDate is stored as a Serializable. If it was null when saved, it is restored as
        // null.
        currentDate = ((LocalDate) rootState_.getSerializable("currentDate"));
        super.onRestoreInstanceState(superState_);
    }

    private void saveCurrentDate(Bundle rootState_) {
        rootState_.putSerializable("currentDate", ((LocalDate) currentDate));
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The parent's state is wrapped under "instanceState" so the superclass gets back exactly
        // what it saved.
        Parcelable superState_ = super.onSaveInstanceState();
        Bundle rootState_ = new Bundle();
        rootState_.putParcelable("instanceState", superState_);
        saveCurrentDate(rootState_);
        return rootState_;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public CardContasView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CardContasView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

}
