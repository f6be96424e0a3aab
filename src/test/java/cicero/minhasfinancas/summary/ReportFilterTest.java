/*
 * Builds an expense report filter in code, saves it as a temporary report and runs the expense
 * query across months with the filter converted for expenses. Only the month's Comida/Almoço
 * expense should come back.
 */
package cicero.minhasfinancas.summary;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.FiltrosRelatorios;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.SubcategoriaBase;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroRelatorio;

/** The report screen is locked with nothing bought (ReportLockTest); this is the rule its search rests on. */
public class ReportFilterTest extends SummaryTestBase {

    @Test
    public void reportByCategoryAndPeriodListsTheMatchingExpenses() {
        enterMonth();
        // Same subcategory as Mercado but a month earlier, so only the period keeps it out of the
        // result.
        despesa("Feira", 30, dia1.minusMonths(1), "Comida", "Almoço");
        // As the filter form fills and saves its search (fillFilterFromForm, saveFilterInBackground).
        FiltroRelatorio filtro = new FiltroRelatorio();
        filtro.setStartDate(dia1);
        // The period runs from dia1 to the last day of dia1's month.
        filtro.setEndDate(dia1.dayOfMonth().withMaximumValue());
        filtro.setSortKey("4");
        filtro.setStatusFilter("T");
        filtro.setDateReference(Filtro.DataReferencia.VENCIMENTO);
        filtro.setTemporary(true);
        java.util.ArrayList<SubcategoriaBase> categorias = new java.util.ArrayList<>();
        SubcategoriasDespesas subs = new SubcategoriasDespesas();
        cicero.minhasfinancas.dal.CategoriasDespesa cats = new cicero.minhasfinancas.dal.CategoriasDespesa();
        // The category is looked up by name within the filter's profile, then the subcategory by
        // name within that category. A missing name fails here with a null dereference.
        categorias.add(subs.findByNome(cats.findByName(filtro.getProfileId(), "Comida").getId(), "Almoço"));
        cats.dispose();
        subs.dispose();
        filtro.setSubcategories(categorias);
        FiltrosRelatorios filtros = new FiltrosRelatorios();
        filtros.saveTemporaryReport(filtro);
        filtros.dispose();
        // As the expense report screen (DespesasRelatorioActivity) loads it.
        Despesas despesas = new Despesas();
        java.util.List<String> found = new java.util.ArrayList<>();
        for (Despesa d : despesas.queryAcrossMonths(filtro.toDespesaFilter()).second)
            found.add(d.getDescricao() + " " + d.getValor());
        despesas.dispose();
        // Only Mercado 150.5 is expected: Feira falls before the period, and the month's other
        // expenses lie outside Comida/Almoço.
        assertEquals(java.util.Arrays.asList("Mercado 150.5"), found);
    }
}
