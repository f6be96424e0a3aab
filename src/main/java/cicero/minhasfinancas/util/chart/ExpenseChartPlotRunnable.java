/*
 * Packs one plotChart call into a Runnable so it can run later, for example after being posted to
 * a Handler. The constructor captures every argument, and run passes them unchanged to the
 * PlotTarget given as chartUtil.
 */
package cicero.minhasfinancas.util.chart;

import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.util.array.ArrayList;

import java.util.List;

import lecho.lib.hellocharts.view.LineChartView;

/**
 * Deferred call that passes all of its captured arguments, in this order, to outerUtil.plotChart.
 * This lets plotting be posted to another thread, for example through a Handler.
 */
public final class ExpenseChartPlotRunnable implements Runnable {
    /**
     * Receiver of the call. It comes from the constructor's first parameter, even though it is
     * assigned last.
     */
    public final PlotTarget outerUtil;
    public final TextView textView;
    /**
     * The lists are stored as given and not copied, so plotChart sees any change made to them
     * before run executes.
     */
    public final List values;
    public final CategoriaBase categoria;
    public final CategoriaBase subcategoria;
    public final LineChartView chartView;
    public final boolean isDespesa;
    public final List dataList;
    public final List accumulatedList;
    public final List labelList;
    public final View view;
    /**
     * Passed through as is; this class never reads or checks it.
     */
    public final float maxValue;
    public final ArrayList items;

    public ExpenseChartPlotRunnable(PlotTarget chartUtil, TextView textView, List values, CategoriaBase categoria, CategoriaBase subcategoria, LineChartView chartView, boolean isDespesa, List dataList, List accumulatedList, List labelList, View view, float maxValue, ArrayList items) {
        this.textView = textView;
        this.values = values;
        this.categoria = categoria;
        this.subcategoria = subcategoria;
        this.chartView = chartView;
        this.isDespesa = isDespesa;
        this.dataList = dataList;
        this.accumulatedList = accumulatedList;
        this.labelList = labelList;
        this.view = view;
        this.maxValue = maxValue;
        this.items = items;
        this.outerUtil = chartUtil;
    }

    @Override
    public final void run() {
        // Each run repeats the same call with the same references, so running the object twice
        // plots twice.
        this.outerUtil.plotChart(textView, values, categoria, subcategoria, chartView, isDespesa, dataList, accumulatedList, labelList, view, maxValue, items);
    }

    /** Quem desenha o gráfico com os valores capturados. */
    public interface PlotTarget {
        void plotChart(TextView textView, List values, CategoriaBase categoria, CategoriaBase subcategoria, LineChartView chartView, boolean isDespesa, List dataList, List accumulatedList, List labelList, View view, float maxValue, ArrayList items);
    }
}
