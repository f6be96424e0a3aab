/*
 * Shows the detail page of one savings goal, held in the inherited sonho field: a progress ring,
 * amounts, dates, status, and a chart of deposits over six consecutive months. refreshView fills
 * the views on the UI thread and ends by starting loadChartData on a background thread.
 * loadChartData sums each month's movements through Sonhos, derives a forecast date from the
 * average of the positive months, and passes the built chart data to showChart on the UI thread.
 * Toggling the realized checkbox persists the goal on a plain thread and then refreshes. The
 * monthly-goal checkbox stores a per-goal preference that moves the chart window, and the
 * calculate button runs a background simulation whose result opens in a dialog.
 */
package cicero.minhasfinancas.fragment.sonho;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.bll.Sonhos;
import cicero.minhasfinancas.dialog.DialogPrevisaoRealizarSonhoApp;
import cicero.minhasfinancas.entity.filtro.FiltroSonhos;
import cicero.minhasfinancas.util.ColorUtil;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.array.ArrayList;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.views.CircleColorView;
import cicero.minhasfinancas.views.MfEditText;

import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;
import com.maltaisn.icondialog.IconView;
import com.pixplicity.easyprefs.library.Prefs;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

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
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.Months;

@EFragment
public class SonhoDetalhesPagerFragment extends SonhoDetalhesBasePagerFragment {

    /**
     * Filled from getPercentualConcluido in refreshView, starting at 180 degrees and drawn in the
     * goal's color.
     */
    @ViewById ColorfulRingProgressView progressRing;
    /**
     * realizedPanel and realizedIndicator show only for a realized goal and pendingPanel only for
     * a pending one. loadingPanel covers chartPanel from refreshView until showChart swaps them.
     */
    @ViewById View realizedPanel, realizedIndicator, chartPanel, loadingPanel, pendingPanel;
    @ViewById TextView forecastDateText;
    @ViewById LineChartView chartView;
    /**
     * Monthly amount typed by the user for the forecast simulation; getValor supplies it as a
     * double.
     */
    @ViewById MfEditText valueInput;
    @ViewById IconView iconView;
    @ViewById CircleColorView colorCircle;
    /**
     * realizedCheckBox mirrors sonho.isRealizado(). monthlyGoalCheckBox decides whether the chart
     * window ends at the current month, is stored per goal in Prefs, and stays disabled while a
     * chart load is running.
     */
    @ViewById CheckBox realizedCheckBox, monthlyGoalCheckBox;
    /**
     * Hidden by setupList; refreshView adds an ad only while it is GONE, so later refreshes do not
     * stack more ads.
     */
    @ViewById LinearLayout adContainer;
    @ViewById MaterialButton colorButton;
    @ViewById TextView nameText, descriptionText, percentText,
            savedText, progressText, remainingText, targetText, timeLeftText,
            startDateText, endDateText, statusText, deadlineText, summaryText, messageText, monthlyText;
    @ViewById View timeRow;

    /**
     * Fixes the Y range from 0 to the largest monthly sum plus 10% headroom, and the X range to
     * end at 5, the index of the sixth point. Example: maxY 1000 gives a top of 1100; maxY 0 gives
     * a zero-height range.
     */
    private void updateChartViewport(double maxY)
    {
        // Starts from a copy of the maximum viewport so the left edge the chart already computed
        // is kept.
        Viewport v = new Viewport(chartView.getMaximumViewport());
        v.bottom = 0;
        v.right = 5;
        v.top = (float) (maxY + (0.1f * maxY));
        chartView.setMaximumViewport(v);
        // Setting both the maximum and the current viewport makes the visible window the whole
        // range; zooming is turned off in showChart.
        chartView.setCurrentViewport(v);
    }

    private void saveAndRefresh()
    {
        Sonhos bll = new Sonhos();
        // Stamps the realization time when realized and clears it otherwise. refreshView and
        // loadChartData read getDataRealizado to pick their dates and anchor months, so it must
        // match the flag before persisting.
        if(sonho.isRealizado())
            sonho.setDataRealizado(LocalDateTime.now().toDate());
        else
            sonho.setDataRealizado(null);
        bll.persistSonho(sonho);
        // Each call creates its own Sonhos and releases its data access right after the write.
        bll.disposeDataAccess();
        refreshView();
    }

    /**
     * The equality guard matters because refreshView calls setChecked while the listener from the
     * previous refresh is still attached. That call arrives here with the value already stored and
     * returns without saving again.
     */
    private void onRealizedChanged(CompoundButton compoundButton, boolean isChecked)
    {
        if(sonho.isRealizado() == isChecked)
            return;
        sonho.setRealizado(isChecked);

        // Persistence runs off the main thread. The flag is set before the thread starts so
        // saveAndRefresh sees the new state.
        Thread t = new Thread(this::saveAndRefresh);
        t.start();
    }

    /**
     * Writes the same preference key that refreshView and loadChartData read. The box stays
     * disabled until showChart re-enables it, so only one reload runs at a time.
     */
    private void onMonthlyGoalChanged(CompoundButton compoundButton, boolean isChecked)
    {
        Prefs.putBoolean("objetivo_mes_atual_" + sonho.getIdVinculado(), isChecked);
        monthlyGoalCheckBox.setEnabled(false);
        loadChartData();
    }

    /**
     * Hiding the ad container first lets the GONE check in refreshView add the ad exactly once.
     */
    @Override
    protected void setupList()
    {
        adContainer.setVisibility(View.GONE);
        refreshView();
    }

    @Override
    protected void refreshList()
    {
        refreshView();
    }

    /**
     * A zero amount only shows a toast. Otherwise the progress dialog opened here is dismissed
     * later by showForecastDialog.
     */
    @Click
    void onCalculateClicked()
    {
        double quantia = valueInput.getValor();
        if (quantia == 0)
            Toast.makeText(getActivity(), R.string.informe_valor_maior_zero, Toast.LENGTH_SHORT).show();
        else {
            UIUtils.showProgressDialog(getActivity(), getString(R.string.please_wait));
            calculateMonthsToGoal(quantia);
        }
    }

    /**
     * Simulates one deposit per month until the total reaches the goal's remaining value. It
     * starts one month back, so the first deposit lands in the current month. Example: 1000
     * remaining at 300 a month adds 300, 600, 900 and 1200, four steps, giving a date three months
     * from now. With nothing remaining the loop is skipped and the date stays at last month.
     */
    @Background
    void calculateMonthsToGoal(double valorEconomizadoAoMes)
    {
        double quantia = sonho.getValorFaltante();

        double valorAcumulado = 0;
        LocalDate dataPrevisao = LocalDate.now().minusMonths(1);
        // avança um mês por depósito até cobrir o valor restante
        while(quantia > valorAcumulado)
        {
            valorAcumulado += valorEconomizadoAoMes;
            dataPrevisao = dataPrevisao.plusMonths(1);
        }
        showForecastDialog(dataPrevisao, valorEconomizadoAoMes);
    }

    /**
     * Re-enables the monthly-goal box and shows the forecast date, or a not-available text when it
     * is null. It then installs or animates the chart data, rebuilds the point-selection listener,
     * and swaps the loading panel for the chart.
     */
    @UiThread
    void showChart(double previousTotalDouble, double  previousMaxValue, LineChartData lineChartData,
                   @Nullable LocalDate dataQueFaltaEconomizar)
    {
        monthlyGoalCheckBox.setEnabled(true);
        if(dataQueFaltaEconomizar != null)
            forecastDateText.setText(DateUtils.formatDate(dataQueFaltaEconomizar.toDate()).toUpperCase());
        else
            forecastDateText.setText(R.string.nao_disponivel_ainda);

        // A chart already holding six points from an earlier load keeps its PointValue objects and
        // animates them to the new values. Any other count gets the new data installed outright.
        if(chartView.getLineChartData().getLines().get(0).getValues().size() != 6)
        {
            chartView.setValueSelectionEnabled(true);
            chartView.setZoomEnabled(false);
            chartView.setLineChartData(lineChartData);
            updateChartViewport(previousMaxValue);
        }
        else
        {
            // reaproveita os pontos já exibidos, trocando apenas os valores
            LineChartData data = chartView.getLineChartData();
            Line line = data.getLines().get(0);
            // The month labels are replaced because the window can shift, for instance after the
            // monthly-goal box is toggled.
            data.setAxisXBottom(lineChartData.getAxisXBottom());

            int index = 0;
            for(PointValue pointValue : line.getValues())
            {
                float x = pointValue.getX();
                // Old and new lines both have six points at x 0 to 5, so index pairs each existing
                // point with the same month in the new data. setTarget plus startDataAnimation
                // moves it from its old height.
                float y = ((Line) lineChartData.getLines().get(0)).getValues().get(index).getY();
                pointValue.setTarget(x, y);
                ++index;
            }

            updateChartViewport(previousMaxValue);
            chartView.startDataAnimation();
        }

        // Selecting a point writes a sentence into messageText that compares that month's sum with
        // the month before it.
        chartView.setOnValueTouchListener(new LineChartOnValueSelectListener() {
            @Override public void onValueSelected(int linha, int index, PointValue point)
            {
                messageText.setVisibility(View.VISIBLE);
                if(index > 0)
                {
                    Line line = chartView.getLineChartData().getLines().get(linha);
                    PointValue pointAnterior = line.getValues().get(index - 1);
                    float diff = point.getY() - pointAnterior.getY();
                    String strPorcentagem = "";
                    if(linha == 0)
                    {
                        if(diff == 0)
                        {
                            // An unchanged value reads as "same as last month" when it is non-zero
                            // and as "nothing received" when both months are zero.
                            messageText.setText(point.getY() != 0 ? R.string.voce_recebeu_o_mesmo_mes_anterior : R.string.voce_nao_recebeu_esse_mes);
                        }
                        else if(diff < 0)
                        {
                            float diffReal = diff * -1f;
                            // The drop is given as a percentage of the previous month, and -1
                            // marks a zero previous month so no percentage is shown. Example: 200
                            // then 150 gives a diff of 50 and 25, shown as "(25.0%)" because the
                            // int is widened back to double.
                            double porcentagem = (int) (pointAnterior.getY()==0 ? -1 : cicero.minhasfinancas.util.Math.round(((diffReal / pointAnterior.getY()) * 100.0f), 1));
                            strPorcentagem = porcentagem != -1 ? "(" + porcentagem + "%)" : strPorcentagem;
                            messageText.setText(Html.fromHtml(String.format(chartView.getContext().getString(
                                    R.string.voce_recebeu_x_este_mes), NumberUtil.formatCurrency(diffReal), strPorcentagem,
                                    chartView.getContext().getString(R.string.menos_est))));
                        }
                        else
                        {
                            // Increase case. Example: 100 then 150 gives a diff of 50 and
                            // "(50.0%)". A zero previous month yields -1 and an empty percentage.
                            double porcentagem = pointAnterior.getY() == 0 ? -1 : cicero.minhasfinancas.util.Math.round((diff/ pointAnterior.getY()) * 100.0f, 1);
                            strPorcentagem = porcentagem != -1 ? "(" + porcentagem + "%)" : strPorcentagem;
                            messageText.setText(Html.fromHtml(String.format(chartView.getContext().getString(
                                    R.string.voce_recebeu_x_este_mes), NumberUtil.formatCurrency(diff), strPorcentagem,
                                    chartView.getContext().getString(R.string.mais_est))));
                        }
                    }
                    else
                    {
                        //se não houve diferença ou o atual for zero
                        if(diff == 0 || point.getY() == 0)
                            messageText.setText(R.string.voce_nao_recebeu_esse_mes);
                        else
                        {
                            //anterior zero
                            if(pointAnterior.getY() == 0)
                                messageText.setText(Html.fromHtml(String.format(chartView.getContext().getString(
                                        R.string.voce_recebeu_x_este_mes_apenas), NumberUtil.formatCurrency(point.getY()))));
                            else
                            {
                                // The previous month is known to be non-zero here, so the division
                                // is defined; the value is rounded to one decimal place.
                                double porcentagem = cicero.minhasfinancas.util.Math.round(((diff/ pointAnterior.getY()) * 100.0f), 1);
                                messageText.setText(Html.fromHtml(String.format(chartView.getContext().getString(
                                        R.string.voce_recebeu_x_este_mes_aumento), NumberUtil.formatCurrency(diff), porcentagem + "%")));
                            }
                        }
                    }
                }
                else
                {
                    // The first month has no predecessor, so only its own amount, or "nothing
                    // received", is shown.
                    if(point.getY() == 0)
                        messageText.setText(R.string.voce_nao_recebeu_esse_mes);
                    else
                        messageText.setText(Html.fromHtml(String.format(chartView.getContext().getString(
                                R.string.voce_recebeu_x_este_mes_apenas), NumberUtil.formatCurrency(point.getY()))));
                }
            }
            // Deselecting hides the message but keeps its layout space.
            @Override public void onValueDeselected() { if (messageText != null) messageText.setVisibility(View.INVISIBLE); }
        });

        // Truncated share of the goal covered by the six charted months. Example: 450 deposited
        // against a target of 1000 gives 45.
        int porcentagem = (int) ((previousTotalDouble / sonho.getMeta()) * 100);
        // progressText shows only the six-month sum; savedText carries the goal's full current
        // value.
        progressText.setText(NumberUtil.formatCurrency(previousTotalDouble) + " (" + porcentagem + "%)");
        chartPanel.setVisibility(View.VISIBLE);
        loadingPanel.setVisibility(View.GONE);
    }

    @SuppressLint("SetTextI18n") @UiThread
    void refreshView()
    {
        if(getContext() == null) return;
        // An icon id of -1 gets a fixed default icon and overwrites the goal's color with the
        // app's goal color. Every color read below, and in loadChartData, then uses that color.
        if(sonho.getIconId() == -1)
        {
            iconView.setIcon(770);
            sonho.setColor(ContextCompat.getColor(getContext(), R.color.sonhosColor));
        }
        else
            iconView.setIcon(sonho.getIconId());
        savedText.setTextColor(sonho.getColor());
        progressText.setTextColor(sonho.getColor());
        progressRing.setStartAngle(180);
        progressRing.setStrokeWidthDp(6);
        progressRing.setFgColorStart(sonho.getColor());
        progressRing.setFgColorEnd(sonho.getColor());
        colorButton.setBackgroundTintList(ColorStateList.valueOf(sonho.getColor()));
        iconView.setColor(sonho.getColor());
        colorCircle.setColor(ColorUtil.adjustAlpha(sonho.getColor(), .1f));

        // The comparison message stays hidden until a chart point is selected.
        messageText.setVisibility(View.GONE);
        targetText.setText(NumberUtil.formatCurrency(sonho.getMeta()));
        savedText.setText(NumberUtil.formatCurrency(sonho.getValorAtual()));

        // This is set before the listener is replaced, so any listener left from the last refresh
        // sees the stored value and onRealizedChanged returns early.
        realizedCheckBox.setChecked(sonho.isRealizado());
        // Clearing and then setting leaves exactly one realized listener attached.
        realizedCheckBox.setOnCheckedChangeListener(null);
        realizedCheckBox.setOnCheckedChangeListener(this::onRealizedChanged);

        if(sonho.isRealizado())
            remainingText.setVisibility(View.GONE);
        else
        {
            remainingText.setVisibility(View.VISIBLE);
            remainingText.setText(getContext().getString(R.string.faltam) + " " + NumberUtil.formatCurrency(sonho.getValorFaltante()));
        }

        // The label truncates the percentage while the ring gets the fractional value.
        percentText.setText((int)sonho.getPercentualConcluido() + "%");
        progressRing.setPercent((float) sonho.getPercentualConcluido());
        nameText.setText(UIUtils.capitalize(sonho.getDescricao()));
        startDateText.setText(DateUtils.formatDate(sonho.getDataCadastro()).toUpperCase());
        if (sonho.isRealizado())
        {
            statusText.setText(R.string.realizado);
            endDateText.setText(DateUtils.formatDate(sonho.getDataRealizado()).toUpperCase());
            realizedPanel.setVisibility(View.VISIBLE);
            realizedIndicator.setVisibility(View.VISIBLE);
            summaryText.setVisibility(View.VISIBLE);
            timeLeftText.setVisibility(View.GONE);
            timeRow.setVisibility(View.GONE);
            forecastDateText.setVisibility(View.GONE);
            pendingPanel.setVisibility(View.GONE);
            // Whole months from realization to the expected date: positive means early, negative
            // means late. Example: realized three months before the deadline reads "3 months
            // early".
            Months months = Months.monthsBetween(DateUtils.toLocalDate(sonho.getDataRealizado()), DateUtils.toLocalDate(sonho.getExpectativa()));
            if(months.getMonths() > 0)
            {
                summaryText.setText(String.format(getString(R.string.resumo_sonho), ((months.getMonths())+""), getString(R.string.meses), getString(R.string.antecedencia)));
            }
            else if(months.getMonths() < 0)
            {
                summaryText.setText(String.format(getString(R.string.resumo_sonho), (months.getMonths() * -1)+"", getString(R.string.meses), getString(R.string.atraso)));
            }
            else
            {
                // Under a full month apart, the gap is given in days. Example: realized five days
                // after the deadline gives -5 and reads "5 days late"; zero days shows the on-plan
                // text.
                Days days = Days.daysBetween(DateUtils.toLocalDate(sonho.getDataRealizado()), DateUtils.toLocalDate(sonho.getExpectativa()));
                if(days.getDays() > 0)
                    summaryText.setText(String.format(getString(R.string.resumo_sonho), (days.getDays())+"", getString(R.string.dias), getString(R.string.antecedencia)));
                else if(days.getDays() < 0)
                    summaryText.setText(String.format(getString(R.string.resumo_sonho), ( (days.getDays() * -1) +""), getString(R.string.dias), getString(R.string.atraso)));
                else
                    summaryText.setText(R.string.cumpriu_planejamento);
            }

        }
        else
        {
            realizedIndicator.setVisibility(View.GONE);
            summaryText.setVisibility(View.GONE);
            realizedPanel.setVisibility(View.GONE);
            forecastDateText.setVisibility(View.VISIBLE);
            pendingPanel.setVisibility(View.VISIBLE);
            endDateText.setText(DateUtils.formatDate(sonho.getExpectativa()).toUpperCase());
            // A negative remaining value means more was saved than the target, so no time or
            // monthly amount is shown.
            if(sonho.getValorFaltante() < 0)
            {
                timeRow.setVisibility(View.GONE);
                remainingText.setVisibility(View.GONE);
                timeLeftText.setVisibility(View.GONE);
            }
            else
            {
                timeLeftText.setVisibility(View.VISIBLE);
                timeRow.setVisibility(View.VISIBLE);
                remainingText.setVisibility(View.VISIBLE);
                LocalDate dateEnd = DateUtils.toLocalDate(sonho.getExpectativa());
                // Counts only full months from today to the deadline.
                Months months = Months.monthsBetween(LocalDate.now(), dateEnd);
                if (months.getMonths() > 0)
                {
                    timeLeftText.setTextColor(ThemeApplication.getAttrColor(getContext(), R.attr.textColorNeutral));
                    timeLeftText.setText(getContext().getString(R.string.faltam) + " " + months.getMonths() + " " + getContext().getString(R.string.meses));
                    // Monthly amount needed is the remaining value split over the full months
                    // left; months is positive here, so the division is defined. Example: 1200
                    // over 4 months gives 300.
                    monthlyText.setText(NumberUtil.formatCurrency(sonho.getValorFaltante() / months.getMonths()));
                }
                else
                {
                    // Under a month left, negative days mean the deadline has passed, shown in the
                    // negative color. Otherwise the number of days left is shown.
                    Days days = Days.daysBetween(LocalDate.now(), dateEnd);
                    if(days.getDays() < 0)
                    {
                        timeLeftText.setTextColor(ThemeApplication.getAttrColor(getContext(), R.attr.textColorNegative));
                        timeLeftText.setText(R.string.reveja_sua_expectativa);
                    }
                    else
                    {
                        timeLeftText.setTextColor(ThemeApplication.getAttrColor(getContext(), R.attr.textColorNeutral));
                        timeLeftText.setText(getContext().getString(R.string.faltam) + " " + days.getDays() + " " + getContext().getString(R.string.dias));
                    }
                    // With less than a month left, the whole remaining value is shown as the
                    // amount for this month.
                    monthlyText.setText(NumberUtil.formatCurrency(sonho.getValorFaltante()));
                }
            }
        }

        // INVISIBLE rather than GONE keeps the description's space in the layout.
        if(TextUtils.isEmpty(sonho.getDescricao())) descriptionText.setVisibility(View.INVISIBLE);
        else
        {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(sonho.getDescricao());
        }
        deadlineText.setText(DateUtils.formatDate(sonho.getExpectativa()).toUpperCase());

        // The loading panel stays up until showChart runs with the new data.
        chartPanel.setVisibility(View.GONE);
        loadingPanel.setVisibility(View.VISIBLE);
        // Restored from the per-goal preference. A listener left from an earlier refresh fires
        // only if the state changes and then writes back the value just read.
        monthlyGoalCheckBox.setChecked(Prefs.getBoolean("objetivo_mes_atual_" + sonho.getIdVinculado(), false));
        monthlyGoalCheckBox.setOnCheckedChangeListener(this::onMonthlyGoalChanged);
        // Disabled until showChart finishes, and loadChartData is then started on a background
        // thread.
        monthlyGoalCheckBox.setEnabled(false);
        loadChartData();

        // The ad is created once per fragment, with the goal's description as its keyword, and
        // only when the app says ads should show.
        if(getActivity() != null && adContainer.getVisibility() == View.GONE && App.getInstance().shouldShowAds())
        {
            adContainer.setVisibility(View.VISIBLE);
            AdView adView = ((BaseActivity) getActivity()).createAdViewWithKeywords(Collections.singletonList(sonho.getDescricao()));
            adContainer.addView(adView);
        }
    }

    /**
     * Builds a six-month window ending at an anchor month: the realization month if realized,
     * otherwise the current month with the monthly-goal box on, or the previous month with it off.
     * Example: in month M with the box off, the chart covers M-6 through M-1.
     */
    @Background
    void loadChartData()
    {
        // These two use the app's own ArrayList; values below uses java.util.ArrayList.
        List<AxisValue> axisValues = new ArrayList<>();
        List<PointValue> pointValues = new ArrayList<>();
        final int limit = 6;
        LocalDate currentDate;
        boolean monthGoal = Prefs.getBoolean("objetivo_mes_atual_" + sonho.getIdVinculado(), false);
        if(sonho.isRealizado() && sonho.getDataRealizado() != null)
            currentDate = DateUtils.toLocalDate(sonho.getDataRealizado());
        else if(monthGoal)
            currentDate = LocalDate.now();
        else
            currentDate = LocalDate.now().minusMonths(1);
        // The window starts on the first day of the anchor month and moves back five months,
        // giving six months including the anchor.
        currentDate = currentDate.withDayOfMonth(1);
        currentDate = currentDate.minusMonths(limit - 1);
        FiltroSonhos filtroMovimentacoes = new FiltroSonhos();
        // Movements are filtered by the goal's linked id, the same id the preference key uses.
        filtroMovimentacoes.setGoalValue(sonho.getIdVinculado());

        Sonhos movimentacoesBLL = new Sonhos();

        List<Double> values = new java.util.ArrayList<>();
        filtroMovimentacoes.setStartDate(currentDate.toDate());
        filtroMovimentacoes.setEndDate(DateUtils.lastDayOfMonth(currentDate).toDate());
        // Each month sums from its first day to its last. Only positive sums feed the forecast,
        // but every month, zero included, becomes a chart point.
        double movValue = movimentacoesBLL.sumSonhos(filtroMovimentacoes);
        if(movValue > 0)
            values.add(movValue);
        double previousTotalDouble = movValue;
        // The running total feeds progressText and the running maximum sets the chart's top in
        // updateChartViewport.
        double previousMaxValue = movValue;
        AxisValue axisValue = new AxisValue(0).setLabel(DateUtils.formatMonthLabel(currentDate));
        axisValues.add(axisValue);
        pointValues.add(new PointValue(0, (float) movValue));

        // The same step repeats for the next five months, at x positions 1 to 5 with their month
        // labels.
        currentDate = currentDate.plusMonths(1);
        filtroMovimentacoes.setStartDate(currentDate.toDate());
        filtroMovimentacoes.setEndDate(DateUtils.lastDayOfMonth(currentDate).toDate());
        movValue = movimentacoesBLL.sumSonhos(filtroMovimentacoes);
        if(movValue > 0)
            values.add(movValue);
        previousTotalDouble += movValue;
        axisValue = new AxisValue(1).setLabel(DateUtils.formatMonthLabel(currentDate));
        axisValues.add(axisValue);
        pointValues.add(new PointValue(1, (float) movValue));
        previousMaxValue = movValue > previousMaxValue ? movValue : previousMaxValue;

        currentDate = currentDate.plusMonths(1);
        filtroMovimentacoes.setStartDate(currentDate.toDate());
        filtroMovimentacoes.setEndDate(DateUtils.lastDayOfMonth(currentDate).toDate());
        movValue = movimentacoesBLL.sumSonhos(filtroMovimentacoes);
        if(movValue > 0)
            values.add(movValue);
        previousTotalDouble += movValue;
        axisValue = new AxisValue(2).setLabel(DateUtils.formatMonthLabel(currentDate));
        axisValues.add(axisValue);
        pointValues.add(new PointValue(2, (float) movValue));
        previousMaxValue = movValue > previousMaxValue ? movValue : previousMaxValue;

        currentDate = currentDate.plusMonths(1);
        filtroMovimentacoes.setStartDate(currentDate.toDate());
        filtroMovimentacoes.setEndDate(DateUtils.lastDayOfMonth(currentDate).toDate());
        movValue = movimentacoesBLL.sumSonhos(filtroMovimentacoes);
        if(movValue > 0)
            values.add(movValue);
        previousTotalDouble += movValue;
        axisValue = new AxisValue(3).setLabel(DateUtils.formatMonthLabel(currentDate));
        axisValues.add(axisValue);
        pointValues.add(new PointValue(3, (float) movValue));
        previousMaxValue = movValue > previousMaxValue ? movValue : previousMaxValue;

        currentDate = currentDate.plusMonths(1);
        filtroMovimentacoes.setStartDate(currentDate.toDate());
        filtroMovimentacoes.setEndDate(DateUtils.lastDayOfMonth(currentDate).toDate());
        movValue = movimentacoesBLL.sumSonhos(filtroMovimentacoes);
        if(movValue > 0)
            values.add(movValue);
        previousTotalDouble += movValue;
        axisValue = new AxisValue(4).setLabel(DateUtils.formatMonthLabel(currentDate));
        axisValues.add(axisValue);
        pointValues.add(new PointValue(4, (float) movValue));
        previousMaxValue = movValue > previousMaxValue ? movValue : previousMaxValue;

        currentDate = currentDate.plusMonths(1);
        filtroMovimentacoes.setStartDate(currentDate.toDate());
        filtroMovimentacoes.setEndDate(DateUtils.lastDayOfMonth(currentDate).toDate());
        movValue = movimentacoesBLL.sumSonhos(filtroMovimentacoes);
        if(movValue > 0)
            values.add(movValue);
        previousTotalDouble += movValue;
        axisValue = new AxisValue(5).setLabel(DateUtils.formatMonthLabel(currentDate));
        axisValues.add(axisValue);
        pointValues.add(new PointValue(5, (float) movValue));
        previousMaxValue = movValue > previousMaxValue ? movValue : previousMaxValue;

        // Released once, after all six sums are read.
        movimentacoesBLL.disposeDataAccess();

        // média dos meses com depósito, usada para prever quando o objetivo será atingido
        List<Double> cleanedValues = cicero.minhasfinancas.util.Math.removeOutliers(values);
        double previsao = 0;
        for(double f: cleanedValues)
            previsao += f;
        // The average of the cleaned positive months is truncated to an int. Example: cleaned sums
        // of 300 and 500 average 400; with 2000 remaining that rounds to 5 months, so the forecast
        // is five months from now.
        previsao = cleanedValues.isEmpty() ? previsao : (int) (previsao / cleanedValues.size());
        LocalDate dataPrevisao = null;
        // An average of zero, as with no positive months, leaves the forecast null and showChart
        // shows the not-available text.
        if(previsao != 0)
        {
            int mesesAteEconomizar = (int) cicero.minhasfinancas.util.Math.round(sonho.getValorFaltante() / previsao, 0);
            dataPrevisao = LocalDate.now().plusMonths(mesesAteEconomizar);
        }

        // The fragment may have been detached while the sums were read; the chart is then not built.
        Context context = getContext();
        if(context == null)
            return;
        List<Line> lines = new ArrayList<>();
        // The chart has a single line, index 0, which is the index the selection listener and
        // showChart read.
        Line line = new Line(pointValues);
        if(sonho.getIconId() == -1)
            line.setColor(ContextCompat.getColor(context, R.color.sonhosColorAcent));
        else
            line.setColor(sonho.getColor());
        line.setCubic(true);
        line.setFilled(true);
        line.setPointRadius(3);
        line.setHasLines(true);
        line.setStrokeWidth(2);
        line.setHasLabelsOnlyForSelected(true);
        lines.add(line);

        // The typeface and divider color are shared by both axes and the value labels.
        Typeface tf = FontUtils.getTypeface(context);
        int color = ThemeApplication.getAttrColor(context, R.attr.sheetDivider);
        Axis axisX = new Axis();
        axisX.setHasTiltedLabels(true);
        axisX.setValues(axisValues);
        axisX.setTextSize(11);
        axisX.setTypeface(tf);
        axisX.setTextColor(color);
        axisX.setLineColor(color);

        Axis axisY = new Axis();
        axisY.setMaxLabelChars(5);
        axisY.setTextSize(11);
        axisY.setTypeface(tf);
        axisY.setLineColor(color);
        axisY.setTextColor(color);

        LineChartData data = new LineChartData(lines);
        data.setValueLabelTypeface(tf);
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setBaseValue(Float.NEGATIVE_INFINITY);

        // showChart is @UiThread, so this call is posted to the main thread with the totals and
        // forecast computed here.
        showChart(previousTotalDouble, previousMaxValue, data, dataPrevisao);
    }

    /**
     * Dismisses the progress dialog from onCalculateClicked, then shows a dialog giving the
     * monthly amount, the date it reaches, and the time left.
     */
    @UiThread
    void showForecastDialog(LocalDate dataFinal, double quantia)
    {
        UIUtils.dismissProgressDialog();
        Months months = Months.monthsBetween(LocalDate.now(), dataFinal);
        String previsao = "";
        // Full months left are written out; with no full month left and the date in the future, a
        // days sentence is used, and otherwise the text stays empty.
        if(months.getMonths() > 0)
            previsao = getString(R.string.faltam_up) + " " + months.getMonths() + " " + getString(R.string.meses);
        else
        {
            Days days = Days.daysBetween(LocalDate.now(), dataFinal);
            if(days.getDays() > 0)
                previsao = getString(R.string.faltam_up) + " " + months.getMonths() + " " + getString(R.string.dias);
        }
        // The check comes after the dismissal, so the progress dialog closes even when the result
        // dialog is not shown.
        if(!isActivityAlive())
            return;
        // The message embeds HTML bold and break tags for the amount and date, and showIfNotShown
        // avoids opening a second copy.
        DialogPrevisaoRealizarSonhoApp.newInstance(getFragmentManager(), getString(R.string.se_voce_depositar) + " <b>" +
                        NumberUtil.formatCurrency(quantia) + "</b> " + getString(R.string.por_mes_alcanca_objetivo_em) + " <b>" +
                        DateUtils.formatLocalDate(dataFinal).toUpperCase() + "</b>" +
                        ".<br></br>" + previsao + ".")
                .showIfNotShown(getFragmentManager());
    }

}
