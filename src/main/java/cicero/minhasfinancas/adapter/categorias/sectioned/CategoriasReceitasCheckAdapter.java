/*
 * Builds the flat list behind a checkable income-category picker, in which each category from
 * CategoriasReceita.listFiltered is followed directly by its own subcategories from
 * SubcategoriasReceitas.listSimplificadas. The caller's filter picks the categories. A deep copy
 * of it carries each category id into the subcategory query, so setMonthFilter never changes the
 * caller's object.
 */
package cicero.minhasfinancas.adapter.categorias.sectioned;

import android.app.Activity;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.adapter.categorias.base.CategoriasCheckAdapter;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;

import com.rits.cloning.Cloner;

import java.util.ArrayList;
import java.util.List;

public class CategoriasReceitasCheckAdapter extends CategoriasCheckAdapter<SubcategoriaReceita, FiltroReceita> {

    public CategoriasReceitasCheckAdapter(@NonNull Activity activity, @NonNull LoaderManager loaderManager, int resourceLoader) {
        super(activity, loaderManager, resourceLoader);
    }

    @Override
    protected List<CategoriaBase> loadCategories(FiltroReceita filtro) {
        List<CategoriaBase> categoriaList = new ArrayList<>();
        CategoriasReceita queryCategorias = new CategoriasReceita();
        SubcategoriasReceitas querySubcategorias = new SubcategoriasReceitas();
        try {
            // One copy serves every pass of the loop; setMonthFilter overwrites its value each
            // time, so every subcategory query sees only the category being added.
            FiltroReceita filtroSubcategorias = new Cloner().deepClone(filtro);
            List<CategoriaReceita> items = queryCategorias.listFiltered(filtro);
            for (CategoriaReceita item : items) {
                categoriaList.add(item);
                filtroSubcategorias.setMonthFilter(item.getId());
                List<SubcategoriaReceita> subitems = querySubcategorias.listSimplificadas(filtroSubcategorias);
                categoriaList.addAll(subitems);
            }
        } catch (Exception e) {
            // A failure anywhere in the loop shows the message as a short toast through the app
            // handler and returns the partial list, which is empty if the category query itself
            // failed.
            App.getInstance().getHandler().post(() -> Toast.makeText(App.getInstance(), e.getMessage(), Toast.LENGTH_SHORT).show());
        } finally {
            // Runs on success and on failure alike, so the category query is disposed before the
            // list is returned.
            queryCategorias.dispose();
        }
        return categoriaList;
    }
}
