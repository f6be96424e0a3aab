/*
 * Shows the details of one budget (the Orcamento passed in as an extra): its goal, how much has
 * been spent or received against it, a six-point line chart of goal and actual values, and a
 * recommended goal worked out from recent months. onPostCreate checks the budget, sets up the
 * archived banner and registers a receiver, then calls refreshView. refreshView styles the header
 * and starts loadChartData on a background thread, which queries earlier months and hands the
 * built chart to showChart on the UI thread. The shared fields recommendedValue and
 * previstoEnabled carry results from that load to the menu actions and dialogs. Menu actions edit
 * the goal, archive the budget, toggle forecast mode, or open other screens; saving the goal runs
 * on a plain thread and reports back through runOnUiThread.
 */
package cicero.minhasfinancas.activity.orcamentos;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.grafico.GraficoCategoriasDespesasAnualActivity_;
import cicero.minhasfinancas.activity.grafico.GraficoCategoriasReceitasAnualActivity_;
import cicero.minhasfinancas.activity.grafico.GraficoSubcategoriasDespesasAnualActivity_;
import cicero.minhasfinancas.activity.grafico.GraficoSubcategoriasReceitasAnualActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Orcamentos;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.dialog.orcamento.NovoOrcamentoDialog;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.CalculatorCallbackUtil;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.util.ColorUtil;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.ViewCompat;
import cicero.minhasfinancas.util.array.ArrayList;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.OrcamentoUtilities;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.views.CircleColorView;
import cicero.minhasfinancas.views.ImageViewIon;
import cicero.minhasfinancas.views.MFLinearLayout;
import cicero.minhasfinancas.views.NotificationView;
import cicero.minhasfinancas.views.NumberProgressBarView;
import cicero.minhasfinancas.views.chart.ItemLegendView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.maltaisn.icondialog.IconView;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.List;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

/**
 * Abstract AndroidAnnotations activity; each subclass fixes the budget type through getTipo, and
 * the generated underscore class injects the extras and views below.
 */
@EActivity
@SuppressLint({})
public abstract class BaseDetalhesOrcamentoActivity extends BaseActivity {

    // Budget being shown; onPostCreate and loadChartData both finish the activity when it is null,
    // and most other methods read it without a check.
    @Extra
    Orcamento budget;

    // Month whose transactions are listed by the transactions menu action; onPostCreate falls back
    // to the device's current date when no extra was given.
    @Extra
    LocalDate referenceDate;

    @ViewById
    TextView sumText;

    @ViewById
    TextView targetText;

    @ViewById
    TextView extraText;

    @ViewById
    TextView balanceLabel;

    @ViewById
    TextView remainderText;

    @ViewById
    View estimateView;

    @ViewById
    TextView metaLabel;

    @ViewById
    TextView periodText;

    @ViewById
    CircleColorView categoryColorView;

    @ViewById
    IconView categoryIconView;

    @ViewById
    NumberProgressBarView progressBar;

    @ViewById
    TextView valueText;

    @ViewById
    TextView totalText;

    @ViewById
    TextView differenceText;

    @ViewById
    LineChartView chartView;

    @ViewById
    ItemLegendView metaLegend;

    @ViewById
    ItemLegendView spendLegend;

    @ViewById
    ImageViewIon colorImage;

    @ViewById
    TextView badgeText;

    @ViewById
    TextView percentText;

    @ViewById
    MFLinearLayout markerLayout;

    @ViewById
    Button applyButton;

    @ViewById
    NotificationView archivedNotification;

    @ViewById
    NotificationView infoNotification;

    @ViewById
    View archivedView;

    @ViewById
    View percentContainer;

    // Created and registered in onPostCreate and unregistered in onDestroy; it calls refreshView
    // so the screen reloads after a transaction is saved.
    private BroadcastReceiver transactionReceiver;
    // Set by showChart from the computed recommendation and read by the recommendation dialogs and
    // their apply actions; it stays 0.0 until the first chart load has finished.
    private double recommendedValue;
    // Written on the background thread in loadChartData and by the forecast menu toggle, then read
    // on the UI thread by showChart to choose between goal values and actual values.
    private boolean previstoEnabled;

    // Budget type supplied by the subclass; it picks the budgets queried for earlier months, keys
    // the forecast preference, and chooses the expense or income legend text.
    @NonNull
    public abstract Orcamento.Tipo getTipo();

    // Dialog callback that stores recommendedValue as the new goal through a short-lived
    // Orcamentos instance, which is disposed straight after the update; this write runs on the UI
    // thread.
    private void applyRecommended(DialogInterface dialog, int which) {
        budget.setMeta(recommendedValue);
        Orcamentos orcamentos = new Orcamentos();
        orcamentos.updateBudget(budget, App.getInstance().getToday());
        orcamentos.dispose();

        Toast.makeText(this, getString(R.string.meta) + " " + getString(R.string.atualizada), Toast.LENGTH_SHORT).show();
    }

    // Opens the calculator; the goal it returns is saved in the background, and justCurrent is
    // passed along to decide whether only the current month's goal changes. A null budget does
    // nothing.
    private void updateBudgetGoal(final Orcamento orcamento, final boolean justCurrent) {
        if (orcamento == null) return;
        CalculatorCallbackUtil calculator = new CalculatorCallbackUtil(this);
        // The listener only runs when the calculator hands back a value, so nothing is saved
        // unless the user confirms a number.
        calculator.setListener(newGoal -> saveGoalInBackground(orcamento, justCurrent, newGoal));
        calculator.startCalculator();
    }

    private boolean isFutureMonth() {
        // Compares the month of the app's reference day with the real current month; only a
        // reference day in a later month counts as a future month here.
        return DateUtils.isFutureMonth(App.getInstance().getToday());
    }

    private boolean isPrevisto() {
        // Forecast mode is on when the per-type preference is set or the app date is in a month
        // after the current month; the key includes the budget type, so expense and income keep
        // separate flags.
        return Prefs.getBoolean("orc_previsto_" + getTipo(), false) || isFutureMonth();
    }

    private void showUpdatedToast() {
        Toast.makeText(this, getString(R.string.meta) + " " + getString(R.string.atualizada), Toast.LENGTH_SHORT).show();
        UIUtils.hideLoading();
    }

    // Runs on the worker thread started by saveGoalInBackground. It sets the goal on the budget
    // object shared with the screen, then writes it through updateWithNextMonth using the app's
    // reference day.
    private void saveGoal(final Orcamento orcamento, final double newGoal, final boolean justCurrent) {
        orcamento.setMeta(newGoal);
        Orcamentos orcamentos = new Orcamentos();
        orcamentos.updateWithNextMonth(orcamento, App.getInstance().getToday(), justCurrent);
        orcamentos.dispose();

        // The toast and hiding the loading overlay must happen on the UI thread, and doing both
        // there closes the overlay that saveGoalInBackground opened.
        runOnUiThread(this::showUpdatedToast);
    }

    // Shows the loading overlay first so it is already visible before the worker thread starts;
    // showUpdatedToast hides it once saveGoal has finished.
    private void saveGoalInBackground(final Orcamento orcamento, final boolean justCurrent, double newGoal) {
        UIUtils.showLoading(this);
        new Thread(() -> saveGoal(orcamento, newGoal, justCurrent)).start();
    }

    // Places the marker above the progress bar at the current day of the month
    private void positionMarker(boolean changed, int left, int top, int right, int bottom) {
        // Keeps 28dp clear at each end of the bar so the marker follows the drawn track instead of
        // the full view width.
        int margin = UIUtils.dpToPx(this, 28);
        int progressWidth = (progressBar.getWidth() - margin * 2);
        LocalDate currentDate = LocalDate.now();
        int diaAtual = currentDate.getDayOfMonth();
        int ultimoDia = currentDate.dayOfMonth().withMaximumValue().getDayOfMonth();
        // Uses the device date from LocalDate.now, not the app's reference day. For example, day
        // 15 of a 30-day month gives 0.5.
        float dayScale = diaAtual / (float) ultimoDia;
        // Capping at 0.93 holds the marker back from the right edge near the end of the month. For
        // example, with a 1000px bar and an 84px margin the track is 832px, and a scale of 0.5
        // gives an offset of 416px.
        int markerOffset = (int) (progressWidth * Math.min(dayScale, 0.93f));
        int markerLeft = markerOffset + margin;
        int adjust = UIUtils.dpToPx(this, 2);
        // Centres the marker on the computed point. Continuing the example, 416 + 84 = 500, less
        // half the marker's width and 2dp.
        int markerPosition = markerLeft - (markerLayout.getWidth() / 2) - adjust;
        markerLayout.setX(markerPosition);
        // The listener is removed after the first placement so later layout passes do not move the
        // marker again; refreshView installs it again on each refresh.
        markerLayout.setOnLayoutChanged(null);
    }

    // Menu-path version of applying the recommendation. Besides the goal it also sets
    // somarSubcategorias to false, so the budget stops summing its subcategories before the update
    // is written.
    private void applyRecommendedAndShowTip(DialogInterface dialog, int which) {
        budget.setMeta(recommendedValue);
        budget.setSomarSubcategorias(false);
        Orcamentos orcamentos = new Orcamentos();
        orcamentos.updateBudget(budget, App.getInstance().getToday());
        orcamentos.dispose();

        // While this preference is false the tap-target prompt pointing at the recommended goal
        // label is shown in place of the toast; once it is true only the toast appears.
        boolean show = Prefs.getBoolean("tip_orc_recomendada_click2", false);
        if (!show) {
            new MaterialTapTargetPrompt.Builder(this).setTarget(metaLabel).setPrimaryTextTypeface(FontUtils.getTypeface(this)).setBackgroundColour(budget.getColor()).setPrimaryText(R.string.aplicar_meta_recomendada).setSecondaryText(R.string.click_meta_recomendada_clique)
                    .show();
        } else {
            Toast.makeText(this, getString(R.string.meta) + " " + getString(R.string.atualizada), Toast.LENGTH_SHORT).show();
        }
    }

    private void changeGoalOverall(DialogInterface dialog, int which) {
        updateBudgetGoal(budget, false);
    }

    private void changeGoalThisMonth(DialogInterface dialog, int which) {
        updateBudgetGoal(budget, true);
    }

    // Soft-deletes the budget as of the app's reference day, closes this screen, and shows a
    // success toast.
    private void archiveBudget(DialogInterface dialog, int which) {
        Orcamentos orcamentos = new Orcamentos();
        orcamentos.softDelete(budget, App.getInstance().getToday());
        orcamentos.dispose();

        finish();
        Toast.makeText(this, R.string.operacao_sucesso, Toast.LENGTH_SHORT).show();
    }

    // Runs when the screen first appears and again each time the transaction receiver fires. It
    // reapplies the budget's colours and labels, then reloads the chart.
    void refreshView() {
        if (getSupportActionBar() != null) {
            if (ThemeApplication.isColoredToolbar()) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(budget.getColor()));
                setStatusBarColorCompat(BaseActivity.darkenColor(budget.getColor()));
            }
        }
        // The alert percentage is shown truncated to a whole number, so 80.5 is displayed as
        // "80%".
        if (budget.isNotifyOver()) {
            percentContainer.setVisibility(View.VISIBLE);
            percentText.setText((int) budget.getPercentualAlerta() + "%");
        } else {
            percentContainer.setVisibility(View.GONE);
        }
        valueText.setText(UIUtils.formatText(budget.getDescricao()));
        categoryIconView.setIcon(budget.getIconId());
        progressBar.setProgressTypeface(FontUtils.getTypeface(this));
        CategoriaUtil.applyColor(categoryColorView, categoryIconView, budget.getColor());

        colorImage.setColor(budget.getColor());

        // Badge background with a rounded 2dp corner and a 1dp outline in the budget colour,
        // filled with the theme's window background so only the border and text carry the colour.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(UIUtils.dpToPx(this, 2));
        gradientDrawable.setStroke(UIUtils.dpToPx(this, 1), budget.getColor());
        gradientDrawable.setColor(ThemeApplication.getColorAttr(this, R.attr.windowBackground));
        ViewCompat.setBackground(badgeText, gradientDrawable);
        badgeText.setTextColor(budget.getColor());

        // The marker's position depends on the widths of both the bar and the marker, so it waits
        // until a layout pass has measured them.
        markerLayout.setOnLayoutChanged((changed, left, top, right, bottom) -> positionMarker(changed, left, top, right, bottom));

        // The loading state is cleared by showChart once the background load has delivered its
        // data.
        setLoading(true);
        loadChartData();
    }

    // Runs on a background thread (AndroidAnnotations @Background). It builds goal and actual
    // series for the months before the app's reference day plus the current budget, works out the
    // recommended goal, and passes everything to showChart.
    @Background
    protected void loadChartData() {
        if (budget == null) {
            finish();
            return;
        }

        // Reference-date mode is stored separately for expenses and income, with "E" as the
        // default id when nothing has been saved.
        String pref = "DATA_REFERENCIA_ORC_" + (budget.isDespesa() ? "DESP" : "REC");
        Filtro.DataReferencia dataReferencia = Filtro.DataReferencia.getForId(Prefs.getString(pref, "E"));

        // Read once per load so the whole chart uses one mode, even if the preference changes
        // while the load is running.
        previstoEnabled = isPrevisto();

        Orcamentos orcamentos = new Orcamentos();
        try {
            List<AxisValue> xAxisValues = new ArrayList<>();
            List<PointValue> spendValues = new ArrayList<>();
            List<PointValue> metaValues = new ArrayList<>();
            LocalDate today = App.getInstance().getToday();
            // Starting five months back, the loop below adds one point per month while the month
            // is still before the reference day, and the current budget is added after it as the
            // last point.
            LocalDate monthOfYear = today.minusMonths(5);
            int i = 0;
            double total = 0d;
            List<Double> despesas = new java.util.ArrayList<>();
            // Double.MIN_VALUE is the smallest positive double, not the most negative one, so maxY
            // stays above zero even when every value is zero or negative.
            double maxY = Double.MIN_VALUE;
            // Indices start at 0 and rise by one per month, so each month's x value matches its
            // axis label and its position in the despesas list used for the recommendation.
            while (monthOfYear.isBefore(today)) {
                Orcamento orcamento = orcamentos.findBudgetByReference(getTipo(), budget.getIdCategoria(), budget.getIdSubcategoria(), monthOfYear, dataReferencia);
                // A month with no budget still gets a point, using the values of a newly built
                // Orcamento, so the x positions stay continuous.
                if (orcamento == null) orcamento = new Orcamento();
                AxisValue axisValue = new AxisValue(i);
                axisValue.setLabel(DateUtils.formatMonth(monthOfYear));
                xAxisValues.add(axisValue);
                metaValues.add(new PointValue(i, (float) orcamento.getMeta()));
                // In forecast mode the actual line repeats the goal; otherwise it uses the
                // realised value from getRealizadoPrincipal.
                double spend = previstoEnabled ? orcamento.getMeta() : orcamento.getRealizadoPrincipal();
                spendValues.add(new PointValue(i, (float) (spend)));
                if (spend > maxY)
                    maxY = spend;
                if (orcamento.getMeta() > maxY)
                    maxY = orcamento.getMeta();
                total += spend;
                despesas.add(spend);
                monthOfYear = monthOfYear.plusMonths(1);
                i++;
            }
            // The budget passed into the screen supplies the final point, so the chart ends with
            // the same figures as the header and progress bar.
            final double currentMonth = previstoEnabled ? budget.getMeta() : budget.getRealizadoPrincipal();
            total += currentMonth;
            AxisValue axisValue = new AxisValue(i);
            axisValue.setLabel(DateUtils.formatMonth(monthOfYear));
            xAxisValues.add(axisValue);
            metaValues.add(new PointValue(i, (float) budget.getMeta()));
            spendValues.add(new PointValue(i, (float) (currentMonth)));
            if (currentMonth > maxY)
                maxY = currentMonth;
            if (budget.getMeta() > maxY)
                maxY = budget.getMeta();

            despesas.add(currentMonth);
            // The recommendation is the mean of the monthly values kept after outliers are
            // removed. For example, kept values 100, 120, 130, 110, 140 and 123 sum to 723, and
            // 723 / 6 = 120.5.
            List<Double> filtered = cicero.minhasfinancas.util.Math.removeOutliers(despesas);
            double recommendedSpend = 0d;
            for (Double value : filtered) {
                recommendedSpend += value;
            }
            // If the filtered list is empty this becomes 0.0 / 0 = NaN, and the int cast below
            // turns NaN into 0.
            recommendedSpend /= filtered.size();
            // Round the average up to the next multiple of 5
            int budgetRecommended = (int) recommendedSpend;
            // Truncation happens before rounding up. For example, 120.5 becomes 120, which is
            // already a multiple of 5, while 122.4 becomes 122 and then rises to 125.
            while (budgetRecommended % 5 != 0) {
                budgetRecommended++;
            }
            recommendedSpend = budgetRecommended;

            List<Line> lines = new ArrayList<>();
            Line budgetLine = new Line(metaValues);
            budgetLine.setColor(budget.getColor());
            budgetLine.setCubic(true);
            budgetLine.setFilled(false);
            budgetLine.setPointRadius(3);
            budgetLine.setHasLines(true);
            budgetLine.setStrokeWidth(2);
            // Point values are drawn only for the selected point, which keeps the two overlapping
            // lines readable.
            budgetLine.setHasLabelsOnlyForSelected(true);
            lines.add(budgetLine);
            Line lineSpend = new Line(spendValues);
            lineSpend.setColor(ThemeApplication.getColorAttr(this, R.attr.blueAccent));
            lineSpend.setCubic(true);
            lineSpend.setFilled(false);
            lineSpend.setPointRadius(3);
            lineSpend.setHasLines(true);
            lineSpend.setStrokeWidth(2);
            lineSpend.setHasLabelsOnlyForSelected(true);
            lines.add(lineSpend);

            Typeface typeface = FontUtils.getTypeface(this);
            int gridColor = ThemeApplication.getColorAttr(this, R.attr.sheetDivider);
            Axis axisBottom = new Axis();
            axisBottom.setHasTiltedLabels(true);
            axisBottom.setValues(xAxisValues);
            axisBottom.setTextSize(11);
            axisBottom.setLineColor(gridColor);
            axisBottom.setTextColor(gridColor);
            axisBottom.setTypeface(typeface);
            Axis axisLeft = new Axis();
            axisLeft.setMaxLabelChars(5);
            axisLeft.setTextSize(11);
            axisLeft.setLineColor(gridColor);
            axisLeft.setTextColor(gridColor);
            axisLeft.setTypeface(typeface);
            LineChartData data = new LineChartData(lines);
            data.setAxisXBottom(axisBottom);
            data.setAxisYLeft(axisLeft);
            data.setValueLabelTypeface(typeface);
            // A base value of negative infinity means no fill area reaches down to a baseline.
            data.setBaseValue(Float.NEGATIVE_INFINITY);

            // The start date goes back five months from the month reached after the loop, giving
            // the first month shown. The estimate array is passed with -1 in its first slot, and
            // showChart reads that as no estimate.
            showChart(data, maxY, monthOfYear.minusMonths(5), today, total, recommendedSpend, new double[]{-1, -1, -1, -1});
        } catch (Exception e) {
            // A failure is reported to Crashlytics and the chart is left as it was, because
            // showChart is not called.
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // Disposes the Orcamentos instance whether the query succeeds or throws.
            orcamentos.dispose();
        }
    }

    @SuppressLint({})
    @UiThread
    protected void showChart(LineChartData data, double maxY, LocalDate firstDate, LocalDate lastDate, double sum, double recommendedGoal, double[] neededStuff) {
        setLoading(false);
        UIUtils.setSubtitle(this, getSupportActionBar(), previstoEnabled ? getString(R.string.previsto) : "");
        // Stores the recommendation for the dialogs and their apply actions, which read this field
        // rather than the label text.
        recommendedValue = recommendedGoal;
        // The subcategory-sum notice and the general-budget notice exclude each other; the notice
        // about unsummed items is appended to whichever one applies.
        String info = "";
        if (budget.isSomarSubcategorias())
            info = getString(R.string.orc_subcategorias_soma_info);
        else if (budget.isIdCategoriaNegativo() && budget.isSomarTodos())
            info = getString(R.string.alerta_desmarcar_orcamento_geral_somar_todos);
        if (budget.isConsiderarNaoSomadas())
            info += getString(R.string.orc_considerar_nao_somadas_info);
        if (!TextUtils.isEmpty(info)) {
            infoNotification.setVisibility(View.VISIBLE);
            infoNotification.setTextNotification(info);
        } else {
            infoNotification.setVisibility(View.GONE);
        }

        metaLegend.getCircleColor().setColor(budget.getColor());
        metaLegend.getLegend().setText(R.string.meta);
        spendLegend.getCircleColor().setColor(ThemeApplication.getColorAttr(this, R.attr.blueAccent));
        spendLegend.getLegend().setText(getTipo() == Orcamento.Tipo.DESPESA ? R.string.despesas : R.string.receitas);

        chartView.setValueSelectionEnabled(true);
        chartView.setZoomEnabled(false);
        chartView.setLineChartData(data);
        // The viewport is copied from the chart's computed maximum and then adjusted, so the
        // fields not changed here keep the library's computed values.
        final Viewport maximumViewport = new Viewport(chartView.getMaximumViewport());
        maximumViewport.bottom = 0f;
        // With six points at x 0 to 5, a right edge of 5.2 leaves a small margin after the last
        // point.
        maximumViewport.right = 5.2f;
        // Adds 2% headroom above the highest goal or actual value. For example, a maxY of 1000
        // gives a top of 1020.
        maximumViewport.top = (float) (maxY + 0.02f * maxY);
        chartView.setMaximumViewport(maximumViewport);
        chartView.setCurrentViewport(maximumViewport);

        // The period runs from the first month charted to the app's reference day.
        periodText.setText(getString(R.string.de_inicio_a_fim, DateUtils.DATE_FORMAT.format(firstDate.toDate()), DateUtils.DATE_FORMAT.format(lastDate.toDate())));
        sumText.setText(NumberUtil.formatCurrency(sum));
        metaLabel.setText(NumberUtil.formatCurrency(recommendedGoal));
        progressBar.setReachedBarColor(budget.getColor());
        double meta = budget.getMeta();
        final double atual = previstoEnabled ? budget.getMeta() : budget.getRealizadoPrincipal();
        // For expenses a positive balance means money left under the goal. For income the sign is
        // flipped, so receiving more than the goal is positive: a goal of 500 with 620 received
        // gives 500 - 620 = -120, which becomes +120.
        double saldo = meta - atual;
        if (budget.isReceita())
            saldo *= -1;
        // Adding 0.0 turns -0.0 into +0.0, so a goal met exactly is never shown as a negative
        // zero.
        saldo += 0d;
        differenceText.setText(NumberUtil.formatCurrency(saldo));
        // The first slot of the estimate array is the amount still needed; a negative value hides
        // the estimate block. Slot 1 is shown as the remainder.
        double remaining = neededStuff[0];
        if (remaining < 0) {
            estimateView.setVisibility(View.GONE);
        } else {
            targetText.setText(NumberUtil.formatCurrency(atual + remaining));
            extraText.setText(NumberUtil.formatCurrency(remaining));
            remainderText.setText(NumberUtil.formatCurrency(neededStuff[1]));
            if (remaining >= 0)
                balanceLabel.setText(R.string.saldo_necessario);
            else
                balanceLabel.setText(R.string.vai_sobrar);
            // This preference is set before the prompt is shown, so the estimate tip appears only
            // once.
            boolean show = Prefs.getBoolean("tip_estimativa_orcamentos", false);
            if (!show) {
                Prefs.putBoolean("tip_estimativa_orcamentos", true);
                new MaterialTapTargetPrompt.Builder(this, budget.isDespesa() ? R.style.MaterialTapTargetPromptTheme_Despesas : R.style.MaterialTapTargetPromptTheme_Receitas)
                        .setTarget(estimateView)
                        .setBackgroundColour(budget.getColor())
                        .setPromptFocal(new RectanglePromptFocal())
                        .setPromptBackground(new RectanglePromptBackground())
                        .setPrimaryTextTypeface(FontUtils.getTypeface(this))
                        .setPrimaryText(R.string.estimativa)
                        .setSecondaryText(R.string.tip_estimativa_orcamentos).show();
            }
        }

        // The bar works in whole units. With a goal of zero or less only the progress is reset,
        // because a max of zero could not show a meaningful fraction.
        if (meta > 0) {
            progressBar.setMax((int) meta);
            progressBar.setProgress((int) atual);
        } else {
            progressBar.setProgress(0);
        }
        // "de" is used as the separator when the app language is Portuguese and " / " otherwise,
        // giving text like "R$ 300 de R$ 500".
        final String de = App.getInstance().isPortuguese() ? " de " : " / ";
        String color = ColorUtil.toHex(ThemeApplication.getColorAttr(this, R.attr.labelColor));
        String meuTeste = de + NumberUtil.formatCurrency(budget.getMeta());
        String formated = "<font color=\"" + color + "\">" + meuTeste + "</font>";
        totalText.setText(Html.fromHtml(NumberUtil.formatCurrency(atual).concat(formated)));

        int underColor;
        // A negative balance takes the expense accent colour; zero or positive takes the income
        // accent colour.
        if (saldo < 0) {
            underColor = ThemeApplication.getColorAttr(this, R.attr.despesasColorAccent);
        } else {
            underColor = ThemeApplication.getColorAttr(this, R.attr.receitasColorAccent);
            // Only income gets an explicit plus sign on a positive balance, marking the amount
            // received above the goal.
            if (budget.isReceita() && saldo > 0) {
                differenceText.setText("+" + differenceText.getText().toString());
            }
        }
        differenceText.setTextColor(underColor);

        // INVISIBLE rather than GONE keeps the button's space in the layout, so selecting a point
        // does not shift the views around it.
        applyButton.setVisibility(View.INVISIBLE);
        chartView.setOnValueTouchListener(new LineChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                applyButton.setVisibility(View.VISIBLE);
                applyButton.setOnClickListener((View view) -> {
                    // Maps a chart index back to its month. Index 5 gives reference + 1 - 1 = the
                    // reference month, and index 0 gives five months earlier, matching the order
                    // the points were added in.
                    LocalDate data = App.getInstance().getToday().plusMonths(1).minusMonths(6 - pointIndex);
                    OrcamentoUtilities.showTransacoes(BaseDetalhesOrcamentoActivity.this, budget, data);
                });
            }

            @Override
            public void onValueDeselected() {
                applyButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Click
    void showRecommendedDialog() {
        String message = getString(R.string.meta_recomendada_info, NumberUtil.formatCurrency(recommendedValue), DateUtils.DATE_FORMAT.format(App.getInstance().getToday().toDate()));
        if (budget.isSomarSubcategorias())
            message += " " + getString(R.string.alerta_desmarcar_orcamento_somar_sub);
        else if (budget.isIdCategoriaNegativo() && budget.isSomarTodos())
            message += " " + getString(R.string.alerta_desmarcar_orcamento_geral_somar_todos);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.so_mais_uma_coisa);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.aplicar, (dialog, which) -> applyRecommended(dialog, which));
        builder.setNegativeButton(R.string.btn_cancel, null);
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item visibility depends on the budget: the subcategory and annual-chart items follow its
        // flags, and the forecast toggle is hidden in a future month, where forecast mode is
        // always on.
        getMenuInflater().inflate(R.menu.orcamento_detalhes, menu);
        if (budget != null) {
            menu.findItem(R.id.action_subcategorias).setVisible(!budget.hasSubcategoria());
            menu.findItem(R.id.action_arquivar).setVisible(!budget.isIdCategoriaNegativo());

            menu.findItem(R.id.exibir_grafico_anual).setVisible(!budget.isIdCategoriaNegativo());

            menu.findItem(R.id.action_previsto).setVisible(!isFutureMonth());
            // The check mark follows isPrevisto, so it also reflects the per-type preference that
            // was saved.
            menu.findItem(R.id.action_previsto).setChecked(isPrevisto());
            // Non-premium users still see the annual chart item, shown with a lock icon; selecting
            // it opens the premium dialog.
            if (!budget.isIdCategoriaNegativo() && !FeaturesAccess.isPremium()) {
                menu.findItem(R.id.exibir_grafico_anual).setIcon(R.drawable.ic_bloq);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered in onDestroy to match its registration in onPostCreate, so
        // it cannot call refreshView on a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(transactionReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_alterar_meta) {
            // Budgets that sum their subcategories, or general budgets that sum all items, first
            // get a warning; the goal calculator opens only after the user chooses to continue.
            if (budget.isSomarSubcategorias() || (budget.isIdCategoriaNegativo() && budget.isSomarTodos())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.so_mais_uma_coisa);
                int message = budget.isSomarSubcategorias() ? R.string.alerta_desmarcar_orcamento_somar_sub : R.string.alerta_desmarcar_orcamento_geral_somar_todos;
                builder.setMessage(message);
                builder.setPositiveButton(R.string.continuar, (dialog, which) -> changeGoalOverall(dialog, which));
                builder.setNegativeButton(R.string.btn_cancel, null);
                builder.show();
            } else {
                // Without the warning, this path changes the whole goal, the same as the warned
                // path.
                updateBudgetGoal(budget, false);
            }
        } else if (itemId == R.id.action_calculadora) {
            startCalculatorHover();
        } else if (itemId == R.id.action_alterar_meta_mes_atual) {
            // Same warning as the overall goal change, but confirming changes only the current
            // month's goal.
            if (budget.isSomarSubcategorias() || (budget.isIdCategoriaNegativo() && budget.isSomarTodos())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.so_mais_uma_coisa);
                int message = budget.isSomarSubcategorias() ? R.string.alerta_desmarcar_orcamento_somar_sub : R.string.alerta_desmarcar_orcamento_geral_somar_todos;
                builder.setMessage(message);
                builder.setPositiveButton(R.string.continuar, (dialog, which) -> changeGoalThisMonth(dialog, which));
                builder.setNegativeButton(R.string.btn_cancel, null);
                builder.show();
            } else {
                updateBudgetGoal(budget, true);
            }
        } else if (itemId == R.id.action_transacoes) {
            // Lists transactions for referenceDate, which onPostCreate has already defaulted to
            // today when no extra was given.
            OrcamentoUtilities.showTransacoes(this, budget, referenceDate);
        } else if (itemId == R.id.editar_orcamento) {
            NovoOrcamentoDialog.newInstance(budget, App.getInstance().getToday()).show(getSupportFragmentManager(), "dialog_editar_orc");

        } else if (itemId == R.id.exibir_grafico_anual) {
            // The annual chart is a premium feature. For premium users the budget is rebuilt as an
            // expense or income category or subcategory, and the matching chart screen is opened.
            if (!FeaturesAccess.isPremium()) {
                VersaoPremiumDialog.newInstance(getSupportFragmentManager(), R.string.versao_completa, R.drawable.premium_ilustration).showDialog(getSupportFragmentManager());
            } else {
                if (budget.isDespesa()) {
                    if (budget.hasSubcategoria())
                        GraficoSubcategoriasDespesasAnualActivity_.intent(this).subcategoria((SubcategoriaDespesa) budget.criarCategoria()).start();
                    else
                        GraficoCategoriasDespesasAnualActivity_.intent(this).categoria((CategoriaDespesa) budget.criarCategoria()).start();
                } else {
                    if (budget.hasSubcategoria())
                        GraficoSubcategoriasReceitasAnualActivity_.intent(this).subcategoria((SubcategoriaReceita) budget.criarCategoria()).start();
                    else
                        GraficoCategoriasReceitasAnualActivity_.intent(this).categoria((CategoriaReceita) budget.criarCategoria()).start();
                }
            }

        } else if (itemId == R.id.exibir_aplicar_recomendada) {
            String message = getString(R.string.meta_recomendada_info, NumberUtil.formatCurrency(recommendedValue), DateUtils.DATE_FORMAT.format(App.getInstance().getToday().toDate()));
            if (budget.isSomarSubcategorias())
                message += " " + getString(R.string.alerta_desmarcar_orcamento_somar_sub);
            else if (budget.isIdCategoriaNegativo() && budget.isSomarTodos())
                message += " " + getString(R.string.alerta_desmarcar_orcamento_geral_somar_todos);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.so_mais_uma_coisa);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.aplicar, (dialog, which) -> applyRecommendedAndShowTip(dialog, which));
            builder.setNegativeButton(R.string.btn_cancel, null);
            builder.show();

        } else if (itemId == R.id.action_previsto) {
            // The toggle's new state is saved under the per-type key read by isPrevisto, and is
            // also written to previstoEnabled before the reload.
            item.setChecked(!item.isChecked());
            Prefs.putBoolean("orc_previsto_" + getTipo(), item.isChecked());
            this.previstoEnabled = item.isChecked();
            // Sends the transaction-saved broadcast, then reloads this screen's chart directly.
            BroadcastManager.getInstance().sendTransactionSaved(null);
            setLoading(true);
            loadChartData();
        } else if (itemId == R.id.action_subcategorias) {
            // Builds a category object from the budget's fields and opens the subcategory budgets
            // screen, passing along whether this budget is archived.
            if (budget.isDespesa()) {
                CategoriaDespesa categoriaDespesa = new CategoriaDespesa();
                categoriaDespesa.setId(budget.getIdCategoria());
                categoriaDespesa.setProfileId(budget.getProfileId());
                categoriaDespesa.setNome(budget.getDescricao());
                categoriaDespesa.setCor(budget.getColor());
                categoriaDespesa.setIconId(budget.getIconId());

                OrcamentosSubcategoriasDespesasActivity_.intent(this).categoria(categoriaDespesa).arquivado(budget.isExcluido()).start();
            } else {
                CategoriaReceita categoriaReceita = new CategoriaReceita();
                categoriaReceita.setId(budget.getIdCategoria());
                categoriaReceita.setProfileId(budget.getProfileId());
                categoriaReceita.setNome(budget.getDescricao());
                categoriaReceita.setCor(budget.getColor());
                categoriaReceita.setIconId(budget.getIconId());

                OrcamentosSubcategoriasReceitasActivity_.intent(this).categoria(categoriaReceita).arquivado(budget.isExcluido()).start();
            }
        } else if (itemId == R.id.action_arquivar) {
            // Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.arquivar_orcamento_question);
            builder.setMessage(R.string.arquivar_orcamento_message);
            // Archiving happens only after this confirmation; archiveBudget also closes the
            // screen.
            builder.setPositiveButton(R.string.arquivar, (dialog, which) -> archiveBudget(dialog, which));
            builder.setNegativeButton(R.string.btn_cancel, null);
            builder.show();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @SuppressLint({})
    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Without a budget nothing on this screen can be shown, so the activity closes before any
        // view is touched.
        if (budget == null) {
            finish();
            return;
        }
        if (ThemeApplication.isFlatToolbar())
            setToolbarElevation(0);
        // Any step that needs referenceDate can rely on it being set from here on.
        if (referenceDate == null) referenceDate = LocalDate.now();
        setTitleRes(R.string.detalhes);
        if (budget.isExcluido()) {
            archivedView.setVisibility(View.VISIBLE);
            archivedNotification.setTextNotification(getString(R.string.info_orc_arquivado, DateUtils.DATE_FORMAT.format(budget.getDataExclusao())));
        } else {
            archivedNotification.setVisibility(View.GONE);
            archivedView.setVisibility(View.GONE);
        }
        // Every received broadcast triggers a full refresh, including a new background chart load.
        transactionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshView();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_TRANSACAO_SALVA");
        // Registered with the local broadcast manager for the transaction-saved action only, so
        // only broadcasts sent inside the app reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(transactionReceiver, intentFilter);

        // First load of the screen; later reloads come from the receiver and the forecast toggle.
        refreshView();
    }
}
