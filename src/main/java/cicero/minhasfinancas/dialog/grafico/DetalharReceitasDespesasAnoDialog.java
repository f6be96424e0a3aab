/*
 * Shows a bottom sheet comparing yearly revenue and expense figures from the annual
 * revenue-versus-expense chart. newInstance stores the chart data and the reference date in the
 * fragment arguments. onCustomViewReady reads them back and fills two parallel blocks of views:
 * one for revenue and one for expenses, each with the highest and lowest month, the mean and the
 * total.
 */
package cicero.minhasfinancas.dialog.grafico;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.grafico.GraficoReceitasDespesasAnualActivity;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.date.DateUtils;

import java.util.Date;

/**
 * Dialog que mostra detalhes do gráfico Receitas x Despesas (visão anual).
 */
public class DetalharReceitasDespesasAnoDialog extends BottomSheetDialogFragmentBase {
    /**
     * The data type is declared inside the annual chart activity. It must be Serializable, because
     * it is placed in the arguments Bundle with putSerializable.
     */
    public static DetalharReceitasDespesasAnoDialog newInstance(@NonNull Date referencia, @NonNull GraficoReceitasDespesasAnualActivity.DadosChartReceitasDespesas dados) {
        Bundle args = BottomSheetDialogFragmentBase.createArguments(R.string.detalhes, -1,
                R.layout.dialog_detalhar_receitas_despesas_grafico_anual, -1, -1, null);
        args.putSerializable("dados", dados);
        args.putSerializable("data", referencia);

        DetalharReceitasDespesasAnoDialog dialog = new DetalharReceitasDespesasAnoDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    protected void onCustomViewReady(View customView, Bundle savedInstanceState) {
        super.onCustomViewReady(customView, savedInstanceState);

        // The year is taken from this date through DateUtils.toLocalDate. Here String.valueOf
        // builds the text, where the sibling dialogs concatenate with an empty string; the result
        // is the same.
        Date referencia = (Date) getArguments().get("data");

        GraficoReceitasDespesasAnualActivity.DadosChartReceitasDespesas dados = (GraficoReceitasDespesasAnualActivity.DadosChartReceitasDespesas) getArguments().
                getSerializable("dados");

        // Order of filling: the year first, then the revenue block, then the expense block. The
        // expense mean goes to txtMedia and the total to txtTotalDespesas, so the layout's ids for
        // the two blocks are not fully symmetric. If dados is null, nothing is filled.
        if (dados != null) {
            ((TextView) findCustomView(R.id.txtReferencia)).setText(String.valueOf(DateUtils.toLocalDate(referencia).getYear()));

            ((TextView) findCustomView(R.id.txtMesMaisReceitas)).setText(dados.getMesMaisReceitas());
            ((TextView) findCustomView(R.id.txtMesMaisReceitasValor)).setText(NumberUtil.formatCurrency(dados.getValorMesMaisReceitas()));
            ((TextView) findCustomView(R.id.txtMesMenosReceitas)).setText(dados.getMesMenosReceitas());
            ((TextView) findCustomView(R.id.txtMesMenosReceitasValor)).setText(NumberUtil.formatCurrency(dados.getValorMesMenosReceitas()));
            ((TextView) findCustomView(R.id.txtMediaReceitas)).setText(NumberUtil.formatCurrency(dados.getMediaReceitas()));
            ((TextView) findCustomView(R.id.txtTotalReceitas)).setText(NumberUtil.formatCurrency(dados.getTotalReceitas()));

            ((TextView) findCustomView(R.id.txtMesMaisGastei)).setText(dados.getMesMaisGastei());
            ((TextView) findCustomView(R.id.txtMesMaisGasteiValor)).setText(NumberUtil.formatCurrency(dados.getValorMesMaisGastei()));
            ((TextView) findCustomView(R.id.txtMesMenosGastei)).setText(dados.getMesMenosGastei());
            ((TextView) findCustomView(R.id.txtMesMenosGasteiValor)).setText(NumberUtil.formatCurrency(dados.getValorMesMenosGastei()));
            ((TextView) findCustomView(R.id.txtMedia)).setText(NumberUtil.formatCurrency(dados.getMediaDespesas()));
            ((TextView) findCustomView(R.id.txtTotalDespesas)).setText(NumberUtil.formatCurrency(dados.getTotalDespesas()));
        }
    }
}
