/*
 * Loads account categories through the loader base class and shows them as rows, in one of two
 * modes fixed at construction. With totals, it lists the categories matching the filter and sums
 * their totals into a value read through getTotal. Without totals, it lists every category of the
 * current profile and ignores the filter for the query. queryItems keeps the filter it receives,
 * and onItemClick needs that filter to open the accounts screen at its start date.
 */
package cicero.minhasfinancas.adapter.categorias;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.activity.conta.ContasActivity_;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.dal.CategoriasConta;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.views.row.CategoriaContaRowView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CategoriaContaAdapter extends BaseLoaderAdapter<CategoriaConta, FiltroConta>
{
    private CategoriaContaRowView.OnCategoriaContaListener listener;
    private boolean withTotals;
    private double total;
    private FiltroConta filtro;

    /**
     * The protected form lets subclasses turn row clicks off; the public constructor always passes
     * true for clicks.
     */
    protected CategoriaContaAdapter(@NonNull  Activity context,
                                    @NonNull LoaderManager loaderManager,
                                    int idLoader,
                                    CategoriaContaRowView.OnCategoriaContaListener listener,
                                    boolean withTotals,
                                    boolean withClick)
    {
        super(context, loaderManager, idLoader, new ArrayList<>(), withClick);
        this.listener = listener;
        this.withTotals = withTotals;
    }

    public CategoriaContaAdapter(@NonNull  Activity context,
                                 @NonNull LoaderManager loaderManager,
                                 int idLoader,
                                 CategoriaContaRowView.OnCategoriaContaListener listener,
                                 boolean withTotals)
    {
        this(context, loaderManager, idLoader, listener, withTotals, true);
    }

    @Override
    public void onItemClick(View view, CategoriaConta object, int position)
    {
        super.onItemClick(view, object, position);
        // Categories with an exclusion date, and the mode without totals, open nothing; filtro
        // stays null until queryItems has run once, so clicks before the first load only reach the
        // base handler.
        if (object.getDataExclusao() == null && filtro != null && withTotals)
        {
            ContasActivity_
                .createIntentBuilder(getContext())
                .categoriaConta(object)
                    .data(filtro.getStartDate())
                .start();
        }
    }

    @Nullable
    @Override
    protected List<CategoriaConta> queryItems(FiltroConta param)
    {
        this.filtro = param;
        // Reset on every query so the sum covers only the latest result; for example, totals of
        // 10.0 and 25.5 leave 35.5, and the mode without totals leaves 0.
        total = 0;
        CategoriasConta categoriasBLL =  new CategoriasConta();
        List<CategoriaConta>  findItems;
        CategoriaConta current;

        if (withTotals) {
            findItems = categoriasBLL.listFiltered(param);

            for (Iterator<CategoriaConta> it = findItems.iterator(); it.hasNext(); ) {
                current = it.next();
                total += current.getValorTotal();
            }
        } else
            findItems = categoriasBLL.listByProfile(ProfileManager.getInstance().getProfileId());

        // The data object is created per query and disposed before the list is returned, on either
        // branch.
        categoriasBLL.dispose();
        return findItems;
    }

    /**
     * Sum from the last totals query; it is 0 before any query and in the mode without totals.
     */
    public double getTotal() {
        return total;
    }

    @Override
    public View getItemView(int position, View v, ViewGroup parent, CategoriaConta item) {
        return CategoriaContaRowView.obtain(getContext(), v, item,
                position, withTotals, listener);
    }

}
