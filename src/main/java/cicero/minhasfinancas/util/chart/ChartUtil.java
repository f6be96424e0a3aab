/*
 * Builds hellocharts line charts of income, expenses and account balance for a month, plus lists
 * of labelled values for each month of a year. Static helpers query the Receitas, Despesas and
 * Extratos data classes for the current profile. Each day, week or month becomes an Item with a
 * label, a float value and an index; day and week Items also get start and end dates. The instance
 * load methods run those helpers in a BackgroundExecutor task, then post to the App handler to
 * build lines, axes and the viewport on the chart view. For the income and expense charts they
 * also install a touch listener whose results go to the one OnChartUtilsListener held by the
 * instance. The ids returned by the income and expense loaders can be passed to cancelTask.
 */
package cicero.minhasfinancas.util.chart;

import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.util.Pair;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.Extratos;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.filtro.FiltroExtrato;
import cicero.minhasfinancas.entity.system.Extrato;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.array.ArrayList;
import cicero.minhasfinancas.util.date.DateUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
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
 * Static methods only compute Item lists, while instance methods also need the listener field, so
 * callers that want tap callbacks must keep an instance and call setListener on it; the listener
 * is read at tap time, so it can be set or replaced after a chart has loaded.
 */
public class ChartUtil implements Serializable {

    /**
     * Single receiver of selection events from both the income and the expense chart; null is
     * allowed and every call site checks for it before use.
     */
    private OnChartUtilsListener listener;

    /**
     * Extends Serializable so the listener field can travel with a serialized ChartUtil; an
     * implementation that captures non-serializable state would make that serialization fail.
     */
    public interface OnChartUtilsListener extends Serializable {
        /**
         * Gets the tapped Item, or null on deselection, together with the info TextView the chart
         * writes its message into.
         */
        void onChartItemSelected(Item item, View v);
    }

    /**
     * Returns one Item per day from the given date through the last day of its month, each holding
     * the income total for that single day. categoria and subcategoria must be income types or
     * null, because they are cast to CategoriaReceita and SubcategoriaReceita and any other type
     * throws ClassCastException.
     */
    public static ArrayList<Item> getIncomeValuesByDay(LocalDate date, CategoriaBase categoria, CategoriaBase subcategoria) {
        final ArrayList<Item> result = new ArrayList<>();
        final Receitas receitas = new Receitas();

        // Round-trips through java.util.Date to get a LocalDate from the helper instead of reusing
        // the argument directly; the day-of-month it starts from is the caller's day, not the 1st.
        LocalDate startDate = DateUtils.toLocalDate(date.toDate());
        LocalDate lastDay = DateUtils.lastDayOfMonth(startDate);

        // The bound is inclusive of the last day; for a date on the 15th of a 30-day month, i runs
        // 15..30 and yields 16 Items.
        for (int i = startDate.getDayOfMonth(); i < lastDay.getDayOfMonth() + 1; i++) {

            // Passing the same date as both start and end asks for one day's total; the profile id
            // is fetched again on every iteration.
            double valor = receitas.totalDiaEspecifico(ProfileManager.getInstance().getProfileId(),
                    startDate.toDate(),
                    startDate.toDate(),
                    true,
                    (CategoriaReceita) categoria,
                    (SubcategoriaReceita) subcategoria
            );

            Log.d("getValuesToMonthGastos", "Dia: " + startDate.getDayOfMonth() + "  Valr: " + valor);

            // Label and index are the day-of-month, so indexes start at the first day covered
            // rather than at 0; the chart loaders ignore this and plot by list position.
            Item item = new Item(String.valueOf(i), (float) valor, i);
            item.setStartDate(startDate.toDate());
            item.setEndDate(startDate.toDate());

            result.add(item);

            // startDate and i advance together, so the Item dates always match the label.
            startDate = startDate.plusDays(1);
        }

        // The Receitas instance is disposed only after the loop; an exception thrown inside the
        // loop skips this call.
        receitas.dispose();
        return result;
    }

    /**
     * Day-by-day expense totals from the given date to the month's end, as in the income version,
     * but with a choice of source: a ganhoExtraId of -1 means totals by category, and any other
     * value means totals tied to that id.
     */
    public static ArrayList<Item> getExpenseValuesByDay(LocalDate date, long ganhoExtraId, CategoriaBase categoria, CategoriaBase subcategoria) {
        final ArrayList<Item> result = new ArrayList<>();
        final Despesas despesas = new Despesas();

        LocalDate startDate = DateUtils.toLocalDate(date.toDate());
        // Uses the Date-based month-end helper; the loop below only reads its day-of-month.
        final LocalDate lastDay = DateUtils.lastDayOfMonthDate(startDate.toDate());
        int profileId = ProfileManager.getInstance().getProfileId();

        for (int i = startDate.getDayOfMonth(); i < lastDay.getDayOfMonth() + 1; i++) {

            double valor;
            // -1 is the sentinel for no id; only in this branch are categoria and subcategoria
            // cast to expense types, so in the other branch they may be of any type.
            if (ganhoExtraId == -1) {
                // Sums a single day: the start date is set, the end date is left null, and the
                // three flags are passed as shown.
                valor = despesas.sumTotalByCategory(
                        profileId,
                        startDate.toDate(),
                        null,
                        true,
                        true,
                        false,
                        (CategoriaDespesa) categoria,
                        (SubcategoriaDespesa) subcategoria);

            } else {
                // In this branch the category arguments are unused and the day's sum is taken for
                // the given id.
                valor = despesas.sumTotalByGanho(
                        profileId,
                        startDate.toDate(),
                        null,
                        ganhoExtraId);
            }

            Log.d("getValuesToMonthGastos", "Dia: " + startDate.getDayOfMonth() + "  Valr: " + valor);

            // Same Item shape as the income days: label and index are the day-of-month, and start
            // and end both equal that day.
            Item item = new Item(String.valueOf(i), (float) valor, i);
            item.setStartDate(startDate.toDate());
            item.setEndDate(startDate.toDate());

            result.add(item);

            startDate = startDate.plusDays(1);
        }

        despesas.dispose();
        return result;
    }

    /**
     * Returns, for each week of the month containing date, the account's running balance at the
     * end of that week. It starts from the account's initial balance and applies every loaded
     * entry up to the week's last day.
     */
    public static ArrayList<Item> getBalanceValuesByWeek(LocalDate date, Conta conta) {
        final ArrayList<Item> result = new ArrayList<>();

        final FiltroExtrato filter = new FiltroExtrato();
        filter.setStartDate(date.toDate());
        // The filter spans from the given date to that month's last day for the one account, so
        // entries dated before the given date within the month are not loaded.
        filter.setEndDate(DateUtils.lastDayOfMonthDate(filter.getStartDate()).toDate());
        filter.setAccountId(conta.getId());

        final Extratos extratos = new Extratos();
        // Entries are loaded in one query and the data class is disposed at once; only the
        // in-memory list is used afterwards.
        List<Extrato> list = extratos.loadGains(filter);

        extratos.dispose();

        // The running total starts from the account's initial balance, not from the balance at the
        // start of the month.
        double acumulado = conta.getSaldo().getSaldoInicial();
        // Week boundaries come from DateUtils; the first and second of each Pair are treated as
        // the inclusive first and last day of that week.
        List<Pair<LocalDate, LocalDate>> weeks = DateUtils.getWeeksOfMonth(date);

        // The label separator is " a " when the app language is "pt" and "-" otherwise, giving "01
        // a 07" or "01-07".
        final String separator = App.getInstance().getLanguage().equals("pt") ? " a " : "-";
        // Entries are walked in date order; movIndex carries over from one week to the next
        int movIndex = 0;

        for (int i = 0; i < weeks.size(); i++) {

            final Pair<LocalDate, LocalDate> week = weeks.get(i);
            // A week with a missing bound aborts the whole list with IllegalStateException; the
            // chart loader catches it.
            if (week.first == null || week.second == null) {
                throw new IllegalStateException("Invalid week");
            }

            // The inner loop stops at the first entry past the week's end, leaving movIndex on it
            // so the next week resumes there and no entry is applied twice.
            for (; movIndex < list.size(); movIndex++) {
                final Extrato ganho = list.get(movIndex);
                final LocalDate current = DateUtils.toLocalDate(ganho.getStartDate());

                if (current.isAfter(week.second)) {
                    break;
                } else {
                    // Only Credito adds and only Debito subtracts; any other operation value
                    // leaves the balance unchanged.
                    switch (ganho.getOperation()) {
                        case Credito:
                            acumulado += ganho.getAmount();
                            break;
                        case Debito:
                            acumulado -= ganho.getAmount();
                            break;
                    }
                }
            }

            // Both day numbers are zero-padded to two digits in the default locale.
            final String description = String.format(Locale.getDefault(), "%02d", weeks.get(i).first.getDayOfMonth())
                    + separator
                    + String.format(Locale.getDefault(), "%02d", week.second.getDayOfMonth());
            // The Item holds the cumulative balance, not the week's change. For example, an
            // initial balance of 100, a 50 credit in week 1 and a 30 debit in week 2 give 150 and
            // 120, and later weeks without entries repeat 120.
            Item item = new Item(description, (float) acumulado, i);
            item.setStartDate(week.first.toDate());
            item.setEndDate(week.second.toDate());

            result.add(item);
        }

        return result;
    }

    /**
     * Returns one Item per week of the month containing date, holding that week's expense total
     * between the week's first and last day. The index is the week's position, starting at 0.
     */
    public static ArrayList<Item> getExpenseValuesByWeek(LocalDate date, long ganhoExtraId) {
        final ArrayList<Item> result = new ArrayList<>();
        int profileId = ProfileManager.getInstance().getProfileId();

        final Despesas despesas = new Despesas();
        List<Pair<LocalDate, LocalDate>> weeks = DateUtils.getWeeksOfMonth(date);

        final String separator = App.getInstance().getLanguage().equals("pt") ? " a " : "-";

        for (int i = 0; i < weeks.size(); i++) {

            if (weeks.get(i).first == null || weeks.get(i).second == null) {
                throw new IllegalStateException("Invalid week");
            }

            double valor;
            // A ganhoExtraId other than -1 goes to the filtered sum with both category arguments
            // null. A value of -1 goes to sumTotalByGanho, which receives that same -1.
            if (ganhoExtraId != -1) {
                valor = despesas.sumTotalFiltered(
                        profileId,
                        weeks.get(i).first.toDate(),
                        weeks.get(i).second.toDate(),
                        true,
                        true,
                        true,
                        ganhoExtraId,
                        null,
                        null);

            } else {
                valor = despesas.sumTotalByGanho(
                        profileId,
                        weeks.get(i).first.toDate(),
                        weeks.get(i).second.toDate(),
                        ganhoExtraId);
            }

            // The label is built the same way as in the balance and income weekly lists, from the
            // zero-padded first and last day.
            final String description = String.format(Locale.getDefault(), "%02d", weeks.get(i).first.getDayOfMonth())
                    + separator
                    + String.format(Locale.getDefault(), "%02d", weeks.get(i).second.getDayOfMonth());
            // Start and end dates cover the whole week, so a listener gets the full range of the
            // tapped point.
            Item item = new Item(description, (float) valor, i);
            item.setStartDate(weeks.get(i).first.toDate());
            item.setEndDate(weeks.get(i).second.toDate());

            result.add(item);
        }

        despesas.dispose();
        return result;
    }

    /**
     * Weekly income totals for the month of date, with no category filter: both category arguments
     * are passed as null. The range runs from each week's first to last day.
     */
    public static ArrayList<Item> getIncomeValuesByWeek(LocalDate date) {
        final ArrayList<Item> result = new ArrayList<>();
        final Receitas receitas = new Receitas();

        List<Pair<LocalDate, LocalDate>> weeks = DateUtils.getWeeksOfMonth(date);

        final String separator = App.getInstance().getLanguage().equals("pt") ? " a " : "-";

        for (int i = 0; i < weeks.size(); i++) {

            // Throws before any query for a week with a missing bound; the Receitas instance is
            // then never disposed.
            if (weeks.get(i).first == null || weeks.get(i).second == null) {
                throw new IllegalStateException("Invalid week");
            }

            double valor = receitas.totalDiaEspecifico(ProfileManager.getInstance().getProfileId(),
                    weeks.get(i).first.toDate(),
                    weeks.get(i).second.toDate(),
                    true,
                    null,
                    null
            );

            final String description = String.format(Locale.getDefault(), "%02d", weeks.get(i).first.getDayOfMonth())
                    + separator
                    + String.format(Locale.getDefault(), "%02d", weeks.get(i).second.getDayOfMonth());
            Item item = new Item(description, (float) valor, i);
            item.setStartDate(weeks.get(i).first.toDate());
            item.setEndDate(weeks.get(i).second.toDate());

            result.add(item);
        }

        receitas.dispose();
        return result;
    }

    /**
     * Returns twelve Items, January to December of ano, each labelled with the abbreviated month
     * name. The value is that month's expense total, with the flag passed through to choose
     * whether extraordinary items are left out.
     */
    public static ArrayList<Item> getExpenseValuesByMonth(int ano, boolean execluirExtraordinarios) {
        final ArrayList<Item> result = new ArrayList<>();
        final Despesas despesas = new Despesas();
        final LocalDate initDay = new LocalDate(ano, 1, 1);

        LocalDate startDate = initDay;
        int index = 0;
        int profileId = ProfileManager.getInstance().getProfileId();

        // The do-while adds one month per pass until the year changes, so it always runs exactly
        // twelve times, with indexes 0..11.
        do {
            // The whole month is identified by its first day; these Items carry no start or end
            // dates.
            double valor = despesas.totalMes(profileId, startDate, true, execluirExtraordinarios);
            String mesDescricao = DateUtils.formatMonthAbbrev(startDate);

            result.add(new Item(mesDescricao, (float) valor, index));
            startDate = startDate.plusMonths(1);
            index++;
        } while (startDate.getYear() == ano);

        despesas.dispose();
        return result;
    }

    /**
     * Same twelve-month walk as getExpenseValuesByMonth, but each value comes from
     * totalMesEncargos and there is no option to leave out extraordinary items.
     */
    public static ArrayList<Item> getExpenseTotalsByMonth(int ano) {
        final ArrayList<Item> result = new ArrayList<>();
        final Despesas despesas = new Despesas();
        final LocalDate initDay = new LocalDate(ano, 1, 1);

        LocalDate startDate = initDay;
        int index = 0;
        int profileId = ProfileManager.getInstance().getProfileId();

        do {
            double valor = despesas.totalMesEncargos(profileId, startDate, true);
            String mesDescricao = DateUtils.formatMonthAbbrev(startDate);

            result.add(new Item(mesDescricao, (float) valor, index));
            startDate = startDate.plusMonths(1);
            index++;
        } while (startDate.getYear() == ano);

        despesas.dispose();
        return result;
    }

    /**
     * Twelve monthly income totals for ano, January to December, with an option to leave out
     * extraordinary items; indexes run 0..11.
     */
    public static ArrayList<Item> getIncomeValuesByMonth(int ano, boolean execluirExtraordinarios) {
        final ArrayList<Item> result = new ArrayList<>();
        final Receitas receitas = new Receitas();
        final LocalDate initDay = new LocalDate(ano, 1, 1);

        LocalDate startDate = initDay;
        int index = 0;

        do {
            // The profile id is looked up on each pass instead of once before the loop.
            double valor = receitas.totalMes(ProfileManager.getInstance().getProfileId(), startDate, true, execluirExtraordinarios);
            String mesDescricao = DateUtils.formatMonthAbbrev(startDate);

            result.add(new Item(mesDescricao, (float) valor, index));
            startDate = startDate.plusMonths(1);
            index++;
        } while (startDate.getYear() == ano);

        receitas.dispose();
        return result;
    }

    /**
     * Fixes both the maximum and the current viewport of the chart so that all numeroItens points
     * fit with some headroom. It starts from a copy of the chart's current maximum, so left is
     * kept unchanged.
     */
    public static void setViewport(LineChartView chart, float menorPossivel, float maiorPossivel, int numeroItens) {
        final Viewport v = new Viewport(chart.getMaximumViewport());
        // The bottom is 0 unless the smallest value is negative, in which case it is that value
        // times 0.98; for example, -100 gives -98.
        v.bottom = menorPossivel < 0 ? menorPossivel - menorPossivel * 0.02f : 0;
        // Points sit at x = 0..n-1, so 12 items give right = 11.2, leaving 0.2 units past the last
        // point.
        v.right = numeroItens - 0.8f;
        // The top is the largest value plus 2%, so 500 gives 510.
        v.top = maiorPossivel + maiorPossivel * 0.02f;

        // Both viewports are set to the same rectangle, so the chart opens showing the full range.
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
    }

    /**
     * Convenience form that always uses 0 as the lower value, so the bottom of the view is always
     * 0.
     */
    public static void setViewportFromZero(LineChartView chart, float maiorPossivel, int numeroItens) {
        setViewport(chart, 0, maiorPossivel, numeroItens);
    }

    /**
     * Cancels every BackgroundExecutor task registered under taskId and passes true to interrupt
     * it if it is running; the ids to use are the ones returned by loadExpenseChart and
     * loadIncomeChart.
     */
    public void cancelTask(String taskId) {
        BackgroundExecutor.cancelAll(taskId, true);
    }

    /**
     * Loads the expense chart without blocking the caller and returns the background task's id.
     * isDespesa true plots weekly buckets and false plots daily buckets from mLocalDate, with
     * optional id and category filters. The chart gets an accumulated line at index 0 and a
     * per-period line at index 1. Taps write a comparison message into infoTextView and report an
     * Item to the listener.
     */
    public String loadExpenseChart(
            final LocalDate mLocalDate,
            final LineChartView expensesChart,
            final boolean isDespesa,
            final long ganhoExtraId,
            final View circularProgressBar,
            final TextView infoTextView,
            final CategoriaBase categoria,
            final CategoriaBase subcategoria
    ) {
        // Only when a progress view is supplied is the chart hidden while loading; otherwise the
        // chart stays visible with its old data until the post runs.
        if (circularProgressBar != null) {
            circularProgressBar.setVisibility(View.VISIBLE);
            expensesChart.setVisibility(View.GONE);
        }

        // A fresh random id per call lets cancelTask stop this load without touching other loads.
        final String taskId = UUID.randomUUID().toString();
        // Everything up to the handler post runs off the main thread, so no view may be touched
        // before the post.
        BackgroundExecutor.execute(new BackgroundExecutor.Task(taskId, 0, "") {

            @Override
            public void execute() {
                try {
                    // isDespesa picks the weekly query, which takes no category, and false picks
                    // the daily query, which does use categoria and subcategoria.
                    final ArrayList<Item> periodValues = isDespesa ? ChartUtil.getExpenseValuesByWeek(mLocalDate, ganhoExtraId) : ChartUtil.getExpenseValuesByDay(mLocalDate, ganhoExtraId, categoria, subcategoria);
                    final List<Line> lines = new ArrayList<>();
                    final List<AxisValue> axisValues = new ArrayList<>();
                    final List<PointValue> accumulatedPoints = new ArrayList<>();
                    final List<PointValue> relativePoints = new ArrayList<>();
                    // Running sum of period values; acumulado after point i is the total from the
                    // first bucket to bucket i.
                    float acumulado = 0F;

                    for (int i = 0; i < periodValues.size(); ++i) {
                        acumulado += periodValues.get(i).getValue();
                        AxisValue axisValue = new AxisValue(i);
                        axisValue.setLabel(periodValues.get(i).getLabel());
                        axisValues.add(axisValue);

                        // Both point lists use the list position as x, so x matches pointIndex in
                        // the touch listener and the index into periodValues.
                        accumulatedPoints.add(new PointValue(i, acumulado));
                        relativePoints.add(new PointValue(i, periodValues.get(i).getValue()));
                    }

                    // Copied to an effectively final local because the lambda below cannot capture
                    // the changing acumulado.
                    final float total = acumulado;
                    // All view changes happen inside this post on the App handler, after the data
                    // is ready.
                    App.getInstance().getHandler().post(() -> {
                        infoTextView.setVisibility(View.GONE);

                        // The accumulated line takes the subcategory's colour, else the
                        // category's, and falls back to the theme's expense accent attribute.
                        Line line = new Line(accumulatedPoints);
                        if (categoria != null) {
                            if (subcategoria != null) {
                                line.setColor(subcategoria.getCor());
                            } else {
                                line.setColor(categoria.getCor());
                            }
                        } else {
                            line.setColor(ThemeApplication.resolveColorAttr(expensesChart.getContext(), R.attr.despesasColorAccent));
                        }
                        line.setCubic(true);
                        line.setFilled(false);
                        line.setHasLines(true);
                        // Daily mode plots up to about 31 points, so it uses thinner strokes and
                        // smaller points; weekly mode keeps the library defaults.
                        if (!isDespesa) {
                            line.setPointRadius(3);
                            line.setStrokeWidth(2);
                        }
                        line.setHasLabelsOnlyForSelected(true);
                        lines.add(line);

                        // The second line, at index 1, shows each period's own value; the touch
                        // listener relies on this position.
                        Line relativeLine = new Line(relativePoints);
                        relativeLine.setColor(ThemeApplication.resolveColorAttr(expensesChart.getContext(), R.attr.imageButtonColor));
                        relativeLine.setCubic(true);
                        relativeLine.setFilled(false);
                        relativeLine.setHasLines(true);
                        relativeLine.setHasLabelsOnlyForSelected(true);
                        if (!isDespesa) {
                            relativeLine.setPointRadius(3);
                            relativeLine.setStrokeWidth(2);
                        }
                        lines.add(relativeLine);

                        Typeface typeface = FontUtils.getPrimaryTypeface(expensesChart.getContext());
                        LineChartData data = new LineChartData(lines);
                        data.setValueLabelTypeface(typeface);

                        // One colour resolved from the theme is used for both axes' text and
                        // lines.
                        int textColor = ThemeApplication.resolveColorAttr(expensesChart.getContext(), R.attr.textColorNeutral);

                        Axis axisX = new Axis();
                        axisX.setHasTiltedLabels(true);
                        axisX.setValues(axisValues);
                        axisX.setTextSize(11);
                        axisX.setTypeface(typeface);
                        axisX.setTextColor(textColor);
                        axisX.setLineColor(textColor);

                        Axis axisY = new Axis();
                        // Y labels are limited to five characters each.
                        axisY.setMaxLabelChars(5);
                        axisY.setTextSize(11);
                        axisY.setTypeface(typeface);
                        axisY.setTextColor(textColor);
                        axisY.setLineColor(textColor);

                        data.setAxisXBottom(axisX);
                        data.setAxisYLeft(axisY);
                        data.setBaseValue(Float.NEGATIVE_INFINITY);

                        expensesChart.setValueSelectionEnabled(true);
                        expensesChart.setZoomEnabled(false);
                        expensesChart.setLineChartData(data);

                        // The progress view is swapped back only after the data is set, mirroring
                        // the hide at the start.
                        if (circularProgressBar != null) {
                            circularProgressBar.setVisibility(View.GONE);
                            expensesChart.setVisibility(View.VISIBLE);
                        }

                        // The viewport is sized by the month's total, not by the largest point: a
                        // total of 1000 gives top = 1800. Bottom -0.9 keeps zero values just above
                        // the lower edge, and right = n - 0.8 leaves room after the last point.
                        final Viewport v = new Viewport(expensesChart.getMaximumViewport());
                        v.bottom = -0.9f;
                        v.right = accumulatedPoints.size() - 0.8f;
                        v.top = total + total * 0.8f;
                        expensesChart.setMaximumViewport(v);
                        expensesChart.setCurrentViewport(v);

                        expensesChart.setOnValueTouchListener(new LineChartOnValueSelectListener() {
                            @Override
                            public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                                // pointIndex indexes periodValues directly, which holds because
                                // points were added in list order.
                                Item item = periodValues.get(pointIndex);
                                infoTextView.setVisibility(View.VISIBLE);

                                // The period wording depends on the same isDespesa flag that chose
                                // weekly or daily buckets.
                                String periodo = App.getInstance().getString(isDespesa ? R.string.na_semana : R.string.no_dia);
                                String estePeriodo = App.getInstance().getString(isDespesa ? R.string.nesta_semana : R.string.neste_dia);

                                if (pointIndex > 0) {
                                    // The previous point is read back from the line the user
                                    // touched, so diff compares like with like on either line.
                                    PointValue previous = expensesChart.getLineChartData().getLines().get(lineIndex).getValues().get(pointIndex - 1);
                                    float diff = value.getY() - previous.getY();

                                    // Per-period line: compares with the previous point and
                                    // passes the touched period's item to the listener unchanged.
                                    if (lineIndex == 1) {
                                        // Periods with equal spending get the same-amount message,
                                        // with no percentage.
                                        if (diff == 0) {
                                            infoTextView.setText(App.getInstance().getString(R.string.voce_gastou_mesma_quantia, periodo));
                                        } else if (diff < 0) {
                                            // Drops below the previous period are shown as
                                            // positive amounts. For example, previous 200 and
                                            // current 150 give diff -50, an amount of 50 and 25.0%
                                            // with menos_est; when previous is 0 the percentage
                                            // text is empty.
                                            float positiveDiff = diff * -1;
                                            // -1 marks a percentage that cannot be computed
                                            double percent = previous.getY() == 0
                                                    ? -1
                                                    : cicero.minhasfinancas.util.Math.round(positiveDiff / previous.getY() * 100, 1);
                                            infoTextView.setText(Html.fromHtml(String.format(expensesChart.getContext()
                                                            .getString(R.string.voce_gastou_x), NumberUtil.formatCurrency(positiveDiff),
                                                    percent != -1 ? "(" + percent + "%)" : "",
                                                    expensesChart.getContext().getString(R.string.menos_est), periodo)));
                                        } else {
                                            // Rises use the same format with mais_est; previous
                                            // 100 and current 150 give 50 and 50.0%.
                                            double percent = previous.getY() == 0
                                                    ? -1
                                                    : cicero.minhasfinancas.util.Math.round(diff / previous.getY() * 100, 1);
                                            infoTextView.setText(Html.fromHtml(String.format(expensesChart.getContext()
                                                            .getString(R.string.voce_gastou_x), NumberUtil.formatCurrency(diff),
                                                    percent != -1 ? "(" + percent + "%)" : "",
                                                    expensesChart.getContext().getString(R.string.mais_est), periodo)));
                                        }

                                        // For the per-period line the listener gets the touched
                                        // period's own Item, whose dates cover just that day or
                                        // week.
                                        if (ChartUtil.this.getListener() != null) {
                                            ChartUtil.this.getListener().onChartItemSelected(item, infoTextView);
                                        }
                                    } else {
                                        // Accumulated line: no change, or a zero value, reads as
                                        // nothing spent in this period.
                                        if (diff != 0 && value.getY() != 0) {
                                            // On the accumulated line diff equals the touched
                                            // period's spending. If nothing had accumulated before
                                            // it, the message uses the running total alone;
                                            // otherwise the period's share of the previous total
                                            // is given, so 400 followed by 500 shows 100 and
                                            // 25.0%.
                                            if (previous.getY() == 0) {
                                                infoTextView.setText(Html.fromHtml(expensesChart.getContext()
                                                        .getString(R.string.voce_gastou_x_esta_y_apenas,
                                                                NumberUtil.formatCurrency(value.getY()), estePeriodo)));
                                            } else {
                                                double percent = cicero.minhasfinancas.util.Math.round(diff / previous.getY() * 100, 1);
                                                infoTextView.setText(Html.fromHtml(expensesChart.getContext()
                                                        .getString(R.string.voce_gastou_x_esta_y_aumento, NumberUtil.formatCurrency(diff),
                                                                estePeriodo, percent + "%")));
                                            }
                                        } else {
                                            infoTextView.setText(App.getInstance().getString(R.string.voce_nao_gastou, estePeriodo));
                                        }

                                        // The accumulated line covers the period from the first day of the month
                                        Item monthItem = new Item(item.getLabel(), item.getValue(), item.getIndex());
                                        // A point for the week of 08 to 14 is reported as running
                                        // from the 1st to the 14th, matching what the accumulated
                                        // value covers.
                                        monthItem.setStartDate(DateUtils.toLocalDate(item.getStartDate()).withDayOfMonth(1).toDate());
                                        monthItem.setEndDate(item.getEndDate());
                                        if (ChartUtil.this.getListener() != null) {
                                            ChartUtil.this.getListener().onChartItemSelected(monthItem, infoTextView);
                                        }
                                    }
                                } else if (value.getY() == 0) {
                                    infoTextView.setText(App.getInstance().getString(R.string.voce_nao_gastou, estePeriodo));
                                } else {
                                    infoTextView.setText(Html.fromHtml(expensesChart.getContext()
                                            .getString(R.string.voce_gastou_x_esta_y_apenas, NumberUtil.formatCurrency(value.getY()), estePeriodo)));
                                }
                            }

                            // Deselection hides the message and sends null so the listener can
                            // clear any state tied to a point.
                            @Override
                            public void onValueDeselected() {
                                infoTextView.setVisibility(View.GONE);
                                if (ChartUtil.this.getListener() != null) {
                                    ChartUtil.this.getListener().onChartItemSelected(null, infoTextView);
                                }
                            }
                        });
                    });


                } catch (Throwable t) {
                    // Any failure in building data or posting, including Errors, is handed to the
                    // thread's default uncaught-exception handler. A failure inside the posted
                    // lambda itself happens later on the main thread and is not caught here.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }

            }
        });

        // The id is returned at once, before the background work runs.
        return taskId;
    }

    /**
     * Draws the weekly running balance of an account for the month of date. Unlike the other
     * loaders it shows no progress view, sets no touch listener, returns no id and uses an empty
     * task id, so cancelTask cannot target it.
     */
    public void loadBalanceChart(final LocalDate date, final LineChartView chart, final Conta conta) {
        chart.setVisibility(View.GONE);
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ArrayList<Item> items = ChartUtil.getBalanceValuesByWeek(date, conta);
                    final List<Line> lines = new ArrayList<>();
                    final List<AxisValue> axisValues = new ArrayList<>();
                    final List<PointValue> accumulatedPoints = new ArrayList<>();
                    // The maximum starts at 0, so when every balance is negative or zero the top
                    // of the viewport ends up at 0.
                    float maior = 0;

                    for (int i = 0; i < items.size(); i++) {
                        AxisValue axisValue = new AxisValue(i);
                        axisValue.setLabel(items.get(i).getLabel());
                        axisValues.add(axisValue);

                        accumulatedPoints.add(new PointValue(i, items.get(i).getValue()));
                        // Keeps the largest week-end balance; it sets the top of the viewport
                        // below.
                        maior = items.get(i).getValue() > maior ? items.get(i).getValue() : maior;
                    }

                    final float maiorTotal = maior;
                    App.getInstance().getHandler().post(() -> {

                        // The base colour depends on whether the theme is dark, and is then
                        // darkened through scaleBrightness with 0.80 for both the line and the
                        // axes.
                        int defaultColor = chart.getResources().getColor(ThemeApplication.isDarkTheme() ? R.color.grey_500 : R.color.colorPrimary);
                        Line line = new Line(accumulatedPoints);
                        line.setColor(BaseActivity.scaleBrightness(defaultColor, 0.80f));
                        line.setCubic(false);
                        // A filled, straight line, unlike the cubic, unfilled lines of the income
                        // and expense charts.
                        line.setFilled(true);
                        line.setPointRadius(3);
                        line.setHasLines(true);
                        line.setStrokeWidth(2);
                        line.setHasLabelsOnlyForSelected(true);
                        lines.add(line);

                        int fontsColor = BaseActivity.scaleBrightness(defaultColor, 0.80f);
                        Typeface customTypeFaces = FontUtils.getSecondaryTypeface(chart.getContext());
                        LineChartData data = new LineChartData(lines);
                        data.setValueLabelTypeface(customTypeFaces);

                        Axis axisX = new Axis();
                        axisX.setTextSize(11);
                        axisX.setLineColor(fontsColor);
                        axisX.setTextColor(fontsColor);
                        axisX.setValues(axisValues);
                        axisX.setTypeface(customTypeFaces);

                        Axis axisY = new Axis();
                        axisY.setMaxLabelChars(5);
                        axisY.setLineColor(fontsColor);
                        axisY.setTextColor(fontsColor);
                        axisY.setTextSize(11);
                        axisY.setTypeface(customTypeFaces);

                        data.setAxisXBottom(axisX);
                        // Value labels use a fixed translucent white resource instead of a theme
                        // attribute.
                        data.setValueLabelsTextColor(chart.getResources().getColor(R.color.white_alpha_40));
                        data.setAxisYLeft(axisY);
                        data.setBaseValue(Float.NEGATIVE_INFINITY);

                        // The chart hidden at the start is shown again here, before its data is
                        // set.
                        chart.setVisibility(View.VISIBLE);
                        chart.setValueSelectionEnabled(true);
                        chart.setZoomEnabled(false);
                        chart.setLineChartData(data);

                        // Bottom is fixed at 0 and the top is the largest balance plus 20%, so a
                        // peak of 1000 gives 1200; right = n - 0.8 as in the other charts.
                        final Viewport v = new Viewport(chart.getMaximumViewport());
                        v.bottom = 0;
                        v.right = accumulatedPoints.size() - 0.8f;
                        v.top = maiorTotal + maiorTotal * 0.20f;
                        chart.setMaximumViewport(v);
                        chart.setCurrentViewport(v);
                    });

                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    /**
     * Loads the income chart without blocking the caller and returns the task id for cancelTask.
     * isDespesa true plots weekly buckets and false plots daily ones. Line order is the reverse of
     * the expense chart: the per-period line is at index 0 and the accumulated line at index 1,
     * and the touch listener depends on that order.
     */
    public String loadIncomeChart(
            final LocalDate localDate,
            final LineChartView incomeChart,
            final boolean isDespesa,
            final View circularProgressBar,
            final TextView infoTextView,
            final CategoriaBase categoria,
            final CategoriaBase subcategoria) {

        if (circularProgressBar != null) {
            circularProgressBar.setVisibility(View.VISIBLE);
            incomeChart.setVisibility(View.GONE);
        }

        final String taskId = UUID.randomUUID().toString();

        BackgroundExecutor.execute(new BackgroundExecutor.Task(taskId, 0, "") {
            @Override
            public void execute() {
                try {
                    // The weekly query takes no category, so categoria and subcategoria only
                    // affect the daily data here; both modes still use them to colour the
                    // accumulated line.
                    final ArrayList<Item> valoresParaGrafico = isDespesa ? ChartUtil.getIncomeValuesByWeek(localDate) : ChartUtil.getIncomeValuesByDay(localDate, categoria, subcategoria);
                    final List<Line> linhas = new ArrayList<>();
                    final List<AxisValue> eixoXValores = new ArrayList<>();
                    final List<PointValue> pontosValoresAcumulados = new ArrayList<>();
                    final List<PointValue> pontosValoresRelativos = new ArrayList<>();

                    float acumulado = 0;

                    // The running sum and point lists are built exactly as in loadExpenseChart,
                    // with x being the list position.
                    for (int i = 0; i < valoresParaGrafico.size(); ++i) {
                        acumulado += valoresParaGrafico.get(i).getValue();

                        AxisValue valorEixo = new AxisValue(i);
                        valorEixo.setLabel(valoresParaGrafico.get(i).getLabel());
                        eixoXValores.add(valorEixo);

                        pontosValoresAcumulados.add(new PointValue(i, acumulado));
                        pontosValoresRelativos.add(new PointValue(i, valoresParaGrafico.get(i).getValue()));
                    }

                    // Final copy of the month's total for the viewport computed inside the lambda.
                    final float valorTotal = acumulado;

                    App.getInstance().getHandler().post(() -> {
                        infoTextView.setVisibility(View.GONE);

                        // Per-period values come first, at line index 0, coloured by the theme's
                        // lineAcumuladoColor attribute.
                        Line linha = new Line(pontosValoresRelativos);
                        linha.setColor(ThemeApplication.resolveColorAttr(incomeChart.getContext(), R.attr.lineAcumuladoColor));
                        linha.setCubic(true);
                        if (!isDespesa) {
                            linha.setPointRadius(3);
                            linha.setStrokeWidth(2);
                        }
                        linha.setFilled(false);
                        linha.setHasLines(true);
                        linha.setHasLabelsOnlyForSelected(true);
                        linhas.add(linha);

                        // The accumulated line is added second, at index 1, with the same colour
                        // fallback as the expense chart but ending at the income accent attribute.
                        Line linhaAcumulada = new Line(pontosValoresAcumulados);
                        if (categoria != null) {
                            if (subcategoria != null) {
                                linhaAcumulada.setColor(subcategoria.getCor());
                            } else {
                                linhaAcumulada.setColor(categoria.getCor());
                            }
                        } else {
                            linhaAcumulada.setColor(ThemeApplication.resolveColorAttr(incomeChart.getContext(), R.attr.receitasColorAccent));
                        }
                        linhaAcumulada.setCubic(true);
                        linhaAcumulada.setFilled(false);
                        linhaAcumulada.setHasLines(true);
                        if (!isDespesa) {
                            linhaAcumulada.setPointRadius(3);
                            linhaAcumulada.setStrokeWidth(2);
                        }
                        linhaAcumulada.setHasLabelsOnlyForSelected(true);
                        linhas.add(linhaAcumulada);

                        // This chart uses the secondary typeface, while the expense chart uses the
                        // primary one.
                        Typeface typeface = FontUtils.getSecondaryTypeface(incomeChart.getContext());
                        LineChartData data = new LineChartData(linhas);
                        data.setValueLabelTypeface(typeface);

                        int corTexto = ThemeApplication.resolveColorAttr(incomeChart.getContext(), R.attr.textColorNeutral);

                        Axis eixoX = new Axis();
                        eixoX.setHasTiltedLabels(true);
                        eixoX.setValues(eixoXValores);
                        eixoX.setTextSize(11);
                        eixoX.setTypeface(typeface);
                        eixoX.setLineColor(corTexto);
                        eixoX.setTextColor(corTexto);

                        Axis eixoY = new Axis();
                        eixoY.setMaxLabelChars(5);
                        eixoY.setTextSize(11);
                        eixoY.setTypeface(typeface);
                        eixoY.setLineColor(corTexto);
                        eixoY.setTextColor(corTexto);

                        data.setAxisXBottom(eixoX);
                        data.setAxisYLeft(eixoY);
                        data.setBaseValue(Float.NEGATIVE_INFINITY);

                        incomeChart.setValueSelectionEnabled(true);
                        incomeChart.setZoomEnabled(false);
                        incomeChart.setLineChartData(data);
                        // Only the income chart starts a data animation after setting new data.
                        incomeChart.startDataAnimation();

                        if (circularProgressBar != null) {
                            circularProgressBar.setVisibility(View.GONE);
                            incomeChart.setVisibility(View.VISIBLE);
                        }

                        // Same headroom rule as the expense chart: top is 1.8 times the month's
                        // total, for example 500 gives 900.
                        final Viewport v = new Viewport(incomeChart.getMaximumViewport());
                        v.bottom = -0.9f;
                        v.right = pontosValoresAcumulados.size() - 0.8f;
                        v.top = valorTotal + valorTotal * 0.8f;
                        incomeChart.setMaximumViewport(v);
                        incomeChart.setCurrentViewport(v);

                        incomeChart.setOnValueTouchListener(new LineChartOnValueSelectListener() {
                            @Override
                            public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                                // The Item is taken by pointIndex from the same list the points
                                // were built from.
                                Item item = valoresParaGrafico.get(pointIndex);
                                infoTextView.setVisibility(View.VISIBLE);

                                if (pointIndex > 0) {
                                    PointValue previous = incomeChart.getLineChartData().getLines().get(lineIndex).getValues().get(pointIndex - 1);
                                    float diff = value.getY() - previous.getY();

                                    // Index 0 is the per-period line in this chart, while the
                                    // expense chart tests for index 1.
                                    if (lineIndex == 0) {
                                        if (diff == 0) {
                                            // Equal consecutive values give one of two fixed
                                            // messages, depending on whether the touched period
                                            // received anything.
                                            infoTextView.setText(value.getY() != 0
                                                    ? R.string.voce_recebeu_o_mesmo_semana_anterior
                                                    : R.string.voce_nao_recebeu_essa_semana);
                                        } else if (diff < 0) {
                                            // A fall is shown as a positive amount with menos_est;
                                            // previous 400 and current 300 give 100 and 25.0%, and
                                            // a previous value of 0 drops the percentage text.
                                            float positiveDiff = diff * -1;
                                            // -1 marks a percentage that cannot be computed
                                            double percent = previous.getY() == 0
                                                    ? -1
                                                    : cicero.minhasfinancas.util.Math.round(positiveDiff / previous.getY() * 100, 1);
                                            infoTextView.setText(Html.fromHtml(String.format(incomeChart.getContext()
                                                            .getString(R.string.voce_recebeu_x_esta_semana), NumberUtil.formatCurrency(positiveDiff),
                                                    percent != -1 ? "(" + percent + "%)" : "",
                                                    incomeChart.getContext().getString(R.string.menos_est))));
                                        } else {
                                            // A rise uses mais_est; previous 200 and current 300
                                            // give 100 and 50.0%.
                                            double percent = previous.getY() == 0
                                                    ? -1
                                                    : cicero.minhasfinancas.util.Math.round(diff / previous.getY() * 100, 1);
                                            infoTextView.setText(Html.fromHtml(String.format(incomeChart.getContext()
                                                            .getString(R.string.voce_recebeu_x_esta_semana), NumberUtil.formatCurrency(diff),
                                                    percent != -1 ? "(" + percent + "%)" : "",
                                                    incomeChart.getContext().getString(R.string.mais_est))));
                                        }

                                        // For the per-period line the listener receives the
                                        // touched bucket's Item unchanged.
                                        if (ChartUtil.this.getListener() != null) {
                                            ChartUtil.this.getListener().onChartItemSelected(item, infoTextView);
                                        }
                                    } else {
                                        // On the accumulated line diff is the touched period's own
                                        // income, and the percentage is that income relative to
                                        // the running total before it.
                                        if (diff != 0 && value.getY() != 0) {
                                            if (previous.getY() == 0) {
                                                infoTextView.setText(Html.fromHtml(String.format(incomeChart.getContext()
                                                                .getString(R.string.voce_recebeu_x_esta_semana_apenas),
                                                        NumberUtil.formatCurrency(value.getY()))));
                                            } else {
                                                double percent = cicero.minhasfinancas.util.Math.round(diff / previous.getY() * 100, 1);
                                                infoTextView.setText(Html.fromHtml(String.format(incomeChart.getContext()
                                                                .getString(R.string.voce_reebeu_x_esta_semana_aumento),
                                                        NumberUtil.formatCurrency(diff), percent + "%")));
                                            }
                                        } else {
                                            // No new income in the touched period, or nothing
                                            // received so far, gives the fixed message.
                                            infoTextView.setText(R.string.voce_nao_recebeu_essa_semana);
                                        }

                                        // The accumulated line covers the period from the first day of the month
                                        Item monthItem = new Item(item.getLabel(), item.getValue(), item.getIndex());
                                        // As in the expense chart, the Item sent for the
                                        // accumulated line starts on the 1st of the month and
                                        // keeps the bucket's end date.
                                        monthItem.setStartDate(DateUtils.toLocalDate(item.getStartDate()).withDayOfMonth(1).toDate());
                                        monthItem.setEndDate(item.getEndDate());
                                        if (ChartUtil.this.getListener() != null) {
                                            ChartUtil.this.getListener().onChartItemSelected(monthItem, infoTextView);
                                        }
                                    }
                                } else if (value.getY() == 0) {
                                    infoTextView.setText(R.string.voce_nao_recebeu_essa_semana);
                                } else {
                                    infoTextView.setText(Html.fromHtml(String.format(incomeChart.getContext()
                                            .getString(R.string.voce_recebeu_x_esta_semana_apenas), NumberUtil.formatCurrency(value.getY()))));
                                }
                            }

                            @Override
                            public void onValueDeselected() {
                                // Clears the message and notifies the listener with a null Item.
                                infoTextView.setVisibility(View.GONE);
                                if (ChartUtil.this.getListener() != null) {
                                    ChartUtil.this.getListener().onChartItemSelected(null, infoTextView);
                                }
                            }
                        });
                    });
                } catch (Throwable t) {
                    // Failures in the background part go to the default uncaught-exception
                    // handler, as in the expense loader.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });

        // Returned before the background task finishes; pass it to cancelTask to stop the load.
        return taskId;
    }

    public OnChartUtilsListener getListener() {
        return listener;
    }

    /**
     * Replaces any earlier listener; pass null to stop callbacks, because every call site checks
     * for null.
     */
    public void setListener(OnChartUtilsListener listener) {
        this.listener = listener;
    }
}
