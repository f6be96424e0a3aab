/*
 * Shows a monthly savings card built from a Resumo: two comparison sums, the saving between them
 * as a ticker amount, and a percentage with a coloured progress ring and a feedback tip. setResumo
 * stores the summary and calls updateSumaryValues. That method reads three toggle preferences from
 * optionsButton, computes the sums, picks colours and tip text by percentage band, and attaches
 * click handlers that open the income or expense lists for the summary's month. Changing any of
 * those toggles through the options menu reruns the same computation.
 */
package cicero.minhasfinancas.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.activity.receita.ReceitasActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.system.Resumo;
import cicero.minhasfinancas.util.NumberUtil;

import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class CardEconomiaMensalView extends FrameLayout {

    @ViewById TextView percentText;
    @ViewById TickerView metaText;
    @ViewById NotificationView tipView;
    @ViewById TextView receitasText;
    @ViewById TextView despesasText;
    @ViewById TextView subtitleText;
    @ViewById ColorfulRingProgressView progressRing;
    @ViewById ButtonNavigationMore optionsButton;

    /**
     * Null until setResumo is called; while it is null, the open handlers fall back to today's
     * date.
     */
    private Resumo resumo;

    public CardEconomiaMensalView(Context context) {
        super(context);
    }

    public CardEconomiaMensalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardEconomiaMensalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns true for the four handled ids so the click counts as consumed. The feedback item
     * shows or hides the tip only when the tip already holds text, following the item's checked
     * state.
     */
    private boolean handleMenuItem(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.considerar_nao_somadas: {
                updateSumaryValues();
                return true;
            }

            case R.id.action_com_saldo: {
                updateSumaryValues();
                return true;
            }

            case R.id.action_previsto: {
                updateSumaryValues();
                return true;
            }

            case R.id.action_feedback: {
                if (tipView.hasText()) {

                    tipView.setVisibility(item.isChecked() ? VISIBLE : GONE);
                }
                return true;
            }
        }

        return false;
    }

    private void openReceitas(View view) {
        ReceitasActivity_.createIntent(getContext())
                .withData(resumo != null ? resumo.getDate().toDate() : App.getInstance().getToday().toDate())
                .withShowNavigatorMonthView(true)
                .withApenasEconomiaMensal(true)
                .start();
    }

    private void openDespesas(View view) {
        DespesasActivity_.intentBuilder(getContext())
                .withData(resumo != null ? resumo.getDate().toDate() : App.getInstance().getToday().toDate())
                .withShowNavigatorMonthView(true)
                .withApenasEconomiaMensal(true)
                .start();
    }

    /**
     * Runs after binding. The ring starts at 180 degrees with a 6 dp stroke, and the ticker gets
     * alphabetical and number character lists to animate between. The feedback item's check mark
     * starts out matching the tip's current visibility.
     */
    @AfterViews
    void configurarViews() {
        progressRing.setStartAngle(180);
        progressRing.setStrokeWidthDp(6);
        metaText.setTypeface(ResourcesCompat.getFont(getContext(), R.font.sans_medium));
        metaText.setCharacterLists(TickerUtils.provideAlphabeticalList(), TickerUtils.provideNumberList());

        optionsButton.findMenuItem(R.id.action_feedback)
                .setChecked(tipView.getVisibility() == VISIBLE);

        optionsButton.setOnMenuItemClickListener(this::handleMenuItem);
    }

    @SuppressLint({"DefaultLocale"})
    public void updateSumaryValues() {
        // Returns without touching the views while any part is missing, including before binding
        // when optionsButton is still null. This means setResumo may be called early, and a later
        // call fills the card.
        if (optionsButton == null || resumo == null
                || resumo.getCurrentFinances() == null
                || resumo.getPreviousFinances() == null
                || resumo.getBalance() == null) {

            return;
        }

        // By default, non-summed items and forecasts are off. descontarSaldoFinal negates
        // action_com_saldo, which defaults to true, so the balance deduction is off by default
        // too.
        final boolean considerarNaoSomadas = optionsButton.getPreference(R.id.considerar_nao_somadas, false);
        final boolean descontarSaldoFinal = !optionsButton.getPreference(R.id.action_com_saldo, true);
        final boolean considerarPrevistas = optionsButton.getPreference(R.id.action_previsto, false);

        // The first figure comes from getCurrentFinances: reserve, plus balance when forecasts
        // count, plus savings when non-summed items count, plus investments only when both count.
        double receitasSum = resumo.getCurrentFinances().getReserve();
        if (considerarPrevistas) {
            receitasSum += resumo.getCurrentFinances().getBalance();
        }

        if (considerarNaoSomadas) {
            receitasSum += resumo.getCurrentFinances().getSavings();
            if (considerarPrevistas) {
                receitasSum += resumo.getCurrentFinances().getInvestments();
            }
        }

        // The second figure applies the same rule to getPreviousFinances.
        double despesasSum = resumo.getPreviousFinances().getReserve();
        if (considerarPrevistas) {
            despesasSum += resumo.getPreviousFinances().getBalance();
        }

        if (considerarNaoSomadas) {
            despesasSum += resumo.getPreviousFinances().getSavings();
            if (considerarPrevistas) {
                despesasSum += resumo.getPreviousFinances().getInvestments();
            }
        }

        receitasText.setText(NumberUtil.formatCurrency(receitasSum));
        despesasText.setText(NumberUtil.formatCurrency(despesasSum));

        // Rebuilds the first figure separately for the forecast-off case (economiaResult) and the
        // forecast-on case (totalSum), so the deduction below can differ between them.
        double economiaResult = resumo.getCurrentFinances().getReserve();

        double totalSum = resumo.getCurrentFinances().getBalance() + economiaResult;

        if (considerarNaoSomadas) {
            economiaResult += resumo.getCurrentFinances().getSavings();
            totalSum += resumo.getCurrentFinances().getSavings() + resumo.getCurrentFinances().getInvestments();
        }

        // With the deduction on, each case subtracts a variation less the initial balance: the
        // balance variation for economiaResult and the projected variation for totalSum.
        if (descontarSaldoFinal) {
            economiaResult -= resumo.getBalanceVariation() - resumo.getBalance().getSaldoInicial();
            totalSum -= resumo.getProjectedVariation() - resumo.getBalance().getSaldoInicial();
        }

        // despesas and maxValue repeat that split for the second figure, which gets no deduction.
        // The chosen value therefore always equals the figure shown in despesasText.
        double despesas = resumo.getPreviousFinances().getReserve();

        double maxValue = resumo.getPreviousFinances().getBalance() + despesas;

        if (considerarNaoSomadas) {
            despesas += resumo.getPreviousFinances().getSavings();
            maxValue += resumo.getPreviousFinances().getSavings() + resumo.getPreviousFinances().getInvestments();
        }

        economiaResult = considerarPrevistas ? totalSum : economiaResult;
        despesas = considerarPrevistas ? maxValue : despesas;

        // Worked example: a first figure of 2000 against a second of 1500 gives saving 500 and
        // percentual 25, which falls in the 20 to 30 band. A zero first figure forces percentual
        // to 0, and a second figure above the first makes both values negative.
        double saving = economiaResult - despesas;
        double percentual = economiaResult == 0 ? 0 : saving / economiaResult * 100;

        // A zero saving still gets the economised subtitle, but it takes the neutral label colour
        // below.
        if (saving >= 0) {
            subtitleText.setText(R.string.valor_economizado);
        } else {
            subtitleText.setText(R.string.sem_economia);
        }

        if (saving > 0) {
            metaText.setTextColor(ThemeApplication.getAttrColor(getContext(),
                    R.attr.textColorPositive));
        } else if (saving < 0) {
            metaText.setTextColor(ThemeApplication.getAttrColor(getContext(),
                    R.attr.textColorNegative));
        } else {
            metaText.setTextColor(ThemeApplication.getAttrColor(getContext(),
                    R.attr.labelColor));
        }

        // With both figures zero, the tip is hidden and the ring keeps its previous colours.
        if (despesas == 0 && economiaResult == 0) {

            tipView.setVisibility(GONE);
        } else {

            // Light theme falls back to fixed ring colours
            final int greenColorNormal;
            if (ThemeApplication.isDarkTheme()) {
                greenColorNormal = ContextCompat.getColor(getContext(), R.color.receitasDarkColor);
            } else {
                greenColorNormal = 0xff14a05d;
            }

            final int yellowNormal;
            if (ThemeApplication.isDarkTheme()) {
                yellowNormal = ContextCompat.getColor(getContext(), R.color.transferenciaDarkColor);
            } else {
                yellowNormal = 0xffffe400;
            }

            final int orangeYellow;
            if (ThemeApplication.isDarkTheme()) {
                orangeYellow = ContextCompat.getColor(getContext(), R.color.despesasDarkColor);
            } else {
                orangeYellow = 0xffff4800;
            }

            // Feedback defaults to shown, and the stored preference drives both the menu check
            // mark and the tip's visibility.
            final boolean showFeedback = optionsButton.getPreference(R.id.action_feedback, true);

            optionsButton.findMenuItem(R.id.action_feedback)
                    .setChecked(showFeedback);

            tipView.setVisibility(showFeedback ? VISIBLE : GONE);
            // Bands are tested from the top, so each branch covers its threshold up to the next
            // one. 70 and above gets solid greenColorNormal. 30 to 70 blends greenColorNormal to
            // yellowNormal with two different texts. 20 to 30 blends yellowNormal to orangeYellow.
            // 5 to 20 uses that same ring with a WARN tip. Below 5, including any negative value,
            // gets solid orangeYellow with a CAUTION tip.
            if (percentual >= 70) {
                progressRing.setFgColorStart(greenColorNormal);
                progressRing.setFgColorEnd(greenColorNormal);

                tipView.setNotificationType(NotificationView.NotificationType.INFO);
                tipView.setTextNotification(R.string.incrivel_economia);
            } else if (percentual >= 50) {
                progressRing.setFgColorStart(greenColorNormal);
                progressRing.setFgColorEnd(yellowNormal);

                tipView.setNotificationType(NotificationView.NotificationType.INFO);
                tipView.setTextNotification(R.string.voce_esta_indo_muito_bem);
            } else if (percentual >= 30) {
                progressRing.setFgColorStart(greenColorNormal);
                progressRing.setFgColorEnd(yellowNormal);

                tipView.setNotificationType(NotificationView.NotificationType.INFO);
                tipView.setTextNotification(R.string.voce_esta_indo_bem);
            } else if (percentual >= 20) {
                progressRing.setFgColorStart(yellowNormal);
                progressRing.setFgColorEnd(orangeYellow);

                tipView.setNotificationType(NotificationView.NotificationType.INFO);
                tipView.setTextNotification(R.string.tenha_cuidado_para_conseguir_economizar);
            } else if (percentual >= 5) {
                progressRing.setFgColorStart(yellowNormal);
                progressRing.setFgColorEnd(orangeYellow);

                tipView.setNotificationType(NotificationView.NotificationType.WARN);
                tipView.setTextNotification(R.string.analise_suas_despesas_variaveis);
            } else {
                progressRing.setFgColorStart(orangeYellow);
                progressRing.setFgColorEnd(orangeYellow);

                tipView.setNotificationType(NotificationView.NotificationType.CAUTION);
                tipView.setTextNotification(R.string.analise_suas_despesas_fixas);
            }
        }

        metaText.setText(NumberUtil.formatCurrency(saving));
        // The int cast truncates toward zero, so 25.9 shows as 25% and -12.5 as -12%.
        percentText.setText(((int)percentual) + "%");
        progressRing.setPercent((float) percentual);

        // Listeners are reattached on every recompute, replacing the earlier ones.
        receitasText.setOnClickListener(this::openReceitas);
        despesasText.setOnClickListener(this::openDespesas);
    }

    /**
     * A null summary is stored but leaves the views as they were, since the update returns early.
     */
    public void setResumo(Resumo resumo) {

        this.resumo = resumo;

        updateSumaryValues();
    }
}
