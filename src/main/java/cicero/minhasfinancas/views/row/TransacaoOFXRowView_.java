/*
 * Subclass of TransacaoOFXRowView that inflates R.layout.row_transacao_ofx into itself and assigns
 * the four fields that bind and the Checkable methods use. Each constructor calls init_, which
 * registers this object with its own OnViewChangedNotifier. The first onFinishInflate inflates the
 * layout and fires the notifier, so onViewChanged looks up each view by id. build constructs the
 * row and immediately calls onFinishInflate, so checkBox is set before isChecked or setChecked can
 * be called.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TransacaoOFXRowView_
        extends TransacaoOFXRowView
        implements HasViews, OnViewChangedListener {

    /**
     * Makes only the first onFinishInflate inflate and bind; later calls go straight to super.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TransacaoOFXRowView_(Context context) {
        super(context);
        init_();
    }

    public static TransacaoOFXRowView build(Context context) {
        TransacaoOFXRowView_ instance_ =
                new TransacaoOFXRowView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    private void init_() {
        // Makes this instance's notifier current only while this view registers, then restores the
        // previous one.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        descriptionView = (TextView) hasViews.internalFindViewById(R.id.txtDescricaoRow);
        valueView = (TextView) hasViews.internalFindViewById(R.id.txtValorRow);
        dateView = (TextView) hasViews.internalFindViewById(R.id.txtData);
        // checkBox must be found here, because isChecked, setChecked and toggle use it directly.
        checkBox = (CheckBox) hasViews.internalFindViewById(R.id.checkBox);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout is added as children of this view, and the notify that follows depends on
            // those children being present.
            LinearLayout.inflate(getContext(), R.layout.row_transacao_ofx, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public TransacaoOFXRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TransacaoOFXRowView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

}
