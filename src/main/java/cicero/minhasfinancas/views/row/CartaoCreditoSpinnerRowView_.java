/*
 * Builds the content of CartaoCreditoSpinnerRowView by inflating row_cartao_credito_spinner into
 * the row on the first onFinishInflate and assigning its four views by id. obtainView calls the
 * static inflate method whenever it needs a new row. inflate constructs the row, which registers
 * the row with its own notifier, and then runs onFinishInflate so the fields are set before bind
 * uses them.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CartaoCreditoSpinnerRowView_ extends CartaoCreditoSpinnerRowView
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate, so the layout is added to the row only once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CartaoCreditoSpinnerRowView_(Context context) {
        super(context);
        init_();
    }

    public CartaoCreditoSpinnerRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CartaoCreditoSpinnerRowView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static CartaoCreditoSpinnerRowView inflate(Context context) {
        CartaoCreditoSpinnerRowView_ i = new CartaoCreditoSpinnerRowView_(context);
        // Framework inflation does not apply to a row made in code, so onFinishInflate is called
        // here to build and wire the views.
        i.onFinishInflate();
        return i;
    }

    private void init_() {
        // Swaps this row's notifier in only for the registration, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            LinearLayout.inflate(getContext(), R.layout.row_cartao_credito_spinner, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // titleTextView maps to titleText, txtPremium to premiumText, img to iconView and image to
        // cardImage. A missing id leaves its field null.
        titleText = (TextView) hasViews.internalFindViewById(R.id.titleTextView);
        premiumText = (TextView) hasViews.internalFindViewById(R.id.txtPremium);
        iconView = (ImageView) hasViews.internalFindViewById(R.id.img);
        cardImage = (CircleImageView) hasViews.internalFindViewById(R.id.image);
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        return ((T) findViewById(resId));
    }
}
