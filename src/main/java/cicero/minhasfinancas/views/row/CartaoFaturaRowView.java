/*
 * Shows a TotalCartoes entry as a row: the purchases total as currency, the upper-cased month name
 * of its date, and a second amount only when that amount differs from the total. obtainView
 * inflates a new CartaoFaturaRowView_ when no row is given, otherwise reuses the given one, and
 * then calls bind.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.entity.system.TotalCartoes;
import cicero.minhasfinancas.util.Math;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.date.DateUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup()
public class CartaoFaturaRowView extends RowView<TotalCartoes> {

    @ViewById
    TextView dateText;

    @ViewById
    TextView expensesText;

    @ViewById
    TextView valueText;

    @ViewById
    View expensesContainer;

    public CartaoFaturaRowView(Context context) {
        super(context);
    }

    public CartaoFaturaRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CartaoFaturaRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * When row is not null, fromView must return a CartaoFaturaRowView, or the cast throws.
     */
    public static CartaoFaturaRowView obtainView(Context context, View row, TotalCartoes data, int position) {
        CartaoFaturaRowView _row;

        if (row == null) {
            _row = CartaoFaturaRowView_.inflate(context);
        } else {
            _row = (CartaoFaturaRowView) fromView(row);
        }

        _row.bind(data, position);

        return _row;
    }

    @Override
    public void bind(TotalCartoes data, int position) {
        super.bind(data, position);

        valueText.setText(NumberUtil.formatCurrency(data.getPurchases()));
        // The date goes through toDate() before being formatted with the shared monthNameFormat.
        // toUpperCase() with no argument follows the default locale.
        dateText.setText(DateUtils.monthNameFormat.format(data.getDate().toDate()).toUpperCase());

        // The two amounts are compared after Math.round with 2. The else branch hides the
        // container, so a reused row does not keep the extra amount from a previous entry.
        if (Math.round(data.getPurchases(), 2) != Math.round(data.getAdjustments(), 2)) {
            expensesContainer.setVisibility(View.VISIBLE);
            expensesText.setText(NumberUtil.formatCurrency(data.getAdjustments()));
        } else {
            expensesContainer.setVisibility(View.GONE);
        }
    }
}
