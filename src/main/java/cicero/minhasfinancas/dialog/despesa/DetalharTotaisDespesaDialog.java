/*
 * Shows a read-only breakdown of expense totals for either one month or a date range, in a bottom
 * sheet created with no result receiver. The factories store the totals, the date or the start and
 * end dates, and a status code in the arguments. onCustomViewReady reads them back and fills each
 * text view from a value of the totals object. The status chooses which of the four status rows
 * stay visible: 5 keeps all four, while 0 to 3 each keep only their own row.
 */
package cicero.minhasfinancas.dialog.despesa;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.system.TotalFinancas;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import java.util.Date;

public class DetalharTotaisDespesaDialog extends BottomSheetDialogFragmentBase {

    /**
     * Month view with status 5, which keeps all four status rows visible.
     */
    public static DetalharTotaisDespesaDialog newInstance(@NonNull Date data, @NonNull TotalFinancas total) {
        return newInstanceComStatus(data, total, 5);
    }

    public static DetalharTotaisDespesaDialog newInstanceComStatus(@NonNull Date data, @NonNull TotalFinancas total, int status) {
        Bundle arguments = BottomSheetDialogFragmentBase.createArguments(R.string.detalhamento_despesa,
                                                                         -1, R.layout.dialog_detalhar_totais_gastos,
                                                                         -1,
                                                                         -1,
                                                                         null);
        arguments.putSerializable("totais", total);
        arguments.putSerializable("data", data);
        arguments.putInt("status", status);
        DetalharTotaisDespesaDialog detalharDialog = new DetalharTotaisDespesaDialog();
        detalharDialog.setArguments(arguments);

        return detalharDialog;
    }

    /**
     * Range view; the reference line then shows the start and end dates joined by " - ".
     */
    public static DetalharTotaisDespesaDialog newInstanceIntervalo(@NonNull Date inicio, @NonNull Date fim, @NonNull TotalFinancas total, int status) {
        Bundle arguments = BottomSheetDialogFragmentBase.createArguments(R.string.detalhamento_despesa,
                                                                         -1, R.layout.dialog_detalhar_totais_gastos,
                                                                         -1,
                                                                         -1,
                                                                         null);
        arguments.putSerializable("totais", total);
        arguments.putSerializable("inicio", inicio);
        arguments.putSerializable("fim", fim);
        arguments.putInt("status", status);
        DetalharTotaisDespesaDialog detalharDialog = new DetalharTotaisDespesaDialog();
        detalharDialog.setArguments(arguments);

        return detalharDialog;
    }

    @Override protected void onCustomViewReady(View customView, Bundle savedInstanceState) {
        super.onCustomViewReady(customView, savedInstanceState);

        // Values are read from savedInstanceState, under the same keys the factories write into
        // the arguments.
        int status = savedInstanceState.getInt("status");
        Date data = null;
        Date inicio = null;
        Date fim = null;
        // A single date takes precedence; the range dates are read only when no "data" key exists,
        // and with neither the reference line is left untouched.
        if (savedInstanceState.containsKey("data")) {
            data = (Date) savedInstanceState.get("data");
        }
        else if (savedInstanceState.containsKey("inicio")) {
            inicio = (Date) savedInstanceState.get("inicio");
            fim = (Date) savedInstanceState.get("fim");
        }

        TotalFinancas totais = (TotalFinancas) savedInstanceState.getSerializable("totais");
        // With no totals object nothing is filled in. Otherwise two values are derived. The
        // no-card figure is net balance minus total, so 1000 and 300 give 700. The figure with
        // non-summed values adds credits and discounts to the net balance, so 50 and 1000 give
        // 1050, unless hasOnlyCredits is true, when it shows the net balance alone.
        if (totais != null) {
            if (data != null) {
                ((TextView) findCustomView(R.id.txtReferencia)).setText(DateUtils.monthNameYearFormat.format(data));
            }
            else if (inicio != null && fim != null) {
                ((TextView) findCustomView(R.id.txtReferencia)).setText(DateUtils.dateFormat.format(inicio) + " - " + DateUtils.dateFormat.format(fim));
            }

            ((TextView) findCustomView(R.id.txtRegistros)).setText(totais.getCount() + "");

            // For example, status 2 hides the rows for 0, 1 and 3 and shows only the one fed by
            // getTransfers. Any status outside 0 to 3 and 5 hides all four rows.
            if (status == 5 || status == 0) {
                ((TextView) findCustomView(R.id.txtPagos)).setText(NumberUtil.formatCurrency(totais.getAdjustments()));
            }
            else {
                findCustomView(R.id.viewPagas).setVisibility(View.GONE);
            }

            if (status == 5 || status == 1) {
                ((TextView) findCustomView(R.id.txtDistanteVencimento)).setText(NumberUtil.formatCurrency(totais.getBills()));
            }
            else {
                findCustomView(R.id.viewDistanteVencimento).setVisibility(View.GONE);
            }

            if (status == 5 || status == 2) {
                ((TextView) findCustomView(R.id.txtProximoVencimento)).setText(NumberUtil.formatCurrency(totais.getTransfers()));
            }
            else {
                findCustomView(R.id.viewProximoVencimento).setVisibility(View.GONE);
            }

            if (status == 5 || status == 3) {
                ((TextView) findCustomView(R.id.txtVencido)).setText(NumberUtil.formatCurrency(totais.getRent()));
            }
            else {
                findCustomView(R.id.viewVencidos).setVisibility(View.GONE);
            }

            ((TextView) findCustomView(R.id.txtSegunda)).setText(NumberUtil.formatCurrency(totais.getMonday()));
            ((TextView) findCustomView(R.id.txtTerca)).setText(NumberUtil.formatCurrency(totais.getTuesday()));
            ((TextView) findCustomView(R.id.txtQuarta)).setText(NumberUtil.formatCurrency(totais.getWednesday()));
            ((TextView) findCustomView(R.id.txtQuinta)).setText(NumberUtil.formatCurrency(totais.getThursday()));
            ((TextView) findCustomView(R.id.txtSexta)).setText(NumberUtil.formatCurrency(totais.getFriday()));
            ((TextView) findCustomView(R.id.txtSabado)).setText(NumberUtil.formatCurrency(totais.getSaturday()));
            ((TextView) findCustomView(R.id.txtDomingo)).setText(NumberUtil.formatCurrency(totais.getSunday()));
            ((TextView) findCustomView(R.id.txtDiasSemana)).setText(NumberUtil.formatCurrency(totais.getWeekdayTotal()));
            ((TextView) findCustomView(R.id.txtFinsSemana)).setText(NumberUtil.formatCurrency(totais.getWeekendTotal()));
            ((TextView) findCustomView(R.id.txtMediaDiasSemana)).setText(NumberUtil.formatCurrency(totais.getWeekdayAverage()));
            ((TextView) findCustomView(R.id.txtMediaFinsSemana)).setText(NumberUtil.formatCurrency(totais.getWeekendAverage()));
            ((TextView) findCustomView(R.id.txtNaoPagos)).setText(NumberUtil.formatCurrency(totais.getSubtotal()));
            ((TextView) findCustomView(R.id.txtCartoes)).setText(NumberUtil.formatCurrency(totais.getTotal()));
            ((TextView) findCustomView(R.id.txtFixas)).setText(NumberUtil.formatCurrency(totais.getExpectedTotal()));
            ((TextView) findCustomView(R.id.txtParceladas)).setText(NumberUtil.formatCurrency(totais.getAccrued()));
            ((TextView) findCustomView(R.id.txtVariaveis)).setText(NumberUtil.formatCurrency(totais.getPendingTotal()));
            ((TextView) findCustomView(R.id.txtTotal)).setText(NumberUtil.formatCurrency(totais.getNetBalance()));
            ((TextView) findCustomView(R.id.txtSemCartoes)).setText(NumberUtil.formatCurrency(totais.getNetBalance() - totais.getTotal()));
            ((TextView) findCustomView(R.id.txtNaoSomadas)).setText(NumberUtil.formatCurrency(totais.getCreditsAndDiscounts()));
            ((TextView) findCustomView(R.id.txtTotalComNaoSomadas)).setText(NumberUtil.formatCurrency((totais.hasOnlyCredits() ? 0 : totais.getCreditsAndDiscounts())
                                                                                                          + totais.getNetBalance()));
            // The additional information block is hidden without savings access, although its
            // values were already filled above.
            if (!FeaturesAccess.hasSavingsAccess()) {
                findCustomView(R.id.infoAdicionais).setVisibility(View.GONE);
            }
        }
    }
}
