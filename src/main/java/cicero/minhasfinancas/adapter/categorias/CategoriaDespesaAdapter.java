/*
 * Loads expense categories through the loader base class and binds them to category rows. With
 * totals, it asks for the top categories under the filter and sums their totals for getTotal;
 * without totals, it runs a second list query on the same filter. queryItems keeps the filter, so
 * a later click on a category with no exclusion date, in totals mode, opens the expenses screen
 * for that category at the filter's start date. onItemClick here does not call the superclass.
 */
package cicero.minhasfinancas.adapter.categorias;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.views.row.CategoriaDespesaRowView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CategoriaDespesaAdapter extends BaseLoaderAdapter<CategoriaDespesa, FiltroDespesa> {
    private CategoriaDespesaRowView.OnCategoriaDespesaListener listener;
    private boolean withTotals;
    private double total;
    private FiltroDespesa filtro;


    public CategoriaDespesaAdapter(@NonNull Activity Activity,
                                   @NonNull LoaderManager loaderManager,
                                   int idLoader,
                                   CategoriaDespesaRowView.OnCategoriaDespesaListener listener,
                                   boolean withTotals) {
        // The public form always enables row clicks.
        this(Activity, loaderManager, idLoader, listener, withTotals, true);
    }

    /**
     * Package-private, so only classes in this package, such as the spinner subclass, can turn
     * clicks off.
     */
    CategoriaDespesaAdapter(@NonNull Activity Activity,
                            @NonNull LoaderManager loaderManager,
                            int idLoader,
                            CategoriaDespesaRowView.OnCategoriaDespesaListener listener,
                            boolean withTotals,
                            boolean withClick) {
        super(Activity, loaderManager, idLoader, new ArrayList<>(), withClick);
        this.listener = listener;
        this.withTotals = withTotals;
    }

    @Override
    public void onItemClick(View view, CategoriaDespesa item, int position) {
        // filtro is null until queryItems has run, so taps before the first load open nothing.
        if(item.getDataExclusao() == null && filtro != null && withTotals) {
            DespesasActivity_
                    .intentBuilder(getContext())
                    .categoria(item)
                    .data(filtro.getStartDate())
                    .start();
        }
    }

    @Override
    protected List<CategoriaDespesa> queryItems(FiltroDespesa param) {
        this.filtro = param;
        // Reset before each query so only the latest result is summed; for example, totals of
        // 40.0, 15.0 and 5.0 give 60.0.
        total = 0;

        CategoriasDespesa categoriasBLL = new CategoriasDespesa();
        List<CategoriaDespesa> findItems;
        CategoriaDespesa current;

        if (withTotals) {
            findItems = categoriasBLL.listTopCategorias(param);

            for (Iterator<CategoriaDespesa> it = findItems.iterator(); it.hasNext(); ) {
                current = it.next();
                total += current.getValorTotal();
            }
        } else {
            findItems = categoriasBLL.listCategoriasWithTodos(param);
        }

        // The data object is made fresh for each query and released before the list is returned.
        categoriasBLL.release();
        return findItems;
    }

    /**
     * Stays 0 before any query and in the mode without totals.
     */
    public double getTotal() {
        return total;
    }

    @Override
    public View getItemView(int position, View v, ViewGroup parent, CategoriaDespesa item) {
        return CategoriaDespesaRowView.obtainView(getContext(), v, item,
                position, withTotals, listener);
    }
}
