/*
 * Spinner form of the expense category adapter, built with no listener, no totals and clicks off.
 * As a result, it loads the list used without totals and its click handler never opens a screen.
 * The closed spinner and its drop-down share one row type and differ only in the final flag passed
 * to it.
 */
package cicero.minhasfinancas.adapter.categorias;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.views.row.CategoriaDespesaSpinnerRowView;

public class CategoriaDespesaSpinnerAdapter extends CategoriaDespesaAdapter
{
    public CategoriaDespesaSpinnerAdapter(@NonNull Activity context,
                                   @NonNull LoaderManager loaderManager,
                                   int idLoader)
    {
        super(context, loaderManager, idLoader, null, false, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return CategoriaDespesaSpinnerRowView.obtainView(getContext(), convertView, getItem(position), position, true);
    }

    @Override
    public View getItemView(int position, View v, ViewGroup parent, CategoriaDespesa item) {
        return CategoriaDespesaSpinnerRowView.obtainView(getContext(), v, item, position, false);
    }
}
