/*
 * Spinner form of the income category adapter, built with no listener, no totals and clicks off.
 * It therefore loads the plain filtered list, and its click handler never opens a screen. The
 * closed spinner and its drop-down share one row type and differ only in the last flag passed to
 * it.
 */
package cicero.minhasfinancas.adapter.categorias;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.views.row.CategoriaReceitaSpinnerRowView;

public class CategoriaReceitaSpinnerAdapter extends CategoriaReceitaAdapter
{
    public CategoriaReceitaSpinnerAdapter(@NonNull Activity Activity,
                                   @NonNull LoaderManager loaderManager,
                                   int idLoader)
    {
        super(Activity, loaderManager, idLoader, null, false, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return CategoriaReceitaSpinnerRowView.obtainView(getContext(), convertView, getItem(position), position, true);
    }

    @Override
    public View getItemView(int position, View v, ViewGroup parent, CategoriaReceita item) {
        return CategoriaReceitaSpinnerRowView.obtainView(getContext(), v, item, position, false);
    }
}
