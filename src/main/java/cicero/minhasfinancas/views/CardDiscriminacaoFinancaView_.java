/*
 * Inflates the breakdown card layout into a LinearLayout subclass and binds its TextViews, row
 * layouts and percentage circles to the parent's fields, then runs configurarViews. Constructors
 * register the instance with its own notifier, and onFinishInflate inflates once and fires it.
 * Instances made in code need build, as nothing else triggers inflation for them.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CardDiscriminacaoFinancaView_
    extends CardDiscriminacaoFinancaView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so the layout is never inflated twice when both build and
     * the framework call it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CardDiscriminacaoFinancaView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Constructs the view and runs onFinishInflate by hand, because a view created in code, unlike
     * one inflated from XML, gets no such call.
     */
    public static CardDiscriminacaoFinancaView build(Context context) {
        CardDiscriminacaoFinancaView_ instance = new CardDiscriminacaoFinancaView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Makes this instance's notifier current just long enough to register the listener, then
        // puts back whatever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleText = ((TextView) hasViews.internalFindViewById(R.id.txtTitle));
        totalLabel = ((TextView) hasViews.internalFindViewById(R.id.txtTotalLabel));
        // Resource ids differ from field names, so renaming an id in the layout means changing it
        // here. A missing id leaves the field null, and configurarViews would then fail when it
        // uses that field.
        totalText = ((TextView) hasViews.internalFindViewById(R.id.textTotalDescriminacao));
        vencidosText = ((TextView) hasViews.internalFindViewById(R.id.txtTotalVenc));
        proxVencText = ((TextView) hasViews.internalFindViewById(R.id.txtTotalProxVenc));
        naoVencidoText = ((TextView) hasViews.internalFindViewById(R.id.txtTotalNVenc));
        efetivadosText = ((TextView) hasViews.internalFindViewById(R.id.txtTotalEfetivados));
        totaisLayout = hasViews.internalFindViewById(R.id.linearTotais);
        vencidosLayout = hasViews.internalFindViewById(R.id.linearVencidos);
        proxVencLayout = hasViews.internalFindViewById(R.id.linearProxVenc);
        naoEfetivadosLayout = hasViews.internalFindViewById(R.id.linearNaoEfetivados);
        efetivadosLayout = hasViews.internalFindViewById(R.id.linearEfetivados);
        vencidosCircle = ((CirclePercentualView) hasViews.internalFindViewById(R.id.circleVencidos));
        naoEfetivadosCircle = ((CirclePercentualView) hasViews.internalFindViewById(R.id.circleNaoEfetivados));
        proxVencCircle = ((CirclePercentualView) hasViews.internalFindViewById(R.id.circleProxVenc));
        efetivadosCircle = ((CirclePercentualView) hasViews.internalFindViewById(R.id.circleEfetivados));
        // Called only after all sixteen fields are assigned, since it uses the layouts and
        // circles.
        configurarViews();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates with this as the root so the card's rows become children of this
            // LinearLayout before the notifier binds them.
            LinearLayout.inflate(getContext(), R.layout.view_card_discriminacao_financa, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public CardDiscriminacaoFinancaView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CardDiscriminacaoFinancaView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

}
