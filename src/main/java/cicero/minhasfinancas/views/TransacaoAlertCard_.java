/*
 * Concrete card that inflates the alert layout into itself once. It then looks up the message
 * view, icon container and button by id and applies the button typeface. Each constructor
 * registers the instance with its own notifier; onFinishInflate then inflates and fires that
 * notifier, which drives onViewChanged. Code that builds the card programmatically should use
 * create, which triggers onFinishInflate itself.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import com.google.android.material.button.MaterialButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TransacaoAlertCard_ extends TransacaoAlertCard implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TransacaoAlertCard_(Context context) {
        super(context);
        init_();
    }

    public static TransacaoAlertCard create(Context context) {
        TransacaoAlertCard_ instance = new TransacaoAlertCard_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Swaps in this instance's notifier so the static registration targets it, then restores
        // the previous notifier so other views are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.messageView = (TextView) hasViews.internalFindViewById(R.id.textAlertMsg);
        this.contasContainer = (LinearLayout) hasViews.internalFindViewById(R.id.containerContas);
        this.verifyButton = (MaterialButton) hasViews.internalFindViewById(R.id.buttonVerificar);
        applyTypeface();
    }

    @Override
    public void onFinishInflate() {
        // The guard ensures the layout is inflated and bound at most once, even if onFinishInflate
        // is called again.
        if (!this.alreadyInflated_) {
            this.alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_transacao_alerta_card, this);
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type must match the view with that id, or a
        // ClassCastException occurs where the result is used.
        return (T) super.findViewById(id);
    }

    public TransacaoAlertCard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TransacaoAlertCard_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }
}
