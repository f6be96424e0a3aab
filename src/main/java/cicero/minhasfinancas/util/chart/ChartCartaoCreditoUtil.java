/*
 * Builds a hellocharts line chart of a card's monthly spending for one calendar year and keeps it
 * updated between loads. loadChart cancels any earlier background task and starts a new one. That
 * task fetches twelve monthly totals with getMonthlyItems, and computeChart turns them into points
 * and summary figures on the worker thread. renderChart then runs on the main thread: it builds
 * the lines and axes once, and on later loads retargets the existing points and animates them. The
 * shared state is firstLoad, taskId and year; year is also read by the touch listener to turn a
 * selected point into a date range.
 */
package cicero.minhasfinancas.util.chart;

import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.WorkerThread;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.filtro.FiltroCartaoCredito;
import cicero.minhasfinancas.entity.system.TotalCartoes;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.array.ArrayList;
import cicero.minhasfinancas.util.date.DateUtils;

import com.pixplicity.easyprefs.library.Prefs;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.androidannotations.api.BackgroundExecutor;
import org.joda.time.LocalDate;

/**
 * One instance serves one chart view. It holds the listeners and the state that must survive from
 * one loadChart call to the next.
 */
public class ChartCartaoCreditoUtil implements Serializable {

    private OnBuildChartListener chartListener;
    private OnMonthSelectedListener monthListener;
    /**
     * Stays true until renderChart has built the chart from scratch, so only the first render
     * creates lines and axes.
     */
    private boolean firstLoad = true;
    /**
     * Id of the latest background task, kept so the next loadChart can cancel it before starting
     * another.
     */
    private String taskId;
    /**
     * Set by loadChart and read later by the touch listener to build the selected month's dates.
     */
    private int year;

    /**
     * Makes one pass over items to build the axis labels, the monthly points and the running-total
     * points, and fills a DadosChart. The max and min only consider nonzero months. For values
     * 100, 0, 50 the result is total 150, cumulative points 100, 100, 150, max 100, min 50 and
     * count 2. Because maxValue starts at zero, only a positive value can become the max.
     */
    @WorkerThread
    private void computeChart(final LineChartView chart, final TextView textGastoMes, ArrayList<Item> items, final int cor) {
        List<AxisValue> labels = new ArrayList<>();
        List<PointValue> values = new ArrayList<>();
        List<PointValue> acumulado = new ArrayList<>();
        // Read once here and passed along, so the line set and the viewport in renderChart follow
        // the same setting.
        boolean charts_exibir_acumulado = Prefs.getBoolean("charts_exibir_acumulado", false);

        DadosChart d = new DadosChart();
        // Seeding with MAX_VALUE lets the first nonzero month become the minimum.
        d.setMinValue(Double.MAX_VALUE);
        int qtdMeses = 0;
        for (int i = 0; i < items.size(); i++) {
            d.setTotal(d.getTotal() + items.get(i).getValue());
            AxisValue axisLabel = new AxisValue(i);
            axisLabel.setLabel(items.get(i).getLabel());
            labels.add(axisLabel);
            values.add(new PointValue(i, items.get(i).getValue()));
            acumulado.add(new PointValue(i, (float) d.getTotal()));
            if (items.get(i).getValue() != 0 && items.get(i).getValue() > d.getMaxValue()) {
                d.setMaxValue(items.get(i).getValue());
                d.setMaxLabel(items.get(i).getLabel());
            }
            if (items.get(i).getValue() != 0 && items.get(i).getValue() < d.getMinValue()) {
                d.setMinValue(items.get(i).getValue());
                d.setMinLabel(items.get(i).getLabel());
            }
            if (items.get(i).getValue() != 0)
                qtdMeses++;
        }
        d.setCount(qtdMeses);
        // no month with spending
        if (d.getMinValue() == Double.MAX_VALUE)
            d.setMinValue(0);

        // Views may only be touched on the main thread, so the rendering is posted to the app
        // handler.
        App.getInstance().getHandler().post(() -> renderChart(chart, charts_exibir_acumulado, acumulado, cor, values, textGastoMes, d, labels));
    }

    private void renderChart(LineChartView chart, boolean charts_exibir_acumulado, List<PointValue> acumulado, int cor, List<PointValue> values, TextView textGastoMes, DadosChart d, List<AxisValue> labels) {
        boolean mostrarTodosValores = Prefs.getBoolean("charts_mostrar_todos_valores", false);
        // Does a full build when nothing has been drawn yet. Otherwise the else branch reuses the
        // existing lines so their points can animate to the new values.
        if (isFirstLoad() || chart.getLineChartData() == null) {
            List<Line> ls = new ArrayList<>();

            // The cumulative line is added before the monthly one, which keeps the monthly line
            // last. Both the update path and the touch listener depend on that order.
            if (charts_exibir_acumulado) {
                Line lineAcumulado = new Line(acumulado);
                lineAcumulado.setColor(ThemeApplication.getColorFromAttr(chart.getContext(), R.attr.labelColor));
                lineAcumulado.setCubic(false);
                lineAcumulado.setFilled(true);
                lineAcumulado.setPointRadius(3);
                lineAcumulado.setHasLines(true);
                lineAcumulado.setStrokeWidth(2);
                lineAcumulado.setHasLabelsOnlyForSelected(!mostrarTodosValores);
                lineAcumulado.setHasLabels(mostrarTodosValores);
                ls.add(lineAcumulado);
            }

            Line line = new Line(values);
            line.setColor(cor);
            line.setCubic(false);
            line.setFilled(true);
            line.setPointRadius(3);
            line.setHasLines(true);
            line.setStrokeWidth(2);
            line.setHasLabelsOnlyForSelected(!mostrarTodosValores);
            line.setHasLabels(mostrarTodosValores);
            ls.add(line);

            Typeface tf = FontUtils.getRegularFont(chart.getContext());

            LineChartData data = new LineChartData(ls);
            int cAxis = ThemeApplication.getColorFromAttr(chart.getContext(), R.attr.textColorNeutral);
            Axis axisX = new Axis();
            axisX.setTextSize(10);
            axisX.setLineColor(cAxis);
            axisX.setTextColor(cAxis);
            axisX.setValues(labels);
            axisX.setTypeface(tf);

            Axis axisY = new Axis();
            axisY.setMaxLabelChars(5);
            axisY.setLineColor(cAxis);
            axisY.setTextColor(cAxis);
            axisY.setTextSize(10);
            axisY.setTypeface(tf);

            data.setValueLabelTypeface(tf);
            data.setAxisXBottom(axisX);
            // As an ARGB int, -1 is 0xFFFFFFFF, which is opaque white.
            data.setValueLabelsTextColor(-1);
            data.setAxisYLeft(axisY);
            data.setBaseValue(Float.NEGATIVE_INFINITY);
            data.setValueLabelTextSize(10);
            chart.setVisibility(View.VISIBLE);
            chart.setValueSelectionEnabled(true);
            chart.setZoomEnabled(false);

            chart.setLineChartData(data);
            this.firstLoad = false;
            bindTouchListener(chart, textGastoMes);
            // The cumulative line ends at the total, so the total sets the top of the range when
            // that line is shown. Otherwise the largest month does.
            adjustViewport(chart, (float) (charts_exibir_acumulado ? d.getTotal() : d.getMaxValue()), values.size());

            if (getChartListener() != null)
                getChartListener().onChartReady(d);
        } else {
            LineChartData data = chart.getLineChartData();

            // the monthly line is the last one; the cumulative line, when present, comes first
            Line line = data.getLines().get(data.getLines().size() > 1 ? 1 : 0);
            if (!charts_exibir_acumulado && data.getLines().size() > 1)
                data.getLines().remove(0);
            else if (charts_exibir_acumulado && data.getLines().size() == 1) {
                Line lineAcumulado = new Line(acumulado);
                lineAcumulado.setColor(ThemeApplication.getColorFromAttr(chart.getContext(), R.attr.labelColor));
                lineAcumulado.setCubic(false);
                lineAcumulado.setFilled(true);
                lineAcumulado.setPointRadius(3);
                lineAcumulado.setHasLines(true);
                lineAcumulado.setStrokeWidth(2);
                lineAcumulado.setHasLabelsOnlyForSelected(!mostrarTodosValores);
                lineAcumulado.setHasLabels(mostrarTodosValores);
                data.getLines().add(0, lineAcumulado);
            } else if (charts_exibir_acumulado && data.getLines().size() > 1) {
                int i = 0;
                Line lineAcumulado = data.getLines().get(0);
                lineAcumulado.setHasLabelsOnlyForSelected(!mostrarTodosValores);
                lineAcumulado.setHasLabels(mostrarTodosValores);
                // Assumes the stored line and the new data have equal length. getMonthlyItems
                // always yields twelve months, so each index lines up.
                for (PointValue p : lineAcumulado.getValues()) {
                    p.setTarget(p.getX(), acumulado.get(i).getY());
                    i++;
                }
            }
            line.setColor(cor);
            line.setHasLabelsOnlyForSelected(!mostrarTodosValores);
            line.setHasLabels(mostrarTodosValores);
            int i = 0;
            for (PointValue p : line.getValues()) {
                p.setTarget(p.getX(), values.get(i).getY());
                i++;
            }
            // A selection text left over from earlier data would no longer match the new values,
            // so it is hidden.
            if (textGastoMes != null)
                textGastoMes.setVisibility(View.INVISIBLE);

            if (getChartListener() != null)
                getChartListener().onChartReady(d);

            adjustViewport(chart, (float) (charts_exibir_acumulado ? d.getTotal() : d.getMaxValue()), values.size());
            // Cancels any running animation first, so the new targets animate from where the
            // points currently are.
            chart.cancelDataAnimation();
            chart.startDataAnimation();
        }
    }

    /**
     * On selection, compares the touched point with the previous point on the same line and writes
     * a sentence into textGastoMes. It then tells the month listener which month was picked.
     */
    private void bindTouchListener(LineChartView chart, final TextView textGastoMes) {
        chart.setOnValueTouchListener(new LineChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                textGastoMes.setVisibility(View.VISIBLE);
                if (pointIndex > 0) {
                    PointValue antes = chart.getLineChartData().getLines().get(lineIndex).getValues().get(pointIndex - 1);
                    // A negative difference means less was spent than in the month before.
                    float dif = value.getY() - antes.getY();
                    // The monthly line is always the last one, whether or not the cumulative line
                    // is shown, and this branch applies to it.
                    if (lineIndex == chart.getLineChartData().getLines().size() - 1) {
                        if (dif == 0) {
                            textGastoMes.setText(R.string.voce_gastou_mesma_quantia_mes);
                        } else {
                            if (dif < 0) {
                                dif *= -1;
                                // The percentage is measured against the previous month, and -1
                                // marks a zero base so the percentage is left out. For example,
                                // previous 200 and current 150 give dif 50, then 50 / 200 * 100 =
                                // 25.0, shown as "(25.0%)" with the "less" wording.
                                double aumento = antes.getY() == 0 ? -1 : cicero.minhasfinancas.util.Math.round((dif / antes.getY()) * 100, 1);
                                textGastoMes.setText(Html.fromHtml(String.format(App.getInstance().getString(R.string.voce_gastou_x_este_mes), NumberUtil.formatCurrency(dif), aumento != -1 ? "(" + aumento + "%)" : "", App.getInstance().getString(R.string.menos_est))));
                            } else {
                                double aumento = antes.getY() == 0 ? -1 : cicero.minhasfinancas.util.Math.round((dif / antes.getY()) * 100, 1);
                                textGastoMes.setText(Html.fromHtml(String.format(App.getInstance().getString(R.string.voce_gastou_x_este_mes), NumberUtil.formatCurrency(dif), aumento != -1 ? "(" + aumento + "%)" : "", App.getInstance().getString(R.string.mais_est))));
                            }
                        }
                    } else {
                        // On the cumulative line the difference equals that month's spending, so a
                        // zero difference means nothing was spent that month. For 300 after 200
                        // the text shows 100 and 50.0%, the growth of the running total.
                        if (dif == 0 || value.getY() == 0) {
                            textGastoMes.setText(R.string.voce_nao_gastou_mes);
                        } else {
                            // A zero previous running total means this is the first month with
                            // spending, so only its amount is shown.
                            if (antes.getY() == 0) {
                                textGastoMes.setText(Html.fromHtml(String.format(App.getInstance().getString(R.string.voce_gastou_x_este_mes_apenas), NumberUtil.formatCurrency(value.getY()))));
                            } else {
                                double aumento = cicero.minhasfinancas.util.Math.round((dif / antes.getY()) * 100, 1);
                                textGastoMes.setText(Html.fromHtml(String.format(App.getInstance().getString(R.string.voce_gastou_x_este_mes_aumento), NumberUtil.formatCurrency(dif), aumento + "%")));
                            }
                        }
                    }
                } else {
                    // The first point has no earlier month to compare against.
                    if (value.getY() == 0)
                        textGastoMes.setText(R.string.voce_nao_gastou_mes);
                    else
                        textGastoMes.setText(Html.fromHtml(String.format(App.getInstance().getString(R.string.voce_gastou_x_este_mes_apenas), NumberUtil.formatCurrency(value.getY()))));
                }

                if (monthListener != null) {
                    // x of the point is the zero-based month index
                    LocalDate dataInicio = new LocalDate(year, (int) value.getX() + 1, 1);
                    LocalDate dataFim = DateUtils.getUltimoDiaMes(dataInicio);
                    monthListener.onMonthSelected(dataInicio, dataFim);
                }
            }

            @Override
            public void onValueDeselected() {
                if (textGastoMes != null)
                    textGastoMes.setVisibility(View.INVISIBLE);

                if (monthListener != null)
                    monthListener.onSelectionCleared();
            }
        });
    }

    /**
     * Runs one getTotais query per month from January to December of y and always returns twelve
     * items. Each item has the abbreviated month name as its label and the adjustments total as
     * its value. The same filter object is reused for every month, and its start and end dates are
     * overwritten on each pass.
     */
    public static ArrayList<Item> getMonthlyItems(CartaoCredito cartao, int y) {
        LocalDate date = new LocalDate(y, 1, 1);
        ArrayList<Item> items = new ArrayList<>();
        FiltroCartaoCredito f = new FiltroCartaoCredito();
        CartoesCredito gc = new CartoesCredito();
        int i = 0;
        while (date.getYear() == y) {
            f.setStartDate(date.toDate());
            f.setEndDate(date.dayOfMonth().withMaximumValue().toDate());
            // With no card, the filter's year filter is never set.
            if (cartao != null)
                f.setYearFilter(cartao.getEntityId());
            TotalCartoes totaisCartoes = gc.getTotais(f);
            Item item = new Item(DateUtils.formatMonthAbbrev(date), (float) totaisCartoes.getAdjustments(), i);
            items.add(item);
            date = date.plusMonths(1);
            i++;
        }
        gc.dispose();
        return items;
    }

    /**
     * Sets the top of the range to the highest value plus 2%, so 500 becomes 510, and sets the
     * bottom to zero. With twelve points, right becomes 11.2, leaving a small gap after the last
     * point at x = 11.
     */
    private void adjustViewport(LineChartView chart, float maxValue, int qtd) {
        // 2% headroom above the highest value
        float margin = (maxValue * 0.02f);
        float newViewportMaxValue = maxValue + margin;
        float maxViewportValue = chart.getMaximumViewport().top;
        // Returning when the top is unchanged avoids restarting the viewport animation.
        if (maxViewportValue == newViewportMaxValue)
            return;
        Viewport v = new Viewport(chart.getMaximumViewport());
        v.bottom = 0;
        v.right = qtd - .80f;
        v.top = newViewportMaxValue;
        chart.setMaximumViewport(v);
        chart.setCurrentViewportWithAnimation(v);
    }

    /**
     * Starts an asynchronous load for the card and year of date. It returns at once; results
     * arrive through renderChart and the chart listener on the main thread.
     */
    public void loadChart(final LocalDate date, final LineChartView chart, final TextView textGastoMes, final CartaoCredito cartao) {
        year = date.getYear();
        // Automatic viewport calculation is turned off so the range set in adjustViewport is not
        // overridden.
        if (chart.isViewportCalculationEnabled())
            chart.setViewportCalculationEnabled(false);
        if (getChartListener() != null)
            getChartListener().onLoading();
        // cancel the previous load still running
        if (!TextUtils.isEmpty(taskId))
            BackgroundExecutor.cancelAll(taskId, true);
        taskId = UUID.randomUUID().toString();
        BackgroundExecutor.execute(new BackgroundExecutor.Task(taskId, 0, "") {
            @Override
            public void execute() {
                try {
                    ArrayList<Item> items = getMonthlyItems(cartao, date.getYear());
                    computeChart(chart, textGastoMes, items, cartao.getCor());
                } catch (Exception e) {
                    // The exception is first handed to the default uncaught handler, then reported
                    // to the listener on the main thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    App.getInstance().getHandler().post(() -> {
                        reportError(e);
                    });
                }
            }

            private void reportError(Exception e) {
                if (getChartListener() != null)
                    getChartListener().onError(e);
            }
        });
    }

    /**
     * onLoading is called on the thread that calls loadChart, before the work starts. onChartReady
     * and onError are called on the main thread.
     */
    public static interface OnBuildChartListener extends Serializable {
        void onLoading();

        void onChartReady(DadosChart d);

        void onError(Exception e);
    }

    /**
     * onMonthSelected receives the first and last day of the touched month. onSelectionCleared is
     * called when the selection is dropped.
     */
    public static interface OnMonthSelectedListener extends Serializable {
        void onMonthSelected(LocalDate dataInicio, LocalDate dataFim);

        void onSelectionCleared();
    }

    /**
     * Summary figures for one load: total, highest and lowest nonzero month with their labels, and
     * how many months had spending. The labels keep the R.string.nenhum text when no month
     * qualifies.
     */
    public static class DadosChart implements Serializable {
        private double minValue, maxValue, total;
        private String minLabel = App.getInstance().getString(R.string.nenhum);
        private String maxLabel = App.getInstance().getString(R.string.nenhum);
        private int count = 0;

        public int getCount() {
            return count;
        }

        public double getMaxValue() {
            return maxValue;
        }

        /**
         * Divides by the number of nonzero months, not by twelve, so total 150 over 2 months gives
         * 75. A count of 0 is treated as 1, and a total of zero or less gives 0.
         */
        public double getAverage() {
            return total > 0 ? (total / (getCount() == 0 ? 1 : getCount())) : 0;
        }

        public double getMinValue() {
            return minValue;
        }

        public String getMaxLabel() {
            return maxLabel;
        }

        public String getMinLabel() {
            return minLabel;
        }

        public double getTotal() {
            return total;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setMaxValue(double maxValue) {
            this.maxValue = maxValue;
        }

        public void setMinValue(double minValue) {
            this.minValue = minValue;
        }

        public void setMaxLabel(String maxLabel) {
            this.maxLabel = maxLabel;
        }

        public void setMinLabel(String minLabel) {
            this.minLabel = minLabel;
        }

        public void setTotal(double total) {
            this.total = total;
        }

        /**
         * The Portuguese-named accessors return the same values as the matching English getters.
         */
        public String getMesMaisGastei() {
            return getMaxLabel();
        }

        public double getValorMesMaisGastei() {
            return getMaxValue();
        }

        public String getMesMenosGastei() {
            return getMinLabel();
        }

        public double getValorMesMenosGastei() {
            return getMinValue();
        }

        public double getMedia() {
            return getAverage();
        }

        public int getMesesConsiderados() {
            return getCount();
        }
    }

    public OnBuildChartListener getChartListener() {
        return chartListener;
    }

    /**
     * True until renderChart has built the chart once.
     */
    public boolean isFirstLoad() {
        return firstLoad;
    }

    public void setChartListener(OnBuildChartListener chartListener) {
        this.chartListener = chartListener;
    }

    public void setMonthListener(OnMonthSelectedListener monthListener) {
        this.monthListener = monthListener;
    }
}
