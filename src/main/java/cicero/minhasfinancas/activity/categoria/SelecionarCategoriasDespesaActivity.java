package cicero.minhasfinancas.activity.categoria;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseCheckableActivity;
import cicero.minhasfinancas.adapter.checkable.BaseItemCheckAdapter;
import cicero.minhasfinancas.adapter.checkable.model.ItemCheckable;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.entity.SubcategoriaBase;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.views.row.ItemCheckableRowView;
import cicero.minhasfinancas.views.row.ItemCheckableRowView_;
import cicero.minhasfinancas.views.row.RowView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;

/**
 * Expense subcategories to pick for the report filter (several can be checked). The selection comes in and goes back
 * through the "selecionados"/"values" extras of the checkable base screen.
 */
@EActivity
public class SelecionarCategoriasDespesaActivity extends BaseCheckableActivity<SubcategoriaBase, FiltroDespesa, SelecionarCategoriasDespesaActivity.SubcategoriasCheckableAdapter> {

    @NonNull
    @Override
    public Filtro createFilter() {
        FiltroDespesa filtro = new FiltroDespesa();
        filtro.setStatusFilter(ProfileManager.getInstance().getCurrentProfileId());
        return filtro;
    }

    @Override
    protected void setupTitle() {
        super.setupTitle();
        setTitleRes(R.string.categorias_despesas);
    }

    @Override
    protected SubcategoriasCheckableAdapter createAdapter() {
        return new SubcategoriasCheckableAdapter(this, LoaderManager.getInstance(this), 1);
    }

    @Override
    protected String getScreenName() {
        return "SelecionarCategoriasDespesaActivity";
    }

    /**
     * Every subcategory of the profile, shown by name with a check mark.
     */
    static class SubcategoriasCheckableAdapter extends BaseItemCheckAdapter<SubcategoriaBase, FiltroDespesa> {

        SubcategoriasCheckableAdapter(@NonNull Activity activity, @NonNull LoaderManager loaderManager, int resourceLoader) {
            super(activity, loaderManager, resourceLoader);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, ItemCheckable<SubcategoriaBase> item) {
            // A row view carries its position, so a click reaches the adapter with its item.
            ItemCheckableRowView view = convertView == null ? ItemCheckableRowView_.build(getContext()) : RowView.fromView(convertView);
            view.bind(item, position);
            return view;
        }

        @Override
        protected List<SubcategoriaBase> loadItems(FiltroDespesa filtro) {
            SubcategoriasDespesas dal = new SubcategoriasDespesas();
            List<SubcategoriaBase> itens = new ArrayList<>(dal.listSimples(filtro));
            dal.dispose();
            return itens;
        }
    }
}
