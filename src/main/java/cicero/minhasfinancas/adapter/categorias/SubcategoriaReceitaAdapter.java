/*
 * Loads the income subcategories for a filter and binds each one to a row view. In editable mode
 * it also sums their totals and opens the income list when a subcategory is tapped. queryItems
 * records the filter and the total that onItemClick and getTotal read later, so both stay unset
 * until a load has run.
 */
package cicero.minhasfinancas.adapter.categorias;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.activity.receita.ReceitasActivity_;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.views.row.SubcategoriaReceitaRowView;

import java.util.ArrayList;
import java.util.List;

public class SubcategoriaReceitaAdapter extends BaseLoaderAdapter<SubcategoriaReceita, FiltroReceita> {

    private CategoriaReceita categoria;
    private FiltroReceita filtro;
    private double total;
    private boolean editable;
    private SubcategoriaReceitaRowView.OnSubcategoriaReceitaListener listener;

    public SubcategoriaReceitaAdapter(@NonNull Activity context, CategoriaReceita categoria, @NonNull LoaderManager loaderManager, int loaderId, SubcategoriaReceitaRowView.OnSubcategoriaReceitaListener listener, boolean editable)
    {
        super(context, loaderManager, loaderId, new ArrayList<>(), editable);
        this.categoria = categoria;
        this.editable = editable;
        this.listener = listener;
    }

    @Override
    public void onItemClick(View view, SubcategoriaReceita subcategoria, int position) {
        super.onItemClick(view, subcategoria, position);
        // A subcategory opens the list only if it has no deletion date and a filter has been
        // loaded, because the filter's start date seeds the screen; non-editable adapters never
        // navigate.
        if(subcategoria.getDataExclusao() == null && filtro != null && editable) {
            ReceitasActivity_.createIntent(getContext()).categoria(categoria).subcategoria(subcategoria).startDate(filtro.getStartDate()).start();
        }
    }

    @Override
    protected List<SubcategoriaReceita> queryItems(FiltroReceita filtro) {
        this.filtro = filtro;
        List<SubcategoriaReceita> subcategorias;
        // Reset before each load so that totals from an earlier filter don't accumulate.
        total = 0;
        SubcategoriasReceitas lista = new SubcategoriasReceitas();

        if(editable) {
            subcategorias = lista.listSubcategorias(filtro);
            for(SubcategoriaReceita subcategoria : subcategorias)
                total += subcategoria.getValorTotal();
        } else {
            // The simplified list is not summed, so getTotal stays 0 for non-editable adapters.
            subcategorias = lista.listSimplificadas(filtro);
        }

        lista.dispose();
        return subcategorias;
    }

    /**
     * For example, an editable load of subcategories totalling 100.0 and 250.5 gives 350.5.
     */
    public double getTotal() {
        return total;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, SubcategoriaReceita subcategoria) {
        // Binds getItem(position), not the passed subcategoria, and hands the row the edit flag
        // and the caller's listener.
        return SubcategoriaReceitaRowView.create(getContext(), convertView, getItem(position), position, editable, listener);
    }
}
