/*
 * Same deferred-call pattern as the expense variant: the constructor captures the arguments and
 * run hands them to PlotTarget.plotChart. The two signatures differ, so the two runnables and
 * their targets are not interchangeable.
 */
package cicero.minhasfinancas.util.chart;

import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.util.array.ArrayList;

import java.util.List;

import lecho.lib.hellocharts.view.LineChartView;

/**
 * Deferred call to outerUtil.plotChart. The argument order differs from ExpenseChartPlotRunnable: the
 * chart view and flags come before the categories, in the order that plotChart on PlotTarget
 * expects.
 */
public final class IncomeChartPlotRunnable implements Runnable {
    /**
     * Target of the deferred call, set from chartUtil.
     */
    public final PlotTarget outerUtil;
    public final TextView textView;
    public final List values;
    public final LineChartView chartView;
    /**
     * Forwarded as is; this class makes no decision from it.
     */
    public final boolean isDespesa;
    /**
     * dataList, accumulatedList and labelList keep the references passed in, so plotChart sees any
     * change made to those lists before run.
     */
    public final List dataList;
    public final List accumulatedList;
    public final CategoriaBase categoria;
    public final CategoriaBase subcategoria;
    public final List labelList;
    public final View view;
    public final float maxValue;
    public final ArrayList items;

    /**
     * The constructor parameters follow the same order as the interface method, so the argument
     * list is identical at the call site and in run.
     */
    public IncomeChartPlotRunnable(PlotTarget chartUtil, TextView textView, List values, LineChartView chartView, boolean isDespesa, List dataList, List accumulatedList, CategoriaBase categoria, CategoriaBase subcategoria, List labelList, View view, float maxValue, ArrayList items) {
        this.textView = textView;
        this.values = values;
        this.chartView = chartView;
        this.isDespesa = isDespesa;
        this.dataList = dataList;
        this.accumulatedList = accumulatedList;
        this.categoria = categoria;
        this.subcategoria = subcategoria;
        this.labelList = labelList;
        this.view = view;
        this.maxValue = maxValue;
        this.items = items;
        this.outerUtil = chartUtil;
    }

    @Override
    public final void run() {
        // Runs on whatever thread calls run; posting it to a Handler decides which thread that is.
        this.outerUtil.plotChart(textView, values, chartView, isDespesa, dataList, accumulatedList, categoria, subcategoria, labelList, view, maxValue, items);
    }

    /** Quem desenha o gráfico com os valores capturados. */
    public interface PlotTarget {
        void plotChart(TextView textView, List values, LineChartView chartView, boolean isDespesa, List dataList, List accumulatedList, CategoriaBase categoria, CategoriaBase subcategoria, List labelList, View view, float maxValue, ArrayList items);
    }
}
