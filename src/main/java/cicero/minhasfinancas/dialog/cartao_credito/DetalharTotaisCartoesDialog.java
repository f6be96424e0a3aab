/*
 * Shows a bottom sheet that breaks down the combined credit card totals for one reference month.
 * newInstance stores the TotalCartoes and the reference date in the bundle under "totais" and
 * "data". onCustomViewReady reads those same keys back to fill the currency labels, the month
 * label and a limit progress bar. Optional rows for month expenses, refunds and early payments are
 * shown or hidden depending on their values.
 */
package cicero.minhasfinancas.dialog.cartao_credito;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.system.TotalCartoes;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.views.NumberProgressBarView;

import java.util.Date;

public class DetalharTotaisCartoesDialog extends BottomSheetDialogFragmentBase {

    @NonNull
    public static DetalharTotaisCartoesDialog newInstance(Date referencia, @NonNull TotalCartoes totaisCartoes) {
        Bundle args = BottomSheetDialogFragmentBase.createArguments(R.string.detalhamento_cartoes, -1,
                R.layout.dialog_detalhar_totais_cartoes, -1, -1, null);

        // These keys must match the ones read back in onCustomViewReady.
        args.putSerializable("totais", totaisCartoes);
        args.putSerializable("data", referencia);

        DetalharTotaisCartoesDialog dialog = new DetalharTotaisCartoesDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void onCustomViewReady(View customView, Bundle savedInstanceState) {
        super.onCustomViewReady(customView, savedInstanceState);

        // Both casts are unchecked, so the bundle must hold a Date under "data" and a TotalCartoes
        // under "totais", as newInstance stores them.
        Date data = (Date) savedInstanceState.get("data");
        TotalCartoes totaisCartoes = (TotalCartoes) savedInstanceState.getSerializable("totais");

        ((TextView)findCustomView(R.id.txtLimiteTotal)).setText(NumberUtil.formatCurrency(totaisCartoes.getLimiteTotal()));
        ((TextView)findCustomView(R.id.txtTotalFaturasPagar)).setText(NumberUtil.formatCurrency(totaisCartoes.getTotalFaturasPagar()));
        ((TextView)findCustomView(R.id.txtLimiteTotalDisponivel)).setText(NumberUtil.formatCurrency(totaisCartoes.getLimiteTotalDisponivel()));
        ((TextView)findCustomView(R.id.txtFaturas)).setText(NumberUtil.formatCurrency(totaisCartoes.getTotalFaturas()));
        ((TextView)findCustomView(R.id.txtReferencia)).setText(DateUtils.FORMAT_REFERENCIA.format(data));

        View contentTotalDespesas = findCustomView(R.id.contentTotalDespesas);
        // The month-expenses row is hidden when it would repeat the invoice total. The check is
        // exact equality, so 300.00 against 300.00 hides the row, while 300.00 against 299.99
        // shows it.
        if (totaisCartoes.getTotalDespesasMes() == totaisCartoes.getTotalFaturas()) {
            contentTotalDespesas.setVisibility(View.GONE);
        } else {
            NumberUtil.displayCurrencyDefault((TextView) findCustomView(R.id.txtTotalDespesasMes), totaisCartoes.getTotalDespesasMes(), true);
        }

        View contentEstornos = findCustomView(R.id.contentEstornos);
        // The refund and early-payment rows appear only for positive totals; a zero or negative
        // value hides them.
        if (totaisCartoes.getTotalEstornos() > 0) {
            contentEstornos.setVisibility(View.VISIBLE);
            ((TextView)findCustomView(R.id.txtTotalEstornos)).setText(NumberUtil.formatCurrency(totaisCartoes.getTotalEstornos()));
        } else {
            contentEstornos.setVisibility(View.GONE);
        }

        View contentPagAntecipado = findCustomView(R.id.contentPagAntecipado);
        if (totaisCartoes.getTotalPagamentoAntecipado() > 0) {
            contentPagAntecipado.setVisibility(View.VISIBLE);
            ((TextView)findCustomView(R.id.txtTotalPagAntecipado)).setText(NumberUtil.formatCurrency(totaisCartoes.getTotalPagamentoAntecipado()));
        } else {
            contentPagAntecipado.setVisibility(View.GONE);
        }

        NumberProgressBarView progressBar = (NumberProgressBarView) findCustomView(R.id.progressBarLimite);
        // Both limits are cast to int, which drops the fraction: a limit of 1500.75 with 420.40
        // available reaches the bar as 1500 and 420.
        progressBar.setValues((int) totaisCartoes.getLimiteTotal(), (int) totaisCartoes.getLimiteTotalDisponivel(),
                ThemeApplication.getAttrColor(getContext(), R.attr.cartoesCreditoColorAccent),
                FontUtils.getTypeface(getContext()));
    }
}
