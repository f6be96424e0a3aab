/*
 * Builds the content of CartaoCreditoRowView: it inflates row_cartao_credito into the row once,
 * assigns its many view fields by id, and keeps the expanded flag across instance-state saves. As
 * in the other rows, construction registers the row with its own notifier, and onFinishInflate
 * inflates the layout and notifies it, after which onViewChanged does the lookup. The saved state
 * is a Bundle that holds the parent View's state under instanceState and the flag under expanded.
 * Restoring reads expanded back and then gives the inner state to the parent.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.ButtonNavigationMore;
import cicero.minhasfinancas.views.ImageButtonIon;

import de.hdodenhof.circleimageview.CircleImageView;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint({})
public final class CartaoCreditoRowView_ extends CartaoCreditoRowView
        implements HasViews, OnViewChangedListener {

    // Keeps onFinishInflate from inflating row_cartao_credito twice, for example when inflate()
    // calls it on a row that the framework also finishes.
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CartaoCreditoRowView_(Context context) {
        super(context);
        init_();
    }

    public CartaoCreditoRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CartaoCreditoRowView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static CartaoCreditoRowView inflate(Context context) {
        CartaoCreditoRowView_ i = new CartaoCreditoRowView_(context);
        // Calling onFinishInflate here is what fills the fields for rows built in code; without it
        // every field would stay null.
        i.onFinishInflate();
        return i;
    }

    private void init_() {
        // The static registration applies to whichever notifier is current, so this row's notifier
        // is swapped in for the call and the previous one is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            LinearLayout.inflate(getContext(), R.layout.row_cartao_credito, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Several field names do not match their ids: titleText comes from txtDataFechamento,
        // payButton from buttonBuy, interestText from txtValorEstornos and chargesText from
        // txtValorAdiantamentos. This mapping is what ties each field to a view.
        cardImage = (CircleImageView) hasViews.internalFindViewById(R.id.image);
        menuButton = (ButtonNavigationMore) hasViews.internalFindViewById(R.id.buttonNavigationMore);
        dueDateText = (TextView) hasViews.internalFindViewById(R.id.txtDataVencimento);
        titleText = (TextView) hasViews.internalFindViewById(R.id.txtDataFechamento);
        oldDateText = (TextView) hasViews.internalFindViewById(R.id.txtDataVencimentoOriginal);
        nameText = (TextView) hasViews.internalFindViewById(R.id.txtDescricaoRow);
        limitText = (TextView) hasViews.internalFindViewById(R.id.txtLimite);
        balanceText = (TextView) hasViews.internalFindViewById(R.id.txtFatura);
        availableText = (TextView) hasViews.internalFindViewById(R.id.txtLimiteDisponivel);
        faturaValueText = (TextView) hasViews.internalFindViewById(R.id.txtValorAberto);
        iconImage = (ImageView) hasViews.internalFindViewById(R.id.imgCartao);
        statusText = (TextView) hasViews.internalFindViewById(R.id.txtFechadaAberta);
        infoText = (TextView) hasViews.internalFindViewById(R.id.txtNomeGanho);
        paidText = (TextView) hasViews.internalFindViewById(R.id.txtValorTotal);
        interestText = (TextView) hasViews.internalFindViewById(R.id.txtValorEstornos);
        chargesText = (TextView) hasViews.internalFindViewById(R.id.txtValorAdiantamentos);
        // The fields assigned without a cast take the view as a plain View, so any view type at
        // these ids fits.
        deletedView = hasViews.internalFindViewById(R.id.imageViewExcMesSeguintes);
        attachmentView = hasViews.internalFindViewById(R.id.containerAnexo);
        addButton = (ImageButtonIon) hasViews.internalFindViewById(R.id.buttonAdd);
        payButton = (Button) hasViews.internalFindViewById(R.id.buttonBuy);
        expandIcon = (MaterialIconView) hasViews.internalFindViewById(R.id.buttonExpand);
        detailsView = hasViews.internalFindViewById(R.id.extraInfo);
        extratoView = hasViews.internalFindViewById(R.id.content);
        paidRow = hasViews.internalFindViewById(R.id.linearFaturaTotal);
        reopenRow = hasViews.internalFindViewById(R.id.iconPaga);
        interestRow = hasViews.internalFindViewById(R.id.containerEstornos);
        chargesRow = hasViews.internalFindViewById(R.id.containerAdiantamentos);
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        return ((T) findViewById(resId));
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The parent's state is nested rather than replaced, so the framework still gets back
        // everything View itself saved.
        Parcelable superState = super.onSaveInstanceState();
        Bundle state = new Bundle();
        state.putParcelable("instanceState", superState);
        saveExpandedState(state);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the Bundle built by onSaveInstanceState; any other Parcelable causes a
        // ClassCastException.
        Bundle rState = (Bundle) state;
        Parcelable superState = rState.getParcelable("instanceState");
        // expanded is set before super.onRestoreInstanceState runs. If the key is missing,
        // getBoolean returns false, so the row restores as collapsed.
        expanded = rState.getBoolean("expanded");
        super.onRestoreInstanceState(superState);
    }

    private void saveExpandedState(Bundle state) {
        // The key must match the one read in onRestoreInstanceState, or the flag restores as
        // false.
        state.putBoolean("expanded", expanded);
    }
}
