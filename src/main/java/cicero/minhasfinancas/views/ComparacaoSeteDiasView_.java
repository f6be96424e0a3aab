/*
 * Subclass of ComparacaoSeteDiasView that inflates view_comparacao_sete_dias and binds it through
 * the AndroidAnnotations notifier. init_ registers this instance on its own notifier during
 * construction. The first onFinishInflate inflates the layout and notifies. onViewChanged then
 * assigns the parent's view fields, attaches the data and info click handlers, and finally calls
 * setupViews.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import lecho.lib.hellocharts.view.LineChartView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ComparacaoSeteDiasView_
    extends ComparacaoSeteDiasView
    implements HasViews, OnViewChangedListener
{

    /**
     * Prevents re-inflating the layout when onFinishInflate runs more than once.
     */
    private boolean viewsInflated = false;

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    public ComparacaoSeteDiasView_(Context context) {
        super(context);
        init_();
    }

    public ComparacaoSeteDiasView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ComparacaoSeteDiasView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Swaps in this view's notifier only long enough to register this listener on it, then
     * restores the previous notifier.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by its layout id. Several ids differ from the field names, for
        // example expandButton comes from imgExpandirLineChart.
        loadingView = ((View) hasViews.internalFindViewById(R.id.viewLoading));
        LineChartView lineGraph = ((LineChartView) hasViews.internalFindViewById(R.id.lineGraph));
        TextView txtTitle = ((TextView) hasViews.internalFindViewById(R.id.txtTitleCardLineGraph));
        TextView txtInfo = ((TextView) hasViews.internalFindViewById(R.id.txtLabelInfo));
        expandButton = ((View) hasViews.internalFindViewById(R.id.imgExpandirLineChart));
        bottomView = ((View) hasViews.internalFindViewById(R.id.viewBottom));
        catSubcatFilterView = ((View) hasViews.internalFindViewById(R.id.imgCatSubcat));
        View btnDados = hasViews.internalFindViewById(R.id.btnDados);
        View viewInfoBtn = hasViews.internalFindViewById(R.id.imgInfo);
        {
            // Handlers are attached only when the layout actually has these ids; if it lacks one,
            // that button simply gets no handler.
            if (btnDados != null) {
                btnDados.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ComparacaoSeteDiasView_.this.onDataClicked();
                    }
                });
            }
        }

        {
            if (viewInfoBtn != null) {
                viewInfoBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ComparacaoSeteDiasView_.this.onInfoClicked();
                    }
                });
            }
        }

        // Called last because setupViews dereferences catSubcatFilterView and expandButton, which
        // are assigned just above.
        setupViews();
    }

    @Override
    public void onFinishInflate() {
        // Inflation and binding happen once. Later calls only reach the LinearLayout behavior.
        if (!viewsInflated) {
            viewsInflated = true;
            LinearLayout.inflate(getContext(), R.layout.view_comparacao_sete_dias, this);
            viewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
