/*
 * Shows an overview card of income, expense, transfer, credit-card, account-balance and
 * monthly-savings totals, and opens the matching list or creation screen when a row is tapped.
 * `setResumo` stores a `Resumo`, and `refreshValues` turns it into formatted currency text. The
 * options button both persists which rows are visible and feeds the menu listener that toggles
 * them. Its two calculation flags (with previous balance, consider unsummed) are read on every
 * refresh. The views are bound, and click handlers attached, by the subclass before
 * `setupInitialVisibility` runs.
 */
package cicero.minhasfinancas.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.cartao_credito.CartoesCreditoActivity_;
import cicero.minhasfinancas.activity.conta.ContasActivity_;
import cicero.minhasfinancas.activity.conta.NovaContaActivity_;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.activity.despesa.NovaDespesaActivity_;
import cicero.minhasfinancas.activity.grafico.GraficoReceitasDespesasAnualActivity_;
import cicero.minhasfinancas.activity.receita.NovaReceitaActivity_;
import cicero.minhasfinancas.activity.receita.ReceitasActivity_;
import cicero.minhasfinancas.activity.transferencia.NovaTransferenciaActivity_;
import cicero.minhasfinancas.activity.transferencia.TransferenciasActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.entity.system.Resumo;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import com.pixplicity.easyprefs.library.Prefs;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

@EViewGroup(R.layout.view_card_visao_geral)
public class CardVisaoGeralView extends FrameLayout{
    /**
     * Overflow-style button whose menu toggles rows and calculation options; its `getPreference`
     * calls supply the stored state read here.
     */
    @ViewById
    ButtonNavigationMore optionsButton;

    /**
     * Each row has a consolidated value and a projected value, except the account balance, which
     * shows current and future balance.
     */
    @ViewById
    TextView receitasValue, despesasValue, transferenciasValue, economiaValue, cartoesValue,
        receitasPrevisto, despesasPrevisto, transferenciasPrevisto, economiaPrevisto, cartoesPrevisto,
        saldoContas, saldoContasPrevisto;
    /**
     * Row containers; hiding one with GONE removes the whole row from the card layout.
     */
    @ViewById
    View contentCartoes, contentContas, contentReceitas, contentDespesas, contentTransferencias, contentEconomiaMensal;

    /**
     * Last summary given to `setResumo`, null until then. While null, navigation falls back to
     * today's date and `refreshValues` changes nothing.
     */
    private Resumo summary;

    /**
     * The three constructors only forward to `FrameLayout`; layout inflation and view binding
     * happen in `CardVisaoGeralView_`.
     */
    public CardVisaoGeralView(@NonNull Context context) {
        super(context);
    }

    public CardVisaoGeralView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CardVisaoGeralView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs once the views are bound. It hides each row whose stored toggle is off, then wires the
     * menu so later toggles take effect immediately.
     */
    @AfterViews
    void setupInitialVisibility() {

        // Defaults differ per row: accounts and monthly savings start hidden, while income,
        // expenses, transfers and cards start visible when no preference exists yet.
        if (!optionsButton.getPreference(R.id.action_contas, false)) {
            contentContas.setVisibility(GONE);
        }
        if (!optionsButton.getPreference(R.id.action_receitas, true)) {
            contentReceitas.setVisibility(GONE);
        }
        if (!optionsButton.getPreference(R.id.action_despesas, true)) {
            contentDespesas.setVisibility(GONE);
        }
        if (!optionsButton.getPreference(R.id.action_transferencias, true)) {
            contentTransferencias.setVisibility(GONE);
        }
        if (!optionsButton.getPreference(R.id.action_economia_mensal, false)) {
            contentEconomiaMensal.setVisibility(GONE);
        }
        if (!optionsButton.getPreference(R.id.action_cartoes, true)) {
            contentCartoes.setVisibility(GONE);
        }

        // Menu clicks are routed to `handleMenuItemClick`, whose boolean result reports whether
        // the item was handled.
        optionsButton.setOnMenuItemClickListener((item) -> handleMenuItemClick(item));
    }

    @Click
    void openCreditCards() {
        // The list opens on the summary's month, or on today when no summary has been set, so the
        // month navigator starts where the card is.
        CartoesCreditoActivity_.IntentBuilder_ intent = CartoesCreditoActivity_.createIntentBuilder(getContext())
            .withDate((summary != null ? summary.getDate() : App.getInstance().getToday()).toDate())
            .withShowNavigatorMonthView(true);
        intent.start();
    }

    @Click
    void openAccounts() {
        ContasActivity_.IntentBuilder_ intent = ContasActivity_.createIntentBuilder(getContext()).showNavigatorMonthView(true)
            .data((summary != null ? summary.getDate() : App.getInstance().getToday()).toDate());
        intent.start();
    }

    @Click
    void openExpenses() {
        DespesasActivity_.IntentBuilder_ intent = DespesasActivity_.intentBuilder(getContext())
            .withResumo(true)
            .withData((summary != null ? summary.getDate() : App.getInstance().getToday()).toDate())
            .withShowNavigatorMonthView(true);
        intent.start();
    }

    @Click
    void openAnnualChart() {
        // Without this access level a premium-version dialog is shown instead of the annual chart.
        if (!FeaturesAccess.hasBugHandlerAccess()) {
            // Requires the view's context to be an `AppCompatActivity`; any other context fails
            // this cast.
            FragmentManager fm = ((AppCompatActivity) this.getContext()).getSupportFragmentManager();
            VersaoPremiumDialog dialog = VersaoPremiumDialog.newInstanceForFeature(fm, R.string.versao_completa,
                R.drawable.premium_ilustration);
            dialog.showDialog(fm);
        } else {
            GraficoReceitasDespesasAnualActivity_.intent(this.getContext()).start();
        }
    }

    @Click
    void openRevenues() {
        ReceitasActivity_.IntentBuilder_ intent = ReceitasActivity_.createIntent(getContext())
            .withShowNavigatorMonthView(true)
            .withResumo(true)
            .withData((summary != null ? summary.getDate() : App.getInstance().getToday()).toDate());
        intent.start();
    }

    @Click
    void openTransfers() {
        // The first tap only shows a one-time explanatory prompt about the transfers balance and
        // does not navigate. Later taps open the transfers list.
        if (!Prefs.getBoolean("tip_resumo_transferencias", false)) {
            // The flag is stored before the prompt is shown, so the tip is not repeated even if
            // the prompt is dismissed without interaction.
            Prefs.putBoolean("tip_resumo_transferencias", true);

            new MaterialTapTargetPrompt
                .Builder((Activity) getContext(), R.style.MaterialTapTargetPromptTheme_Transferencias)
                .setTarget(contentTransferencias)
                .setPromptFocal(new RectanglePromptFocal())
                .setPromptBackground(new RectanglePromptBackground())
                .setPrimaryTextTypeface(FontUtils.getTypeface(getContext()))
                .setPrimaryText(getContext().getString(R.string.saldo_das_transferencias))
                .setSecondaryText(getContext().getString(R.string.aviso_saldo_transferencias))
                .show();
        } else {
            TransferenciasActivity_.IntentBuilder_ intent = TransferenciasActivity_.intentBuilder(getContext())
                .setShowNavigatorMonthView(true)
                .setResumo(true)
                .setData((summary != null ? summary.getDate() : App.getInstance().getToday()).toDate());

            intent.start();
        }
    }

    @Click
    void addCardExpense() {
        // Opens the new-expense screen with the same extra as `addExpense`, plus
        // `despesa_cartao=true`, which marks it as a card expense.
        Intent intent = new Intent(this.getContext(), NovaDespesaActivity_.class);
        intent.putExtra("NewGasto", "NewGasto");
        intent.putExtra("despesa_cartao", true);
        this.getContext().startActivity(intent);
    }

    @Click
    void addAccount() {
        // Creating an account is gated by basic access; without it, an existing premium dialog is
        // reused or a new one is created, with the account-limit message.
        if (!FeaturesAccess.hasBasicAccess()) {
            // This cast requires the context to be a `BaseActivity`.
            FragmentManager fm = ((BaseActivity) this.getContext()).getSupportFragmentManager();
            VersaoPremiumDialog.getOrCreateDialog(fm, R.string.versao_completa, R.string.mensagem_limite_contas,
                R.drawable.premium_ilustration).showDialog(fm);
        } else {
            NovaContaActivity_.intent(this.getContext()).start();
        }
    }

    @Click
    void addExpense() {
        Intent intent = new Intent(this.getContext(), NovaDespesaActivity_.class);
        intent.putExtra("NewGasto", "NewGasto");
        this.getContext().startActivity(intent);
    }

    @Click
    void addRevenue() {
        NovaReceitaActivity_.intentBuilder(getContext()).start();
    }

    @Click
    void addTransfer() {
        NovaTransferenciaActivity_.createIntentBuilder(getContext()).start();
    }

    /**
     * Each row toggle sets visibility from the item's checked state; `isChecked` is taken to
     * already reflect the new state. The two calculation options only trigger a recomputation.
     * Unknown ids return false so that other handlers may process them.
     */
    private boolean handleMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_despesas:
                contentDespesas.setVisibility(item.isChecked() ? VISIBLE : GONE);
                return true;
            case R.id.action_receitas:
                contentReceitas.setVisibility(item.isChecked() ? VISIBLE : GONE);
                return true;
            case R.id.action_transferencias:
                contentTransferencias.setVisibility(item.isChecked() ? VISIBLE : GONE);
                // Showing transfers while the summary has no transfer data sends a
                // transaction-saved broadcast with a null payload, notifying that broadcast's
                // listeners.
                if (item.isChecked() && (summary == null || summary.getTransfers() == null)) {
                    BroadcastManager.getInstance().sendTransactionSaved(null);
                }
                return true;
            case R.id.action_contas:
                contentContas.setVisibility(item.isChecked() ? VISIBLE : GONE);
                return true;
            case R.id.action_cartoes:
                contentCartoes.setVisibility(item.isChecked() ? VISIBLE : GONE);
                return true;
            case R.id.action_economia_mensal:
                contentEconomiaMensal.setVisibility(item.isChecked() ? VISIBLE : GONE);
                return true;
            // Both options only change how totals are computed, so the stored summary is
            // recomputed instead of being reloaded.
            case R.id.action_com_saldo:
            case R.id.considerar_nao_somadas:
                refreshValues();
                return true;
        }

        return false;
    }

    /**
     * Recomputes every displayed value from `summary` and the two stored flags. It returns early
     * before binding or before any summary exists. Missing sections show zero, except the
     * transfers row, which is hidden instead.
     */
    private void refreshValues() {
        if (optionsButton == null || summary == null) {
            return;
        }

        // When false (the default), the amounts flagged as "not summed" are subtracted from income
        // and expense totals; when true, they are added to the savings balances.
        boolean considerNaoSomadas = optionsButton.getPreference(R.id.considerar_nao_somadas, false);
        // True only when the "with previous balance" option is unchecked; it defaults to checked.
        boolean semSaldoAnterior = !optionsButton.getPreference(R.id.action_com_saldo, true);

        // Account balances update only when both balance and previous finances exist; otherwise
        // the two TextViews keep their earlier text.
        if (summary.getBalance() != null && summary.getPreviousFinances() != null) {
            saldoContas.setText(NumberUtil.formatCurrency(summary.getBalance().getSaldoAtual()));
            saldoContasPrevisto.setText(NumberUtil.formatCurrency(summary.getBalance().getSaldoFuturo()));
        }

        double receitasConsolidadas;
        double receitasPrevistas;

        // Income is read from `getCurrentFinances`. For example, consolidated 1000 with 200
        // unsummed and projected 300 with 50 unsummed gives 800 shown and 800 + 250 = 1050
        // projected, when the unsummed amounts are excluded.
        if (summary.getCurrentFinances() != null) {
            receitasConsolidadas = summary.getCurrentFinances().getTotalConsolidated();
            if (!considerNaoSomadas) {
                receitasConsolidadas -= summary.getCurrentFinances().getConsolidatedNotSummed();
            }

            receitasValue.setText(NumberUtil.formatCurrency(receitasConsolidadas));

            receitasPrevistas = summary.getCurrentFinances().getTotalProjected();
            if (!considerNaoSomadas) {
                receitasPrevistas -= summary.getCurrentFinances().getProjectedNotSummed();
            }

            // The projected text is cumulative: the already consolidated amount plus the remaining
            // projected amount, not the projected part alone.
            receitasPrevisto.setText(NumberUtil.formatCurrency(receitasConsolidadas + receitasPrevistas));
        } else {
            receitasValue.setText(NumberUtil.formatCurrency(0D));
            receitasPrevisto.setText(NumberUtil.formatCurrency(0D));
        }

        double despesasConsolidadas;
        double despesasPrevistas;

        // Expenses are read from `getPreviousFinances`, using the same subtract-then-sum pattern
        // as income.
        if (summary.getPreviousFinances() != null) {
            despesasConsolidadas = summary.getPreviousFinances().getTotalConsolidated();
            if (!considerNaoSomadas) {
                despesasConsolidadas -= summary.getPreviousFinances().getConsolidatedNotSummed();
            }

            despesasValue.setText(NumberUtil.formatCurrency(despesasConsolidadas));

            despesasPrevistas = summary.getPreviousFinances().getTotalProjected();
            if (!considerNaoSomadas) {
                despesasPrevistas -= summary.getPreviousFinances().getProjectedNotSummed();
            }

            despesasPrevisto.setText(NumberUtil.formatCurrency(despesasConsolidadas + despesasPrevistas));
        } else {
            despesasValue.setText(NumberUtil.formatCurrency(0D));
            despesasPrevisto.setText(NumberUtil.formatCurrency(0D));
        }

        if (summary.getTransfers() != null) {
            // The consolidated figure is the net of completed transfers, and the projected figure
            // also nets pending ones. For example, incoming 500, outgoing 700 and incoming pending
            // 100 give -200 and -100.
            double transferenciasConsolidadas = summary.getTransfers().getIncoming() - summary.getTransfers().getOutgoing();
            double transferenciasPrevistas = summary.getTransfers().getIncoming() + summary.getTransfers().getIncomingPending() -
                summary.getTransfers().getOutgoing() - summary.getTransfers().getOutgoingPending();

            transferenciasValue.setText(NumberUtil.formatCurrency(transferenciasConsolidadas));
            transferenciasPrevisto.setText(NumberUtil.formatCurrency(transferenciasPrevistas));

            // Negative values use the expense accent or negative colour, and zero or positive
            // values the neutral colours. The colour is set on every refresh, so a value that
            // changes sign is recoloured.
            if (transferenciasConsolidadas < 0) {
                transferenciasValue.setTextColor(ThemeApplication.getThemeColor(
                    this.getContext(), R.attr.despesasColorAccent));
            } else {
                transferenciasValue.setTextColor(ThemeApplication.getThemeColor(
                    this.getContext(), R.attr.primaryTextColor));
            }

            if (transferenciasPrevistas < 0) {
                transferenciasPrevisto.setTextColor(ThemeApplication.getThemeColor(
                    this.getContext(), R.attr.textColorNegativeDisabled));
            } else {
                transferenciasPrevisto.setTextColor(ThemeApplication.getThemeColor(
                    this.getContext(), R.attr.textColorNeutral));
            }
        } else {
            // Without transfer data the row is hidden even if the user enabled it; enabling it
            // again goes through `handleMenuItemClick`.
            contentTransferencias.setVisibility(GONE);
        }

        if (summary.getCardTotals() != null) {
            cartoesValue.setText(NumberUtil.formatCurrency(summary.getCardTotals().getTotal()));
            cartoesPrevisto.setText(NumberUtil.formatCurrency(summary.getCardTotals().getProjectedTotal()));
        } else {
            cartoesValue.setText(NumberUtil.formatCurrency(0D));
            cartoesPrevisto.setText(NumberUtil.formatCurrency(0D));
        }

        // The savings figure is the current balance minus the previous balance. For example,
        // current consolidated 1000 plus projected 200 (1200) against previous 600 plus 100 (700)
        // gives 400 consolidated and 500 projected.
        if (summary.getCurrentFinances() != null && summary.getPreviousFinances() != null) {
            double saldoAtualConsolidado = summary.getCurrentFinances().getBalanceConsolidated();
            double saldoAtualPrevisto = saldoAtualConsolidado + summary.getCurrentFinances().getBalanceProjected();

            if (considerNaoSomadas) {
                saldoAtualConsolidado += summary.getCurrentFinances().getBalanceNotSummed();
                saldoAtualPrevisto += summary.getCurrentFinances().getBalanceNotSummed() + summary.getCurrentFinances().getProjectedBalanceNotSummed();
            }

            // With the "with previous balance" option off, the carried-in variation (less the
            // initial account amount) is removed so only this period's movement is left.
            // The adjustment is skipped when getBalance() is null.
            if (semSaldoAnterior && summary.getBalance() != null) {
                // For example, a variation of 300 with an initial balance of 100 lowers the
                // current consolidated balance by 200.
                saldoAtualConsolidado -= summary.getBalanceVariation() - summary.getBalance().getSaldoInicial();
                saldoAtualPrevisto -= summary.getProjectedVariation() - summary.getBalance().getSaldoInicial();
            }

            // The previous balance is not adjusted for the "with previous balance" option; only
            // the current side is.
            double saldoAnteriorConsolidado = summary.getPreviousFinances().getBalanceConsolidated();
            double saldoAnteriorPrevisto = saldoAnteriorConsolidado + summary.getPreviousFinances().getBalanceProjected();

            if (considerNaoSomadas) {
                saldoAnteriorConsolidado += summary.getPreviousFinances().getBalanceNotSummed();
                saldoAnteriorPrevisto += summary.getPreviousFinances().getBalanceNotSummed() + summary.getPreviousFinances().getProjectedBalanceNotSummed();
            }

            economiaValue.setText(NumberUtil.formatCurrency(saldoAtualConsolidado - saldoAnteriorConsolidado));
            economiaPrevisto.setText(NumberUtil.formatCurrency(saldoAtualPrevisto - saldoAnteriorPrevisto));
        } else {
            economiaValue.setText(NumberUtil.formatCurrency(0D));
            economiaPrevisto.setText(NumberUtil.formatCurrency(0D));
        }
    }

    /**
     * Public entry point: store the summary, then redraw. Calling it before the views are bound
     * stores the summary, but `refreshValues` returns without drawing anything.
     */
    public void setResumo(Resumo resumo) {
        summary = resumo;
        refreshValues();
    }
}
