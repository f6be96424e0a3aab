/*
 * Shows category and subcategory value pairs, optionally tied to one expense, and lets each row
 * report removals and clicks. A removal first drops the item from the adapter's own list and then
 * forwards the event to callbacks set through setItemCallbacks, if any; clicks are only forwarded.
 * getTotal sums the values the adapter holds at call time, so removals lower it. Rows alternate
 * two backgrounds by position.
 */
package cicero.minhasfinancas.adapter.categorias;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import br.com.fentanix.libraries.ionmodules.BaseAdapterIon;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaValor;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.util.ViewCompat;
import cicero.minhasfinancas.views.row.DespesaCategoriaValorRowView;
import cicero.minhasfinancas.views.row.DespesaCategoriaValorRowView_;

import java.util.List;

public class CategoriasValorAdapter extends BaseAdapterIon<CategoriaValor<CategoriaDespesa, SubcategoriaDespesa>>
{
    /**
     * Optional outside callbacks; while null, a removal still updates the adapter but nobody else
     * hears of it.
     */
    private DespesaCategoriaValorRowView.OnItemCallbacks itemCallbacks;
    private boolean showValues;
    private Despesa despesa;
    
    /**
     * With an expense, values are always shown; the other constructor leaves despesa null and lets
     * the caller choose whether to show them.
     */
    public CategoriasValorAdapter(@NonNull Context context,
                                  @NonNull List<CategoriaValor<CategoriaDespesa,
                                          SubcategoriaDespesa>> objects, Despesa despesa)
    {
        super(context, -1, objects);
        this.despesa = despesa;
        this.showValues = true;
    }
    
    public CategoriasValorAdapter(@NonNull  Context context,
                                  @NonNull  List<CategoriaValor<CategoriaDespesa,
                                          SubcategoriaDespesa>> objects,
                                  boolean showValues) {
        super(context, -1, objects);
        this.showValues = showValues;
    }

    public double getTotal()
    {
        double result = 0;
        CategoriaValor<CategoriaDespesa, SubcategoriaDespesa> item;

        // Walks every item on each call; an empty list gives 0, and values 12.5 and 7.5 give 20.0.
        for(int i = 0; i < getCount(); i++) {
            item =  getItem(i);
            result += item.getValor();
        }
        return result;
    }


    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DespesaCategoriaValorRowView result;

        // The recycled view is cast straight to the row type here, with no RowView.fromView step.
        if(convertView == null)
            result = DespesaCategoriaValorRowView_.build(getContext());
        else
            result = (DespesaCategoriaValorRowView) convertView;

        // Installed again on every bind so a recycled row always reports to this adapter; removeAt
        // uses the position the row passes back.
        result.setOnItemCallbacks(new DespesaCategoriaValorRowView.OnItemCallbacks() {
            @Override
            public void onRemove(DespesaCategoriaValorRowView v,
                                 CategoriaValor item, int position) {

                //removemos o item da lista interna somente
                CategoriasValorAdapter.this.removeAt(position);

                if (CategoriasValorAdapter.this.itemCallbacks != null) {
                    CategoriasValorAdapter.this.itemCallbacks.onRemove(v, item, position);
                }
            }

            @Override
            public void onItemClick(DespesaCategoriaValorRowView v,
                                    CategoriaValor item, int position) {
                if(CategoriasValorAdapter.this.itemCallbacks != null)
                    CategoriasValorAdapter.this.itemCallbacks.onItemClick(v, item, position);
            }
        });

        result.bindCategoriaValor(getItem(position), position, despesa, showValues);

        // linhas alternadas em zebra
        if (position % 2 == 0)
            ViewCompat.setBackground(result, ThemeApplication.getSelectableBackground(getContext()));
        else
            ViewCompat.setBackground(result, ThemeApplication.getDrawableAttr(getContext(), R.attr.selectableBackgroundZebra));

        return result;
    }

    public void setItemCallbacks(DespesaCategoriaValorRowView.OnItemCallbacks itemCallbacks) {
        this.itemCallbacks = itemCallbacks;
    }
}
