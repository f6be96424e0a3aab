/*
 * Builds a one-year line chart of monthly totals for a category or subcategory and reports summary
 * statistics about it. loadCategoria and loadSubcategoria cancel any earlier task with the same
 * role, then start a background task that queries the twelve monthly totals. buildChart computes
 * running totals and statistics on that worker thread, then posts updateChart to the main handler.
 * The first updateChart creates the lines, axes and touch listener; later calls change the
 * existing lines in place. The year field links loading to touch handling, since listeners turn a
 * touched point's X index back into a month of that year.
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
import cicero.minhasfinancas.dal.base.DataAccessLayerCategoriaBase;
import cicero.minhasfinancas.dal.base.DataAccessLayerSubcategoriaBase;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.MeasureTimeUtil;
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

public class ChartCategoriasUtil implements Serializable {

    /**
     * Set by the load methods and by buildChart; the touch listeners read it later to turn a
     * point's X index into a date.
     */
    private int year;
    /**
     * Id of the last category task submitted; the next loadCategoria cancels it so an older query
     * cannot draw over a newer one.
     */
    private String categoriaTaskId;
    /**
     * Same role as categoriaTaskId, but for subcategory loads; the two ids are tracked separately,
     * so loading one kind does not cancel the other.
     */
    private String subcategoriaTaskId;
    private OnMonthSelectedListener monthSelectedListener;
    private OnBuildChartListener chartListener;
    /**
     * Stays true until updateChart first sets chart data; after that updateChart takes the path
     * that changes existing lines instead of rebuilding them.
     */
    private boolean firstDraw = true;

    public ChartCategoriasUtil(OnMonthSelectedListener monthSelectedListener) {
        this.monthSelectedListener = monthSelectedListener;
    }

    /**
     * Runs inside the background task, so it only computes plain lists and statistics; all view
     * work is posted to the main handler at the end.
     */
    @WorkerThread
    private void buildChart(final LineChartView chartView, final TextView textView, LocalDate startDate, ArrayList<Item> data, final int color, final boolean despesa) {
        year = startDate.getYear();
        List<AxisValue> axisValues = new ArrayList<>();
        List<PointValue> values = new ArrayList<>();
        List<PointValue> accumulated = new ArrayList<>();
        // Read once here so the accumulated series, the viewport top and the line layout in
        // updateChart all agree on the same setting.
        boolean acumular = Prefs.getBoolean("charts_exibir_acumulado", false);
        DadosChart dadosChart = new DadosChart();
        // Starting at Double.MAX_VALUE lets the first nonzero month become the minimum; max keeps
        // its field default of 0.
        dadosChart.setMin(Double.MAX_VALUE);
        int count = 0;

        for (int i = 0; i < data.size(); i++) {
            dadosChart.setTotal(dadosChart.getTotal() + data.get(i).getValue());
            axisValues.add(new AxisValue(i).setLabel(data.get(i).getLabel()));
            values.add(new PointValue(i, data.get(i).getValue()));
            // Running total for the accumulated line; for months 10, 0, 5 the points are 10, 10,
            // 15.
            accumulated.add(new PointValue(i, (float) dadosChart.getTotal()));

            // Zero months are ignored for the maximum; since max starts at 0, only a positive
            // month can replace it and set its label.
            if (data.get(i).getValue() != 0 && data.get(i).getValue() > dadosChart.getMax()) {
                dadosChart.setMax(data.get(i).getValue());
                dadosChart.setMaxLabel(data.get(i).getLabel());
            }
            // Zero months are also skipped for the minimum, so a month with no movement never
            // becomes the lowest month.
            if (data.get(i).getValue() != 0 && data.get(i).getValue() < dadosChart.getMin()) {
                dadosChart.setMin(data.get(i).getValue());
                dadosChart.setMinLabel(data.get(i).getLabel());
            }
            // Counts only nonzero months; DadosChart.getAverage uses this count as its divisor.
            if (data.get(i).getValue() != 0) {
                count++;
            }
        }

        dadosChart.setCount(count);

        // If every month was zero, min was never replaced; it is reset to 0 so the statistics do
        // not show Double.MAX_VALUE.
        if (dadosChart.getMin() == Double.MAX_VALUE) {
            dadosChart.setMin(0);
        }

        // Views may only be touched on the UI thread, so the chart update is handed to the app's
        // main handler together with the computed lists.
        App.getInstance().getHandler().post(() -> updateChart(chartView, acumular, accumulated, color, values, textView, dadosChart, axisValues, despesa));
    }

    /**
     * Spending wording. When only the monthly line exists, or the monthly line is touched, each
     * month is compared with the one before it. On the accumulated line, each point's difference
     * from the previous one equals that month's amount. For example, running totals of 200 and
     * then 250 give 50 spent, which is a 25.0% increase.
     */
    private void attachSpendingListener(final LineChartView chartView, final TextView textView) {
        chartView.setOnValueTouchListener(new LineChartOnValueSelectListener() {

            @Override
            public void onValueSelected(int lineNumber, int pointPosition, PointValue pointValue) {
                textView.setVisibility(View.VISIBLE);
                String strPercentage = "";
                double percentage = 0;

                // The first month has no earlier point to compare with, so it falls through to the
                // plain amount-or-nothing text below.
                if (pointPosition > 0) {
                    PointValue beforePointValue = chartView.getLineChartData().getLines().get(lineNumber).getValues().get(pointPosition - 1);
                    float dif = pointValue.getY() - beforePointValue.getY();

                    // The monthly line is the last one in the list, because updateChart puts the
                    // accumulated line at index 0 when it is shown.
                    if (lineNumber == chartView.getLineChartData().getLines().size() - 1) {
                        if (dif == 0) {
                            textView.setText(R.string.voce_gastou_mesma_quantia_mes);
                        } else if (dif < 0) {
                            // The amount is shown as a positive value with the "less" wording; for
                            // example, 200 and then 150 gives 50 and (25.0%).
                            dif *= -1;
                            // A previous value of zero would mean dividing by zero; -1 marks that
                            // case, and the next line then leaves the percentage text empty.
                            percentage = (beforePointValue.getY() == 0 ? -1 : cicero.minhasfinancas.util.Math.round((dif / beforePointValue.getY()) * 100, 1));
                            strPercentage = percentage != -1 ? "(" + percentage + "%)" : strPercentage;
                            textView.setText(Html.fromHtml(String.format(chartView.getContext().getString(R.string.voce_gastou_x_este_mes), NumberUtil.formatCurrency(dif), strPercentage, chartView.getContext().getString(R.string.menos_est))));
                        } else {
                            percentage = (beforePointValue.getY() == 0 ? -1 : cicero.minhasfinancas.util.Math.round((dif / beforePointValue.getY()) * 100, 1));
                            strPercentage = percentage != -1 ? "(" + percentage + "%)" : strPercentage;
                            textView.setText(Html.fromHtml(String.format(chartView.getContext().getString(R.string.voce_gastou_x_este_mes), NumberUtil.formatCurrency(dif), strPercentage, chartView.getContext().getString(R.string.mais_est))));
                        }
                    } else {
                        // On the accumulated line, a difference of zero means nothing was spent
                        // this month.
                        if (dif == 0 || pointValue.getY() == 0) {
                            textView.setText(R.string.voce_nao_gastou_mes);
                        } else {
                            // A previous running total of zero means this is the first month with
                            // spending, so no growth percentage is given.
                            if (beforePointValue.getY() == 0) {
                                textView.setText(Html.fromHtml(String.format(chartView.getContext().getString(R.string.voce_gastou_x_este_mes_apenas), NumberUtil.formatCurrency(pointValue.getY()))));
                            } else {
                                // Growth of the running total compared with the month before,
                                // rounded to one decimal place.
                                percentage = cicero.minhasfinancas.util.Math.round((dif / beforePointValue.getY()) * 100, 1);
                                textView.setText(Html.fromHtml(String.format(chartView.getContext().getString(R.string.voce_gastou_x_este_mes_aumento), NumberUtil.formatCurrency(dif), percentage + "%")));
                            }
                        }
                    }
                } else {
                    if (pointValue.getY() == 0) {
                        textView.setText(R.string.voce_nao_gastou_mes);
                    } else {
                        textView.setText(Html.fromHtml(String.format(chartView.getContext().getString(R.string.voce_gastou_x_este_mes_apenas), NumberUtil.formatCurrency(pointValue.getY()))));
                    }
                }

                // monta a data com base no indice da coluna selecionada
                if (monthSelectedListener != null) {
                    // X is the 0-based month index, so X = 2 with year 2020 gives March 1, 2020;
                    // the end date is that month's last day.
                    LocalDate startDate = new LocalDate(year, (int) pointValue.getX() + 1, 1);
                    LocalDate endDate = DateUtils.lastDayOfMonthDate(startDate.toDate());
                    monthSelectedListener.onMonthSelected(startDate, endDate);
                }
            }

            @Override
            public void onValueDeselected() {
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }

                if (monthSelectedListener != null) {
                    monthSelectedListener.onMonthCleared();
                }
            }

        });
    }

    /**
     * Income wording, built the same way as attachSpendingListener. One difference is that on the
     * monthly line a zero difference is split by the current value, into "same as last month" or
     * "received nothing".
     */
    private void attachIncomeListener(final LineChartView chartView, final TextView textView) {
        chartView.setOnValueTouchListener(new LineChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int lineNumber, int pointPosition, PointValue pointValue) {
                textView.setVisibility(View.VISIBLE);
                String strPercentage = "";
                double percentage = 0;

                if (pointPosition > 0) {
                    PointValue beforePointValue = chartView.getLineChartData().getLines().get(lineNumber).getValues().get(pointPosition - 1);
                    float dif = pointValue.getY() - beforePointValue.getY();

                    if (lineNumber == chartView.getLineChartData().getLines().size() - 1) {
                        if (dif == 0) {
                            // Two equal months at zero mean nothing was received, not that the
                            // same amount came in.
                            textView.setText(pointValue.getY() != 0 ? R.string.voce_recebeu_o_mesmo_mes_anterior : R.string.voce_nao_recebeu_esse_mes);
                        } else if (dif < 0) {
                            dif *= -1;
                            percentage = (beforePointValue.getY() == 0 ? -1 : cicero.minhasfinancas.util.Math.round((dif / beforePointValue.getY()) * 100, 1));
                            strPercentage = percentage != -1 ? "(" + percentage + "%)" : strPercentage;
                            textView.setText(Html.fromHtml(String.format(chartView.getContext().getString(R.string.voce_recebeu_x_este_mes), NumberUtil.formatCurrency(dif), strPercentage, chartView.getContext().getString(R.string.menos_est))));
                        } else {
                            percentage = (beforePointValue.getY() == 0 ? -1 : cicero.minhasfinancas.util.Math.round((dif / beforePointValue.getY()) * 100, 1));
                            strPercentage = percentage != -1 ? "(" + percentage + "%)" : strPercentage;
                            textView.setText(Html.fromHtml(String.format(chartView.getContext().getString(R.string.voce_recebeu_x_este_mes), NumberUtil.formatCurrency(dif), strPercentage, chartView.getContext().getString(R.string.mais_est))));
                        }
                    } else {
                        if (dif == 0 || pointValue.getY() == 0) {
                            textView.setText(R.string.voce_nao_recebeu_esse_mes);
                        } else {
                            if (beforePointValue.getY() == 0) {
                                textView.setText(Html.fromHtml(String.format(chartView.getContext().getString(R.string.voce_recebeu_x_este_mes_apenas), NumberUtil.formatCurrency(pointValue.getY()))));
                            } else {
                                percentage = cicero.minhasfinancas.util.Math.round((dif / beforePointValue.getY()) * 100, 1);
                                textView.setText(Html.fromHtml(String.format(chartView.getContext().getString(R.string.voce_recebeu_x_este_mes_aumento), NumberUtil.formatCurrency(dif), percentage + "%")));
                            }
                        }
                    }
                } else {
                    if (pointValue.getY() == 0) {
                        textView.setText(R.string.voce_nao_recebeu_esse_mes);
                    } else {
                        textView.setText(Html.fromHtml(String.format(chartView.getContext().getString(R.string.voce_recebeu_x_este_mes_apenas), NumberUtil.formatCurrency(pointValue.getY()))));
                    }
                }

                // monta a data com base no indice da coluna selecionada
                if (monthSelectedListener != null) {
                    LocalDate startDate = new LocalDate(year, (int) pointValue.getX() + 1, 1);
                    // Builds the same month range as the spending listener, from month index X + 1
                    // of the stored year to that month's last day.
                    LocalDate endDate = DateUtils.lastDayOfMonth(startDate);
                    monthSelectedListener.onMonthSelected(startDate, endDate);
                }
            }

            @Override
            public void onValueDeselected() {
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }

                if (monthSelectedListener != null) {
                    monthSelectedListener.onMonthCleared();
                }
            }

        });
    }

    /**
     * Builds one Item per month from January 1 of the given year. The loop stops once plusMonths
     * reaches the next year, so the result has exactly twelve items with indexes 0 to 11. These
     * indexes become the X values of the chart points.
     */
    public static ArrayList<Item> getCategoriaItems(DataAccessLayerCategoriaBase dao, CategoriaBase categoria, int year) {
        LocalDate startDate = new LocalDate(year, 1, 1);
        ArrayList<Item> data = new ArrayList<>();
        // obtém os dados
        int i = 0;

        // Times the twelve queries under one key, with a lap recorded after each month.
        MeasureTimeUtil.getInstance().start("GET_ITEMS_CATEGORIA_YEAR");
        while (startDate.getYear() == year) {
            Item item = new Item(DateUtils.formatMonthAbbrev(startDate), (float) dao.getTotalByCategory(categoria.getId(), startDate, true), i);
            MeasureTimeUtil.getInstance().lap("GET_ITEMS_CATEGORIA_YEAR");
            data.add(item);
            startDate = startDate.plusMonths(1);
            i++;
        }
        MeasureTimeUtil.getInstance().stop("GET_ITEMS_CATEGORIA_YEAR");

        // The DAO is disposed after its last query, so callers must pass a DAO that is not used
        // again afterwards.
        dao.dispose();
        return data;
    }

    /**
     * Same month-by-month loop as getCategoriaItems, but with totals for one subcategory of the
     * category and no timing. The DAO is disposed at the end here as well.
     */
    public static ArrayList<Item> getSubcategoriaItems(DataAccessLayerSubcategoriaBase dao, CategoriaBase categoria, CategoriaBase subcategoria, int year) {
        LocalDate startDate = new LocalDate(year, 1, 1);
        ArrayList<Item> data = new ArrayList<>();
        // obtém os dados
        int i = 0;
        while (startDate.getYear() == year) {
            Item item = new Item(DateUtils.formatMonthAbbrev(startDate), (float) dao.getTotalBySubcategory(categoria.getId(), subcategoria.getId(), startDate), i);
            data.add(item);
            startDate = startDate.plusMonths(1);
            i++;
        }

        dao.dispose();
        return data;
    }

    /**
     * Runs on the UI thread. After the first draw it changes the current LineChartData in place,
     * so the chart animates from its old points; otherwise it builds the lines, axes and touch
     * listener from scratch.
     */
    private void updateChart(LineChartView chartView, boolean acumular, List<PointValue> accumulated, int color, List<PointValue> values, TextView textView, DadosChart dadosChart, List<AxisValue> axisValues, boolean despesa) {
        boolean showValues = Prefs.getBoolean("charts_mostrar_todos_valores", false);

        if (!firstDraw && chartView.getLineChartData() != null) {
            LineChartData dataRender = chartView.getLineChartData();
            // Picks the monthly line before the accumulated line is added or removed. It is index
            // 1 when the accumulated line sits at index 0, otherwise index 0, and the reference
            // stays valid after the list changes.
            Line line = dataRender.getLines().get(dataRender.getLines().size() > 1 ? 1 : 0);

            // Accumulation was turned off since the last draw, so the accumulated line at index 0
            // is dropped.
            if (!acumular && dataRender.getLines().size() > 1) {
                dataRender.getLines().remove(0);
            } else if (acumular && dataRender.getLines().size() == 1) {
                Line accumulatedLine = new Line(accumulated);
                accumulatedLine.setColor(ThemeApplication.getAttrColor(chartView.getContext(), R.attr.labelColor));
                accumulatedLine.setCubic(false);
                accumulatedLine.setFilled(true);
                accumulatedLine.setPointRadius(3);
                accumulatedLine.setHasLines(true);
                accumulatedLine.setStrokeWidth(2);
                accumulatedLine.setHasLabelsOnlyForSelected(!showValues);
                accumulatedLine.setHasLabels(showValues);
                dataRender.getLines().add(0, accumulatedLine);
            } else if (acumular && dataRender.getLines().size() > 1) {
                Line lineAccumulated = dataRender.getLines().get(0);
                lineAccumulated.setHasLabelsOnlyForSelected(!showValues);
                lineAccumulated.setHasLabels(showValues);
                int index = 0;

                for (final PointValue value : lineAccumulated.getValues()) {
                    value.set(value.getX(), accumulated.get(index).getY());
                    index++;
                }
            }

            line.setColor(color);
            line.setHasLabelsOnlyForSelected(!showValues);
            line.setHasLabels(showValues);
            int index = 0;

            // Monthly points are overwritten by index as well; each load produces twelve points,
            // so the lengths match.
            for (final PointValue value : line.getValues()) {
                value.set(value.getX(), values.get(index).getY());
                index++;
            }

            // Any text shown for a selected point refers to the previous data, so it is hidden.
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }

            if (getChartListener() != null) {
                getChartListener().onChartBuilt(dadosChart);
            }

            // The chart top follows the year total when accumulating, because the last running
            // total is the largest for non-negative months; otherwise it follows the largest
            // single month.
            adjustViewport(chartView, (float) (acumular ? dadosChart.getTotal() : dadosChart.getMax()), values.size());
            // Cancels any running animation first, so the new target values start animating from
            // where the points are now.
            chartView.cancelDataAnimation();
            chartView.startDataAnimation();
        } else {
            List<Line> lines = new ArrayList<>();

            // The accumulated line is added first so that the monthly line ends up last, matching
            // the order used in the update path.
            if (acumular) {
                Line accumulatedLine = new Line(accumulated);
                accumulatedLine.setColor(ThemeApplication.getAttrColor(chartView.getContext(), R.attr.labelColor));
                accumulatedLine.setCubic(false);
                accumulatedLine.setFilled(true);
                accumulatedLine.setPointRadius(3);
                accumulatedLine.setHasLines(true);
                accumulatedLine.setStrokeWidth(2);
                accumulatedLine.setHasLabelsOnlyForSelected(!showValues);
                accumulatedLine.setHasLabels(showValues);
                lines.add(accumulatedLine);
            }

            Line line = new Line(values);
            line.setColor(color);
            line.setCubic(false);
            line.setFilled(true);
            line.setPointRadius(3);
            line.setHasLines(true);
            line.setStrokeWidth(2);
            line.setHasLabelsOnlyForSelected(!showValues);
            line.setHasLabels(showValues);
            lines.add(line);

            Typeface font = FontUtils.getRegularFont(chartView.getContext());
            LineChartData dataRender = new LineChartData(lines);
            int axisColor = ThemeApplication.getAttrColor(chartView.getContext(), R.attr.textColorNeutral);
            Axis axisX = new Axis();
            axisX.setTextSize(10);
            axisX.setLineColor(axisColor);
            axisX.setTextColor(axisColor);
            axisX.setValues(axisValues);
            axisX.setTypeface(font);
            Axis axisY = new Axis();
            axisY.setMaxLabelChars(5);
            axisY.setLineColor(axisColor);
            axisY.setTextColor(axisColor);
            axisY.setTextSize(10);
            axisY.setTypeface(font);
            dataRender.setValueLabelTypeface(font);
            dataRender.setAxisXBottom(axisX);
            dataRender.setValueLabelsTextColor(-1);
            dataRender.setAxisYLeft(axisY);
            dataRender.setBaseValue(Float.NEGATIVE_INFINITY);
            dataRender.setValueLabelTextSize(10);
            chartView.setVisibility(View.VISIBLE);
            // Selection keeps a touched point highlighted, so the listener text stays tied to it;
            // zoom is turned off, which keeps the manual viewport fixed.
            chartView.setValueSelectionEnabled(true);
            chartView.setZoomEnabled(false);
            chartView.setLineChartData(dataRender);
            // From now on updateChart changes this data instead of rebuilding it, so the touch
            // listener below is attached only once.
            firstDraw = false;

            // The listener writes into textView, so no listener is attached without one; despesa
            // chooses between the spending and income wording.
            if (textView != null) {
                if (!despesa) {
                    attachIncomeListener(chartView, textView);
                } else {
                    attachSpendingListener(chartView, textView);
                }
            }

            // Set after setLineChartData, so the manual viewport applies to the data that was just
            // set.
            adjustViewport(chartView, (float) (acumular ? dadosChart.getTotal() : dadosChart.getMax()), values.size());

            if (getChartListener() != null) {
                getChartListener().onChartBuilt(dadosChart);
            }
        }
    }

    /**
     * Sets both the maximum and the current viewport to 0 through maxValue plus 2%. For example,
     * 500 gives a top of 510. The right edge is valuesSize - 0.8, so twelve points give 11.2, a
     * small margin after the last point at X = 11. The load methods turn off automatic viewport
     * calculation so that these bounds are the ones used.
     */
    public static void adjustViewport(LineChartView chartView, final float maxValue, int valuesSize) {
        final float maxExited = chartView.getMaximumViewport().top;
        final float maxValueAdjusted = maxValue + (0.02f * maxValue);

        // Skips resetting the viewport when the current maximum top already equals the adjusted
        // value.
        if (maxExited == maxValueAdjusted) {
            // o viewport já está ajustado para esse valor
            return;
        }

        // atualiza o viewport do gráfico, que é a parte visível dele
        final float top = maxValue + (0.02f * maxValue);
        Viewport viewport = new Viewport(chartView.getMaximumViewport());
        viewport.bottom = 0;
        viewport.right = valuesSize - 0.8f;
        viewport.top = top;
        chartView.setMaximumViewport(viewport);
        chartView.setCurrentViewportWithAnimation(viewport);
    }

    /**
     * Loads the whole year containing startDate for a category; for example, any date in 2020
     * queries January to December 2020. onChartStarted is called right away on the calling thread,
     * and onChartBuilt or onChartError is called on the UI thread later.
     */
    public void loadCategoria(LocalDate startDate, LineChartView chartView, TextView textView, CategoriaBase categoria, DataAccessLayerCategoriaBase dao) {
        year = startDate.getYear();

        if (chartView.isViewportCalculationEnabled()) {
            chartView.setViewportCalculationEnabled(false);
        }

        if (getChartListener() != null) {
            getChartListener().onChartStarted();
        }

        // Cancels the previous category task, allowing it to be interrupted, before replacing its
        // id, so only the newest request goes on to update the chart.
        if (!TextUtils.isEmpty(categoriaTaskId)) {
            BackgroundExecutor.cancelAll(categoriaTaskId, true);
        }

        categoriaTaskId = UUID.randomUUID().toString();
        // Both the query and buildChart run on the executor thread; only updateChart and
        // reportError are posted back to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task(categoriaTaskId, 0, "") {

            private void reportError(Exception e) {
                // executado na thread de UI quando a tarefa falha
                if (getChartListener() != null) {
                    getChartListener().onChartError(e);
                }
            }

            @Override
            public void execute() {
                try {
                    ArrayList<Item> data = getCategoriaItems(dao, categoria, startDate.getYear());
                    // The category colour is used for the monthly line; a CategoriaDespesa selects
                    // the spending wording, and any other type selects the income wording.
                    buildChart(chartView, textView, startDate, data, categoria.getCor(), categoria instanceof CategoriaDespesa);
                } catch (Exception e) {
                    // The failure is first passed to the thread's default uncaught exception
                    // handler, and then reported to the chart listener on the UI thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    App.getInstance().getHandler().post(() -> reportError(e));
                }
            }

        });
    }

    /**
     * Same flow as loadCategoria, but it keeps its own task id, queries subcategory totals and
     * draws with the subcategory's colour. The parent category decides whether spending or income
     * wording is used.
     */
    public void loadSubcategoria(LocalDate startDate, LineChartView chartView, TextView textView, CategoriaBase categoria, CategoriaBase subcategoria, DataAccessLayerSubcategoriaBase dao) {
        year = startDate.getYear();

        if (chartView.isViewportCalculationEnabled()) {
            chartView.setViewportCalculationEnabled(false);
        }

        if (getChartListener() != null) {
            getChartListener().onChartStarted();
        }

        if (!TextUtils.isEmpty(subcategoriaTaskId)) {
            BackgroundExecutor.cancelAll(subcategoriaTaskId, true);
        }

        subcategoriaTaskId = UUID.randomUUID().toString();
        BackgroundExecutor.execute(new BackgroundExecutor.Task(subcategoriaTaskId, 0, "") {

            private void reportError(Exception e) {
                // executado na thread de UI quando a tarefa falha
                if (getChartListener() != null) {
                    getChartListener().onChartError(e);
                }
            }

            @Override
            public void execute() {
                try {
                    ArrayList<Item> data = getSubcategoriaItems(dao, categoria, subcategoria, startDate.getYear());
                    buildChart(chartView, textView, startDate, data, subcategoria.getCor(), categoria instanceof CategoriaDespesa);
                } catch (Exception e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    App.getInstance().getHandler().post(() -> reportError(e));
                }
            }

        });
    }

    public OnBuildChartListener getChartListener() {
        return chartListener;
    }

    /**
     * Lets callers tell whether chart data has been set yet; it turns false only inside
     * updateChart.
     */
    public boolean isFirstDraw() {
        return firstDraw;
    }

    public void setChartListener(OnBuildChartListener chartListener) {
        this.chartListener = chartListener;
    }

    /**
     * Receives the first and last day of the month whose point was touched, and a clear call when
     * the selection is removed.
     */
    public interface OnMonthSelectedListener extends Serializable {

        void onMonthSelected(LocalDate startDate, LocalDate endDate);

        void onMonthCleared();

    }

    /**
     * onChartStarted is called synchronously when a load begins; onChartBuilt is called on the UI
     * thread after the lines are set or updated; onChartError is called on the UI thread when the
     * background task throws.
     */
    public interface OnBuildChartListener extends Serializable {

        void onChartStarted();

        void onChartBuilt(DadosChart dadosChart);

        void onChartError(Exception exception);

    }

    /**
     * Year statistics filled in by buildChart. Zero months are left out of the maximum, minimum,
     * count and average, but still count toward the total.
     */
    public static class DadosChart implements Serializable {

        private double max;
        private double min;
        private double total;
        /**
         * Both labels start as the app's "none" string and stay that way when no month passes the
         * nonzero checks, so the App instance must exist when this class is created.
         */
        private String maxLabel = App.getInstance().getString(R.string.nenhum);
        private String minLabel = App.getInstance().getString(R.string.nenhum);
        private int count;

        public int getCount() {
            return count;
        }

        public double getMax() {
            return max;
        }

        /**
         * Divides the total by the number of nonzero months. For example, a total of 300 spread
         * over 3 nonzero months gives 100, not 25. A total of zero or less gives 0, and a count of
         * 0 is replaced by 1.
         */
        public double getAverage() {
            return total > 0 ? total / (getCount() == 0 ? 1 : getCount()) : 0d;
        }

        public double getMin() {
            return min;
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

        public void setMax(double max) {
            this.max = max;
        }

        public void setMin(double min) {
            this.min = min;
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
         * Alias for getMaxLabel; each Portuguese-named getter below returns the same value as its
         * English counterpart.
         */
        public String getMesMaisGastei() {
            return getMaxLabel();
        }

        public double getValorMesMaisGastei() {
            return getMax();
        }

        public String getMesMenosGastei() {
            return getMinLabel();
        }

        public double getValorMesMenosGastei() {
            return getMin();
        }

        public double getMedia() {
            return getAverage();
        }

        public int getMesesConsiderados() {
            return getCount();
        }
    }

}
