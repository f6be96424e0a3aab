/*
 * Presents strings in a spinner with two row classes: TipoGraficoRowView for each dropdown entry
 * and TipoGraficoSelectRowView for the closed view that shows the current choice. Both methods
 * build a new row when none is recycled, otherwise cast the recycled view, and bind the string at
 * that position.
 */
package cicero.minhasfinancas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.adapter.base.BaseAdapter;
import cicero.minhasfinancas.views.row.RowView;
import cicero.minhasfinancas.views.row.TipoGraficoRowView;
import cicero.minhasfinancas.views.row.TipoGraficoRowView_;
import cicero.minhasfinancas.views.row.TipoGraficoSelectRowView;
import cicero.minhasfinancas.views.row.TipoGraficoSelectRowView_;

import java.util.List;

public class TipoTransacaoAdapter extends BaseAdapter<String> {

    public TipoTransacaoAdapter(@NonNull Context context, @NonNull List<String> objects) {
        // Rows are built in code rather than inflated from a layout, so -1 is passed as the
        // resource id.
        super(context, -1, objects);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        TipoGraficoRowView rowView;
        if (convertView == null) {
            rowView = TipoGraficoRowView_.build(getContext());
        }
        else {
            // The cast expects a recycled dropdown view to be one this method built, not a
            // TipoGraficoSelectRowView from getView.
            rowView = (TipoGraficoRowView) RowView.fromView(convertView);
        }
        rowView.bind(getItem(position), position);
        return rowView;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TipoGraficoSelectRowView rowView;
        if (convertView == null) {
            rowView = TipoGraficoSelectRowView_.build(getContext());
        }
        else {
            rowView = (TipoGraficoSelectRowView) RowView.fromView(convertView);
        }
        rowView.bind(getItem(position), position);
        return rowView;
    }
}
