/*
 * Shows a fixed list of expenses as simple rows. Each position reuses or builds a
 * DespesaSimpleRowView, binds the item, attaches a click that opens the detail screen, and hides
 * the top connector line on the first row and the bottom one on the last.
 */
package cicero.minhasfinancas.adapter.despesas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import br.com.fentanix.libraries.ionmodules.BaseAdapterIon;

import cicero.minhasfinancas.activity.despesa.DespesaDetalhesActivity_;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.views.row.DespesaSimpleRowView;
import cicero.minhasfinancas.views.row.DespesaSimpleRowView_;
import cicero.minhasfinancas.views.row.RowView;

import java.util.List;

public class DespesasSimpleAdapter extends BaseAdapterIon<Despesa> {
    public DespesasSimpleAdapter(@NonNull Context context, @NonNull List<Despesa> objects) {
        super(context, -1, objects);
    }

    /**
     * A null expense opens nothing; the screen gets the id and due date rather than the object.
     */
    private void openDetails(Despesa despesa, View v) {
        if (despesa == null)
            return;

        DespesaDetalhesActivity_.intentFor(getContext())
                .idDespesa(despesa.getEntityId())
                .dataVencimento(despesa.getDataVencimento())
                .start();
    }

    @Override
    public @NonNull
    View getView(int position, View convertView, final ViewGroup parent) {
        final Despesa item = getItem(position);
        final DespesaSimpleRowView row;

        // instancia a row
        if (convertView == null) {
            row = DespesaSimpleRowView_.build(getContext());

        } else {
            // Only one row type exists here, so any recycled view is one of these rows.
            row = (DespesaSimpleRowView) RowView.fromView(convertView);

        }

        // faz o bind na row
        row.bind(item, position);

        // abre a despesa
        row.setOnClickListener(v -> {
            // The listener is set on every bind, so a recycled row opens the item it now shows.
            openDetails(item, v);
        });

        // linhas morfas
        row.getViewLineTop().setVisibility(position == 0 ? View.INVISIBLE
                : View.VISIBLE);
        // With a single item both lines are hidden, since position 0 is also the last.
        row.getViewLineBottom().setVisibility(
                (position + 1) != getCount() ? View.VISIBLE : View.INVISIBLE);

        return row;
    }
}
