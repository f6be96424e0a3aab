/*
 * Fills a summary row with three currency totals taken from a TotalFinancas and wires a details
 * button. The four view fields are marked @ViewById and are assigned by the DespesaTotaisRowView_
 * subclass after it inflates the layout, so bind only works once inflation has happened.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.dialog.despesa.DetalharTotaisDespesaDialog;
import cicero.minhasfinancas.entity.system.TotalFinancas;
import cicero.minhasfinancas.util.NumberUtil;

import java.util.Date;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class DespesaTotaisRowView extends RowView<TotalFinancas> {

    @ViewById
    TextView totalPaid;

    @ViewById
    TextView totalUnpaid;

    @ViewById
    TextView total;

    @ViewById
    View detailsButton;

    public DespesaTotaisRowView(Context context) {
        super(context);
    }

    @Override
    public void bind(final TotalFinancas totalFinancas, int i) {
        super.bind(totalFinancas, i);

        // The paid, unpaid and total texts come from adjustments and credits, subtotal and net
        // balance in that order. Each is formatted by NumberUtil.formatCurrency.
        totalPaid.setText(NumberUtil.formatCurrency(totalFinancas.getAdjustmentsAndCredits()));
        totalUnpaid.setText(NumberUtil.formatCurrency(totalFinancas.getSubtotal()));
        total.setText(NumberUtil.formatCurrency(totalFinancas.getNetBalance()));
        // The lambda captures this bind's totals object, and the dialog is dated at click time.
        // The context is cast to BaseActivity to reach its support fragment manager, so the row
        // must be hosted by a BaseActivity.
        detailsButton.setOnClickListener(v -> DetalharTotaisDespesaDialog.newInstance(new Date(), totalFinancas).show(((BaseActivity) getContext()).getSupportFragmentManager(), "detalhes_gasto"));
    }
}
