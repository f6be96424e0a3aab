/*
 * Shows one expense subcategory's monthly values across a year through chartUtil. It resolves the
 * parent category when only the subcategory was passed, and opens the expense list for both when a
 * month is picked.
 */
package cicero.minhasfinancas.activity.grafico;

import android.annotation.SuppressLint;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.CategoriasDespesa;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.joda.time.LocalDate;

/**
 * Gastos de uma subcategoria de despesa mês a mês no ano.
 */
@SuppressLint("Registered")
@EActivity
public class GraficoSubcategoriasDespesasAnualActivity extends GraficoCategoriasAnualBaseActivity {

    @Extra
    CategoriaDespesa categoria;

    @Extra
    SubcategoriaDespesa subcategoria;

    @Override
    protected String getTitulo() {
        // Falls back to the generic expenses title when there is no subcategory.
        return subcategoria != null ? subcategoria.getNome() : getString(R.string.despesas);
    }

    @Override
    protected void loadAno(LocalDate inicio) {
        // As linhas de subcategoria e os orçamentos abrem o gráfico só com a subcategoria: a categoria vem do seu id.
        if (categoria == null && subcategoria != null) {
            // The lookup object is disposed right after the query; the found category is kept in
            // the field, so later loads skip the lookup.
            CategoriasDespesa categorias = new CategoriasDespesa();
            categoria = categorias.findById(subcategoria.getIdCategoria());
            categorias.dispose();
        }
        // Without a subcategory nothing is loaded.
        if (subcategoria != null)
            chartUtil.loadSubcategoria(inicio, chart, textGastoMes, categoria, subcategoria, new SubcategoriasDespesas());
    }

    @Override
    protected boolean isReceita() {
        return false;
    }

    @Override
    public void onMonthSelected(LocalDate startDate, LocalDate endDate) {
        // Filters the expense list by category and subcategory, starting from the first day of the
        // selected month.
        DespesasActivity_.intentBuilder(this).withCategoria(categoria).withSubcategoriaDespesa(subcategoria).withData(startDate.toDate()).start();
    }

    @Override
    protected String getScreenName() {
        return "GraficoSubcategoriasDespesasAnualActivity";
    }
}
