/*
 * Builds the content of CartaoCreditoCardRowView by inflating row_card_cartao_credito into the row
 * and assigning the annotated fields by id. Each constructor registers the row with the row's own
 * notifier. onFinishInflate then inflates the layout and fires that notifier, which leads to
 * onViewChanged filling the fields. bind therefore sees non-null views only after onFinishInflate
 * has run. The static inflate method runs this whole sequence for rows created in code.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CartaoCreditoCardRowView_ extends CartaoCreditoCardRowView
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate, so a later call does not add the layout to the row a
     * second time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CartaoCreditoCardRowView_(Context context) {
        super(context);
        init_();
    }

    public CartaoCreditoCardRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CartaoCreditoCardRowView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static CartaoCreditoCardRowView inflate(Context context) {
        CartaoCreditoCardRowView_ i = new CartaoCreditoCardRowView_(context);
        // The framework calls onFinishInflate only for views built from XML, so a row built in
        // code calls it here to inflate and wire its fields.
        i.onFinishInflate();
        return i;
    }

    private void init_() {
        // Swaps in this row's notifier so the static registration attaches to it, then restores
        // the previous notifier so that other views under construction keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            LinearLayout.inflate(getContext(), R.layout.row_card_cartao_credito, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The ids differ from the field names, so this mapping decides which view each field
        // controls. An id missing from the layout leaves its field null.
        titleText = (TextView) hasViews.internalFindViewById(R.id.textCartao);
        currentValueText = (TextView) hasViews.internalFindViewById(R.id.textAtual);
        predictedValueText = (TextView) hasViews.internalFindViewById(R.id.textPrevisto);
        usedExpensesText = (TextView) hasViews.internalFindViewById(R.id.textDespesasMes);
        expensesLabelText = (TextView) hasViews.internalFindViewById(R.id.labelDespesasMes);
        cardImage = (CircleImageView) hasViews.internalFindViewById(R.id.imgCircle);
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        return ((T) findViewById(resId));
    }
}
