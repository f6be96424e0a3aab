/*
 * Shows a fixed list of receitas, given at construction, as ReceitaSimpleRowView rows. getView
 * reuses views through RowView.fromView, binds each item, and sets a click listener that opens the
 * detail screen using the record's id and due date. The connecting lines above and below each row
 * are hidden at the two ends of the list, so they only appear between rows.
 */
package cicero.minhasfinancas.adapter.receitas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import br.com.fentanix.libraries.ionmodules.BaseAdapterIon;

import cicero.minhasfinancas.activity.receita.ReceitaDetalhesActivity_;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.views.row.ReceitaSimpleRowView;
import cicero.minhasfinancas.views.row.ReceitaSimpleRowView_;
import cicero.minhasfinancas.views.row.RowView;

import java.util.List;

public class ReceitasSimpleAdapter extends BaseAdapterIon<Receita> {

    public ReceitasSimpleAdapter(@NonNull Context context, @NonNull List<Receita> items) {
        super(context, -1, items);
    }

    /**
     * A null item is ignored. The detail screen gets the id together with the due date, passed as
     * the occurrence date.
     */
    private void openDetails(Receita receita, View view) {
        if (receita == null)
            return;

        ReceitaDetalhesActivity_.intentBuilder(getContext())
                .receitaId(receita.getId()).occurrenceDate(receita.getDataVencimento()).start();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Receita item = getItem(position);
        ReceitaSimpleRowView rowView;

        if (convertView == null)
            rowView = ReceitaSimpleRowView_.build(getContext());
        else
            rowView = (ReceitaSimpleRowView)RowView.fromView(convertView);

        rowView.bind(item, position);
        // The listener is set again on every bind, so a recycled row opens the item at its current
        // position.
        rowView.setOnClickListener((view1) -> openDetails(item, view1));
        // For example, with 3 items, position 0 hides its top line and position 2 hides its bottom
        // line (2 + 1 == 3), while position 1 shows both; a single item hides both lines.
        rowView.getViewLineTop().setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        rowView.getViewLineBottom().setVisibility(position + 1 == getCount() ? View.INVISIBLE : View.VISIBLE);

        return rowView;
    }
}
