/*
 * Summary card for credit card totals for a given month. bindTotals formats the values of one
 * TotalCartoes as currency into bound text views. It shows or hides three optional rows depending
 * on the amounts, and feeds two of the amounts to a progress bar. The fields are bound by
 * DetalhamentoCartoesView_, so bindTotals works only after that class has inflated the layout.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.system.TotalCartoes;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.date.DateUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@EViewGroup
public class DetalhamentoCartoesView extends FrameLayout {
    @ViewById
    TextView limiteTotalText, totalFaturasPagarText, limiteDisponivelText,
    totalPagAntecipadoText, totalEstornosText, faturasText, referenciaText, totalDespesasMesText;
    @ViewById
    NumberProgressBarView limiteProgressBar;
    @ViewById
    View estornosContent, pagAntecipadoContent, totalDespesasContent;

    public DetalhamentoCartoesView(Context context) {
        super(context);
    }//construtor

    public DetalhamentoCartoesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }//construtor

    public DetalhamentoCartoesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }//construtor

    /**
     * Mapping: charges go to the total-limit text and bar maximum, payments to the bills-to-pay
     * text, balance to the available text and bar value, and purchases to the bills text. mesAtual
     * sets only the month-name reference label.
     */
    public void bindTotals(TotalCartoes totalCartoes, LocalDate mesAtual) {
        limiteTotalText.setText(NumberUtil.formatCurrency(totalCartoes.getCharges()));
        totalFaturasPagarText.setText(NumberUtil.formatCurrency(totalCartoes.getPayments()));
        limiteDisponivelText.setText(NumberUtil.formatCurrency(totalCartoes.getBalance()));

        faturasText.setText(NumberUtil.formatCurrency(totalCartoes.getPurchases()));
        referenciaText.setText(DateUtils.monthNameYearFormat.format(mesAtual.toDate()));

        // Exact equality decides the row. Example: purchases 150 and adjustments 150 hide it;
        // adjustments 120 shows it with 120 formatted.
        if(totalCartoes.getAdjustments() == totalCartoes.getPurchases()){
            totalDespesasContent.setVisibility(View.GONE);
        }else{
            totalDespesasContent.setVisibility(View.VISIBLE);
            NumberUtil.displayCurrencyDefault(totalDespesasMesText, totalCartoes.getAdjustments(), true);
        }

        // Only a strictly positive amount shows this row. Zero or a negative value hides it and
        // leaves its text as it was.
        if(totalCartoes.getInterest() > 0){
            pagAntecipadoContent.setVisibility(View.VISIBLE);
            totalPagAntecipadoText.setText(NumberUtil.formatCurrency(totalCartoes.getInterest()));
        }else{
            pagAntecipadoContent.setVisibility(View.GONE);
        }//else

        if(totalCartoes.getFees() > 0){
            estornosContent.setVisibility(View.VISIBLE);
            totalEstornosText.setText(NumberUtil.formatCurrency(totalCartoes.getFees()));
        }else{
            estornosContent.setVisibility(View.GONE);
        }//else

        // Charges and balance pass through (int) casts, so any fraction is dropped before reaching
        // the bar. Example: 1234.99 becomes 1234. The accent color comes from the current theme
        // attribute.
        limiteProgressBar.setValues((int) totalCartoes.getCharges(), (int) totalCartoes.getBalance(),
                ThemeApplication.getColorFromAttr(getContext(), R.attr.cartoesCreditoColorAccent),
                FontUtils.getRegularFont(getContext()));

    }//bindTotals
}//DetalhamentoCartoesView
