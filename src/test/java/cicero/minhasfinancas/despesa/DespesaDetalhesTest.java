/*
 * Drives the expense screens through Robolectric as a user would. Each test opens the month's
 * transaction list and follows taps into forms, detail screens and dialogs. It then checks what
 * the database holds for the month through DespesasTest.doMes. Every test first builds its own
 * data through the UI (a pending expense, a card, an installment purchase) before acting on it.
 * The helpers chain together: lista opens the list, nova and preencher fill a new form, salvar
 * saves and asserts the form closed, linha finds a row, and dialogo and ok handle dialog
 * fragments. mostrar or settle runs after each step so delayed UI work is done before the next
 * view lookup.
 */
package cicero.minhasfinancas.despesa;

import static cicero.minhasfinancas.despesa.DespesasTest.data;
import static cicero.minhasfinancas.despesa.DespesasTest.doMes;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.Comparator;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.menu.TransacoesActivity_;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.views.MfEditText;

/** Expense detail jobs: partial payment, anticipating installments, charges when paying late. */
@Config(qualifiers = "+w400dp-h1600dp")
public class DespesaDetalhesTest extends AppTestBase {

    /**
     * Instance field, read when the test object is created; every date in the tests is relative to
     * it.
     */
    final LocalDate hoje = LocalDate.now();

    @Test
    public void pagamentoParcialDeixaORestoPendente() {
        // Due today, so the expense shows in the month list opened right after.
        pendente("Aluguel", 1000, hoje);

        Dialog dialog = doDetalhe("Aluguel", R.id.pagar_parcial, "dialog_pag_parcial");
        ((MfEditText) dialog.findViewById(R.id.editTextValor)).setValor(400);
        ok(dialog);

        // Sorting on isEfetivada puts false first, so index 0 is the pending remainder and index 1
        // is the paid part.
        var mes = doMes(hoje);
        mes.sort(Comparator.comparing(Despesa::isEfetivada));
        // The 1000 was split into two records: 1000 - 400 = 600 still open, and 400 paid.
        assertEquals(2, mes.size());
        // paid part; the rest stays pending
        assertEquals(600, mes.get(0).getValor(), 0.001);
        assertFalse(mes.get(0).isEfetivada());
        assertEquals(400, mes.get(1).getValor(), 0.001);
        assertTrue(mes.get(1).isEfetivada());
    }

    @Test
    public void antecipaParcelasDoCartaoComDesconto() {
        Activity lista = lista();
        cadastrarCartao(lista);

        // bought before the closing day: first installment in this month's invoice
        Activity form = preencher(nova(lista, R.id.novaDespesaCartaoSheet), "Geladeira", 300);
        // Dated the 1st, before the card's closing day, the 3rd.
        data(form, hoje.withDayOfMonth(1));
        ((Spinner) form.findViewById(R.id.spinnerRecorrencia)).setSelection(1);
        // Lets the form react to the recurrence choice before the installment count is filled in.
        mostrar();
        ((EditText) form.findViewById(R.id.txtNumParcelas)).setText("3");
        // 300 in 3 installments gives 100 each.
        salvar(form);

        // card purchases are grouped under their card's row, which opens the card statement
        lista = lista();
        linha(lista, "Visa azul").performClick();
        Activity extrato = follow(lista);
        linha(extrato, "Geladeira").performClick();
        Activity detalhe = follow(extrato);
        shadowOf(detalhe).clickMenuItem(R.id.antecipar_parcelas);
        Dialog dialog = dialogo(detalhe, "antecipar_parcelas_dialog");
        ((EditText) dialog.findViewById(R.id.txtNumParcelasAntecipar)).setText("2");
        ((MfEditText) dialog.findViewById(R.id.editTextDesconto)).setValor(20);
        // Anticipates 2 of the 3 installments with a discount of 20.
        ok(dialog);

        var mes = doMes(hoje);
        // Sorting by value puts the discount first; it is stored as an expense of -20.
        mes.sort(Comparator.comparing(Despesa::getValor));
        // The month now holds the discount plus all three installments, and every installment
        // falls due on the 10th with this month's invoice.
        assertEquals(4, mes.size());
        assertEquals(-20, mes.get(0).getValor(), 0.001);
        for (int i = 1; i <= 3; i++) {
            assertEquals(100, mes.get(i).getValor(), 0.001);
            assertEquals(hoje.withDayOfMonth(10), mes.get(i).getDataVencimentoDT());
        }
    }

    @Test
    public void pagarAtrasadaSomaOsEncargos() {
        // Due a month ago, so the expense is overdue and appears only after the list steps back
        // one month.
        LocalDate vencimento = hoje.minusMonths(1);
        pendente("Boleto", 200, vencimento);

        Activity lista = lista();
        lista.findViewById(R.id.btnBackMonth).performClick();
        mostrar();
        // row menu, "Status": the payment sheet with the charges field
        linha(lista, "Boleto").findViewById(R.id.imageButtonMoreInfo).performClick();
        settle();
        ListView itens = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Clicks the row popup's entry whose id is action_status.
        for (int i = 0; i < itens.getCount(); i++)
            if (((MenuItem) itens.getItemAtPosition(i)).getItemId() == R.id.action_status) itens.performItemClick(null, i, i);
        Dialog dialog = dialogo(lista, "dialog_efetivacao");
        // the overdue-boleto calculator is a paid feature: locked with nothing bought
        dialog.findViewById(R.id.buttonCalcularBoletoVencido).performClick();
        settle();
        // The premium dialog is a child fragment of the payment dialog, not of the activity.
        assertTrue(((FragmentActivity) lista).getSupportFragmentManager().findFragmentByTag("dialog_efetivacao")
                .getChildFragmentManager().findFragmentByTag("dialog_no_feature") instanceof VersaoPremiumDialog);
        ((MfEditText) dialog.findViewById(R.id.editTextValorEncargos)).setValor(15.5);
        // OK confirms the payment with 15.5 in charges. The alert that follows is then dismissed
        // with its negative button.
        ok(dialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();

        // Queried for the due date's month, where the paid expense stays.
        var paga = doMes(vencimento).get(0);
        assertTrue(paga.isEfetivada());
        assertEquals(15.5, paga.getEncargos(), 0.001);
        mostrar();
        // The list subtitle shows 200 + 15.5 = 215.5, so the charges are added to the amount paid.
        // The value is formatted the way the app formats currency.
        assertEquals(NumberUtil.formatCurrency(215.5), "" + ((AppCompatActivity) lista).getSupportActionBar().getSubtitle());
    }

    /**
     * Opens a new list activity on each call, with the transactions drawer item selected, and
     * waits for it to load.
     */
    private Activity lista() {
        Activity lista = open(TransacoesActivity_.intent(RuntimeEnvironment.getApplication())
                .selectedItem(BaseDrawerActivity.transacoesItem).get());
        mostrar();
        return lista;
    }

    /**
     * The floating button opens a sheet of entries. entrada picks one, and follow returns the form
     * that entry started.
     */
    private Activity nova(Activity lista, int entrada) {
        lista.findViewById(R.id.fabLocal).performClick();
        settle();
        lista.findViewById(entrada).performClick();
        return follow(lista);
    }

    private static Activity preencher(Activity form, String descricao, double valor) {
        ((EditText) form.findViewById(R.id.txtDescricao)).setText(descricao);
        ((MfEditText) form.findViewById(R.id.txtValor)).setValor(valor);
        return form;
    }

    private void pendente(String descricao, double valor, LocalDate data) {
        // Opens a fresh list each time, since the form is followed from it.
        Activity form = preencher(nova(lista(), R.id.novaDespesaSheet), descricao, valor);
        data(form, data);
        // Marks the expense as unpaid before saving.
        form.findViewById(R.id.buttonPendente).performClick();
        salvar(form);
    }

    private static void salvar(Activity form) {
        shadowOf(form).clickMenuItem(R.id.action_salvar);
        settle();
        // The screen's texts are the failure message, so any validation error shown on the form
        // appears in the report.
        assertTrue(texts(form).toString(), form.isFinishing());
    }

    private static View linha(Activity lista, String descricao) {
        View linha = withText(lista, descricao);
        while (!(linha.getParent() instanceof ListView)) linha = (View) linha.getParent();
        return linha;
    }

    /** Row in the month list, its detail, an entry of the detail's menu. */
    private Dialog doDetalhe(String descricao, int item, String tag) {
        Activity lista = lista();
        linha(lista, descricao).performClick();
        Activity detalhe = follow(lista);
        shadowOf(detalhe).clickMenuItem(item);
        return dialogo(detalhe, tag);
    }

    private static Dialog dialogo(Activity activity, String tag) {
        mostrar();
        // mostrar runs first so the fragment is attached. The dialog fragment is then found by tag
        // on the activity's fragment manager.
        return ((DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void ok(Dialog dialog) {
        // button1 is the dialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        settle();
    }

    private static void mostrar() {
        // Advances the main looper's clock by one second so posted and delayed work runs, then
        // settles whatever that work started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    /** Registers the card "Visa azul" (closes on the 3rd, due on the 10th) from the new card expense sheet. */
    private void cadastrarCartao(Activity lista) {
        // With no card yet, the card expense sheet shows a dialog that offers to register one.
        nova(lista, R.id.novaDespesaCartaoSheet);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cadastrar").performClick();
        // follow returns the card form that the dialog's Cadastrar opened.
        Activity cartao = follow(lista);
        ((EditText) cartao.findViewById(R.id.txtNomeCartao)).setText("Visa azul");
        // Only the name is filled in; the closing and due days are the form's defaults.
        salvar(cartao);
    }

    /** Row menu "Despesa de cartão": the edit form offers the card; saved, the expense is on it, due with its invoice (the 10th). */
    @Test
    public void despesaDeCartaoPassaParaOCartao() {
        Activity lista = lista();
        cadastrarCartao(lista);
        // Dated the 1st and pending, so it is listed this month outside any card.
        pendente("Farmácia", 80, hoje.withDayOfMonth(1));

        lista = lista();
        linha(lista, "Farmácia").findViewById(R.id.imageButtonMoreInfo).performClick();
        settle();
        ListView itens = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Chooses the despesa_cartao entry of the row's popup menu.
        for (int i = 0; i < itens.getCount(); i++)
            if (((MenuItem) itens.getItemAtPosition(i)).getItemId() == R.id.despesa_cartao) itens.performItemClick(null, i, i);
        Activity form = follow(lista);
        mostrar();
        // The edit form lists the card among its texts, which shows the card was offered.
        assertTrue(texts(form).toString(), texts(form).contains("Visa azul"));
        salvar(form);

        Despesa farmacia = doMes(hoje).get(0);
        assertEquals("Visa azul", farmacia.getCartaoCredito().getNome());
        // Once saved on the card, the expense falls due on the invoice's day, the 10th.
        assertEquals(hoje.withDayOfMonth(10), farmacia.getDataVencimentoDT());
    }
}
