/*
 * Yearly chart for one expense category. It supplies the title, the expense loading and the income
 * flag (false) to the base screen, and opens the expense list when a month is picked.
 */
package cicero.minhasfinancas.activity.grafico;

import android.annotation.SuppressLint;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.CategoriasDespesa;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.entity.CategoriaDespesa;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.joda.time.LocalDate;

/**
 * Gastos de uma categoria de despesa mês a mês no ano.
 */
@SuppressLint("Registered")
@EActivity
public class GraficoCategoriasDespesasAnualActivity extends GraficoCategoriasAnualBaseActivity {

    @Extra
    CategoriaDespesa categoria;

    @Override
    protected String getTitulo() {
        return categoria != null ? categoria.getNome() : getString(R.string.despesas);
    }

    @Override
    protected void loadAno(LocalDate inicio) {
        if (categoria != null)
            chartUtil.loadCategoria(inicio, chart, textGastoMes, categoria, new CategoriasDespesa());
    }

    @Override
    protected boolean isReceita() {
        return false;
    }

    @Override
    public void onMonthSelected(LocalDate startDate, LocalDate endDate) {
        // Only the month's start date is passed on; endDate is not used.
        DespesasActivity_.intentBuilder(this).withCategoria(categoria).withData(startDate.toDate()).start();
    }

    @Override
    protected String getScreenName() {
        return "GraficoCategoriasDespesasAnualActivity";
    }
}
