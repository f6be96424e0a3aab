/*
 * Annual line chart of one income subcategory, month by month, built on
 * GraficoCategoriasAnualBaseActivity. The base class calls loadAno for the year being shown, and
 * this class hands the chart, the month total view and the category/subcategory pair to
 * chartUtil.loadSubcategoria. Tapping a month opens the income list filtered by the same pair,
 * starting at that month.
 */
package cicero.minhasfinancas.activity.grafico;

import android.annotation.SuppressLint;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.activity.receita.ReceitasActivity_;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.SubcategoriaReceita;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.joda.time.LocalDate;

/**
 * Receitas de uma subcategoria mês a mês no ano.
 */
@SuppressLint("Registered")
@EActivity
public class GraficoSubcategoriasReceitasAnualActivity extends GraficoCategoriasAnualBaseActivity {

    @Extra
    CategoriaReceita categoria;

    @Extra
    SubcategoriaReceita subcategoria;

    @Override
    protected String getTitulo() {
        // Without a subcategory extra the title falls back to the generic income label.
        return subcategoria != null ? subcategoria.getNome() : getString(R.string.receitas);
    }

    @Override
    protected void loadAno(LocalDate inicio) {
        // As linhas de subcategoria e os orçamentos abrem o gráfico só com a subcategoria: a categoria vem do seu id.
        if (categoria == null && subcategoria != null) {
            // The category is looked up once and kept in the field, so later years and
            // onMonthSelected reuse it; the DAO is disposed right after the lookup.
            CategoriasReceita categorias = new CategoriasReceita();
            categoria = categorias.findById(subcategoria.getIdCategoria());
            categorias.dispose();
        }
        // With no subcategory nothing is loaded for the year.
        if (subcategoria != null)
            chartUtil.loadSubcategoria(inicio, chart, textGastoMes, categoria, subcategoria, new SubcategoriasReceitas());
    }

    @Override
    protected boolean isReceita() {
        return true;
    }

    @Override
    public void onMonthSelected(LocalDate startDate, LocalDate endDate) {
        // The list opens at the start date of the tapped month; endDate is not passed on.
        ReceitasActivity_.createIntent(this).withCategoriaReceita(categoria).withSubcategoriaReceita(subcategoria).withData(startDate.toDate()).start();
    }

    @Override
    protected String getScreenName() {
        return "GraficoSubcategoriasReceitasAnualActivity";
    }
}
