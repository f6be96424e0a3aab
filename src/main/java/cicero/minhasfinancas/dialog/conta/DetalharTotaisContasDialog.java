/*
 * Shows a bottom sheet that breaks down an account's totals. newInstance packs a ContaSaldo, a
 * reference date and a record count into the fragment's argument bundle under the keys "totais",
 * "data" and "count". onCustomViewReady reads the same three keys back from the bundle it receives
 * and writes each value into a view of the dialog_detalhar_totais_contas layout. Amounts go
 * through NumberUtil.formatCurrency or the UIUtils amount setters. Two of the figures shown are
 * differences and one is a sum, all computed here from the ContaSaldo getters.
 */
package cicero.minhasfinancas.dialog.conta;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.ContaSaldo;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;

import java.util.Date;

public class DetalharTotaisContasDialog extends BottomSheetDialogFragmentBase {

    /**
     * Set only in onCustomViewReady from the bundle, so it is null until the view is ready.
     */
    private ContaSaldo saldo;
    private int recordCount = 0;

    /**
     * saldo is required because every amount view reads from it. The three put calls use the same
     * keys that onCustomViewReady reads, so renaming a key on one side only breaks the lookup.
     */
    public static DetalharTotaisContasDialog newInstance(Date date, @NonNull ContaSaldo saldo, int recordCount) {

        Bundle args = BottomSheetDialogFragmentBase.createArguments(
                R.string.detalhamento_contas, -1,
                R.layout.dialog_detalhar_totais_contas, -1, -1, null);
        args.putSerializable("totais", saldo);
        args.putSerializable("data", date);
        args.putInt("count", recordCount);
        DetalharTotaisContasDialog fragment = new DetalharTotaisContasDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void onCustomViewReady(View view, Bundle savedInstanceState) {
        super.onCustomViewReady(view, savedInstanceState);

        // The keys match those written in newInstance, and the casts assume the same types that
        // were stored there.
        this.recordCount = savedInstanceState.getInt("count");
        Date data = (Date) savedInstanceState.get("data");
        this.saldo = (ContaSaldo) savedInstanceState.getSerializable("totais");

        ((TextView) findCustomView(R.id.txtReferencia)).setText(DateUtils.FORMATO_REFERENCIA.format(data));
        ((TextView) findCustomView(R.id.txtRegistros)).setText(String.valueOf(this.recordCount));

        // depositos
        ((TextView) findCustomView(R.id.txtDepositos)).setText(NumberUtil.formatCurrency(saldo.getDespesasRealizadas()));
        ((TextView) findCustomView(R.id.txtDepositosPendentes)).setText(NumberUtil.formatCurrency(saldo.getReceitasRealizadas()));

        // tranf cred
        ((TextView) findCustomView(R.id.txtTransferenciasCred)).setText(NumberUtil.formatCurrency(saldo.getReceitasFuturas()));
        ((TextView) findCustomView(R.id.txtTransferenciasCredPendentes)).setText(NumberUtil.formatCurrency(saldo.getReceitasAgendadas()));

        // tranf deb
        ((TextView) findCustomView(R.id.txtTransferenciasDeb)).setText(NumberUtil.formatCurrency(saldo.getDespesasFuturas()));
        ((TextView) findCustomView(R.id.txtTransferenciasDebPendentes)).setText(NumberUtil.formatCurrency(saldo.getDespesasAgendadas()));

        // gastos
        ((TextView) findCustomView(R.id.txtGastos)).setText(NumberUtil.formatCurrency(saldo.getReceitasPrevistas() - saldo.getGastosDeduzidos()));
        ((TextView) findCustomView(R.id.txtGastosPendentes)).setText(NumberUtil.formatCurrency(saldo.getTransferenciasSaida() - saldo.getGastosPendentesDeduzidos()));

        // The current and starting balances use setAmountText, while the projected balance and the
        // two lines below use setAmountTextStyled with true.
        UIUtils.setAmountText((TextView) findCustomView(R.id.txtSaldoInicial), saldo.getSaldoInicial());
        UIUtils.setAmountText((TextView) findCustomView(R.id.txtSaldo), saldo.getSaldoAtual());
        UIUtils.setAmountTextStyled((TextView) findCustomView(R.id.txtSaldoPrevisto), saldo.getSaldoFuturo(), true);

        UIUtils.setAmountTextStyled((TextView) findCustomView(R.id.txtContasNaoSomadas), saldo.getSaldoContasNaoSomadas(), true);
        // The total with unsummed accounts adds their balance to the current balance, so 200.00 +
        // 1,000.00 shows 1,200.00.
        UIUtils.setAmountTextStyled((TextView) findCustomView(R.id.txtTotalComNaoSomadas), (saldo.getSaldoContasNaoSomadas() + saldo.getSaldoAtual()), true);
    }
}
