/*
 * Builds the flat list behind a checkable expense-category picker, in which each category from
 * CategoriasDespesa.listCategoriasWithTodos is followed directly by its own subcategories from
 * SubcategoriasDespesas.listSimples. The caller's filter selects the categories. A deep copy of
 * that filter is retargeted per category for the subcategory query, so setMonthFilter never
 * touches the caller's filter.
 */
package cicero.minhasfinancas.adapter.categorias.sectioned;

import android.app.Activity;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.adapter.categorias.base.CategoriasCheckAdapter;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;

import com.rits.cloning.Cloner;

import java.util.ArrayList;
import java.util.List;

public class CategoriasDespesasCheckAdapter extends CategoriasCheckAdapter<SubcategoriaDespesa, FiltroDespesa> {

    public CategoriasDespesasCheckAdapter(@NonNull Activity activity, @NonNull LoaderManager loaderManager, int resourceLoader) {
        super(activity, loaderManager, resourceLoader);
    }

    @Override
    protected List<CategoriaBase> loadCategories(FiltroDespesa filtro) {
        List<CategoriaBase> categoriaList = new ArrayList<>();
        CategoriasDespesa queryCategorias = new CategoriasDespesa();
        SubcategoriasDespesas querySubcategorias = new SubcategoriasDespesas();
        try {

            // Cloned once before the loop and then reused: each pass overwrites the same field, so
            // only the current category's id is in effect for that category's subcategory query.
            FiltroDespesa filtroSubcategorias = new Cloner().deepClone(filtro);
            List<CategoriaDespesa> items = queryCategorias.listCategoriasWithTodos(filtro);
            for (CategoriaDespesa item : items) {
                categoriaList.add(item);
                filtroSubcategorias.setMonthFilter(item.getId());
                List<SubcategoriaDespesa> subitems = querySubcategorias.listSimples(filtroSubcategorias);
                categoriaList.addAll(subitems);
            }

        } catch (Exception e) {
            // On any failure the error message is posted as a toast through the app handler, and
            // whatever was gathered so far is returned instead of an exception, possibly an empty
            // list.
            App.getInstance().getHandler().post(() -> Toast.makeText(App.getInstance(), e.getMessage(), Toast.LENGTH_SHORT).show());
        } finally {
            queryCategorias.release();
        }
        return categoriaList;
    }
}
