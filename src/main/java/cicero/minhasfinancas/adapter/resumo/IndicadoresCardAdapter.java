/*
 * Adapts a list of economic indicators to card row views. A card is created when no view is
 * offered for reuse; otherwise the existing card is recovered through RowView.fromView. The
 * indicator and its position are then bound to the card.
 */
package cicero.minhasfinancas.adapter.resumo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import br.com.fentanix.libraries.ionmodules.BaseAdapterIon;

import cicero.minhasfinancas.entity.system.IndicadorEconomico;
import cicero.minhasfinancas.views.row.IndicadorCardRowView;
import cicero.minhasfinancas.views.row.IndicadorCardRowView_;
import cicero.minhasfinancas.views.row.RowView;

import java.util.List;

public class IndicadoresCardAdapter extends BaseAdapterIon<IndicadorEconomico> {
    public IndicadoresCardAdapter(@NonNull Context context, @NonNull List<IndicadorEconomico> items) {
        // -1 is passed as the second constructor value, and getView builds every card itself
        // rather than relying on it.
        super(context, -1, items);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndicadorEconomico indicador = getItem(position);
        IndicadorCardRowView v;

        if (convertView == null)
            v = IndicadorCardRowView_.create(getContext());
        else
            v = (IndicadorCardRowView)RowView.fromView(convertView);

        v.bind(indicador, position);
        return v;
    }
}
