/*
 * Shows OFX Transacao entries as TransacaoOFXRowView rows, building a new row when no view is
 * recycled and rebinding a recycled one otherwise.
 */
package cicero.minhasfinancas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import br.com.fentanix.libraries.ionmodules.BaseAdapterIon;

import cicero.minhasfinancas.util.ofx.Transacao;
import cicero.minhasfinancas.views.row.RowView;
import cicero.minhasfinancas.views.row.TransacaoOFXRowView;
import cicero.minhasfinancas.views.row.TransacaoOFXRowView_;

import java.util.List;

public class TransacoesOFXAdapter extends BaseAdapterIon<Transacao> {

    public TransacoesOFXAdapter(@NonNull Context context, @NonNull List<Transacao> objects) {
        // Rows come from TransacaoOFXRowView_.build rather than a layout id, so -1 is passed as
        // the resource.
        super(context, -1, objects);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Transacao item = getItem(position);
        TransacaoOFXRowView rowView;
        if (convertView == null) {
            rowView = TransacaoOFXRowView_.build(getContext());
        }
        else {
            rowView = (TransacaoOFXRowView) RowView.fromView(convertView);
        }
        rowView.bind(item, position);
        return rowView;
    }
}
