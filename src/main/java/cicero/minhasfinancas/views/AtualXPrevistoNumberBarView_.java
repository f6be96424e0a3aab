/*
 * Concrete subclass that inflates the two-bar layout into itself and assigns the eight bound views
 * by id once inflation is done. Callers must wait until onFinishInflate has run before calling
 * setValues.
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

public final class AtualXPrevistoNumberBarView_
        extends AtualXPrevistoNumberBarView
        implements HasViews, OnViewChangedListener
{

    private boolean inflated = false;
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public AtualXPrevistoNumberBarView_(Context context) {
        super(context);
        this.initViewChangedNotifier();
    }

    /**
     * Temporarily installs this instance's notifier so the registration lands on it, then puts the
     * previous global notifier back.
     */
    private void initViewChangedNotifier() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The two bars come from separate ids, and findViewById leaves a field null if the layout
        // lacks the id.
        this.previstoBar = (NumberProgressBarView) hasViews.internalFindViewById(R.id.progressBarPrevisto);
        this.atualBar = (NumberProgressBarView) hasViews.internalFindViewById(R.id.progressBarAtual);
		this.linearPrevisto = hasViews.internalFindViewById(R.id.linearPrevisto);
		this.linearAtual = hasViews.internalFindViewById(R.id.linearAtual);
        this.saldoAtualText = (TextView) hasViews.internalFindViewById(R.id.txtSaldoAtual);
        this.saldoAtualPercText = (TextView) hasViews.internalFindViewById(R.id.txtSaldoAtualPerc);
        this.saldoPrevistoText = (TextView) hasViews.internalFindViewById(R.id.txtSaldoPrevisto);
        this.saldoPrevistoPercText = (TextView) hasViews.internalFindViewById(R.id.txtSaldoPrevistoPerc);
    }

    @Override
    public void onFinishInflate() {
        // The flag means repeated calls neither inflate a second copy of the layout nor bind the
        // fields again.
        if (!this.inflated) {
            this.inflated = true;
            LinearLayout.inflate(this.getContext(), R.layout.view_atual_x_previsto_number_bar, this);
            this.viewChangedNotifier.notifyViewChanged(this);
        }

        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    /**
     * Used by XML inflation. The framework then calls onFinishInflate, which triggers the
     * inflation and binding.
     */
    public AtualXPrevistoNumberBarView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViewChangedNotifier();
    }

    public AtualXPrevistoNumberBarView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViewChangedNotifier();
    }
}
