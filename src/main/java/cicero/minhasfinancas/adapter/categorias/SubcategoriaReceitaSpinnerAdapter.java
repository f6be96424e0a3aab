/*
 * Shows income subcategories in a spinner, passing no category, no listener and editing off, so it
 * loads the simplified list, keeps a zero total and never navigates on click.
 */
package cicero.minhasfinancas.adapter.categorias;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.views.row.SubcategoriaReceitaSpinnerRowView;

public class SubcategoriaReceitaSpinnerAdapter extends SubcategoriaReceitaAdapter {

    public SubcategoriaReceitaSpinnerAdapter(@NonNull Activity context, @NonNull LoaderManager loaderManager, int loaderId) {
        super(context, null, loaderManager, loaderId, null, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // Dropdown rows and the closed spinner use the same row type, told apart by the last flag,
        // which is true only here.
        return SubcategoriaReceitaSpinnerRowView.create(getContext(), convertView, getItem(position), position, true);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, SubcategoriaReceita subcategoria) {
        return SubcategoriaReceitaSpinnerRowView.create(getContext(), convertView, subcategoria, position, false);
    }

}
