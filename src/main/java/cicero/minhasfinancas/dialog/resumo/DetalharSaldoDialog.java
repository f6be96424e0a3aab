/*
 * Shows a breakdown of one Resumo, which newInstance serializes into the arguments and
 * onCustomViewReady reads back. If the Resumo or any of its balance or finance parts is missing,
 * the dialog closes at once. Otherwise it writes formatted amounts into the layout and computes
 * the current and projected balances. It uses the initial-balance and accumulate preferences saved
 * by the settings dialog, then optionally adds the remaining income budget and subtracts the
 * remaining expense budget to give a second projected total.
 */
package cicero.minhasfinancas.dialog.resumo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.system.Resumo;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import com.pixplicity.easyprefs.library.Prefs;

public class DetalharSaldoDialog extends BottomSheetDialogFragmentBase {

    /**
     * The Resumo goes in under "resumo", the same key onCustomViewReady reads, so Resumo must be
     * Serializable.
     */
    public static DetalharSaldoDialog newInstance(@NonNull Resumo resumo) {
        Bundle args = BottomSheetDialogFragmentBase.createArguments(
                R.string.detalhamento_saldo,
                -1, R.layout.dialog_detalhar_saldo,
                -1, -1, null);

        args.putSerializable("resumo", resumo);

        DetalharSaldoDialog dialog = new DetalharSaldoDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void onCustomViewReady(View view, Bundle arguments) {
        super.onCustomViewReady(view, arguments);
        Resumo resumo = (Resumo) arguments.get("resumo");

        // The early return keeps the setText calls below from dereferencing a missing part;
        // dismiss() closes the sheet that would otherwise stay empty.
        if (resumo == null || resumo.getBalance() == null
                || resumo.getCurrentFinances() == null
                || resumo.getPreviousFinances() == null) {
            dismiss();
            return;
        }

        ((TextView) findCustomView(R.id.txtReferencia)).setText(DateUtils.monthNameYearFormat.format(resumo.getDate().toDate()));
        ((TextView) findCustomView(R.id.txtDepositos)).setText(NumberUtil.formatCurrency(resumo.getCurrentFinances().getAdjustments()));
        ((TextView) findCustomView(R.id.txtDepositosPendentes)).setText(NumberUtil.formatCurrency(resumo.getCurrentFinances().getTotalPendente()));
        ((TextView) findCustomView(R.id.txtDepositosNaoSomadas)).setText(NumberUtil.formatCurrency(resumo.getCurrentFinances().getTotalNaoSomado()));

        ((TextView) findCustomView(R.id.txtTransferenciasCred)).setText(NumberUtil.formatCurrency(resumo.getBalance().getReceitasFuturas()));
        ((TextView) findCustomView(R.id.txtTransferenciasCredPendentes)).setText(NumberUtil.formatCurrency(resumo.getBalance().getReceitasAgendadas()));
        ((TextView) findCustomView(R.id.txtTransferenciasDeb)).setText(NumberUtil.formatCurrency(resumo.getBalance().getDespesasFuturas()));
        ((TextView) findCustomView(R.id.txtTransferenciasDebPendentes)).setText(NumberUtil.formatCurrency(resumo.getBalance().getDespesasAgendadas()));

        ((TextView) findCustomView(R.id.txtGastos)).setText(NumberUtil.formatCurrency(resumo.getPreviousFinances().getAdjustments()));
        ((TextView) findCustomView(R.id.txtGastosPendentes)).setText(NumberUtil.formatCurrency(resumo.getPreviousFinances().getTotalPendente()));
        ((TextView) findCustomView(R.id.txtGastosNaoSomar)).setText(NumberUtil.formatCurrency(resumo.getPreviousFinances().getTotalNaoSomado()));

        // These are the same keys and defaults the settings dialog uses, so both screens agree on
        // what the user chose.
        boolean considerarSaldoInicial = Prefs.getBoolean("resumo_considerar_saldo_inicial", true);
        boolean acumularSaldo = Prefs.getBoolean("resumo_acumular_saldo", true);
        // meses futuros sem saldo acumulado não consideram o saldo inicial
        if (resumo.isFutureMonth() && !acumularSaldo) {
            considerarSaldoInicial = false;
        }

        // The third argument is true when the initial balance is left out of the totals.
        UIUtils.setAmountTextStyled(((TextView) findCustomView(R.id.txtSaldoInicial)),
                resumo.getBalance().getSaldoInicial(), !considerarSaldoInicial);

        TextView txtSaldoAtual = (TextView) findCustomView(R.id.txtSaldo);
        // When the initial balance is left out, it is subtracted from the variation: a variation
        // of 1500 with an initial balance of 1000 shows 500.
        if (considerarSaldoInicial) {
            UIUtils.setAmountTextStyled(txtSaldoAtual, resumo.getBalanceVariation(), false);
        } else {
            UIUtils.setAmountTextStyled(txtSaldoAtual, resumo.getBalanceVariation() - resumo.getBalance().getSaldoInicial(), false);
        }

        TextView txtSaldoPrevisto = (TextView) findCustomView(R.id.txtSaldoPrevisto);
        TextView txtSaldoPrevistoOrcamentos = (TextView) findCustomView(R.id.txtSaldoPrevistoOrcamentos);
        View viewOrcReceitasPrevisto = findCustomView(R.id.viewOrcReceitasPrevisto);
        View viewOrcDespesasPrevisto = findCustomView(R.id.viewOrcDespesasPrevisto);
        View viewSaldoPrevistoOrcamentos = findCustomView(R.id.viewSaldoPrevistoOrcamentos);

        boolean premium = FeaturesAccess.hasLocalStateAccess();

        // A budget is counted only if feature access is present and its preference is on, so a
        // true value saved earlier is ignored without access.
        boolean orcamentosReceitas = premium && Prefs.getBoolean("resumo_orc_receitas_saldo_previsto", false);
        boolean orcamentosDespesas = premium && Prefs.getBoolean("resumo_orc_despesas_saldo_previsto", false);

        double saldoPrevisto;
        if (considerarSaldoInicial) {
            saldoPrevisto = resumo.getProjectedVariation();
        } else {
            saldoPrevisto = resumo.getProjectedVariation() - resumo.getBalance().getSaldoInicial();
        }
        // This row shows the projection before any budget adjustment; saldoPrevisto keeps changing
        // below for the combined row.
        UIUtils.setAmountTextStyled(txtSaldoPrevisto, saldoPrevisto, true);

        // Only a positive remaining amount changes the total, but the row shows the raw value.
        // Example: projected 2000, income remaining 300, expense remaining 500 gives 2000 + 300 -
        // 500 = 1800.
        if (orcamentosReceitas && resumo.getPreviousBudget() != null) {
            if (resumo.getPreviousBudget().getValorRestante() > 0) {
                saldoPrevisto += resumo.getPreviousBudget().getValorRestante();
            }

            ((TextView) findCustomView(R.id.txtOrcReceitasPrevisto)).setText(NumberUtil.formatCurrency(resumo.getPreviousBudget().getValorRestante()));
        } else {
            viewOrcReceitasPrevisto.setVisibility(View.GONE);
        }
        if (orcamentosDespesas && resumo.getBudget() != null) {
            if (resumo.getBudget().getValorRestante() > 0) {
                saldoPrevisto -= resumo.getBudget().getValorRestante();
            }

            ((TextView) findCustomView(R.id.txtOrcDespesasPrevisto)).setText(NumberUtil.formatCurrency(resumo.getBudget().getValorRestante()));
        } else {
            viewOrcDespesasPrevisto.setVisibility(View.GONE);
        }

        // Row visibility serves as the flag: rows hidden above count as absent, and the combined
        // total is shown only if at least one budget row remains.
        if (viewOrcReceitasPrevisto.getVisibility() == View.VISIBLE
                || viewOrcDespesasPrevisto.getVisibility() == View.VISIBLE) {
            UIUtils.setAmountTextStyled(txtSaldoPrevistoOrcamentos, saldoPrevisto, true);
        } else {
            viewSaldoPrevistoOrcamentos.setVisibility(View.GONE);
        }

        // The budgets frame is hidden in every case.
        findCustomView(R.id.frameOrcamentos).setVisibility(View.GONE);
    }
}
