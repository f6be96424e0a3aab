/*
 * Spinner form of the subcategory adapter, built with no category, no listener and no totals.
 * Because totals also drive the click flag, clicks are off and the simple list query is used. The
 * closed spinner and its drop-down share one row type and differ only in the last flag passed to
 * it.
 */
package cicero.minhasfinancas.adapter.categorias;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.views.row.SubcategoriaDespesaSpinnerRowView;

public class SubcategoriaDespesaSpinnerAdapter extends SubcategoriaDespesaAdapter {
    public SubcategoriaDespesaSpinnerAdapter(@NonNull Activity context,
                                             @NonNull LoaderManager loaderManager,
                                             int idLoader) {
        super(context, null, loaderManager, idLoader, null, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return SubcategoriaDespesaSpinnerRowView.create(getContext(), convertView, getItem(position), position, true);
    }

    @Override
    public View getItemView(int position, View v, ViewGroup parent, SubcategoriaDespesa item) {
        return SubcategoriaDespesaSpinnerRowView.create(getContext(), v, item, position, false);
    }
}
