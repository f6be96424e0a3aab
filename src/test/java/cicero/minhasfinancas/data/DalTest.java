/*
 * Exercises the data-access classes against the database a first start creates, calling them in
 * the order the screens do. The long test saves an expense, an income and a transfer on two new
 * accounts and checks both balances after each save, update and delete. It then takes a credit
 * card through save, read, update and delete. The second test sends another app's expense
 * broadcast and checks that the expense lands on the default account. Every helper opens its own
 * DAL object, reads or writes, and releases it with dispose or try-with-resources. The list
 * helpers query only the current month, through doMes.
 */
package cicero.minhasfinancas.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pixplicity.easyprefs.library.Prefs;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.dal.*;
import cicero.minhasfinancas.entity.*;
import cicero.minhasfinancas.entity.filtro.*;
import cicero.minhasfinancas.manager.ProfileManager;

/** dal/* on the database a first start creates, called as the screens (Nova*, Task*Excluir*, lists) call it. */
public class DalTest extends AppTestBase {

    /**
     * Set once when the class loads, so every save and every month filter in a run uses the same
     * day, even if the clock passes midnight.
     */
    private static final LocalDate HOJE = LocalDate.now();
    /**
     * Holds the started app's profile. It must be set before conta(String, double) and the list
     * helpers run, because they stamp records with it or filter by it.
     */
    private int perfil;

    @Test
    public void transacoesContaECartaoSalvasLidasAlteradasExcluidasComSaldo() {
        // Creates the database and the default data that findMaxRate and the balances below rely
        // on.
        startApp();
        perfil = ProfileManager.getInstance().getProfileId();
        Contas contas = new Contas();
        Conta banco = conta("Banco azul", 1000), outra = conta("Poupança verde", 0);
        // The saldoInicial of 1000 on banco is the base that every balance assertion below starts
        // from.
        contas.salvarConta(banco);
        contas.salvarConta(outra);
        assertEquals("Banco azul", conta(banco.getId()).getDescricao());
        assertEquals(1000, saldo(banco), 0.001);

        CategoriasDespesa categorias = new CategoriasDespesa();
        SubcategoriasDespesas subcategorias = new SubcategoriasDespesas();
        Despesa despesa = new Despesa();
        // findMaxRate gives a category of the profile, and the subcategory is then taken from that
        // same category, so the pair always belongs together.
        despesa.setCategoria(categorias.findMaxRate(perfil));
        despesa.setSubcategoria(subcategorias.findMaxRate(despesa.getCategoria().getId()));
        categorias.dispose();
        subcategorias.dispose();
        despesa.setDescricao("Mercado");
        despesa.setProfileId(perfil);
        despesa.setDataVencimento(HOJE.toDate());
        despesa.setDataLancamento(new Date());
        despesa.setConta(banco);
        // Card id -1 keeps the expense off any card, so its value comes out of banco's balance, as
        // the 3300 check below shows.
        despesa.setIdCartaoCredito(-1);
        despesa.setSomarTotal(true);
        // Paid, with today as the effectivation date, which is what makes it count in the current
        // balance.
        despesa.setEfetivada(true);
        despesa.setDataEfetivacao(HOJE.toDate());
        despesa.setIntervalo(30);
        despesa.setRecorrencia(despesa.getRecorrenciaNenhuma());
        despesa.setValor(200);
        // Despesas is closed by try-with-resources, while the other DAL objects here are released
        // with dispose.
        try (Despesas despesas = new Despesas()) {
            despesas.saveDespesa(despesa);
        }

        CategoriasReceita categoriasReceita = new CategoriasReceita();
        SubcategoriasReceitas subcategoriasReceita = new SubcategoriasReceitas();
        Receita receita = new Receita();
        receita.setCategoria(categoriasReceita.findMaxRate(perfil));
        receita.setSubcategoria(subcategoriasReceita.findMaxRate(receita.getCategoria().getId()));
        categoriasReceita.dispose();
        subcategoriasReceita.dispose();
        receita.setDescricao("Salário");
        receita.setProfileId(perfil);
        receita.setValor(3000);
        receita.setConta(banco);
        receita.setConsiderarConta(true);
        receita.setEfetivada(true);
        receita.setDataEfetivacao(HOJE.toDate());
        receita.setDataLancamento(new Date());
        receita.setDataVencimento(HOJE.toDate());
        receita.setRecorrencia("N");
        Receitas receitas = new Receitas();
        receitas.salvar(receita);
        receitas.dispose();

        transferir(perfil, "Reserva", 500, banco, outra);

        // get(0) is enough because each list holds the month's only transaction of its kind.
        Despesa lida = despesas().get(0);
        Receita recebida = receitas().get(0);
        Transferencia transferida = transferencias().get(0);
        // One joined string compares all three records at once, so a failure shows every value
        // side by side.
        assertEquals("Mercado 200.0 Salário 3000.0 Reserva 500.0", lida.getDescricao() + " " + lida.getValor() + " "
                + recebida.getDescricao() + " " + recebida.getValor() + " " + transferida.getDescricao() + " " + transferida.getValor());
        // 1000 - 200 + 3000 - 500 = 3300. The transfer's 500 leaves banco and arrives on outra, as
        // the next line checks.
        assertEquals(1000 - 200 + 3000 - 500, saldo(banco), 0.001);
        assertEquals(500, saldo(outra), 0.001);

        // The test edits a second, fresh read, so lida keeps the old values. updateDespesa
        // receives lida as the record before the change.
        Despesa despesaAlterada = despesas().get(0);
        despesaAlterada.setValor(250);
        try (Despesas despesas = new Despesas()) {
            despesas.updateDespesa(lida, despesaAlterada, null, false, HOJE.toDate());
        }
        Receita receitaAlterada = receitas().get(0);
        receitaAlterada.setValor(3100);
        receitas = new Receitas();
        // Same old-and-new pattern. For the income the date passed is the first day of the month,
        // while the expense and the transfer pass today.
        receitas.atualizarReceita(recebida, receitaAlterada, null, HOJE.withDayOfMonth(1).toDate());
        receitas.dispose();
        Transferencia transferenciaAlterada = transferencias().get(0);
        transferenciaAlterada.setValor(400);
        Transferencias transferencias = new Transferencias();
        transferencias.updateTransferencia(transferida, transferenciaAlterada, null, HOJE.toDate());
        transferencias.dispose();
        Conta bancoAlterado = conta(banco.getId());
        bancoAlterado.setDescricao("Banco anil");
        contas.atualizarConta(bancoAlterado);

        assertEquals("250.0 3100.0 400.0", despesas().get(0).getValor() + " " + receitas().get(0).getValor() + " "
                + transferencias().get(0).getValor());
        assertEquals("Banco anil", conta(banco.getId()).getDescricao());
        // 1000 - 250 + 3100 - 400 = 3450: each update replaces the old amount in the balance
        // rather than adding to it.
        assertEquals(1000 - 250 + 3100 - 400, saldo(banco), 0.001);
        assertEquals(400, saldo(outra), 0.001);

        ContaSaldoV2 saldos = new ContaSaldoV2();
        LocalDate mes = HOJE.withDayOfMonth(1);
        try (Despesas despesas = new Despesas()) {
            despesas.deleteDespesa(despesas().get(0), false);
        }
        // After each delete, the month's balances are recomputed for the accounts involved, tagged
        // with the kind of transaction removed. The transfer's refresh names both accounts.
        saldos.refreshAccountBalances(mes, banco.getId(), null, ContaSaldoV2.Atualizacao.Despesas);
        receitas = new Receitas();
        receitas.excluir(receitas().get(0), false);
        receitas.dispose();
        saldos.refreshAccountBalances(mes, banco.getId(), null, ContaSaldoV2.Atualizacao.Receitas);
        transferencias = new Transferencias();
        transferencias.deleteTransferencia(transferencias().get(0), false);
        transferencias.dispose();
        saldos.refreshAccountBalances(mes, banco.getId(), outra.getId(), ContaSaldoV2.Atualizacao.Transferencias);
        saldos.dispose();
        assertTrue(despesas().isEmpty() && receitas().isEmpty() && transferencias().isEmpty());
        // With all three transactions gone, both accounts are back to their starting values, 1000
        // and 0.
        assertEquals(1000, saldo(banco), 0.001);
        assertEquals(0, saldo(outra), 0.001);
        contas.excluir(conta(outra.getId()));
        // After excluir, the lookup by id and date returns null.
        assertNull(conta(outra.getId()));
        contas.dispose();

        CartoesCredito cartoes = new CartoesCredito();
        CartaoCredito cartao = new CartaoCredito();
        cartao.setProfileId(perfil);
        cartao.setNome("Visa azul");
        cartao.setLimite(5000);
        // Any card type works here; the test uses the first constant.
        cartao.setTipo(CartaoCredito.Tipo.values()[0]);
        cartao.setDiaVencimentoFatura(10);
        cartao.setDiaFechamentoFatura(3);
        cartao.setConta(banco);
        // Both the Conta object and its id are set, with contaVinculada, so the card is tied to
        // banco.
        cartao.setIdConta(banco.getId());
        cartao.setContaVinculada(true);
        cartoes.save(cartao);
        // Cards are read by id for a given date. After delete, the same lookup returns null.
        CartaoCredito cartaoLido = cartoes.findById(cartao.getId(), HOJE.toDate());
        assertEquals("Visa azul 5000.0", cartaoLido.getNome() + " " + cartaoLido.getLimite());
        cartaoLido.setLimite(6000);
        // update receives the stored card as the old state and the edited copy as the new one.
        cartoes.update(cartoes.findById(cartao.getId(), HOJE.toDate()), cartaoLido, HOJE);
        assertEquals(6000, cartoes.findById(cartao.getId(), HOJE.toDate()).getLimite(), 0.001);
        cartoes.delete(cartoes.findById(cartao.getId(), HOJE.toDate()));
        assertNull(cartoes.findById(cartao.getId(), HOJE.toDate()));
        cartoes.dispose();
    }

    /** Another app's ADD_TRANSACTION_SEND as the first start (plugin allowed): the database comes up, default account used. */
    @Test
    public void despesaDeOutroAppNumInicioSemTelaVaiParaAContaPadrao() {
        // The broadcast is handled only with this preference on, so it is set before anything
        // starts the app.
        Prefs.putBoolean("CHK_ALLOW_MF_PLUGIN", true);
        Intent intent = new Intent("cicero.minhasfinancas.action.ADD_TRANSACTION_SEND");
        // The JSON names the category and subcategory by text, and asks for the default account
        // instead of giving an account id.
        intent.putExtra("transaction", "{\"transactionType\":\"EXPENSE\",\"defaultAccount\":true,\"amount\":30,"
                + "\"description\":\"Cinema\",\"category\":\"Lazer\",\"subcategory\":\"Cinema\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Lets the receiver, and the app start it triggers, finish before the database is read.
        settle();
        // Read only after the broadcast, because the broadcast is what first started the app.
        perfil = ProfileManager.getInstance().getProfileId();
        Contas contas = new Contas();
        long padrao = contas.findContaPadrao(perfil, new Date()).getId();
        contas.dispose();
        List<Despesa> salvas = despesas();
        assertEquals(1, salvas.size());
        assertEquals("Cinema", salvas.get(0).getDescricao());
        // The saved expense carries the id of the account that findContaPadrao returns for the
        // profile.
        assertEquals(padrao, salvas.get(0).getIdConta());
    }

    /** A paid transfer of this month, as NovaTransferenciaActivity.createNewTransfer saves it. */
    public static void transferir(int perfil, String descricao, double valor, Conta de, Conta para) {
        // Marked contabilizada with today's effectivation date, the transfer moves both balances
        // at once, as the checks after the call show.
        Transferencia t = new Transferencia();
        t.setDescricao(descricao);
        t.setProfileId(perfil);
        t.setIdContaOrigem(de.getId());
        t.setIdContaDestino(para.getId());
        t.setContaOrigem(de);
        t.setContaDestino(para);
        t.setDataVencimento(HOJE.toDate());
        t.setContabilizada(true);
        t.setDataEfetivacao(HOJE.toDate());
        t.setValor(valor);
        t.setRecorrencia(t.getRecorrenciaNenhuma());
        t.setIntervalo(30);
        t.setIdOrigem(-1L);
        t.setNumeroParcela(0);
        t.setNumeroParcelas(0);
        Transferencias transferencias = new Transferencias();
        transferencias.saveTransferencia(t);
        transferencias.dispose();
    }

    private Conta conta(String nome, double saldoInicial) {
        Conta conta = new Conta();
        conta.setDescricao(nome);
        conta.getSaldo().setSaldoInicial(saldoInicial);
        conta.setSomar(true);
        conta.setDataLancamento(new Date());
        conta.setProfileId(perfil);
        conta.setIdCategoria(-1);
        return conta;
    }

    /**
     * Reads the stored account as of today. Returns null once the account has been deleted.
     */
    private static Conta conta(long id) {
        Contas contas = new Contas();
        Conta conta = contas.findContaByIdAndDate(id, HOJE.toDate());
        contas.dispose();
        return conta;
    }

    /**
     * Always re-reads from the database, so the result is the stored balance and not whatever the
     * in-memory Conta holds.
     */
    private static double saldo(Conta conta) {
        return conta(conta.getId()).getSaldo().getSaldoAtual();
    }

    /**
     * Narrows any filter to the profile and to HOJE's month, from the first to the last day. The
     * type parameter returns the same filter subtype, so each DAL query accepts it.
     */
    private static <F extends cicero.minhasfinancas.entity.filtro.Filtro> F doMes(F filtro, int perfil) {
        filtro.setProfileId(perfil);
        filtro.setStartDate(HOJE.withDayOfMonth(1).toDate());
        filtro.setEndDate(HOJE.dayOfMonth().withMaximumValue().toDate());
        return filtro;
    }

    private List<Despesa> despesas() {
        try (Despesas despesas = new Despesas()) {
            // queryAcrossMonths returns a pair whose second element is the list of expenses.
            return despesas.queryAcrossMonths(doMes(new FiltroDespesa(), perfil)).second;
        }
    }

    private List<Receita> receitas() {
        Receitas receitas = new Receitas();
        // Incomes come back in the same pair shape, while transfers below come back as a plain
        // list.
        List<Receita> lista = receitas.listarPorPeriodo(doMes(new FiltroReceita(), perfil)).second;
        receitas.dispose();
        return lista;
    }

    private List<Transferencia> transferencias() {
        Transferencias transferencias = new Transferencias();
        List<Transferencia> lista = transferencias.listFiltered(doMes(new FiltroTransferencia(), perfil));
        transferencias.dispose();
        return lista;
    }
}
