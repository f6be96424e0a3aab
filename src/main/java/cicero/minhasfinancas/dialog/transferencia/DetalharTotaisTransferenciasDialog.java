/*
 * Shows a bottom sheet summarising transfer totals for one reference period. The static factory
 * packs a TotalFinancas and a month date into the fragment arguments, and onCustomViewReady reads
 * that bundle back to fill the period label, the saved amount, the withdrawals and the balance.
 * The factory has to run first, since the view code reads only what sits in the bundle.
 */
package cicero.minhasfinancas.dialog.transferencia;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.system.TotalFinancas;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;

import java.util.Date;

public class DetalharTotaisTransferenciasDialog extends BottomSheetDialogFragmentBase {

    public static DetalharTotaisTransferenciasDialog create(@NonNull Date data, @NonNull TotalFinancas totais) {
        // The base arguments carry the title string and the layout to inflate; the totals and the
        // date are added as Serializable values under the keys that onCustomViewReady looks up.
        Bundle argumentos = BottomSheetDialogFragmentBase.createArguments(R.string.detalhamento_transfs, -1, R.layout.dialog_detalhar_totais_transferencias, -1, -1, null);
        argumentos.putSerializable("totais", totais);
        argumentos.putSerializable("data", data);
        DetalharTotaisTransferenciasDialog dialog = new DetalharTotaisTransferenciasDialog();
        dialog.setArguments(argumentos);
        return dialog;
    }

    @Override
    protected void onCustomViewReady(View customView, Bundle passedBundle) {
        super.onCustomViewReady(customView, passedBundle);

        Date inicio = null;
        Date fim = null;
        Date data = null;

        // A "data" entry takes priority. The "inicio"/"fim" range is read only when "data" is
        // absent, and "fim" is read without checking its key, so it may be null.
        if (passedBundle.containsKey("data"))
            data = (Date) passedBundle.get("data");
        else {
            if (passedBundle.containsKey("inicio")) {
                inicio = (Date) passedBundle.get("inicio");
                fim = (Date) passedBundle.get("fim");
            }
        }

        // Without totals, no field is filled and the layout stays as it was inflated.
        TotalFinancas totais = (TotalFinancas) passedBundle.getSerializable("totais");
        if (totais != null) {
            if (data != null) {
                TextView referencia = (TextView) findCustomView(R.id.txtReferencia);
                referencia.setText(DateUtils.monthNameYearFormat.format(data));
            } else if (inicio != null && fim != null) {
                TextView referencia = (TextView) findCustomView(R.id.txtReferencia);
                referencia.setText(DateUtils.dateFormat.format(inicio) + " - " + DateUtils
                        .dateFormat.format(fim));
            }

            ((TextView) findCustomView(R.id.txtPoupado)).setText(NumberUtil.formatCurrency(totais
                    .getAdjustedSubtotal()));
            ((TextView) findCustomView(R.id.txtRetiradas)).setText(NumberUtil.formatCurrency(totais
                    .getCreditsAndDiscounts()));
            TextView txtSaldo = (TextView) findCustomView(R.id.txtSaldo);
            // The balance is the saved amount minus the withdrawals, so 500.00 saved and 200.00
            // withdrawn gives 300.00, and withdrawals above the saved amount give a negative
            // balance.
            double saldo = totais.getAdjustedSubtotal() - totais.getCreditsAndDiscounts();
            UIUtils.setAmountTextStyled(txtSaldo, saldo, false);
        }
    }
}
