/*
 * Spinner form of the account category adapter, built with no listener, no totals and clicks off.
 * Because of that, it loads the profile's full category list and never opens the accounts screen.
 * The closed spinner and its drop-down use the same spinner row type and differ only in the last
 * flag passed to it.
 */
package cicero.minhasfinancas.adapter.categorias;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.views.row.CategoriaContaSpinnerRowView;

public class CategoriaContaSpinnerAdapter extends CategoriaContaAdapter {

    public CategoriaContaSpinnerAdapter(@NonNull Activity context,
                                        @NonNull LoaderManager loaderManager,
                                        int idLoader)
    {
        super(context, loaderManager, idLoader, null, false, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return CategoriaContaSpinnerRowView.obtain(getContext(), convertView, getItem(position), position, true);
    }

    @Override
    public View getItemView(int position, View v, ViewGroup parent, CategoriaConta item) {
        return CategoriaContaSpinnerRowView.obtain(getContext(), v, item, position, false);
    }
}
