/*
 * Tests budget arithmetic directly through the Orcamentos data class, with expenses saved by
 * despesa as the expense screen saves them. A separate test opens the budgets screen and checks
 * that a row's "Detalhes" menu starts the detail activity. despesa is also shared with
 * CategoriasTest. It looks up the subcategory by name under the category, uses the profile's
 * default account for that date, and returns the saved expense's id.
 */
package cicero.minhasfinancas.categories;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.menu.OrcamentosActivity_;
import cicero.minhasfinancas.activity.orcamentos.DetalhesOrcamentoDespesaActivity_;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.Orcamentos;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.despesa.DespesasFiltrosTest;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.manager.ProfileManager;

/** The rule under budgets: spent and left in the month. */
public class OrcamentoRegrasTest extends AppTestBase {

    /** The budgets screen (locked in the drawer, opened by its intent): a budget row's menu, "Detalhes", opens its detail. */
    @Test
    public void budgetRowMenuOpensItsDetail() {
        startApp();
        // The screen is built with an intent that selects its drawer item, then setup takes it to
        // resumed, bypassing the locked drawer entry.
        ActivityController<OrcamentosActivity_> tela = Robolectric.buildActivity(OrcamentosActivity_.class, OrcamentosActivity_
                .intent(RuntimeEnvironment.getApplication()).selectedItem(BaseDrawerActivity.orcamentosItem).get()).setup();
        DespesasFiltrosTest.mostrar();
        DespesasFiltrosTest.daLinha(tela.get(), "Orçamento geral", R.id.imageButtonMoreInfo).performClick();
        DespesasFiltrosTest.itemDoPopup(R.id.exibir_detalhes);
        // The detail is checked only by the class of the next started intent; it is never opened.
        Intent detalhe = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetalhesOrcamentoDespesaActivity_.class.getName(), detalhe.getComponent().getClassName());
        tela.pause().stop().destroy(); // its list would reload on the next test's broadcasts
    }

    @Test
    public void monthlyBudgetIsSpentByTheCategoryExpensesOfThatMonth() {
        startApp();
        int profile = ProfileManager.getInstance().getProfileId();
        LocalDate hoje = LocalDate.now();
        CategoriaDespesa comida = categoria(profile, "Comida");
        CategoriaDespesa lazer = categoria(profile, "Lazer");

        Orcamentos orcamentos = new Orcamentos();
        // A goal of 500 on Comida from this month; getMeta confirms the goal below.
        orcamentos.createExpenseCategoryBudget(comida, 500, true, false, false, false, 80, hoje);

        // Only Comida expenses of this month count: 120 paid, 30 unpaid. Lazer's 999 and last
        // month's 400 are ignored.
        despesa(profile, comida, "Outros", 120, hoje, true);
        despesa(profile, comida, "Outros", 30, hoje, false);
        despesa(profile, lazer, "Outros", 999, hoje, true);
        despesa(profile, comida, "Outros", 400, hoje.minusMonths(1), true);

        Orcamento orcamento = orcamentos.findBudget(Orcamento.Tipo.DESPESA, comida.getId(), null, hoje);
        assertEquals(500, orcamento.getMeta(), 0.001);
        assertEquals(120, orcamento.getRealizadoPrincipal(), 0.001);   // paid
        assertEquals(30, orcamento.getRealizadoSecundario(), 0.001);   // still to pay
        // Remaining is 500 − 120 − 30 = 350, and percent done is (120 + 30) / 500 = 30, so unpaid
        // expenses count too.
        assertEquals(350, orcamento.getValorRestante(), 0.001);
        assertEquals(30, orcamento.getPercentualRealizado(), 0.001);

        // A monthly budget: the next month starts again from its whole goal
        Orcamento seguinte = orcamentos.findBudget(Orcamento.Tipo.DESPESA, comida.getId(), null, hoje.plusMonths(1));
        // No expenses fall in next month, so its total is 0 and the full 500 remains.
        assertEquals(0, seguinte.getValorTotal(), 0.001);
        assertEquals(500, seguinte.getValorRestante(), 0.001);
        orcamentos.dispose();
    }

    /** A budget that sums its subcategories, given a goal of its own for the month as the goal dialog saves it: that goal holds. */
    @Test
    public void goalSetOnASummingBudgetIsKept() {
        startApp();
        int profile = ProfileManager.getInstance().getProfileId();
        LocalDate hoje = LocalDate.now();
        CategoriaDespesa comida = categoria(profile, "Comida");

        Orcamentos orcamentos = new Orcamentos();
        orcamentos.createExpenseCategoryBudget(comida, 0, true, false, true, false, 80, hoje);
        Orcamento orcamento = orcamentos.findBudget(Orcamento.Tipo.DESPESA, comida.getId(), null, hoje);
        orcamento.setMeta(600);
        // The goal is written the way the goal dialog saves it. Rereading the budget must return
        // 600, the goal set on it, rather than a value recomputed from its subcategories.
        orcamentos.updateWithNextMonth(orcamento, hoje, false);

        assertEquals(600, orcamentos.findBudget(Orcamento.Tipo.DESPESA, comida.getId(), null, hoje).getMeta(), 0.001);
        orcamentos.dispose();
    }

    private static CategoriaDespesa categoria(int profile, String nome) {
        CategoriasDespesa bll = new CategoriasDespesa();
        try {
            return bll.findCategoriaByName(profile, nome);
        } finally {
            bll.disposeDataAccess();
        }
    }

    /** An expense of the category's subcategory of that name, in the default account, paid or not, as the expense screen saves it; returns its id. */
    static long despesa(int profile, CategoriaDespesa categoria, String subcategoria, double valor, LocalDate dia, boolean paga) {
        SubcategoriasDespesas subcategorias = new SubcategoriasDespesas();
        Contas contas = new Contas();
        Despesas despesas = new Despesas();
        try {
            Conta conta = contas.findContaPadrao(profile, dia.toDate());
            Despesa despesa = new Despesa();
            despesa.setProfileId(profile);
            // The description joins the double's text, e.g. 120 gives "Despesa 120.0".
            despesa.setDescricao("Despesa " + valor);
            despesa.setValor(valor);
            despesa.setDataVencimento(dia.toDate());
            despesa.setDataLancamento(dia.toDate());
            despesa.setCategoria(categoria);
            // findByNome resolves the subcategory by name within this category's id.
            despesa.setSubcategoria(subcategorias.findByNome(categoria.getId(), subcategoria));
            // The entity and its id field are both set from the same default account.
            despesa.setConta(conta);
            despesa.setIdConta(conta.getId());
            despesa.setIdCartaoCredito(-1);
            despesa.setIntervalo(30);
            despesa.setEfetivada(paga);
            // A payment date is set only for paid expenses; that is how budgets separate paid from
            // still-to-pay.
            despesa.setDataEfetivacao(paga ? dia.toDate() : null);
            despesas.saveDespesa(despesa);
            return despesa.getId();
        } finally {
            // The three data accesses are disposed in finally, whatever the save does.
            despesas.dispose();
            contas.dispose();
            subcategorias.dispose();
        }
    }
}
