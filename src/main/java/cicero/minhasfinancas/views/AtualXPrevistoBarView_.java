/*
 * Concrete subclass that inflates the current-versus-forecast layout into itself and assigns each
 * bound field from its view id. The fields stay null until onViewChanged has run, and setValues
 * checks for that before doing anything.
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

public final class AtualXPrevistoBarView_
        extends AtualXPrevistoBarView
        implements HasViews, OnViewChangedListener
{

    private boolean inflated = false;
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public AtualXPrevistoBarView_(Context context) {
        super(context);
        this.initViewChangedNotifier();
    }

    /**
     * Registration lands on this instance's own notifier: the shared one is swapped out and then
     * restored, so the later notifyViewChanged reaches this view.
     */
    private void initViewChangedNotifier() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The single bar is taken from the current-balance progress id; each text field is taken
        // from its own id.
        this.progressBar = (NumberProgressBarView) hasViews.internalFindViewById(R.id.progressBarAtual);
        this.saldoAtualText = (TextView) hasViews.internalFindViewById(R.id.txtSaldoAtual);
        this.saldoAtualPercText = (TextView) hasViews.internalFindViewById(R.id.txtSaldoAtualPerc);
        this.saldoPrevistoText = (TextView) hasViews.internalFindViewById(R.id.txtSaldoPrevisto);
        this.saldoPrevistoPercText = (TextView) hasViews.internalFindViewById(R.id.txtSaldoPrevistoPerc);
        this.linearPrevisto = hasViews.internalFindViewById(R.id.linearPrevisto);
    }

    @Override
    public void onFinishInflate() {
        if (!this.inflated) {
            this.inflated = true;
            // Inflation attaches the layout as children of this view, and the flag keeps that to
            // once per instance even if onFinishInflate is called again.
            LinearLayout.inflate(this.getContext(), R.layout.view_atual_x_previsto, this);
            // Binding must follow inflation, because the lookups search the children that were
            // just added.
            this.viewChangedNotifier.notifyViewChanged(this);
        }

        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    public AtualXPrevistoBarView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViewChangedNotifier();
    }

    public AtualXPrevistoBarView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViewChangedNotifier();
    }
}
