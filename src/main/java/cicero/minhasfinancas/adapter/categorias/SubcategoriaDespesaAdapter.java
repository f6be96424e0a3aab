/*
 * Loads the subcategories of one expense category through the loader base class and binds them to
 * rows. With totals, it lists subcategories under the filter and sums their totals for getTotal;
 * otherwise it uses a simpler list query. queryItems keeps the filter, and a click on a
 * subcategory with no exclusion date then opens the expenses screen for the stored category and
 * that subcategory at the filter's start date. The category is used only for that click.
 */
package cicero.minhasfinancas.adapter.categorias;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.views.row.SubcategoriaDespesaRowView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SubcategoriaDespesaAdapter extends BaseLoaderAdapter<SubcategoriaDespesa, FiltroDespesa> {
    private CategoriaDespesa categoria;
    private SubcategoriaDespesaRowView.OnSubcategoriaDespesaListener listener;
    private boolean withTotals;
    private double total;
    private FiltroDespesa filtro;

    public SubcategoriaDespesaAdapter(@NonNull Activity context,
                                      CategoriaDespesa categoria,
                                      @NonNull LoaderManager loaderManager,
                                      int idLoader,
                                      SubcategoriaDespesaRowView.OnSubcategoriaDespesaListener listener,
                                      boolean withTotals) {
        // withTotals doubles as the base click flag, so rows are clickable only in totals mode.
        super(context, loaderManager, idLoader, new ArrayList<>(), withTotals);
        this.categoria = categoria;
        this.withTotals = withTotals;
        this.listener = listener;
    }

    @Override
    public void onItemClick(View view, SubcategoriaDespesa object, int position) {
        super.onItemClick(view, object, position);
        // filtro is null until a query has run, so early taps reach only the base handler.
        if (object.getDataExclusao() == null && filtro != null && withTotals) {
            DespesasActivity_
                    .intentBuilder(getContext())
                    .categoria(categoria)
                    .subcategoria(object)
                    .data(filtro.getStartDate())
                    .start();
        }
    }

    @Override
    protected List<SubcategoriaDespesa> queryItems(FiltroDespesa param) {
        this.filtro = param;
        // Reset before each query so only this result is summed; for example, totals of 8.0 and
        // 2.5 give 10.5.
        total = 0;
        SubcategoriasDespesas subBLL = new SubcategoriasDespesas();
        List<SubcategoriaDespesa> findItems;
        SubcategoriaDespesa current;

        if (withTotals) {
            findItems = subBLL.listByFiltro(param);

            for (Iterator<SubcategoriaDespesa> it = findItems.iterator(); it.hasNext(); ) {
                current = it.next();
                total += current.getValorTotal();
            }
        } else {
            findItems = subBLL.listSimples(param);
        }

        // The data object is made per query and disposed before the list is returned.
        subBLL.dispose();
        return findItems;
    }

    /**
     * 0 before any query and in the mode without totals.
     */
    public double getTotal() {
        return total;
    }

    @Override
    public View getItemView(int position, View v, ViewGroup parent, SubcategoriaDespesa item) {
        return SubcategoriaDespesaRowView
                .create(getContext(), v, getItem(position),
                        position, withTotals, listener);
    }
}
