/*
 * Builds the compact account row from the row_conta_listagem_simples layout. The constructor
 * registers the instance on its own notifier, and inflation fires it so onViewChanged fills the
 * fields declared in ContaSimplesRowView. build inflates at once, and a flag keeps repeated
 * onFinishInflate calls from inflating twice.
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
public final class ContaSimplesRowView_
        extends ContaSimplesRowView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private boolean alreadyInflated_ = false;

    public ContaSimplesRowView_(Context context, ContaRowView.OnContaCallbacks onContaCallbacks) {
        super(context, onContaCallbacks);
        init_();
    }

    /**
     * Registration goes to the notifier held in a static slot, so the row's own notifier is
     * swapped in for the call and the previous one restored.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Rows built here are inflated and bound before return, which bindItem needs because it uses
     * these fields directly.
     */
    public static ContaSimplesRowView build(Context context, ContaRowView.OnContaCallbacks onContaCallbacks) {
        ContaSimplesRowView_ instance = new ContaSimplesRowView_(context, onContaCallbacks);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflation and field binding happen on the first call only; the parent's onFinishInflate
        // runs on every call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_conta_listagem_simples, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id matches a field declared on ContaSimplesRowView; an id missing from the layout
        // leaves its field null.
        imageView = hasViews.internalFindViewById(R.id.imagem);
        descriptionView = hasViews.internalFindViewById(R.id.txtDescricao);
        balanceView = hasViews.internalFindViewById(R.id.txtSaldo);
        categoryView = hasViews.internalFindViewById(R.id.txtCategoria);
        supplementaryBalanceLabel = hasViews.internalFindViewById(R.id.labelSaldoSuplementar);
        supplementaryBalanceView = hasViews.internalFindViewById(R.id.textSaldoSuplementar);
        balanceWithOverdraftView = hasViews.internalFindViewById(R.id.textSaldoComCheque);
        overdraftLayout = hasViews.internalFindViewById(R.id.linearSaldoComCheque);
        defaultImage = hasViews.internalFindViewById(R.id.imgPadrao);
        notSumImage = hasViews.internalFindViewById(R.id.imgNaoSomar);
        archivedImage = hasViews.internalFindViewById(R.id.imageViewExcMesSeguintes);
        moreInfoButton = hasViews.internalFindViewById(R.id.imageButtonMoreInfo);
    }
}
