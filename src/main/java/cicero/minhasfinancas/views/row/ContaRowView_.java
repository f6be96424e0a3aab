package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates row_conta_listagem into itself and binds every view field of ContaRowView
 * once the layout is in place.
 */
@SuppressLint("all")
public final class ContaRowView_
        extends ContaRowView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private boolean alreadyInflated_ = false;

    /**
     * Registration happens here, before any inflation, so the listener is in place when
     * onFinishInflate later notifies.
     */
    public ContaRowView_(Context context, OnContaCallbacks onContaCallbacks) {
        super(context, onContaCallbacks);
        init_();
    }

    /**
     * Preferred factory: calling onFinishInflate right away makes the view fields usable as soon
     * as the instance is returned.
     */
    public static ContaRowView build(Context context, OnContaCallbacks onContaCallbacks) {
        ContaRowView_ instance = new ContaRowView_(context, onContaCallbacks);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Temporarily swaps in this view's notifier so the listener registers with it alone, then
     * restores whatever notifier was current, leaving the shared static state as it was found.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Fills the view fields from the inflated layout; each stays null if its id is absent from the
     * layout.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        imageView = hasViews.internalFindViewById(R.id.image);
        tagView = hasViews.internalFindViewById(R.id.tagView);
        descriptionView = hasViews.internalFindViewById(R.id.txtDescricaoRow);
        initialBalanceView = hasViews.internalFindViewById(R.id.txtSaldoInicial);
        depositsView = hasViews.internalFindViewById(R.id.txtDepositos);
        creditTransfersView = hasViews.internalFindViewById(R.id.txtTransferenciasCred);
        debitTransfersView = hasViews.internalFindViewById(R.id.txtTransferenciasDeb);
        expensesView = hasViews.internalFindViewById(R.id.txtGastos);
        balanceView = hasViews.internalFindViewById(R.id.txtSaldo);
        forecastBalanceView = hasViews.internalFindViewById(R.id.txtSaldoPrevisto);
        balanceWithOverdraftView = hasViews.internalFindViewById(R.id.txtSaldoComChequeEspecial);
        balanceLabel = hasViews.internalFindViewById(R.id.textViewLabelSaldo);
        isolatedBalanceView = hasViews.internalFindViewById(R.id.txtSaldoIsolado);
        notSumImage = hasViews.internalFindViewById(R.id.imgNaoSomar);
        archivedImage = hasViews.internalFindViewById(R.id.imageViewExcMesSeguintes);
        moreInfoButton = hasViews.internalFindViewById(R.id.imageButtonMoreInfo);
        addButton = hasViews.internalFindViewById(R.id.buttonAdd);
        isolatedBalanceLayout = hasViews.internalFindViewById(R.id.linearSaldoIsolado);
        typeLayout = hasViews.internalFindViewById(R.id.linearTipo);
        contentLayout = hasViews.internalFindViewById(R.id.content);
        forecastLayout = hasViews.internalFindViewById(R.id.linearPrevisto);
        overdraftLayout = hasViews.internalFindViewById(R.id.linearComChequeEspecial);
        statementButton = hasViews.internalFindViewById(R.id.buttonExtrato);
        defaultImage = hasViews.internalFindViewById(R.id.imageViewPadrao);
        initialBalanceRow = hasViews.internalFindViewById(R.id.linhaSaldoInicial);
        balanceContent = hasViews.internalFindViewById(R.id.contentSaldo);
        toggleBalanceAction = hasViews.internalFindViewById(R.id.actionOcultarExibirSaldo);
        toggleBalanceLabel = hasViews.internalFindViewById(R.id.textViewLabelOcultarExibirSaldo);
        toggleBalanceIcon = hasViews.internalFindViewById(R.id.iconHideShowBalance);
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflation happen once even when onFinishInflate runs twice, e.g. once
        // from build and once from the framework; a second inflate would add a duplicate child
        // tree.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_conta_listagem, this);
            // Must follow inflate, since the listener looks the views up in the children just
            // added.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }
}
