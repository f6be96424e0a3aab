/*
 * Shows one income category's monthly values across a year. It fills the base class's year chart
 * through chartUtil and, when a month is picked, opens the income list for that category and
 * month.
 */
package cicero.minhasfinancas.activity.grafico;

import android.annotation.SuppressLint;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.activity.receita.ReceitasActivity_;
import cicero.minhasfinancas.entity.CategoriaReceita;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.joda.time.LocalDate;

/**
 * Receitas de uma categoria mês a mês no ano.
 */
@SuppressLint("Registered")
@EActivity
public class GraficoCategoriasReceitasAnualActivity extends GraficoCategoriasAnualBaseActivity {

    @Extra
    CategoriaReceita categoria;

    @Override
    protected String getTitulo() {
        // Falls back to the generic incomes title when no category extra was passed.
        return categoria != null ? categoria.getNome() : getString(R.string.receitas);
    }

    @Override
    protected void loadAno(LocalDate inicio) {
        // Without a category nothing is loaded, so the chart stays empty.
        if (categoria != null)
            chartUtil.loadCategoria(inicio, chart, textGastoMes, categoria, new CategoriasReceita());
    }

    @Override
    protected boolean isReceita() {
        return true;
    }

    @Override
    public void onMonthSelected(LocalDate startDate, LocalDate endDate) {
        // The list opens at the first day of the selected month; endDate is not used.
        ReceitasActivity_.createIntent(this).withCategoriaReceita(categoria).withData(startDate.toDate()).start();
    }

    @Override
    protected String getScreenName() {
        return "GraficoCategoriasReceitasAnualActivity";
    }
}
