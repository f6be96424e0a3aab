/*
 * Concrete form of ChartTwoValuesView that fills itself from the view_chart_two_values layout. It
 * then binds the parent's child-view fields by id and calls setupViews. The constructors register
 * this view with its own OnViewChangedNotifier, and onFinishInflate inflates the layout once and
 * fires that notifier, which calls onViewChanged. Instances made in code should come from build,
 * since nothing else triggers onFinishInflate for them.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import lecho.lib.hellocharts.view.PieChartView;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChartTwoValuesView_
        extends ChartTwoValuesView
        implements HasViews, OnViewChangedListener
{

    private boolean hasInflated = false;

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    public ChartTwoValuesView_(Context context) {
        super(context);
        init_();
    }

    public ChartTwoValuesView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ChartTwoValuesView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so this view's own notifier is
        // swapped in for the one call and the previous one restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ChartTwoValuesView build(Context context) {
        ChartTwoValuesView_ instance = new ChartTwoValuesView_(context);
        // A view made in code is not inflated from XML, so the callback that inflates the children
        // is invoked by hand.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Several ids differ from the field names: saldoText comes from txtSaldoChart,
        // optionsButton from buttonOptions and pieChart from piegraph.
        labelCardTotal = ((TextView) hasViews.internalFindViewById(R.id.labelCardTotal));
        saldoText = ((AutofitTextView) hasViews.internalFindViewById(R.id.txtSaldoChart));
        gastosText = ((AutofitTextView) hasViews.internalFindViewById(R.id.txtGastosChart));
        optionsButton = ((ButtonNavigationMore) hasViews.internalFindViewById(R.id.buttonOptions));
        pieChart = ((PieChartView) hasViews.internalFindViewById(R.id.piegraph));
        legendLayout = ((View) hasViews.internalFindViewById(R.id.linearLegenda));
        saldoPercent = ((CirclePercentualView) hasViews.internalFindViewById(R.id.percSaldoChart));
        gastosPercent = ((CirclePercentualView) hasViews.internalFindViewById(R.id.percGastosChart));
        // setupViews runs only after every field above is set, since it uses optionsButton and
        // both percent circles.
        setupViews();
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the layout from being added to this view twice if the callback runs
        // again.
        if (!hasInflated) {
            hasInflated = true;
            LinearLayout.inflate(getContext(), R.layout.view_chart_two_values, this);
            // Binding happens only after the layout's children exist, so the ids can be found.
            viewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

}
