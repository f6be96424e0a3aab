package cicero.minhasfinancas.despesa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.despesa.DespesaDetalhesActivity_;
import cicero.minhasfinancas.activity.despesa.NovaDespesaActivity_;
import cicero.minhasfinancas.activity.menu.TransacoesActivity_;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.fragment.menu.DespesasFragment;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.views.MfEditText;

/** The expense jobs as a user meets them: the month list from the drawer, its floating menu, the expense screens. */
@Config(qualifiers = "+w400dp-h1600dp")
public class DespesasTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();
    private final LocalDate hoje = LocalDate.now();

    @Test
    public void despesasDaContaNaListaDoMesComTotaisPagoENaoPago() {
        Activity lista = doMenu();
        salvar(preencher(nova(lista, R.id.novaDespesaSheet), "Mercado", 150.5));
        Activity luz = preencher(nova(lista, R.id.novaDespesaSheet), "Luz", 80);
        luz.findViewById(R.id.buttonPendente).performClick();
        salvar(luz);

        lista = lista();
        assertTrue(texts(lista).containsAll(List.of("Mercado", "Luz", NumberUtil.formatCurrency(150.5), NumberUtil.formatCurrency(80))));
        assertEquals(NumberUtil.formatCurrency(230.5), String.valueOf(((AppCompatActivity) lista).getSupportActionBar().getSubtitle()));

        shadowOf(lista).clickMenuItem(R.id.detalhar);
        settle();
        Dialog totais = ((DialogFragment) ((FragmentActivity) lista).getSupportFragmentManager()
                .findFragmentByTag("detalhes_despesas")).getDialog();
        assertEquals(NumberUtil.formatCurrency(150.5), ((TextView) totais.findViewById(R.id.txtPagos)).getText().toString());
        assertEquals(NumberUtil.formatCurrency(80), ((TextView) totais.findViewById(R.id.txtNaoPagos)).getText().toString());
        assertEquals(NumberUtil.formatCurrency(230.5), ((TextView) totais.findViewById(R.id.txtTotal)).getText().toString());
    }

    @Test
    public void compraParceladaNoCartaoCaiNasFaturasSeguintes() {
        Activity lista = doMenu();
        // no card yet: the floating menu offers to register one (closing day 3, due day 10: the form's defaults)
        menu(lista, R.id.novaDespesaCartaoSheet);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.cadastrar)).performClick();
        Activity cartao = follow(lista);
        ((EditText) cartao.findViewById(R.id.txtNomeCartao)).setText("Visa azul");
        shadowOf(cartao).clickMenuItem(R.id.action_salvar);
        settle();
        assertTrue(cartao.isFinishing());

        Activity form = nova(lista, R.id.novaDespesaCartaoSheet);
        LocalDate compra = hoje.withDayOfMonth(15);
        data(form, compra);
        preencher(form, "Geladeira", 300);
        parcelas(form, 3);
        salvar(form);

        // bought after the closing day: installment i is in the invoice of month i after the purchase, due on the 10th
        assertTrue(doMes(compra).isEmpty());
        for (int i = 1; i <= 3; i++) {
            List<Despesa> fatura = doMes(compra.plusMonths(i));
            assertEquals(1, fatura.size());
            assertEquals(compra.plusMonths(i).withDayOfMonth(10), fatura.get(0).getDataVencimentoDT());
            assertEquals(100, fatura.get(0).getValor(), 0.001);
            assertEquals(i, (int) fatura.get(0).getNumeroParcela());
            assertEquals(3, (int) fatura.get(0).getNumeroParcelas());
        }
        assertTrue(doMes(compra.plusMonths(4)).isEmpty());

        lista = lista();
        lista.findViewById(R.id.btnNextMonth).performClick();
        mostrar();
        assertTrue(texts(lista).toString(), texts(lista).contains(NumberUtil.formatCurrency(100)));
        // "Agrupar despesas de cartões" (on by default): the card's purchases make one row under its name
        assertTrue(texts(lista).toString(), texts(lista).contains("Visa azul") && !texts(lista).contains("Geladeira"));
    }

    @Test
    public void abrePagaEditaEExcluiUmaDespesa() {
        Activity lista = doMenu();
        Activity form = preencher(nova(lista, R.id.novaDespesaSheet), "Aluguel", 1200);
        form.findViewById(R.id.buttonPendente).performClick();
        salvar(form);

        lista = lista();
        View linha = withText(lista, "Aluguel");
        while (!(linha.getParent() instanceof ListView)) {
            linha = (View) linha.getParent();
        }
        linha.performClick();
        Activity detalhe = follow(lista);
        assertEquals(DespesaDetalhesActivity_.class, detalhe.getClass());
        assertFalse(doMes(hoje).get(0).isEfetivada());

        detalhe.findViewById(R.id.checkSatus).performClick();
        settle();
        assertTrue(doMes(hoje).get(0).isEfetivada());

        detalhe.findViewById(R.id.buttonEdit).performClick();
        Activity edita = follow(detalhe);
        assertEquals("Aluguel", ((EditText) edita.findViewById(R.id.txtDescricao)).getText().toString());
        ((MfEditText) edita.findViewById(R.id.txtValor)).setValor(1250);
        salvar(edita);
        assertEquals(1250, doMes(hoje).get(0).getValor(), 0.001);
        assertEquals(1, doMes(hoje).size());

        shadowOf(detalhe).clickMenuItem(R.id.excluir);
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(detalhe.isFinishing());
        assertTrue(doMes(hoje).isEmpty());
        assertFalse(texts(lista()).contains("Aluguel"));
    }

    /** Installments from an account: the total split evenly, month by month, keeping the day (clamped in short months). */
    @Test
    public void parcelasMesAMesMantemODia() {
        Activity form = preencher(nova(lista(), R.id.novaDespesaSheet), "Curso", 100);
        LocalDate primeira = new LocalDate(hoje.getYear() + 1, 1, 31);
        data(form, primeira);
        parcelas(form, 3);
        salvar(form);

        LocalDate fevereiro = new LocalDate(primeira.getYear(), 2, 1).dayOfMonth().withMaximumValue();
        LocalDate[] vencimentos = {primeira, fevereiro, new LocalDate(primeira.getYear(), 3, 31)};
        for (int i = 0; i < 3; i++) {
            List<Despesa> mes = doMes(vencimentos[i]);
            assertEquals(1, mes.size());
            assertEquals(vencimentos[i], mes.get(0).getDataVencimentoDT());
            assertEquals(33.33, mes.get(0).getValor(), 0.001);
            assertEquals(i + 1, (int) mes.get(0).getNumeroParcela());
            assertFalse(mes.get(0).isEfetivada());
        }
    }

    /** A fixed expense shows in every following month, unpaid there even when this month's is paid. */
    @Test
    public void fixaSeRepeteNosMesesSeguintes() {
        Activity form = preencher(nova(lista(), R.id.novaDespesaSheet), "Internet", 99.9);
        ((Spinner) form.findViewById(R.id.spinnerRecorrencia)).setSelection(2);
        mostrar();
        salvar(form);

        assertTrue(doMes(hoje).get(0).isEfetivada());
        for (int i = 1; i <= 3; i++) {
            List<Despesa> mes = doMes(hoje.plusMonths(i));
            assertEquals(1, mes.size());
            assertEquals("Internet", mes.get(0).getDescricao());
            assertEquals(99.9, mes.get(0).getValor(), 0.001);
            assertFalse(mes.get(0).isEfetivada());
        }
        assertTrue(doMes(hoje.minusMonths(1)).isEmpty());
    }

    /** A paid fixed expense started in a past year is paid in every month from then up to this one. */
    @Test
    public void fixaDeAnoPassadoFicaPagaAteEsteMes() {
        LocalDate inicio = hoje.minusMonths(13);
        Activity form = preencher(nova(lista(), R.id.novaDespesaSheet), "Aluguel", 800);
        ((Spinner) form.findViewById(R.id.spinnerRecorrencia)).setSelection(2);
        mostrar();
        data(form, inicio);
        salvar(form);

        for (int i = 0; i <= 13; i++) assertTrue(doMes(inicio.plusMonths(i)).get(0).isEfetivada());
    }

    /** The subcategory chosen before the due date stays chosen; "Não somar no saldo geral", ticked by its label, is saved. */
    @Test
    public void formularioMantemSubcategoriaAposDataENaoSoma() {
        Activity form = preencher(nova(lista(), R.id.novaDespesaSheet), "Condomínio", 400);
        escolher(form.findViewById(R.id.spinnerCategoria), app.getString(R.string.moradia));
        escolher(form.findViewById(R.id.spinnerSubcategoria), app.getString(R.string.fixas));
        LocalDate vencimento = hoje.plusMonths(1);
        data(form, vencimento);
        assertEquals(app.getString(R.string.fixas), String.valueOf(((Spinner) form.findViewById(R.id.spinnerSubcategoria)).getSelectedItem()));
        withText(form, app.getString(R.string.opca_para_nao_somar)).performClick();
        salvar(form);

        Despesa salva = doMes(vencimento).get(0);
        assertEquals(app.getString(R.string.fixas), salva.getSubcategoria().getNome());
        assertFalse(salva.isSomarTotal());
    }

    /** The list menu's "Filtro recorrência": fixed, instalments or none, each shows only its own. */
    @Test
    public void filtroDeRecorrenciaMostraSoASua() {
        Activity lista = doMenu();
        salvar(preencher(nova(lista, R.id.novaDespesaSheet), "Padaria", 10));
        Activity form = preencher(nova(lista, R.id.novaDespesaSheet), "Internet", 99.9);
        ((Spinner) form.findViewById(R.id.spinnerRecorrencia)).setSelection(2);
        mostrar();
        salvar(form);
        form = preencher(nova(lista, R.id.novaDespesaSheet), "Curso", 100);
        parcelas(form, 3);
        salvar(form);

        assertEquals(DespesasFiltrosTest.set("Internet"), DespesasFiltrosTest.filtro(lista, R.id.filtro_fixas));
        assertEquals(DespesasFiltrosTest.set("Curso"), DespesasFiltrosTest.filtro(lista, R.id.filtro_parceladas));
        assertEquals(DespesasFiltrosTest.set("Padaria"), DespesasFiltrosTest.filtro(lista, R.id.filtro_nenhuma));
    }

    /** A photo taken with the form's camera button is the saved expense's attachment. */
    @Test
    public void fotoDaCameraEOAnexoDaDespesaSalva() {
        Activity form = preencher(nova(doMenu(), R.id.novaDespesaSheet), "Mercado", 50);
        takePhoto(form);
        salvar(form);

        String anexo = doMes(hoje).get(0).getDriveId();
        assertTrue(anexo, anexo != null && new File(Uri.parse(anexo).getPath()).isFile());
    }

    // ---------------------------------------------------------------------------------------

    /** Picks the entry named {@code nome} in the form's spinner, as a user does. */
    private static void escolher(Spinner spinner, String nome) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (nome.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                mostrar();
                return;
            }
        }
        throw new AssertionError(nome + " is not in the spinner");
    }

    /** Home after the first-run screen, then "Transações" in its drawer: its first tab is the month's expenses. */
    private Activity doMenu() {
        Activity home = home();
        drawerItem(home, app.getString(R.string.transacoes)).findViewById(R.id.navDrawerItemContainer).performClick();
        mostrar();
        Activity lista = follow(home);
        assertEquals(TransacoesActivity_.class, lista.getClass());
        mostrar();
        assertTrue(((FragmentActivity) lista).getSupportFragmentManager().findFragmentByTag("fag_atual") instanceof DespesasFragment);
        return lista;
    }

    /** The month list, opened as the drawer opens it. */
    private Activity lista() {
        Activity lista = open(TransacoesActivity_.intent(app).selectedItem(BaseDrawerActivity.transacoesItem).get());
        mostrar();
        return lista;
    }

    /** Chooses an entry of the expense tab's floating menu. */
    private static void menu(Activity lista, int entrada) {
        lista.findViewById(R.id.fabLocal).performClick();
        settle();
        lista.findViewById(entrada).performClick();
        settle();
    }

    private Activity nova(Activity from, int entrada) {
        menu(from, entrada);
        Activity nova = follow(from);
        assertEquals(NovaDespesaActivity_.class, nova.getClass());
        return nova;
    }

    private static Activity preencher(Activity form, String descricao, double valor) {
        assertTrue(((Spinner) form.findViewById(R.id.spinnerSubcategoria)).getCount() > 0);
        ((EditText) form.findViewById(R.id.txtDescricao)).setText(descricao);
        ((MfEditText) form.findViewById(R.id.txtValor)).setValor(valor);
        return form;
    }

    static void data(Activity form, LocalDate data) {
        form.findViewById(R.id.txtData).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(data.getYear(), data.getMonthOfYear() - 1, data.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** "Parcelada" with the value as the total. */
    private static void parcelas(Activity form, int parcelas) {
        ((Spinner) form.findViewById(R.id.spinnerRecorrencia)).setSelection(1);
        mostrar();
        ((EditText) form.findViewById(R.id.txtNumParcelas)).setText(String.valueOf(parcelas));
    }

    private static void salvar(Activity form) {
        shadowOf(form).clickMenuItem(R.id.action_salvar);
        settle();
        assertTrue(texts(form).toString(), form.isFinishing());
    }

    /** Lets the list lay out its rows (frames run on the main looper's clock). */
    private static void mostrar() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    /** The expenses of a month, read as the month list reads them. */
    public static List<Despesa> doMes(LocalDate mes) {
        FiltroDespesa filtro = new FiltroDespesa();
        filtro.setStartDate(mes.withDayOfMonth(1).toDate());
        filtro.setEndDate(mes.dayOfMonth().withMaximumValue().toDate());
        Despesas despesas = new Despesas();
        try {
            List<Despesa> lista = despesas.queryAcrossMonths(filtro).second;
            assertNotNull(lista);
            return lista;
        } finally {
            despesas.dispose();
        }
    }

    /** The row menu's "Ver parcelas" on an instalment expense lists its three instalments. */
    @Test
    public void verParcelasListaAsTresParcelas() {
        Activity lista = doMenu();
        Activity form = preencher(nova(lista, R.id.novaDespesaSheet), "Curso", 900);
        parcelas(form, 3);
        salvar(form);

        DespesasFiltrosTest.daLinha(lista(), "Curso", R.id.imageButtonMoreInfo).performClick();
        DespesasFiltrosTest.itemDoPopup(R.id.ver_parcelas);
        Activity parcelas = follow(lista);
        mostrar();
        ListView list = parcelas.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) assertEquals(i + 1, (int) ((Despesa) list.getAdapter().getItem(i)).getNumeroParcela());
    }

    /** Statistics from the list menu: after the next month, a tap on the month label shows this month's total again. */
    @Test
    public void estatisticasVoltamAoMesAtualComOToqueNoMes() {
        Activity lista = doMenu();
        salvar(preencher(nova(lista, R.id.novaDespesaSheet), "Mercado", 150.5));
        lista = lista();
        shadowOf(lista).clickMenuItem(R.id.estatisticas);
        settle();
        Activity estatisticas = follow(lista);
        TextView total = estatisticas.findViewById(R.id.txtTotalMes);
        assertEquals(NumberUtil.formatCurrency(150.5), total.getText().toString());
        estatisticas.findViewById(R.id.btnNextMonth).performClick();
        assertEquals(NumberUtil.formatCurrency(0), total.getText().toString());
        estatisticas.findViewById(R.id.txtMonth).performClick();
        assertEquals(NumberUtil.formatCurrency(150.5), total.getText().toString());
    }

    /** "Alterar conta" from the row's account: Save before the accounts have loaded saves nothing and keeps the sheet; once loaded it saves. */
    @Test
    public void alterarContaAntesDeCarregarAsContas() throws InterruptedException {
        Activity lista = doMenu();
        salvar(preencher(nova(lista, R.id.novaDespesaSheet), "Mercado", 10));
        lista = lista();
        DespesasFiltrosTest.daLinha(lista, "Mercado", R.id.txtGanhoDescontar).performClick();
        settle();
        ((View) withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.alterar_conta)).getParent()).performClick();
        // shown at once, as the tap shows it: the accounts arrive only after the main thread runs again
        ((FragmentActivity) lista).getSupportFragmentManager().executePendingTransactions();
        BottomSheetDialogFragmentBase sheet = (BottomSheetDialogFragmentBase) ((FragmentActivity) lista).getSupportFragmentManager().findFragmentByTag("alterar_conta");
        sheet.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Thread.sleep(1000); // a save would read the account on its own thread, before the main thread runs
        mostrar();
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(sheet.isAdded());

        sheet.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mostrar();
        assertFalse(sheet.isAdded());
    }
}
