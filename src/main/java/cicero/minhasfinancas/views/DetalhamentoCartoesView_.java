/*
 * Subclass of DetalhamentoCartoesView that inflates widget_cartoes and binds every view field the
 * parent's bindTotals uses. init_ registers this instance on its own notifier during construction.
 * The first onFinishInflate inflates the layout and notifies, which runs onViewChanged to fill the
 * fields. create builds an instance in code and triggers that step at once, so bindTotals can be
 * called on the returned view.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DetalhamentoCartoesView_
    extends DetalhamentoCartoesView
    implements HasViews, OnViewChangedListener
{

    private boolean viewsInflated = false;

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Needed for views made in code, which never receive onFinishInflate from an inflater. Without
     * it every field stays null.
     */
    public static DetalhamentoCartoesView create(Context context) {
        DetalhamentoCartoesView_ view = new DetalhamentoCartoesView_(context);
        view.onFinishInflate();
        return view;
    }

    public DetalhamentoCartoesView_(Context context) {
        super(context);
        init_();
    }

    public DetalhamentoCartoesView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DetalhamentoCartoesView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Makes this view's notifier current just long enough to register this instance, then restores
     * the previous notifier.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Ids do not match field names one to one: limiteDisponivelText comes from
     * txtLimiteTotalDisponivel, and limiteProgressBar from progressBarLimite. A missing id leaves
     * its field null, and bindTotals then throws.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        limiteTotalText = (TextView) hasViews.internalFindViewById(R.id.txtLimiteTotal);
        totalFaturasPagarText = (TextView) hasViews.internalFindViewById(R.id.txtTotalFaturasPagar);
        limiteDisponivelText = (TextView) hasViews.internalFindViewById(R.id.txtLimiteTotalDisponivel);
        totalPagAntecipadoText = (TextView) hasViews.internalFindViewById(R.id.txtTotalPagAntecipado);
        totalEstornosText = (TextView) hasViews.internalFindViewById(R.id.txtTotalEstornos);
        faturasText = (TextView) hasViews.internalFindViewById(R.id.txtFaturas);
        referenciaText = (TextView) hasViews.internalFindViewById(R.id.txtReferencia);
        totalDespesasMesText = (TextView) hasViews.internalFindViewById(R.id.txtTotalDespesasMes);
        limiteProgressBar = (NumberProgressBarView) hasViews.internalFindViewById(R.id.progressBarLimite);
        estornosContent = hasViews.internalFindViewById(R.id.contentEstornos);
        pagAntecipadoContent = hasViews.internalFindViewById(R.id.contentPagAntecipado );
        totalDespesasContent = hasViews.internalFindViewById(R.id.contentTotalDespesas );
    }

    @Override
    public void onFinishInflate() {
        // Inflation runs once. A second call, for example from create followed by the framework,
        // skips straight to the FrameLayout step.
        if (!viewsInflated) {
            viewsInflated = true;
            FrameLayout.inflate(getContext(), R.layout.widget_cartoes, this);
            viewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
