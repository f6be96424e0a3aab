/*
 * Shows a bottom sheet with yearly category chart figures, for either expense or revenue
 * categories. newInstance picks the layout from the receita flag and stores the data, the date and
 * the flag in the arguments. onCustomViewReady then reads the data back and fills the same set of
 * text views whichever layout was chosen.
 */
package cicero.minhasfinancas.dialog.grafico;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.chart.ChartCategoriasUtil;
import cicero.minhasfinancas.util.date.DateUtils;

import java.util.Date;

/**
 * Dialog que mostra detalhes do gráfico de categorias (visão anual).
 */
public class DetalharCategoriasAnoDialog extends BottomSheetDialogFragmentBase {
    /**
     * receita false selects the expense categories layout and true selects the revenue one. Both
     * layouts must contain every id looked up in onCustomViewReady, because the same lookups run
     * for either.
     */
    public static DetalharCategoriasAnoDialog newInstance(@NonNull Date referencia, @NonNull ChartCategoriasUtil.DadosChart dados, boolean receita) {
        Bundle args = BottomSheetDialogFragmentBase.createArguments(R.string.detalhes, -1,
                (!receita ? R.layout.dialog_detalhar_categorias_grafico_anual : R.layout.dialog_detalhar_categorias_receitas_grafico_anual),
                -1, -1, null);
        args.putSerializable("dados", dados);
        args.putSerializable("data", referencia);
        args.putBoolean("receitas", receita);

        DetalharCategoriasAnoDialog dialog = new DetalharCategoriasAnoDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    protected void onCustomViewReady(View customView, Bundle savedInstanceState) {
        super.onCustomViewReady(customView, savedInstanceState);

        // The date is read with get and cast, while dados uses getSerializable; both return what
        // newInstance stored.
        Date referencia = (Date) getArguments().get("data");

        ChartCategoriasUtil.DadosChart dados = (ChartCategoriasUtil.DadosChart) getArguments().
                getSerializable("dados");

        // The field names say "gastei" even for the revenue layout, because the data object is the
        // same type in both cases; only the layout's labels differ.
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
