/*
 * Supplies the income-specific parts to BaseCheckableActivity: a filter for the current profile, a
 * sectioned check adapter, and the handoff of checked subcategories into and out of that adapter.
 */
package cicero.minhasfinancas.activity.categoria;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseCheckableActivity;
import cicero.minhasfinancas.adapter.categorias.sectioned.CategoriasReceitasCheckAdapter;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.manager.ProfileManager;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;

/**
 * Income subcategories to pick for the report filter (several can be checked), each under its category. The
 * selection comes in and goes back through the "selecionados"/"values" extras of the checkable base screen.
 */
@EActivity
public class SelecionarCategoriasReceitaActivity extends BaseCheckableActivity<SubcategoriaReceita, FiltroReceita, CategoriasReceitasCheckAdapter> {

    /**
     * Only the profile id is set, and it is always the current profile, never one passed in.
     */
    @NonNull
    @Override
    public Filtro createFilter() {
        FiltroReceita filtro = new FiltroReceita();
        filtro.setProfileId(ProfileManager.getInstance().getCurrentProfileId());
        return filtro;
    }

    @Override
    protected void setupTitle() {
        super.setupTitle();
        setTitleRes(R.string.categorias_receitas);
    }

    @Override
    protected CategoriasReceitasCheckAdapter createAdapter() {
        // Uses loader id 1 on this activity's LoaderManager.
        return new CategoriasReceitasCheckAdapter(this, LoaderManager.getInstance(this), 1);
    }

    @Override
    protected String getScreenName() {
        return "SelecionarCategoriasReceitaActivity";
    }

    @Override
    protected void setCheckedItems(ArrayList<SubcategoriaReceita> itens) {
        // Passes the incoming selection to the adapter, which marks those subcategories as
        // checked.
        adapter.setSubcategories(itens);
    }

    @Override
    protected ArrayList<SubcategoriaReceita> getCheckedItems() {
        // Reads the checks back from the adapter, so the result reflects what was ticked on
        // screen.
        return adapter.getSubcategoryList();
    }
}
