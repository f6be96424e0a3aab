/*
 * Shows a bottom sheet with yearly credit card chart figures. newInstance packs the chart data and
 * the reference date into the fragment arguments, and onCustomViewReady reads them back under the
 * same "dados" and "data" keys and fills the layout's text views. The arguments Bundle is the only
 * state shared between the two steps, so the keys must stay identical in both places.
 */
package cicero.minhasfinancas.dialog.grafico;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.chart.ChartCartaoCreditoUtil;
import cicero.minhasfinancas.util.date.DateUtils;

import java.util.Date;

/**
 * Dialog que mostra detalhes do gráfico de cartões de crédito (visão anual).
 */
public class DetalharCartoesAnoDialog extends BottomSheetDialogFragmentBase {
    /**
     * Values travel in the arguments Bundle rather than in fields, so Android keeps them when it
     * recreates the fragment; both objects are stored with putSerializable.
     */
    public static DetalharCartoesAnoDialog newInstance(@NonNull Date referencia, @NonNull ChartCartaoCreditoUtil.DadosChart dados) {
        Bundle args = BottomSheetDialogFragmentBase.createArguments(R.string.detalhes, -1,
                R.layout.dialog_detalhar_cartoes_grafico_anual, -1, -1, null);
        args.putSerializable("dados", dados);
        args.putSerializable("data", referencia);

        DetalharCartoesAnoDialog dialog = new DetalharCartoesAnoDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    protected void onCustomViewReady(View customView, Bundle savedInstanceState) {
        super.onCustomViewReady(customView, savedInstanceState);

        // Only the year of this date is shown, so any day of the reference year gives the same
        // text.
        Date referencia = (Date) getArguments().get("data");

        ChartCartaoCreditoUtil.DadosChart dados = (ChartCartaoCreditoUtil.DadosChart) getArguments().
                getSerializable("dados");

        // With no dados the layout keeps its default texts. Amounts go through
        // NumberUtil.formatCurrency, month names are set as given, and the reference line shows
        // only the year; for example, a date in March 2020 shows 2020.
        if (dados != null) {
            ((TextView) findCustomView(R.id.txtMesMaisGastei)).setText(dados.getMesMaisGastei());
            ((TextView) findCustomView(R.id.txtMesMaisGasteiValor)).setText(NumberUtil.formatCurrency(dados.getValorMesMaisGastei()));
            ((TextView) findCustomView(R.id.txtMesMenosGastei)).setText(dados.getMesMenosGastei());
            ((TextView) findCustomView(R.id.txtMesMenosGasteiValor)).setText(NumberUtil.formatCurrency(dados.getValorMesMenosGastei()));
            ((TextView) findCustomView(R.id.txtMedia)).setText(NumberUtil.formatCurrency(dados.getMedia()));
            ((TextView) findCustomView(R.id.txtTotal)).setText(NumberUtil.formatCurrency(dados.getTotal()));
            ((TextView) findCustomView(R.id.txtReferencia)).setText("" + DateUtils.toLocalDate(referencia).getYear());
            ((TextView) findCustomView(R.id.txtMesesConsiderados)).setText(String.valueOf(dados.getMesesConsiderados()));
        }
    }
}
