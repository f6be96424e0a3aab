/*
 * Loads income categories through the loader base class and binds them to category rows. With
 * totals, it queries categories with totals for the filter and sums them for getTotal; without
 * totals, it runs a plain filtered list. The filter saved by queryItems is what onItemClick uses
 * to open the income screen for a category with no exclusion date, at the filter's start date, and
 * only in totals mode. onItemClick here does not call the superclass.
 */
package cicero.minhasfinancas.adapter.categorias;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.activity.receita.ReceitasActivity_;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.views.row.CategoriaReceitaRowView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CategoriaReceitaAdapter extends BaseLoaderAdapter<CategoriaReceita, FiltroReceita> {
    private CategoriaReceitaRowView.OnCategoriaReceitaListener listener;
    private boolean withTotals;
    private double total;
    private FiltroReceita filtro;
    
    public CategoriaReceitaAdapter(@NonNull  Activity Activity,
                                   @NonNull LoaderManager loaderManager,
                                   int idLoader,
                                   CategoriaReceitaRowView.OnCategoriaReceitaListener listener,
                                   boolean withTotals)
    {
        // The public form always enables row clicks.
        this(Activity, loaderManager, idLoader, listener, withTotals, true);
    }
    
    /**
     * Package-private, so only same-package classes such as the spinner subclass can turn clicks
     * off.
     */
    CategoriaReceitaAdapter(@NonNull  Activity Activity,
                            @NonNull LoaderManager loaderManager,
                            int idLoader,
                            CategoriaReceitaRowView.OnCategoriaReceitaListener listener,
                            boolean withTotals,
                            boolean withClick )
    {
        super(Activity, loaderManager, idLoader, new ArrayList<>(), withClick);
        this.withTotals = withTotals;
        this.listener = listener;
    }
    
    @Override
    public void onItemClick(View view, CategoriaReceita object, int position) {
        // filtro is set only by queryItems, so nothing opens before the first load.
        if(object.getDataExclusao() == null && filtro != null && withTotals) {
            ReceitasActivity_
                    .createIntent(getContext())
                    .categoria(object)
                    .data(filtro.getStartDate())
                    .start();
        }
    }
    
    @Override
    protected List<CategoriaReceita> queryItems(FiltroReceita param) {
        this.filtro = param;
        // Reset each time so the sum reflects only this query; for example, totals of 1000.0 and
        // 250.0 give 1250.0.
        total = 0;
        CategoriasReceita categoriasBLL =  new CategoriasReceita();
        List<CategoriaReceita>  findItems;
        CategoriaReceita current;
        
        if (withTotals) {
            findItems = categoriasBLL.listWithTotals(param);
    
            for (Iterator<CategoriaReceita> it = findItems.iterator(); it.hasNext(); ) {
                current = it.next();
                total += current.getValorTotal();
            }
        } else {
            findItems = categoriasBLL.listFiltered(param);
        }
    
        // The data object lives for one query and is disposed before the list is returned.
        categoriasBLL.dispose();
        return findItems;
    }
    
    /**
     * 0 before any query and in the mode without totals.
     */
    public double getTotal() {
        return total;
    }
    
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, CategoriaReceita data) {
        return CategoriaReceitaRowView.obtainView(getContext(), convertView, data,
                position, withTotals, listener);
    }
}
