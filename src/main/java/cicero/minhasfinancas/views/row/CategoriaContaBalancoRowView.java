/*
 * Shows one account category's balance in a list row: its icon and color, its name, its starting
 * balance, and either the current or the forecast balance with the signed change from the start.
 * The view fields are filled by CategoriaContaBalancoRowView_ after it inflates
 * row_balanco_categorias_conta, so populate works only on an instance whose layout has been
 * inflated, such as one from CategoriaContaBalancoRowView_.build. populate first passes the
 * category and position to RowView.bind and then fills the labels.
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
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.row_balanco_categorias_conta)
public class CategoriaContaBalancoRowView extends RowView<CategoriaConta> {

    @ViewById
    TextView titleView;

    @ViewById
    TextView differenceView;

    @ViewById
    TextView balanceView;

    @ViewById
    TextView initialBalanceView;

    @ViewById
    TextView balanceLabelView;

    @ViewById
    IconView iconView;

    @ViewById
    CircleColorView colorView;

    public CategoriaContaBalancoRowView(Context context) {
        super(context);
    }

    /**
     * Every label is read from contaCategoria.getContaSaldo(), so both the category and its saldo
     * must be non-null here. The forecast flag chooses which balance is shown, which label goes
     * beside it, and which balance the difference is measured from.
     */
    @SuppressLint("SetTextI18n")
    public void populate(CategoriaConta contaCategoria, int position, boolean forecast) {
        super.bind(contaCategoria, position);

        iconView.setIcon(contaCategoria.getIconId());

        CategoriaUtil.applyCategoryColors(colorView, iconView, contaCategoria.getCor());

        titleView.setText(contaCategoria.getNome());

        initialBalanceView.setText(NumberUtil.formatCurrency(contaCategoria.getContaSaldo().getSaldoInicial()));

        // The difference is the chosen balance minus the starting balance. For example, a saldo
        // futuro of 150.00 against a saldo inicial of 200.00 displays -50.00. The false argument
        // is passed to NumberUtil.displaySignedAmountDefault as given.
        if (forecast) {
            balanceLabelView.setText(R.string.saldo_previsto);
            balanceView.setText(NumberUtil.formatCurrency(contaCategoria.getContaSaldo().getSaldoFuturo()));
            NumberUtil.displaySignedAmountDefault(differenceView,
                    (contaCategoria.getContaSaldo().getSaldoFuturo() - contaCategoria.getContaSaldo().getSaldoInicial()), false);
        } else {
            balanceLabelView.setText(R.string.saldo_atual);
            balanceView.setText(NumberUtil.formatCurrency(contaCategoria.getContaSaldo().getSaldoAtual()));
            NumberUtil.displaySignedAmountDefault(differenceView,
                    (contaCategoria.getContaSaldo().getSaldoAtual() - contaCategoria.getContaSaldo().getSaldoInicial()), false);
        }

        // This is set on every call, so the title always ends with the theme's primary text color,
        // whatever color it held before.
        titleView.setTextColor(ThemeApplication.getThemeColor(getContext(), R.attr.primaryTextColor));
    }

    /**
     * Used when the row is inflated from XML. This constructor does not inflate the row layout;
     * CategoriaContaBalancoRowView_ does that in onFinishInflate.
     */
    public CategoriaContaBalancoRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoriaContaBalancoRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
