/*
 * Shows one account category as a summary card row: its icon and color, its name, its current
 * balance and its forecast balance. bind overrides RowView.bind, so this content is filled
 * wherever the base binding is invoked. The view fields are assigned by
 * CategoriaContaResumoRowView_ after it inflates row_card_categorias_conta. Negative balances are
 * handed to UIUtils for their styling, while non-negative ones get theme colors directly.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.row_card_categorias_conta)
public class CategoriaContaResumoRowView extends RowView<CategoriaConta> {

    @ViewById
    TextView titleView;

    @ViewById
    TextView currentBalanceView;

    @ViewById
    TextView forecastBalanceView;

    @ViewById
    IconView iconView;

    @ViewById
    CircleColorView colorView;

    public CategoriaContaResumoRowView(Context context) {
        super(context);
    }

    /**
     * A null category still goes through RowView.bind, then returns early and leaves the labels as
     * they were. For a non-null category, getContaSaldo() must not be null. Each balance is
     * formatted first, and the color branches below then style it.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void bind(CategoriaConta contaCategoria, int position) {
        super.bind(contaCategoria, position);

        if (contaCategoria == null) {
            return;
        }

        // This color is read once and used for the title and for a non-negative current balance.
        int primaryTextColor = ThemeApplication.getThemeColor(getContext(), R.attr.primaryTextColor);

        iconView.setIcon(contaCategoria.getIconId());

        CategoriaUtil.applyCategoryColors(colorView, iconView, contaCategoria.getCor());

        titleView.setText(contaCategoria.getNome());
        currentBalanceView.setText(NumberUtil.formatCurrency(contaCategoria.getContaSaldo().getSaldoAtual()));
        forecastBalanceView.setText(NumberUtil.formatCurrency(contaCategoria.getContaSaldo().getSaldoFuturo()));

        titleView.setTextColor(primaryTextColor);

        // Zero counts as non-negative: a current balance of 0 gets the primary text color, while
        // -10 goes to UIUtils.setAmountText.
        if (contaCategoria.getContaSaldo().getSaldoAtual() < 0) {
            UIUtils.setAmountText(currentBalanceView, contaCategoria.getContaSaldo().getSaldoAtual());
        } else {
            currentBalanceView.setTextColor(primaryTextColor);
        }

        // The forecast is styled differently from the current balance. A negative value uses the
        // styled UIUtils variant with true, and a value of 0 or more uses the theme's labelColor
        // rather than the primary text color.
        if (contaCategoria.getContaSaldo().getSaldoFuturo() < 0) {
            UIUtils.setAmountTextStyled(forecastBalanceView, contaCategoria.getContaSaldo().getSaldoFuturo(), true);
        } else {
            forecastBalanceView.setTextColor(ThemeApplication.getThemeColor(getContext(), R.attr.labelColor));
        }
    }

    public CategoriaContaResumoRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoriaContaResumoRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
