/*
 * Feeds a list of CursoItem entries into CursotemRowView rows. When no view is recycled it builds
 * a fresh, animated row; otherwise it rebinds the recycled one. The listener given at construction
 * is attached to the row on every getView call, so taps from any row reach that same handler.
 */
package cicero.minhasfinancas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;

import br.com.fentanix.libraries.ionmodules.BaseAdapterIon;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.system.CursoItem;
import cicero.minhasfinancas.views.row.CursotemRowView;
import cicero.minhasfinancas.views.row.CursotemRowView_;
import cicero.minhasfinancas.views.row.RowView;

import java.util.List;

public class CursosRendaFixaAdapter extends BaseAdapterIon<CursoItem> {

    private CursotemRowView.OnCursoItemListener listener;

    public CursosRendaFixaAdapter(@NonNull Context context, @NonNull List<CursoItem> objects, CursotemRowView.OnCursoItemListener listener) {
        // Rows are built in getView rather than inflated from a layout id, so -1 is passed as the
        // resource.
        super(context, -1, objects);
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CursotemRowView rowView;
        if (convertView == null) {
            rowView = CursotemRowView_.build(getContext());
            // Only newly built rows play push_up_in; a recycled row is rebound without animating
            // again.
            rowView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in));
        }
        else {
            rowView = (CursotemRowView) RowView.fromView(convertView);
        }
        rowView.setOnLojaItemListener(listener);
        rowView.bind(getItem(position), position);
        return rowView;
    }
}
