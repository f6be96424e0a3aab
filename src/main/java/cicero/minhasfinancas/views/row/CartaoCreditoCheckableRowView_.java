/*
 * Builds the content of CartaoCreditoCheckableRowView by inflating row_cartao_credito_checkable
 * into the row once and assigning its three views by id. Construction registers the row with its
 * own notifier, and onFinishInflate inflates the layout and notifies it. onViewChanged then fills
 * the fields. bind and the Checkable methods all use the check box, so they depend on this
 * sequence having run first.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CartaoCreditoCheckableRowView_ extends CartaoCreditoCheckableRowView
        implements HasViews, OnViewChangedListener {

    /**
     * Becomes true on the first onFinishInflate, so a second call skips inflating and notifying.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CartaoCreditoCheckableRowView_(Context context) {
        super(context);
        init_();
    }

    public CartaoCreditoCheckableRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CartaoCreditoCheckableRowView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static CartaoCreditoCheckableRowView inflate(Context context) {
        CartaoCreditoCheckableRowView_ i = new CartaoCreditoCheckableRowView_(context);
        // A row made in code gets no onFinishInflate from the framework, so it is called here
        // before the row is returned.
        i.onFinishInflate();
        return i;
    }

    private void init_() {
        // Registers this row on its own notifier by swapping that notifier in, then puts the
        // previous one back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            LinearLayout.inflate(getContext(), R.layout.row_cartao_credito_checkable, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The ids do not match the field names: image goes to cardImage, titleTextView to
        // titleText and checkboxCustom to checkBox.
        cardImage = (CircleImageView) hasViews.internalFindViewById(R.id.image);
        titleText = (TextView) hasViews.internalFindViewById(R.id.titleTextView);
        checkBox = (CheckBox) hasViews.internalFindViewById(R.id.checkboxCustom);
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        return ((T) findViewById(resId));
    }
}
