/*
 * Shows a monthly summary card: two side values, a balance difference with its sign and colour,
 * and a seven-day line chart of dated values from Despesas. bindResumo is the entry point. It
 * stores the Resumo, reads display preferences, and fills the tickers with currency, the masked
 * "X.XXX,XX" text or percentages of the balance. Unless the call came from the blur toggle, it
 * then starts loadChartData, which builds seven daily values off the UI thread and hands them to
 * showChart on the UI thread. The shared fields are resumo, which is null while data is
 * incomplete, and negativeLabelShown, which limits colour animations to sign changes.
 */
package cicero.minhasfinancas.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.activity.extrato.ExtratoGeralActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dialog.resumo.DetalharSaldoDialog;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.system.Resumo;
import cicero.minhasfinancas.fragment.menu.ResumoFragment;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.manager.SaldoInicialManager;
import cicero.minhasfinancas.util.ColorUtil;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import com.db.chart.animation.Animation;
import com.db.chart.model.LineSet;
import com.db.chart.renderer.AxisRenderer;
import com.db.chart.view.LineChartView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.Days;
import org.joda.time.LocalDate;

@EViewGroup(R.layout.view_card_saldo)
public class CardSaldoView extends FrameLayout {

    @ViewById
    ButtonNavigationMore optionsButton;

    @ViewById
    TickerView leftValueTicker;

    @ViewById
    TextView leftLabel;

    @ViewById
    TextView rightLabel;

    @ViewById
    TickerView rightValueTicker;

    @ViewById
    TickerView balanceTicker;

    @ViewById
    TextView currencySymbolStart;

    @ViewById
    TextView currencySymbolEnd;

    @ViewById
    TextView balanceLabel;

    @ViewById
    LineChartView chartView;

    @ViewById
    View chartContent;

    /**
     * Last summary that passed the completeness check in bindResumo; null otherwise, which makes
     * the dialog clicks and chart taps do nothing.
     */
    private Resumo resumo;

    /**
     * True while the balance ticker and leading symbol carry the negative colours, so the colour
     * animation runs only when the sign flips, not on every bind.
     */
    private boolean negativeLabelShown;

    public CardSaldoView(@NonNull Context context) {
        super(context);
    }

    public CardSaldoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CardSaldoView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Two preferences are involved: "resumo_ofuscar_saldo" enables the feature, and
     * "blur_saldo_resumo" holds the current masked state. Returning false when the feature is off
     * leaves the long click unconsumed. Otherwise the state is flipped, the card is re-bound and
     * true consumes the event.
     */
    private boolean toggleBlurSaldo(View v) {
        boolean blurSaldoEnabled = Prefs.getBoolean("resumo_ofuscar_saldo", false);

        if(!blurSaldoEnabled)
            return false;

        UIUtils.vibrateFor(20);

        boolean blurIsActive = Prefs.getBoolean("blur_saldo_resumo", false);

        Prefs.putBoolean("blur_saldo_resumo", !blurIsActive);
        // Passing true as isFromBlurEvent re-renders the values without reloading the chart.
        bindResumo(resumo, true);

        return true;
    }

    /**
     * values and dates are the seven-slot arrays captured by showChart, so entryIndex 0..6 maps
     * straight to a day; a value of exactly 0 means no record was found for that day.
     */
    private void onChartEntryClick(float[] values, List<LocalDate> dates, int setIndex, int entryIndex, Rect rect) {
        if(resumo == null)
            return;
        if(values[entryIndex] == 0f) {
            Toast.makeText(getContext(), R.string.nenhuma_despesa_nesse_dia, Toast.LENGTH_SHORT).show();
            return;
        }

        // The list filters by launch date (LANCAMENTO) only for a month that is not in the future
        // and when "resumo_data_lancamento" is on (default true); otherwise null is passed as the
        // reference.
        DespesasActivity_.intentBuilder(getContext())
                .dataReferencia(resumo.isFutureMonth() || !Prefs.getBoolean("resumo_data_lancamento", true) ? null : Filtro.DataReferencia.LANCAMENTO)
                .data(dates.get(entryIndex).toDate())
                .start();
    }

    /**
     * Runs once the view fields are bound, before any Resumo arrives, so the placeholders set here
     * must match the current blur and percentage preferences; bindResumo later overwrites them.
     */
    @AfterViews
    void initViews() {
        optionsButton.getPreference(R.id.action_contas, false);

        final Typeface sansRegular = ResourcesCompat.getFont(getContext(), R.font.sans_regular);
        final Typeface sansMedium = ResourcesCompat.getFont(getContext(), R.font.sans_medium);

        balanceTicker.setTypeface(sansMedium);

        leftValueTicker.setTypeface(sansRegular);
        rightValueTicker.setTypeface(sansRegular);

        // Giving each ticker both letter and digit lists lets it animate between masked text such
        // as "X.XXX,XX" and numbers.
        leftValueTicker.setCharacterLists(TickerUtils.provideAlphabeticalList(), TickerUtils.provideNumberList());
        rightValueTicker.setCharacterLists(TickerUtils.provideAlphabeticalList(), TickerUtils.provideNumberList());
        balanceTicker.setCharacterLists(TickerUtils.provideAlphabeticalList(), TickerUtils.provideNumberList());

        boolean blurSaldoEnabled = Prefs.getBoolean("blur_saldo_resumo", false);
        boolean exibirPercentuais = Prefs.getBoolean("resumo_exibir_saldo_perc", false);

        // Three placeholder states: masked with percentages shows "0%" and blanks both symbol
        // views; masked alone shows the "X" pattern; unmasked shows formatted zeros.
        if(blurSaldoEnabled && exibirPercentuais) {
            currencySymbolEnd.setText("");
            currencySymbolStart.setText("");
            leftValueTicker.setText("0%");
            rightValueTicker.setText("0%");
            balanceTicker.setText("0%");
        } else if(blurSaldoEnabled) {
            currencySymbolStart.setText(NumberUtil.getCurrencySymbol());
            currencySymbolEnd.setText(NumberUtil.getCurrencySymbol());
            leftValueTicker.setText("X.XXX,XX");
            rightValueTicker.setText("X.XXX,XX");
            balanceTicker.setText("X.XXX,XX");
        } else {
            leftValueTicker.setText(NumberUtil.formatCurrency(0d));
            rightValueTicker.setText(NumberUtil.formatCurrency(0d));
            // The balance uses formatAmount, while its currency symbol is shown by the separate
            // currencySymbolStart/End views.
            balanceTicker.setText(NumberUtil.formatAmount(0d));
            currencySymbolStart.setText(NumberUtil.getCurrencySymbol());
            currencySymbolEnd.setText(NumberUtil.getCurrencySymbol());
        }


        // Formatting zero reveals where the locale puts the symbol. If it trails, as in "0,00 €",
        // only the end view is shown; otherwise only the start view is.
        if(NumberUtil.formatCurrency(0d).endsWith(NumberUtil.getCurrencySymbol())) {
            currencySymbolStart.setVisibility(GONE);
            currencySymbolEnd.setVisibility(VISIBLE);
        } else {
            currencySymbolStart.setVisibility(VISIBLE);
            currencySymbolEnd.setVisibility(GONE);
        }

        // 0 selects the initial/projected labels and 1 the entrada/saida labels; any other stored
        // value keeps the labels from the layout.
        int exibirSaldoCom = Prefs.getInt("resumo_exibir_com_saldo", 0);

        switch (exibirSaldoCom) {
            case 0:
                leftLabel.setText(R.string.inicial);
                rightLabel.setText(R.string.previsto);
                break;

            case 1:
                leftLabel.setText(R.string.entrada);
                rightLabel.setText(R.string.saida);
                break;
        }

        // The same toggle is attached to all three content areas, so a long press on any of them
        // masks or unmasks the whole card.
        View.OnLongClickListener longClickListener = v -> toggleBlurSaldo(v);

        findViewById(R.id.contentReceitas).setOnLongClickListener(longClickListener);
        findViewById(R.id.contentSaldo).setOnLongClickListener(longClickListener);
        findViewById(R.id.contentDespesas).setOnLongClickListener(longClickListener);
    }

    /**
     * The expenses and income areas open the same DetalharSaldoDialog under the same tag, and only
     * once a complete Resumo is bound.
     */
    @Click
    void onDespesasClick() {
        if(resumo != null) {
            DetalharSaldoDialog.newInstance(resumo).show(getSupportFragmentManager(), "detalhes_saldo_frag");
        }
    }

    @Click
    void onReceitasClick() {
        if(resumo != null)
            DetalharSaldoDialog.newInstance(resumo).show(getSupportFragmentManager(), "detalhes_saldo_frag");
    }

    /**
     * Opens the general statement at the app's selected date. The previous month's initial
     * balances are passed only when the fragment in R.id.container is present; that fragment is
     * cast to ResumoFragment.
     */
    @Click
    void onSaldoClick() {
        ExtratoGeralActivity_.IntentBuilder_ intentBuilder = ExtratoGeralActivity_
                .createIntentBuilder(getContext())
                .setDataAtual(App.getInstance().getToday());

        ResumoFragment resumoFragment = (ResumoFragment)getSupportFragmentManager().findFragmentById(R.id.container);

        if(resumoFragment != null)
            intentBuilder.setSaldoFinalMesAnterior(SaldoInicialManager.getInstance().getInitialBalances());

        intentBuilder.start();
    }

    /**
     * Requires the view's context to be a BaseActivity; any other context makes this cast throw
     * ClassCastException.
     */
    FragmentManager getSupportFragmentManager() {
        return ((BaseActivity)getContext()).getSupportFragmentManager();
    }

    /**
     * The window is seven consecutive days, starting either at the Monday of the current week
     * (Joda's minimum day of week) or at today minus 6. When the app's selected date is in another
     * month than the real today, the window keeps its length but moves into that month. For
     * example, today Mar 15 with start Mar 9 gives diffDays 6; if clampDayOfMonth returns Feb 15,
     * the start becomes Feb 9.
     */
    @Background
    public void loadChartData() {
        Despesas despesas = new Despesas();

        try {
            boolean semanaAtual = Prefs.getBoolean("resumo_semana_atual", false);
            List<LocalDate> dates = new ArrayList<>();
            LocalDate today = LocalDate.now();
            LocalDate startDate;

            if(semanaAtual)
                startDate = today.dayOfWeek().withMinimumValue();
            else
                startDate = today.minusDays(6);

            if(today.getMonthOfYear() != App.getInstance().getToday().getMonthOfYear()) {
                int diffDays = Days.daysBetween(startDate, today).getDays();

                LocalDate newStartDate = DateUtils.clampDayOfMonth(App.getInstance().getToday(), today.getDayOfMonth())
                        .minusDays(diffDays);

                startDate = newStartDate;
            }

            float max = 0f;
            float[] values = new float[7];
            String[] labels = new String[7];
            int idx = 0;

            int profileId = ProfileManager.getInstance().getProfileId();

            boolean apenasVariaveis = Prefs.getBoolean("resumo_apenas_variveis", false);
            // Reads resumo directly; a null resumo throws here and ends in the catch block below.
            boolean dataLancamento = !resumo.isFutureMonth() && Prefs.getBoolean("resumo_data_lancamento", true);
            boolean labelDiaMes = Prefs.getBoolean("resumo_grafico_label_dia_mes", true);

            int rIndex = 0;
            // The result is walked with a forward-only index (rIndex), so entries are expected in
            // ascending date order; an entry dated before one already matched is never reached.
            List<Pair<Date, Double>> histories = despesas.listHistory(
                    profileId,
                    7,
                    null,
                    startDate,
                    apenasVariaveis,
                    dataLancamento ? Filtro.DataReferencia.LANCAMENTO : Filtro.DataReferencia.VENCIMENTO,
                    true,
                    true);

            // Fills exactly seven slots; the loop stops once idx reaches 7.
            do {
                dates.add(startDate);
                Pair<Date, Double> history = null;
                Date labelDate = startDate.toDate();

                for(int i = rIndex; i < histories.size(); i++) {
                    if(startDate.isEqual(DateUtils.toLocalDate(histories.get(i).first))) {
                        history = histories.get(i);
                        rIndex = i + 1;
                        break;
                    }
                }

                // A missing day or a null amount becomes 0, which the tap handler treats as a day
                // with nothing to show.
                if(history != null && history.second != null)
                    values[idx] = history.second.floatValue();
                else
                    values[idx] = 0f;

                if(labelDiaMes) {
                    labels[idx] = DateUtils.dayMonthFormat.format(labelDate);
                } else {
                    labels[idx] = DateUtils.weekdayFormat.format(labelDate);
                }

                // max becomes the top of the Y axis; it stays 0 when every day is empty, and
                // showChart substitutes 1.
                if(values[idx] > max)
                    max = values[idx];

                idx++;
            } while ((startDate = startDate.plusDays(1)) != null && idx < 7);

            showChart(labels, values, max, dates, null);
        } catch (Exception ex) {
            showChart(null, null, 0f, null, ex);
        } finally {
            despesas.dispose();
        }

    }

    /**
     * On error the exception is sent to Crashlytics and the chart keeps whatever it showed before.
     */
    @UiThread
    void showChart(String[] labels, float[] values, float max, List<LocalDate> dates, Exception ex) {
        if(ex != null) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return;
        }

        boolean semanaAtual = Prefs.getBoolean("resumo_semana_atual", false);
        LocalDate now = LocalDate.now();
        // currentMonthBegin is true when the selected date is exactly the first of the real
        // current month; isBeforeMonth is true when the selected date falls after that first day.
        boolean currentMonthBegin = now.withDayOfMonth(1).isEqual(App.getInstance().getToday());
        boolean isBeforeMonth = now.withDayOfMonth(1).isBefore(App.getInstance().getToday());
        int dayOfWeek = now.getDayOfWeek();
        boolean shouldOffset = false;

        // Joda numbers days 1 (Monday) to 7 (Sunday). Offsetting applies only in week mode, on the
        // month's first day as selected, and not on a Sunday. On a Wednesday (3), the solid line
        // ends at 4 and the dashed one begins at 3.
        if(semanaAtual && currentMonthBegin && dayOfWeek < 7)
            shouldOffset = true;

        // Clearing the chart first keeps repeated binds from stacking line sets.
        chartView.reset();

        final int chartFillColor = ThemeApplication.resolveColorAttr(getContext(), R.attr.fillChartResumoColor);
        final int negativeBalanceColorByTheme = ThemeApplication.resolveColorAttr(getContext(), R.attr.negativeBalanceColorDashboard);
        final int dividerLighterByTheme = ThemeApplication.resolveColorAttr(getContext(), R.attr.dividerColor2);

        LineSet solidLine = new LineSet(labels, values);
        solidLine.setColor(ThemeApplication.useThemeColors() ? dividerLighterByTheme : Color.parseColor("#b3b5bb"));
        solidLine.setFill(chartFillColor);
        solidLine.setSmooth(true);
        solidLine.setDotsColor(negativeBalanceColorByTheme);
        solidLine.setThickness(4f);

        if(shouldOffset)
            solidLine.endAt(dayOfWeek + 1);

        // Three outcomes: with isBeforeMonth only the dashed line is drawn; with shouldOffset,
        // which implies isBeforeMonth is false, solid and dashed are both drawn; otherwise only
        // the solid line is drawn.
        if(!isBeforeMonth)
            chartView.addData(solidLine);

        int dashedLineByTheme = !ThemeApplication.useThemeColors() ? Color.parseColor("#60ABED") : (int)dividerLighterByTheme;

        LineSet dashedLine = new LineSet(labels, values);
        dashedLine.setColor(dashedLineByTheme);

        dashedLine.setFill(chartFillColor);
        dashedLine.setDotsColor(dashedLineByTheme);
        dashedLine.setSmooth(true);
        dashedLine.setThickness(4f);
        dashedLine.setDashed(new float[] { 10, 10 });

        if(shouldOffset) {
            dashedLine.beginAt(dayOfWeek);
            chartView.addData(dashedLine);
        }

        if(isBeforeMonth)
            chartView.addData(dashedLine);

        // The listener captures this call's arrays, so a tap always refers to the data currently
        // drawn.
        chartView.setOnEntryClickListener((setIndex, entryIndex, rect) -> onChartEntryClick(values, dates, setIndex, entryIndex, rect));
        chartView.setTypeface(FontUtils.getRegularFont(getContext()));
        // With all values zero the axis runs 0..1 instead of an empty range; Y labels are hidden.
        chartView.setAxisBorderValues(0f, max == 0f ? 1f : max)
                .setYLabels(AxisRenderer.LabelPosition.NONE)
                .show(new Animation());
    }

    @SuppressLint("all")
    public void bindResumo(Resumo resumo, boolean isFromBlurEvent) {
        this.resumo = resumo;

        // Any missing part clears the stored summary and returns early, leaving the views as they
        // were.
        if(resumo == null || resumo.getBalance() == null || resumo.getDate() == null || resumo.getCurrentFinances() == null || resumo.getPreviousFinances() == null) {
            this.resumo = null;
            return;
        }

        boolean considerarSaldoInicial = Prefs.getBoolean("resumo_considerar_saldo_inicial", true);
        boolean acumularSaldo = Prefs.getBoolean("resumo_acumular_saldo", true);
        boolean isRealBalance = true;

        int exibirSaldoCom = Prefs.getInt("resumo_exibir_com_saldo", 0);

        switch (exibirSaldoCom) {
            case 0:
                leftLabel.setText(R.string.inicial);
                rightLabel.setText(R.string.previsto);
                if(resumo.isPastMonth())
                    balanceLabel.setText(R.string.saldo_final);
                else
                    balanceLabel.setText(R.string.saldo);
                break;

            case 1:
                leftLabel.setText(R.string.entrada);
                rightLabel.setText(R.string.saida);
                // In mode 1 a future month shows projections in place of actual values;
                // isRealBalance=false triggers that swap below.
                if(resumo.isFutureMonth()) {
                    balanceLabel.setText(R.string.saldo_previsto);
                    isRealBalance = false;
                } else if(resumo.isPastMonth()) {
                    balanceLabel.setText(R.string.saldo_final);
                } else {
                    balanceLabel.setText(R.string.saldo);
                }
                break;
        }

        // Future months without accumulated balance leave out the initial balance
        if(resumo.isFutureMonth() && !acumularSaldo) {
            considerarSaldoInicial = false;
        }

        double previsto = resumo.getProjectedBalance();
        double previstoAnterior = resumo.getPreviousProjection();
        double saldo = resumo.getCurrentBalance();
        double saldoAnterior = resumo.getPreviousBalance();

        // Only the current values lose the initial balance; the previous values keep theirs. For
        // example, saldo 1500 with getSaldoAtual 1000 becomes 500.
        if(!considerarSaldoInicial) {
            saldo -= resumo.getBalance().getSaldoAtual();
            previsto -= resumo.getBalance().getSaldoAtual();
        }

        if(!isRealBalance) {
            saldo = previsto;
            saldoAnterior = previstoAnterior;
        }

        // variacaoSaldo feeds the balance ticker and variacaoPrevisto the right value in mode 0.
        // For example, saldo 800 against saldoAnterior 1000 gives -200, later shown as 200 with a
        // leading minus.
        double variacaoSaldo = saldo - saldoAnterior;
        double variacaoPrevisto = previsto - previstoAnterior;

        // Budget adjustments need both the feature access and their own preference, and apply only
        // when the remaining amount is positive. A variacaoPrevisto of 300 with 120 left in
        // getBudget becomes 180.
        boolean orcamentoAccess = FeaturesAccess.hasLocalStateAccess();

        boolean considerarOrcamentoReceitas = Prefs.getBoolean("resumo_orc_receitas_saldo_previsto", false) && orcamentoAccess;
        boolean considerarOrcamentoDespesas = Prefs.getBoolean("resumo_orc_despesas_saldo_previsto", false) && orcamentoAccess;
        boolean blurSaldoEnabled = Prefs.getBoolean("blur_saldo_resumo", false);
        boolean exibirPercentuais = Prefs.getBoolean("resumo_exibir_saldo_perc", false);

        if(considerarOrcamentoReceitas && resumo.getPreviousBudget() != null && resumo.getPreviousBudget().getValorRestante() > 0)
            variacaoPrevisto += resumo.getPreviousBudget().getValorRestante();

        if(considerarOrcamentoDespesas && resumo.getBudget() != null && resumo.getBudget().getValorRestante() > 0)
            variacaoPrevisto -= resumo.getBudget().getValorRestante();

        final int negativeBalanceColorByTheme = ThemeApplication.resolveColorAttr(getContext(), R.attr.negativeBalanceColorDashboard);
        final int yellowFlatColor = ContextCompat.getColor(getContext(), R.color.amarelo1_flat);
        // The light negative colour follows the theme when theme colours are used; otherwise it is
        // the flat yellow lightened by 0.2.
        final int negativeBalanceDiffLightColor = ThemeApplication.useThemeColors() ? negativeBalanceColorByTheme : ColorUtil.lighten(yellowFlatColor, 0.2f);

        // Masked without percentages, no figures are shown. If the negative colours were active,
        // they are animated back to the neutral ones and the flag is cleared.
        if(blurSaldoEnabled && !exibirPercentuais) {
            currencySymbolStart.setText(NumberUtil.getCurrencySymbol());
            leftValueTicker.setText("X.XXX,XX");
            rightValueTicker.setText("X.XXX,XX");
            balanceTicker.setText("X.XXX,XX");

            if(negativeLabelShown) {
                UIUtils.animateTextColor(currencySymbolStart, negativeBalanceDiffLightColor, ContextCompat.getColor(getContext(), R.color.white_alpha_85));
                UIUtils.animateTickerColor(balanceTicker, !ThemeApplication.useThemeColors() ? yellowFlatColor : negativeBalanceColorByTheme, -1);
                negativeLabelShown = false;
            }
        } else {
            switch (exibirSaldoCom) {
                case 0:
                    if(resumo.getBalance().getSaldoAtual() < 0) {
                        leftValueTicker.setTextColor(negativeBalanceColorByTheme);
                    } else {
                        leftValueTicker.setTextColor(getResources().getColor(R.color.white_alpha_75));
                    }

                    // Percentages are relative to saldo and truncated by the int cast.
                    // getSaldoAtual 250 with saldo 1000 gives "25%", and 339.9 gives "33%". A zero
                    // saldo shows "100%" instead of dividing by zero.
                    leftValueTicker.setText(blurSaldoEnabled ? (saldo != 0d ? ((int)((resumo.getBalance().getSaldoAtual() / saldo) * 100)) + "%" : "100%") : NumberUtil.formatCurrency(resumo.getBalance().getSaldoAtual()));

                    if(variacaoPrevisto < 0) {
                        rightValueTicker.setTextColor(negativeBalanceColorByTheme);
                    } else {
                        rightValueTicker.setTextColor(getResources().getColor(R.color.white_alpha_75));
                    }

                    rightValueTicker.setText(blurSaldoEnabled ? (saldo != 0d ? ((int)((variacaoPrevisto / saldo) * 100)) + "%" : "100%") : NumberUtil.formatCurrency(variacaoPrevisto));

                    // Two negatives divide to a positive percentage, so the minus is added back.
                    // variacaoPrevisto -200 with saldo -400 gives 50, shown as "-50%".
                    if(variacaoPrevisto < 0 && saldo < 0 && blurSaldoEnabled) {
                        rightValueTicker.setText("-" + rightValueTicker.getText());
                    }
                    break;

                case 1:
                    if(saldo < 0) {
                        leftValueTicker.setTextColor(negativeBalanceColorByTheme);
                    } else {
                        leftValueTicker.setTextColor(getResources().getColor(R.color.white_alpha_75));
                    }

                    // The left value is saldo itself, so as a share of saldo it is always 100%.
                    leftValueTicker.setText(blurSaldoEnabled ? "100%" : NumberUtil.formatCurrency(saldo));

                    if(saldoAnterior < 0) {
                        rightValueTicker.setTextColor(negativeBalanceColorByTheme);
                    } else {
                        rightValueTicker.setTextColor(getResources().getColor(R.color.white_alpha_75));
                    }

                    rightValueTicker.setText(blurSaldoEnabled ? (saldo != 0d ? ((int)((saldoAnterior / saldo) * 100)) + "%" : "100%") : NumberUtil.formatCurrency(saldoAnterior));
                    break;
            }

            // The ticker shows the magnitude and the sign moves into currencySymbolStart (blank in
            // percentage mode). The colour animation starts only on the transition into the
            // negative state.
            if(variacaoSaldo < 0) {
                variacaoSaldo = variacaoSaldo * -1;
                currencySymbolStart.setText(blurSaldoEnabled ? "" : "-" + NumberUtil.getCurrencySymbol());

                if(!negativeLabelShown) {
                    currencySymbolStart.setTextColor(negativeBalanceDiffLightColor);
                    UIUtils.animateTickerColor(balanceTicker, -1, !ThemeApplication.useThemeColors() ? yellowFlatColor : negativeBalanceColorByTheme);
                }
                negativeLabelShown = true;
            } else {
                if(negativeLabelShown) {
                    UIUtils.animateTextColor(currencySymbolStart, negativeBalanceDiffLightColor, ContextCompat.getColor(getContext(), R.color.white_alpha_85));
                    UIUtils.animateTickerColor(balanceTicker, !ThemeApplication.useThemeColors() ? yellowFlatColor : negativeBalanceColorByTheme, -1);
                }
                negativeLabelShown = false;
                currencySymbolStart.setText(blurSaldoEnabled ? "" : NumberUtil.getCurrencySymbol());
            }

            // The balance percentage is the difference's magnitude over saldo. A difference of 200
            // on saldo 800 gives "25%".
            balanceTicker.setText(blurSaldoEnabled ? (saldo != 0d ? ((int)((variacaoSaldo / saldo) * 100)) + "%" : "100%") : NumberUtil.formatAmount(variacaoSaldo));
        }

        // loadChartData is annotated to run in the background, so this call returns at once; blur
        // toggles and the "resumo_exibir_grafico" preference skip the reload.
        if(!isFromBlurEvent && Prefs.getBoolean("resumo_exibir_grafico", true))
            loadChartData();
    }
}
