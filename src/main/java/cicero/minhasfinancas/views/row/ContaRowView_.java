/*
 * Builds an account row view whose child views come from the row_conta_listagem layout. The
 * constructor registers the instance as a listener on its own change notifier. Inflating the
 * layout then fires that notifier, which looks up each child by id and stores it in the inherited
 * fields. The static build method runs the inflation at once, so callers using it get a row whose
 * fields are set before any binding, and a flag keeps a later onFinishInflate from inflating
 * again.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("all")
public final class ContaRowView_
        extends ContaRowView
        implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier; only this row is registered on it, so notifying it binds this row's
     * fields alone.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Guards onFinishInflate so the layout is inflated and the fields bound a single time per
     * instance.
     */
    private boolean alreadyInflated_ = false;

    public ContaRowView_(Context context, OnContaCallbacks onContaCallbacks) {
        super(context, onContaCallbacks);
        init_();
    }

    /**
     * Calling onFinishInflate here is what inflates the layout; a row made with the constructor
     * alone has null child fields until onFinishInflate runs.
     */
    public static ContaRowView build(Context context, OnContaCallbacks onContaCallbacks) {
        ContaRowView_ instance = new ContaRowView_(context, onContaCallbacks);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Registration acts on whichever notifier sits in a static slot, so the row's own notifier is
     * swapped in for the call and the previous one put back, leaving any other notifier in use
     * untouched.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs once after inflation and reads every field from the freshly inflated hierarchy by
        // id; an id absent from the layout leaves its field null.
        headerLayout = hasViews.internalFindViewById(R.id.headerLayout);
        balanceLayout = hasViews.internalFindViewById(R.id.balanceLayout);
        currentBalanceLayout = hasViews.internalFindViewById(R.id.currentBalanceLayout);
        hasAmountLayout = hasViews.internalFindViewById(R.id.hasAmountLayout);
        extratoButton = hasViews.internalFindViewById(R.id.extratoButton);
        sharedIcon = hasViews.internalFindViewById(R.id.sharedIcon);
        forecastLayout = hasViews.internalFindViewById(R.id.forecastLayout);
        hideBalanceLayout = hasViews.internalFindViewById(R.id.hideBalanceLayout);
        toggleButton = hasViews.internalFindViewById(R.id.toggleButton);
        balanceToggleText = hasViews.internalFindViewById(R.id.balanceToggleText);
        eyeIcon = hasViews.internalFindViewById(R.id.eyeIcon);
        contaImage = hasViews.internalFindViewById(R.id.contaImage);
        accountName = hasViews.internalFindViewById(R.id.accountName);
        contaDescription = hasViews.internalFindViewById(R.id.contaDescription);
        initialBalance = hasViews.internalFindViewById(R.id.initialBalance);
        incomeTotal = hasViews.internalFindViewById(R.id.incomeTotal);
        expenseTotal = hasViews.internalFindViewById(R.id.expenseTotal);
        pendingExpenses = hasViews.internalFindViewById(R.id.pendingExpenses);
        finalBalance = hasViews.internalFindViewById(R.id.finalBalance);
        forecastBalance = hasViews.internalFindViewById(R.id.forecastBalance);
        forecastLabel = hasViews.internalFindViewById(R.id.forecastLabel);
        currentBalance = hasViews.internalFindViewById(R.id.currentBalance);
        reservedAmount = hasViews.internalFindViewById(R.id.reservedAmount);
        balanceLabel = hasViews.internalFindViewById(R.id.balanceLabel);
        forecastValue = hasViews.internalFindViewById(R.id.forecastValue);
        lockIcon = hasViews.internalFindViewById(R.id.lockIcon);
        restoreIcon = hasViews.internalFindViewById(R.id.restoreIcon);
        menuButton = hasViews.internalFindViewById(R.id.menuButton);
        optionsButton = hasViews.internalFindViewById(R.id.optionsButton);
        forecastRow = hasViews.internalFindViewById(R.id.forecastRow);
    }

    @Override
    public void onFinishInflate() {
        // The first call inflates the layout into this view and then binds the fields; later calls
        // skip both but still reach the parent's onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_conta_listagem, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets the notifier resolve ids against this view's own hierarchy.
        return findViewById(id);
    }
}
