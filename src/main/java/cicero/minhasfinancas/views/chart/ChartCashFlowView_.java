/*
 * Subclass that inflates view_chart_cash_flow into the view, binds the four @ViewById fields and
 * then runs setupViews. Each constructor registers the instance with its own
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

public final class ChartCashFlowView_
    extends ChartCashFlowView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes sure the layout is inflated and bound only once, even if onFinishInflate is called
     * again.
     */
    private boolean viewsInjected = false;

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public ChartCashFlowView_(Context context) {
        super(context);
        init();
    }

    public ChartCashFlowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChartCashFlowView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * A view built in code gets no onFinishInflate call from an inflater, so it is called here so
     * that the views are bound before drawChart can use them.
     */
    public static ChartCashFlowView createView(Context context) {
        ChartCashFlowView_ view = new ChartCashFlowView_(context);
        view.onFinishInflate();
        return view;
    }

    private void init() {
        // Makes this view's notifier the current one only while registering, then restores the
        // previous notifier for other views still being built.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        saldoLabel = (TextView) hasViews.internalFindViewById(R.id.txtSaldoLegenda);
        spaceFromLeftText = (TextView) hasViews.internalFindViewById(R.id.textSpaceFromLeft);
        chart = (ColumnChartView) hasViews.internalFindViewById(R.id.chart);
        optionsButton = (ButtonNavigationMore) hasViews.internalFindViewById(R.id.buttonOptions);
        // Runs after every field is assigned, because setupViews uses optionsButton and chart.
        setupViews();
    }

    @Override
    public void onFinishInflate() {
        if (!viewsInjected) {
            viewsInjected = true;
            inflate(getContext(), R.layout.view_chart_cash_flow, this);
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
