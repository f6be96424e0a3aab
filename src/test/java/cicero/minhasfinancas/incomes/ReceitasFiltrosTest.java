/*
 * Saves four incomes straight through the data layer, then checks by description which of them the
 * incomes list keeps under each status and category filter, and which appear in the home summary's
 * received breakdown and in one account's income list. The list-reading and filter helpers are
 * imported statically from DespesasFiltrosTest, so the same helpers serve both expense and income
 * screens.
 */
package cicero.minhasfinancas.incomes;

import static cicero.minhasfinancas.despesa.DespesasFiltrosTest.categoria;
import static cicero.minhasfinancas.despesa.DespesasFiltrosTest.conta;
import static cicero.minhasfinancas.despesa.DespesasFiltrosTest.daConta;
import static cicero.minhasfinancas.despesa.DespesasFiltrosTest.filtro;
import static cicero.minhasfinancas.despesa.DespesasFiltrosTest.listed;
import static cicero.minhasfinancas.despesa.DespesasFiltrosTest.novaConta;
import static cicero.minhasfinancas.despesa.DespesasFiltrosTest.parte;
import static cicero.minhasfinancas.despesa.DespesasFiltrosTest.set;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.annotation.Config;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.menu.ResumoChartActivity_;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.manager.ProfileManager;

/**
 * The income list's status and category filters (Transações › Receitas, its menu), and the lists the home
 * summary's breakdown card and an account's row open: each shows only its incomes.
 */
@Config(qualifiers = "+w400dp-h2400dp")
public class ReceitasFiltrosTest extends AppTestBase {

    @Test
    public void statusECategoriaFiltramAListaEOsDetalhamentosMostramSoAsSuas() {
        Activity home = home();
        // A second account lets the per-account list be told apart from the default account.
        novaConta(home, "Banco azul");
        // received and pending (due today), in "Outros" (id 1) and "Vendas", in two accounts
        receita("Salário", "Outros", "Minha conta corrente", true);
        // Each income combines one status, one category and one account, so every filter below
        // keeps a distinct pair: received Salário and Bicicleta, pending Bônus and Carro, Outros
        // Salário and Bônus, Vendas Bicicleta and Carro.
        receita("Bônus", "Outros", "Banco azul", false);
        receita("Bicicleta", "Vendas", "Banco azul", true);
        receita("Carro", "Vendas", "Minha conta corrente", false);

        Activity lista = fromDrawer(home, home.getString(R.string.transacoes));
        // The incomes tab is chosen by its label inside the transactions screen.
        IncomesTest.tap(withText(lista, home.getString(R.string.receitas)));
        assertEquals(set("Salário", "Bônus", "Bicicleta", "Carro"), listed(lista));
        assertEquals(set("Salário", "Bicicleta"), filtro(lista, R.id.filtro_status_pagas));
        // The not-yet-received filter gives exactly the complement of the received one.
        assertEquals(set("Bônus", "Carro"), filtro(lista, R.id.filtro_status_todas_nao_efetivadas));
        // Choosing all again brings back the full set, so the earlier status choices did not
        // stick.
        assertEquals(set("Salário", "Bônus", "Bicicleta", "Carro"), filtro(lista, R.id.filtro_status_todas));
        assertEquals(set("Salário", "Bônus"), categoria(lista, "Outros", "Outros"));
        assertEquals(set("Bicicleta", "Carro"), categoria(lista, "Vendas", "Outros"));

        // the home summary's income breakdown: received; an account's row, "Transações" › "Receita"
        home = open(ResumoChartActivity_.intent(home).selectedItem(BaseDrawerActivity.resumoItem).get());
        // The breakdown's received section lists only the received incomes, whatever their
        // account.
        assertEquals(set("Salário", "Bicicleta"), listed(parte(home, false, R.id.linearEfetivados)));
        // Banco azul's income list holds both its pending Bônus and its received Bicicleta.
        assertEquals(set("Bônus", "Bicicleta"), listed(daConta(home, "Banco azul", R.string.receita)));
    }

    /** An income due today, saved as the income screen saves it. */
    private static void receita(String descricao, String categoria, String conta, boolean recebida) {
        int profile = ProfileManager.getInstance().getProfileId();
        LocalDate hoje = LocalDate.now();
        CategoriasReceita categorias = new CategoriasReceita();
        // The category must already exist under that name for the profile; a null result would
        // fail at cat.getId() below.
        CategoriaReceita cat = categorias.findByName(profile, categoria);
        categorias.dispose();
        SubcategoriasReceitas subs = new SubcategoriasReceitas();
        Receita r = new Receita();
        // Every income gets the subcategory named Outros within its own category.
        r.setSubcategoria(subs.findByName(cat.getId().intValue(), "Outros"));
        subs.dispose();
        Conta c = conta(conta);
        r.setDescricao(descricao);
        r.setProfileId(profile);
        r.setDataVencimento(hoje.toDate());
        r.setDataLancamento(hoje.toDate());
        // All values are equal, so the assertions tell incomes apart only by description.
        r.setValor(10);
        r.setCategoria(cat);
        r.setConta(c);
        r.setConsiderarConta(true);
        r.setEfetivada(recebida);
        // Only received incomes get a receipt date, which is today.
        if (recebida) r.setDataEfetivacao(hoje.toDate());
        r.setObs("");
        r.setEstatisticas(true);
        // Saving through the data layer skips the income form entirely.
        Receitas receitas = new Receitas();
        receitas.salvar(r);
        receitas.dispose();
    }
}
