/*
 * Shared setup for the summary tests. enterMonth seeds one income and two expenses on the first
 * two days of the current month, all paid and on the default account, by building entities and
 * saving them through the data-access classes. conta, despesa and receita each open a data-access
 * object, read or write with it, and dispose it before returning. dayViews and ticker read the
 * screen for subclasses.
 */
package cicero.minhasfinancas.summary;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.robolectric.RuntimeEnvironment;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.manager.ProfileManager;

/**
 * Home summary, calendar, charts, the report lock and the default-account widget, on expenses and an income
 * entered the way the expense and income screens save them. One test a class: each class runs in its own JVM,
 * and the app keeps static state (preferences, connections) between tests of one JVM.
 */
public abstract class SummaryTestBase extends AppTestBase {

    protected final Context context = RuntimeEnvironment.getApplication();
    /**
     * dia1 is the first of the current month and dia2 the day after, so the seeded entries always
     * fall in the month being viewed.
     */
    protected final LocalDate dia1 = LocalDate.now().withDayOfMonth(1);
    protected final LocalDate dia2 = dia1.plusDays(1);

    /** The month's expenses and income, entered after the start brings the database up (as the splash screen does). */
    protected void enterMonth() {
        // The database must be brought up first: the categories and the default account that
        // despesa and receita look up come from it.
        DatabaseUpdater.updateDatabaseIfNeeded();
        receita("Salario", 1000, dia1);
        despesa("Mercado", 150.5, dia1, "Comida", "Almoço");
        despesa("Oficina", 49.5, dia2, "Carro", "Manutenção");
    }

    protected Conta conta() {
        Contas contas = new Contas();
        // The default account is looked up as of dia1.
        Conta conta = contas.findContaPadrao(ProfileManager.getInstance().getProfileId(), dia1.toDate());
        contas.dispose();
        return conta;
    }

    protected void despesa(String descricao, double valor, LocalDate data, String categoria, String subcategoria) {
        int profile = ProfileManager.getInstance().getProfileId();
        cicero.minhasfinancas.dal.CategoriasDespesa categorias = new cicero.minhasfinancas.dal.CategoriasDespesa();
        CategoriaDespesa cat = categorias.findByName(profile, categoria);
        categorias.dispose();
        SubcategoriasDespesas subs = new SubcategoriasDespesas();
        Conta conta = conta();
        Despesa d = new Despesa();
        d.setDescricao(descricao);
        d.setProfileId(profile);
        d.setDataVencimento(data.toDate());
        d.setDataLancamento(data.toDate());
        d.setCategoria(cat);
        // The subcategory is found by name inside the chosen category, so the pair must exist
        // together, as "Comida" with "Almoço" does.
        d.setSubcategoria(subs.findByNome(cat.getId(), subcategoria));
        subs.dispose();
        d.setIntervalo(30);
        d.setEconomiaMensal(true);
        // getRecorrenciaNenhuma gives the no-repeat value, so the expense occurs once.
        d.setRecorrencia(d.getRecorrenciaNenhuma());
        d.setIdCartaoCredito(-1);
        d.setConta(conta);
        d.setIdConta(conta.getId());
        // Whether the expense counts in totals follows the account's own isSomar setting.
        d.setSomarTotal(conta.isSomar());
        // Marked paid on its own date, so the expense is already out of the balance from that day
        // on.
        d.setEfetivada(true);
        d.setDataEfetivacao(data.toDate());
        d.setValor(valor);
        Despesas despesas = new Despesas();
        despesas.saveDespesa(d);
        despesas.dispose();
    }

    protected void receita(String descricao, double valor, LocalDate data) {
        int profile = ProfileManager.getInstance().getProfileId();
        cicero.minhasfinancas.dal.CategoriasReceita categorias = new cicero.minhasfinancas.dal.CategoriasReceita();
        // Income goes under the category and subcategory named by R.string.outros.
        CategoriaReceita cat = categorias.findByName(profile, context.getString(R.string.outros));
        categorias.dispose();
        SubcategoriasReceitas subs = new SubcategoriasReceitas();
        Receita r = new Receita();
        r.setDescricao(descricao);
        r.setProfileId(profile);
        r.setDataVencimento(data.toDate());
        r.setDataLancamento(data.toDate());
        r.setValor(valor);
        r.setCategoria(cat);
        r.setSubcategoria(subs.findByName(cat.getId().intValue(), context.getString(R.string.outros)));
        subs.dispose();
        r.setConta(conta());
        r.setConsiderarConta(true);
        r.setEfetivada(true);
        r.setDataEfetivacao(data.toDate());
        r.setObs("");
        r.setEstatisticas(true);
        Receitas receitas = new Receitas();
        receitas.salvar(r);
        receitas.dispose();
    }

    protected static java.util.List<TextView> dayViews(View view) {
        java.util.List<TextView> out = new java.util.ArrayList<>();
        // Collects shown TextViews depth first, in child order. A hidden group's children are
        // still visited, but isShown rejects them.
        if (view instanceof TextView && view.isShown())
            out.add((TextView) view);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                out.addAll(dayViews(((android.view.ViewGroup) view).getChildAt(i)));
        return out;
    }

    protected static String ticker(Activity activity, int id) {
        // The amount is read from the TickerView itself, which holds it in place of a TextView.
        return ((com.robinhood.ticker.TickerView) activity.findViewById(id)).getText();
    }

}
