/*
 * Shows a bottom sheet that breaks down a TotalFinancas for a single reference date or a date
 * range. The factory methods pack the totals, the date or range, and a status into the argument
 * bundle. onCustomViewReady reads them back and writes the reference text and record count. It
 * fills the status sections that match the status and hides the rest. Per-weekday amounts, weekday
 * and weekend totals and averages, and the summary totals are filled for every status. It then
 * computes a total that can include credits and discounts, and hides the extra-information block
 * without savings access.
 */
package cicero.minhasfinancas.dialog.receita;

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

public class DetalharTotaisReceitasDialog extends BottomSheetDialogFragmentBase {

    /**
     * Delegates with status 5, so the dialog shows all four status sections.
     */
    public static DetalharTotaisReceitasDialog createForDate(@NonNull Date data, @NonNull TotalFinancas totalFinancas) {
        return createForDateWithStatus(data, totalFinancas, 5);
    }

    /**
     * Stores a single date under "data", the key onCustomViewReady checks before looking for a
     * period; the caller picks which status section to show.
     */
    public static DetalharTotaisReceitasDialog createForDateWithStatus(@NonNull Date data, @NonNull TotalFinancas totalFinancas, int status) {
        Bundle args = BottomSheetDialogFragmentBase.createArguments(
                R.string.detalhamento_receitas,
                -1,
                R.layout.dialog_detalhar_totais_receitas,
                -1,
                -1,
                null
        );

        args.putSerializable("totais", totalFinancas);
        args.putSerializable("data", data);
        args.putInt("status", status);

        DetalharTotaisReceitasDialog fragment = new DetalharTotaisReceitasDialog();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Stores the range under "inicio" and "fim" and never under "data", so onCustomViewReady takes
     * the period branch.
     */
    public static DetalharTotaisReceitasDialog createForPeriod(@NonNull Date inicio, @NonNull Date fim, @NonNull TotalFinancas totalFinancas, int status) {
        Bundle args = BottomSheetDialogFragmentBase.createArguments(
                R.string.detalhamento_receitas,
                -1,
                R.layout.dialog_detalhar_totais_receitas,
                -1,
                -1,
                null
        );

        args.putSerializable("totais", totalFinancas);
        args.putSerializable("inicio", inicio);
        args.putSerializable("fim", fim);
        args.putInt("status", status);

        DetalharTotaisReceitasDialog fragment = new DetalharTotaisReceitasDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void onCustomViewReady(View customView, Bundle args) {
        super.onCustomViewReady(customView, args);

        Date data = null, inicio = null, fim = null;

        // A bundle from these factories holds either "data" or "inicio" and "fim", and the
        // single-date key is checked first.
        if(args.containsKey("data")){
            data = (Date) args.get("data");
        }else if(args.containsKey("inicio")){
            inicio = (Date) args.get("inicio");
            fim = (Date) args.get("fim");
        }

        // Every factory stores status; Bundle.getInt would return 0 if it were absent.
        int status = args.getInt("status");

        TotalFinancas totais = (TotalFinancas) args.getSerializable("totais");

        // Without totals the method stops before writing any text, so the views keep their layout
        // text.
        if(totais == null) return;

        // A single date uses REFERENCE_DATE_FORMAT; a period shows two PERIOD_DATE_FORMAT dates
        // joined by " - ". If neither is present the reference text is left unchanged.
        if(data != null) ((TextView) findCustomView(R.id.txtReferencia)).setText(DateUtils.REFERENCE_DATE_FORMAT.format(data));
        else if(inicio != null && fim != null){
            ((TextView) findCustomView(R.id.txtReferencia)).setText(DateUtils.PERIOD_DATE_FORMAT.format(inicio) + " - " + DateUtils.PERIOD_DATE_FORMAT.format(fim));
        }

        ((TextView) findCustomView(R.id.txtRegistros)).setText("" + totais.getCount());

        // Status 5 shows every section; any other status shows only its own
        if(status == 5 || status == 0) ((TextView) findCustomView(R.id.txtRecebidas)).setText(NumberUtil.formatCurrency(totais.getAdjustments()));
        else findCustomView(R.id.viewEfetivadas).setVisibility(View.GONE);

        // Setting a section's container to GONE also removes its space from the layout. For
        // example, status 2 keeps only the section holding txtProximasRecebimento and hides the
        // other three.
        if(status == 5 || status == 1) {
            ((TextView) findCustomView(R.id.txtDistanteRecebimento)).setText(NumberUtil.formatCurrency(totais.getBills()));
        }else findCustomView(R.id.viewDistanteVencimento).setVisibility(View.GONE);

        if(status == 5 || status == 2) {
            ((TextView) findCustomView(R.id.txtProximasRecebimento)).setText(NumberUtil.formatCurrency(totais.getTransfers()));
        }else findCustomView(R.id.viewProximoVencimento).setVisibility(View.GONE);

        if(status == 5 || status == 3) {
            ((TextView) findCustomView(R.id.txtVencidas)).setText(NumberUtil.formatCurrency(totais.getRent()));
        }else findCustomView(R.id.viewVencidos).setVisibility(View.GONE);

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

        ((TextView) findCustomView(R.id.txtNaoRecebidas)).setText(NumberUtil.formatCurrency(totais.getSubtotal()));
        ((TextView) findCustomView(R.id.txtFixas)).setText(NumberUtil.formatCurrency(totais.getExpectedTotal()));
        ((TextView) findCustomView(R.id.txtParceladas)).setText(NumberUtil.formatCurrency(totais.getAccrued()));
        ((TextView) findCustomView(R.id.txtVariaveis)).setText(NumberUtil.formatCurrency(totais.getPendingTotal()));

        ((TextView) findCustomView(R.id.txtTotal)).setText(NumberUtil.formatCurrency(totais.getNetBalance()));

        ((TextView) findCustomView(R.id.txtNaoSomadas)).setText(NumberUtil.formatCurrency(totais.getCreditsAndDiscounts()));

        // Credits and discounts are added to the net balance unless hasOnlyCredits is true: with a
        // net balance of 1000 and credits of 200 the combined total shows 1200, or 1000 when
        // hasOnlyCredits holds.
        double valorCompleto = totais.getNetBalance();
        if(totais.hasOnlyCredits() == false) valorCompleto += totais.getCreditsAndDiscounts();
        ((TextView) findCustomView(R.id.txtTotalComNaoSomadas)).setText(NumberUtil.formatCurrency(valorCompleto));

        // Only the infoAdicionais block is hidden for users without savings access; every field
        // above it is still filled.
        if(!FeaturesAccess.hasSavingsAccess()){
            findCustomView(R.id.infoAdicionais).setVisibility(View.GONE);
        }
    }
}
