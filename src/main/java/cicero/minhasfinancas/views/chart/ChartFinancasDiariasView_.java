/*
 * Makes a concrete chart view that inflates view_chart_financas_diarias into itself and finds each
 * field by id. It then connects the expand button to onExpandClick and runs setupOptionsMenu.
 * Constructors register the instance on its own notifier. onFinishInflate inflates once and fires
 * that notifier, and build runs this for views created in code.
 */
package cicero.minhasfinancas.views.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChartFinancasDiariasView_
        extends ChartFinancasDiariasView
        implements HasViews, OnViewChangedListener {

    private boolean inflated = false;
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public ChartFinancasDiariasView_(Context context) {
        super(context);
        initNotifier();
    }

    public static ChartFinancasDiariasView build(Context context) {
        ChartFinancasDiariasView_ chartFinancasDiariasView = new ChartFinancasDiariasView_(context);
        chartFinancasDiariasView.onFinishInflate();
        return chartFinancasDiariasView;
    }

    /**
     * Swaps in this instance's notifier only long enough to register, then restores the previous
     * one.
     */
    private void initNotifier() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(viewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        chart = hasViews.internalFindViewById(R.id.chartView);
        receitasText = hasViews.internalFindViewById(R.id.txtReceitasUltimosDias);
        despesasText = hasViews.internalFindViewById(R.id.txtDespesasUltimosDias);
        subtitleText = hasViews.internalFindViewById(R.id.txtSubtitleFinancasDia);
        balancoText = hasViews.internalFindViewById(R.id.txtBalanco);
        buttonExpand = hasViews.internalFindViewById(R.id.buttonExpand);
        optionsButton = hasViews.internalFindViewById(R.id.buttonOptions);

        // The expand click is wired only when the button is found.
        if (buttonExpand != null) {
            buttonExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChartFinancasDiariasView_.this.onExpandClick();
                }
            });
        }
        // Runs after binding because it uses optionsButton.
        setupOptionsMenu();
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a second inflation when this method is called again, for example by build
        // and then by the framework.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.view_chart_financas_diarias, this);
            viewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        return findViewById(viewId);
    }

    public ChartFinancasDiariasView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNotifier();
    }

    public ChartFinancasDiariasView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initNotifier();
    }
}
