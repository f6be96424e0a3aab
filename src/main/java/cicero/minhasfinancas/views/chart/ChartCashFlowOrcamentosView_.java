/*
 * Subclass that inflates view_chart_cash_flow_orcamentos into the view, binds the four @ViewById
 * fields and then runs setupViews. Each constructor registers the instance with its own
 * OnViewChangedNotifier. onFinishInflate inflates the layout once and notifies that notifier,
 * which calls onViewChanged to look up the views by id. Code that builds the view directly uses
 * createView, which triggers the same inflation.
 */
package cicero.minhasfinancas.views.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.ButtonNavigationMore;

import lecho.lib.hellocharts.view.ColumnChartView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChartCashFlowOrcamentosView_
    extends ChartCashFlowOrcamentosView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes sure the layout is inflated and bound only once, even if onFinishInflate is called
     * again.
     */
    private boolean viewsInjected = false;

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public ChartCashFlowOrcamentosView_(Context context) {
        super(context);
        init();
    }

    public ChartCashFlowOrcamentosView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChartCashFlowOrcamentosView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * A view built in code gets no onFinishInflate call from an inflater, so it is called here so
     * that the views are bound before drawChart, which uses them, can run.
     */
    public static ChartCashFlowOrcamentosView createView(Context context) {
        ChartCashFlowOrcamentosView_ view = new ChartCashFlowOrcamentosView_(context);
        view.onFinishInflate();
        return view;
    }

    private void init() {
        // Makes this view's notifier the current one only while registering, so the listener lands
        // in it; the previous notifier is then restored for other views still being built.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are filled here, before setupViews, because setupViews uses optionsButton and
        // chart.
        saldoLabel = (TextView) hasViews.internalFindViewById(R.id.txtSaldoLegenda);
        spaceFromLeftText = (TextView) hasViews.internalFindViewById(R.id.textSpaceFromLeft);
        chart = (ColumnChartView) hasViews.internalFindViewById(R.id.chart);
        optionsButton = (ButtonNavigationMore) hasViews.internalFindViewById(R.id.buttonOptions);
        setupViews();
    }

    @Override
    public void onFinishInflate() {
        if (!viewsInjected) {
            viewsInjected = true;
            inflate(getContext(), R.layout.view_chart_cash_flow_orcamentos, this);
            // Calls onViewChanged now that the layout exists.
            viewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

}
