/*
 * Checks that expense filters and drill-down lists show only their matching expenses. The test
 * creates a second account through the accounts screen and saves four expenses through the DAL:
 * paid or pending, in two categories, on two accounts. It then reads the transactions list under
 * each status and category filter, the home summary's breakdown parts, and one account's expense
 * list, comparing sets of descriptions. The public static helpers are shared navigation tools:
 * they open screens, pick menu and popup entries, and climb from a text view to its row. They call
 * mostrar before reading views so loading and layout have finished.
 */
package cicero.minhasfinancas.despesa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.menu.ContasActivity_;
import cicero.minhasfinancas.activity.menu.ResumoChartActivity_;
import cicero.minhasfinancas.dal.CategoriasDespesa;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.base.Transacao;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.views.CardDiscriminacaoFinancaView;

/**
 * The expense list's status and category filters (Transações › Despesas, its menu), and the lists the home
 * summary's breakdown card and an account's row open: each shows only its expenses.
 */
@Config(qualifiers = "+w400dp-h2400dp")
public class DespesasFiltrosTest extends AppTestBase {

    /**
     * CORRENTE must already exist after a first start, because conta(String) fails on a missing
     * account. AZUL is created by the test.
     */
    private static final String CORRENTE = "Minha conta corrente", AZUL = "Banco azul";

    @Test
    public void statusECategoriaFiltramAListaEOsDetalhamentosMostramSoAsSuas() {
        Activity home = home();
        novaConta(home, AZUL);
        // paid and pending (due today, so "próximas do vencimento"), in "Outros" (id 1) and "Carro" (id 3), in two accounts
        despesa("Padaria", "Outros", "Outros", CORRENTE, true);
        despesa("Feira", "Outros", "Outros", AZUL, false);
        despesa("Oficina", "Carro", "Manutenção", AZUL, true);
        despesa("Seguro", "Carro", "Manutenção", CORRENTE, false);

        Activity lista = fromDrawer(home, home.getString(R.string.transacoes));
        // Compared as sets, so list order does not matter.
        assertEquals(set("Padaria", "Feira", "Oficina", "Seguro"), listed(lista));
        assertEquals(set("Padaria", "Oficina"), filtro(lista, R.id.filtro_status_pagas));
        assertEquals(set("Feira", "Seguro"), filtro(lista, R.id.filtro_status_todas_nao_efetivadas));
        assertEquals(set("Feira", "Seguro"), filtro(lista, R.id.filtro_status_proximo_vencimento));
        // Nothing is overdue, because every expense is due today.
        assertEquals(set(), filtro(lista, R.id.filtro_status_vencidas));
        // Status filters replace each other rather than stacking. Ending on "todas" means the
        // category filters below see paid and pending expenses alike.
        assertEquals(set("Padaria", "Feira", "Oficina", "Seguro"), filtro(lista, R.id.filtro_status_todas));
        // the weekday and quick (date) entries sit under their menu items
        assertNotNull(shadowOf(lista).getOptionsMenu().findItem(R.id.filtro_segundas));
        assertNotNull(shadowOf(lista).getOptionsMenu().findItem(R.id.filtro_hoje));
        // Padaria and Feira share "Outros" across both accounts and both statuses.
        assertEquals(set("Padaria", "Feira"), categoria(lista, "Outros", "Outros"));
        assertEquals(set("Oficina", "Seguro"), categoria(lista, "Carro", "Manutenção"));

        // the home summary's expense breakdown: paid, and due soon
        home = open(ResumoChartActivity_.intent(home).selectedItem(BaseDrawerActivity.resumoItem).get());
        // The expense card's paid part lists only the paid expenses; home now refers to the
        // summary screen.
        assertEquals(set("Padaria", "Oficina"), listed(parte(home, true, R.id.linearEfetivados)));
        assertEquals(set("Feira", "Seguro"), listed(parte(home, true, R.id.linearProxVenc)));
        // an account's row, "Transações" › "Despesa"
        assertEquals(set("Feira", "Oficina"), listed(daConta(home, AZUL, R.string.despesa)));
    }

    // ---------------------------------------------------------------------------------------

    public static Set<String> set(String... descricoes) {
        // A HashSet drops duplicates, so two rows with the same description count once.
        return new HashSet<>(Arrays.asList(descricoes));
    }

    /** Lets a screen lay out and load (frames run on the main looper's clock). */
    public static void mostrar() {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Settling again after the clock advance lets work started during the idle complete too.
        settle();
    }

    /** The descriptions of the rows the screen's list holds. */
    public static Set<String> listed(Activity activity) {
        mostrar();
        ListView list = activity.findViewById(R.id.listView);
        Set<String> out = new HashSet<>();
        // Reads the adapter rather than the visible rows, so items scrolled out of view are
        // counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((Transacao) list.getAdapter().getItem(i)).getDescricao());
        return out;
    }

    /** Chooses an item of the list's menu (it must be among the menu's entries), and reads the list. */
    public static Set<String> filtro(Activity lista, int item) {
        // Fails with a clear assertion when the entry is not in the current menu.
        assertNotNull(shadowOf(lista).getOptionsMenu().findItem(item));
        shadowOf(lista).clickMenuItem(item);
        return listed(lista);
    }

    /** The menu's category filter: a category and one of its subcategories chosen in its sheet, "Filtrar". */
    public static Set<String> categoria(Activity lista, String nome, String subcategoria) {
        shadowOf(lista).clickMenuItem(R.id.filtro_categorias);
        mostrar();
        // The category sheet is a dialog fragment tagged "filtro_categorias".
        Dialog sheet = ((DialogFragment) ((FragmentActivity) lista).getSupportFragmentManager().findFragmentByTag("filtro_categorias")).getDialog();
        // The category is chosen before the subcategory. escolher waits after each choice so the
        // sheet can update before the next spinner is read.
        escolher(sheet.findViewById(R.id.spinnerCategorias), nome);
        escolher(sheet.findViewById(R.id.spinnerSubcategorias), subcategoria);
        sheet.findViewById(android.R.id.button1).performClick();
        return listed(lista);
    }

    private static void escolher(Spinner spinner, String nome) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // There is no break, so the last matching entry is selected. With no match, the
            // selection stays as it was and no error is raised.
            if (((CategoriaBase) spinner.getAdapter().getItem(i)).getNome().equals(nome)) spinner.setSelection(i);
        }
        mostrar();
    }

    /** A part of the home summary's breakdown card (expenses or incomes), tapped: the list it opens. */
    public static Activity parte(Activity home, boolean despesas, int parte) {
        mostrar();
        // The home screen may hold several breakdown cards; the one whose isDespesas matches is
        // used.
        CardDiscriminacaoFinancaView card = card(home.getWindow().getDecorView(), despesas);
        card.findViewById(parte).performClick();
        return new DespesasFiltrosTest().follow(home);
    }

    private static CardDiscriminacaoFinancaView card(View view, boolean despesas) {
        // Depth-first search over the view tree. Returns the first match in child order, or null
        // when no card matches.
        if (view instanceof CardDiscriminacaoFinancaView && ((CardDiscriminacaoFinancaView) view).isDespesas() == despesas) {
            return (CardDiscriminacaoFinancaView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CardDiscriminacaoFinancaView found = card(((ViewGroup) view).getChildAt(i), despesas);
            if (found != null) return found;
        }
        return null;
    }

    /** The accounts screen (as the drawer opens it): the row of {@code nome}, its menu's "Transações", then {@code tipo}. */
    public static Activity daConta(Activity from, String nome, int tipo) {
        Activity contas = new DespesasFiltrosTest().open(ContasActivity_.intent(from).selectedItem(BaseDrawerActivity.contasItem).get());
        mostrar();
        View row = withText(contas, nome);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        // The row's menu button opens a popup whose "Transações" entry leads to a dialog of
        // transaction kinds.
        row.findViewById(R.id.menuButton).performClick();
        itemDoPopup(R.id.transacoes);
        View opcao = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), contas.getString(tipo));
        while (!opcao.hasOnClickListeners()) opcao = (View) opcao.getParent();
        // The label itself may not be clickable, so the loop above climbs to its nearest ancestor
        // with a click listener, and that ancestor is clicked.
        opcao.performClick();
        mostrar();
        return new DespesasFiltrosTest().follow(contas);
    }

    /** Chooses the entry {@code id} of the popup menu just shown (a row's or a button's menu). */
    public static void itemDoPopup(int id) {
        mostrar();
        // The popup's content is searched for its ListView, using listIn from ContaAjustesTest.
        ListView menu = cicero.minhasfinancas.contas.ContaAjustesTest.listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == id) {
                menu.performItemClick(null, i, i);
                mostrar();
                return;
            }
        }
        // Reached only when no entry has the id.
        throw new AssertionError("no menu item " + id);
    }

    /** The view {@code id} (its menu button) of the row that shows {@code text}. */
    public static View daLinha(Activity screen, String text, int id) {
        View row = withText(screen, text);
        while (row.findViewById(id) == null) row = (View) row.getParent();
        // The loop climbed from the text's view to the first ancestor that contains id; that
        // descendant is returned.
        return row.findViewById(id);
    }

    /** From the accounts screen's "new account" button (as the drawer opens it): the name, saved. */
    public static void novaConta(Activity from, String nome) {
        Activity contas = new DespesasFiltrosTest().open(ContasActivity_.intent(from).selectedItem(BaseDrawerActivity.contasItem).get());
        contas.findViewById(R.id.novaConta).performClick();
        Activity nova = new DespesasFiltrosTest().follow(contas);
        ((EditText) nova.findViewById(R.id.txtDescricao)).setText(nome);
        shadowOf(nova).clickMenuItem(R.id.action_salvar);
        settle();
        // A finishing screen shows that the save was accepted.
        assertTrue(nova.isFinishing());
    }

    /** The account {@code nome} as the app reads it today. */
    public static Conta conta(String nome) {
        Contas contas = new Contas();
        try {
            // Uses an empty FiltroConta and returns the first account whose description equals
            // nome.
            for (Conta conta : contas.listarContasSimples(new FiltroConta())) if (conta.getDescricao().equals(nome)) return conta;
            throw new AssertionError("no account " + nome);
        } finally {
            // Released in finally, including when the AssertionError is thrown.
            contas.dispose();
        }
    }

    /** An expense due today, saved as the expense screen saves it. */
    private static void despesa(String descricao, String categoria, String subcategoria, String conta, boolean paga) {
        int profile = ProfileManager.getInstance().getProfileId();
        LocalDate hoje = LocalDate.now();
        CategoriasDespesa categorias = new CategoriasDespesa();
        // Finds the category by name within the profile, then the subcategory by name within that
        // category.
        CategoriaDespesa cat = categorias.findByName(profile, categoria);
        categorias.dispose();
        SubcategoriasDespesas subs = new SubcategoriasDespesas();
        Despesa d = new Despesa();
        d.setSubcategoria(subs.findByNome(cat.getId(), subcategoria));
        subs.dispose();
        Conta c = conta(conta);
        d.setDescricao(descricao);
        d.setProfileId(profile);
        d.setDataVencimento(hoje.toDate());
        d.setDataLancamento(hoje.toDate());
        d.setCategoria(cat);
        d.setIntervalo(30);
        d.setRecorrencia(d.getRecorrenciaNenhuma());
        d.setIdCartaoCredito(-1);
        d.setConta(c);
        d.setIdConta(c.getId());
        // The expense counts in the total exactly when its account does.
        d.setSomarTotal(c.isSomar());
        d.setEfetivada(paga);
        // Only paid expenses get an effectivation date.
        if (paga) d.setDataEfetivacao(hoje.toDate());
        // Every expense is worth 10, so only the filters, not the amounts, tell the lists apart.
        d.setValor(10);
        Despesas despesas = new Despesas();
        despesas.saveDespesa(d);
        despesas.dispose();
    }
}
