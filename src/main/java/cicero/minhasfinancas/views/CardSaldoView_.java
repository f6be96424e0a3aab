/*
 * Subclass that wires CardSaldoView to its layout and threads. On first inflation it inflates
 * view_card_saldo into itself and notifies its own listener. onViewChanged then binds the fields
 * to their ids, attaches the click handlers and calls initViews. loadChartData is routed to a
 * background executor and showChart to the UI thread.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import com.db.chart.view.LineChartView;
import com.robinhood.ticker.TickerView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.LocalDate;

public final class CardSaldoView_
        extends CardSaldoView
        implements HasViews, OnViewChangedListener {

    /**
     * Makes the inflation and view binding in onFinishInflate happen only on the first call.
     */
    private boolean viewsInflated = false;

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public CardSaldoView_(Context context) {
        super(context);
        initNotifier();
    }

    public CardSaldoView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNotifier();
    }

    public CardSaldoView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initNotifier();
    }

    /**
     * The static current notifier is swapped for this instance's one so the registration lands on
     * it, and the previous notifier is restored afterwards.
     */
    private void initNotifier() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Inflating before notifying guarantees the lookups in onViewChanged find the child views; the
     * super call comes last.
     */
    @Override
    public void onFinishInflate() {
        if (!viewsInflated) {
            viewsInflated = true;
            FrameLayout.inflate(getContext(), R.layout.view_card_saldo, this);
            viewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The ids differ from the field names; for example leftValueTicker is bound to
        // txtResumoLeft and currencySymbolStart to currencySymbol.
        optionsButton = (ButtonNavigationMore) hasViews.internalFindViewById(R.id.buttonOptions);
        leftValueTicker = (TickerView) hasViews.internalFindViewById(R.id.txtResumoLeft);
        leftLabel = (TextView) hasViews.internalFindViewById(R.id.labelResumoLeft);
        rightLabel = (TextView) hasViews.internalFindViewById(R.id.labelResumoRight);
        rightValueTicker = (TickerView) hasViews.internalFindViewById(R.id.txtResumoRight);
        balanceTicker = (TickerView) hasViews.internalFindViewById(R.id.txtResumoSaldo);
        currencySymbolStart = (TextView) hasViews.internalFindViewById(R.id.currencySymbol);
        currencySymbolEnd = (TextView) hasViews.internalFindViewById(R.id.currencySymbolEnd);
        balanceLabel = (TextView) hasViews.internalFindViewById(R.id.labelResumoSaldo);
        chartView = (LineChartView) hasViews.internalFindViewById(R.id.chart);
        chartContent = hasViews.internalFindViewById(R.id.contentChart);
        View view_contentReceitas = hasViews.internalFindViewById(R.id.contentReceitas);
        View view_contentSaldo = hasViews.internalFindViewById(R.id.contentSaldo);
        View view_contentDespesas = hasViews.internalFindViewById(R.id.contentDespesas);

        // Each click area gets a listener only if present in the layout. Receitas, saldo and
        // despesas call onReceitasClick, onSaldoClick and onDespesasClick respectively.
        if (view_contentReceitas != null) {
            view_contentReceitas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CardSaldoView_.this.onReceitasClick();
                }
            });
        }
        if (view_contentSaldo != null) {
            view_contentSaldo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CardSaldoView_.this.onSaldoClick();
                }
            });
        }
        if (view_contentDespesas != null) {
            view_contentDespesas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CardSaldoView_.this.onDespesasClick();
                }
            });
        }

        // Called last so every field above is already assigned when initViews uses it.
        initViews();
    }

    @Override
    public void loadChartData() {
        // The parent's body runs as a task with no delay. Any Throwable is handed to the default
        // uncaught exception handler instead of being swallowed.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    CardSaldoView_.super.loadChartData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void showChart(final String[] labels, final float[] dataPoints, final float maxPoint, final List<LocalDate> allDates, final Exception ex) {
        // Posts the parent's rendering to the UI thread with no delay; the final parameters let
        // the runnable capture them.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CardSaldoView_.super.showChart(labels, dataPoints, maxPoint, allDates, ex);
            }
        }, 0L);
    }
}
