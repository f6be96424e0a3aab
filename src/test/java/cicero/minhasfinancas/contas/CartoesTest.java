package cicero.minhasfinancas.contas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.woxthebox.draglistview.DragListView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.configuracao.ConfiguracoesCartoesCreditoActivity;
import cicero.minhasfinancas.activity.despesa.NovaDespesaActivity_;
import cicero.minhasfinancas.activity.menu.CartoesCreditoActivity_;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.views.ButtonNavigationMore;
import cicero.minhasfinancas.views.MfEditText;

/** Credit cards: a user creates a card paid from an account, buys on it, refunds, pays, and meets the one-card limit. */
@Config(qualifiers = "+h2000dp")
public class CartoesTest extends AppTestBase {

    Activity cartoes() {
        return open(new Intent(RuntimeEnvironment.getApplication(), CartoesCreditoActivity_.class));
    }

    /** Closing day 3 and due day 10 are the form's defaults; the first account pays the invoice. */
    void novoCartao() {
        Activity cartoes = cartoes();
        cartoes.findViewById(R.id.novoCartao).performClick();
        Activity novo = follow(cartoes);
        ((EditText) novo.findViewById(R.id.txtNomeCartao)).setText("Visa azul");
        ((MfEditText) novo.findViewById(R.id.txtLimite)).setValor(5000);
        assertEquals("3", ((EditText) novo.findViewById(R.id.txtDiaFechamento)).getText().toString());
        assertEquals("10", ((EditText) novo.findViewById(R.id.txtDiaVencimento)).getText().toString());
        shadowOf(novo).clickMenuItem(R.id.action_salvar);
        settle();
        assertTrue(novo.isFinishing());
    }

    /** A purchase of 200 today: the screen tells its invoice (from the closing day on, the next one). */
    LocalDate compra() {
        Activity cartoes = cartoes();
        cartoes.findViewById(R.id.novaDespesaCartao).performClick();
        Activity despesa = follow(cartoes);
        LocalDate hoje = LocalDate.now();
        LocalDate fatura = hoje.getDayOfMonth() >= 3 ? hoje.plusMonths(1) : hoje;
        String faturaText = null;
        for (String t : texts(despesa)) if (t.contains(DateUtils.formatMonthYear(fatura.toDate()))) faturaText = t;
        assertTrue(texts(despesa).toString(), faturaText != null);
        ((EditText) despesa.findViewById(R.id.txtDescricao)).setText("Mercado");
        ((MfEditText) despesa.findViewById(R.id.txtValor)).setValor(200);
        shadowOf(despesa).clickMenuItem(R.id.action_salvar);
        settle();
        assertTrue(despesa.isFinishing());
        return fatura.withDayOfMonth(10);
    }

    /** The card list at the month of {@code mes}, through its month navigator. */
    Activity cartoes(LocalDate mes) {
        Activity cartoes = cartoes();
        ContasTest.mes(cartoes, mes);
        return cartoes;
    }

    @Test
    public void createsACardAndBuysOnIt() {
        startApp();
        novoCartao();
        Activity cartoes = cartoes();
        ContasTest.show();
        View row = ContasTest.row(cartoes, "Visa azul");
        assertEquals(NumberUtil.formatCurrency(5000), ContasTest.text(row, R.id.txtLimite));
        assertEquals("Minha carteira", ContasTest.text(row, R.id.txtNomeGanho));

        // the purchase is on the invoice of its month, and takes its value from the available limit
        LocalDate vencimento = compra();
        row = ContasTest.row(cartoes(vencimento), "Visa azul");
        assertEquals(NumberUtil.formatCurrency(200), ContasTest.text(row, R.id.txtFatura));
        assertEquals(NumberUtil.formatCurrency(4800), ContasTest.text(row, R.id.txtLimiteDisponivel));
        assertEquals(cartoes.getString(R.string.pagar_fatura), ContasTest.text(row, R.id.buttonBuy));
    }

    /** A refund lowers the invoice; paying it from the card's account lowers that account's balance. */
    @Test
    public void refundsAPurchaseAndPaysTheInvoiceFromAnAccount() {
        startApp();
        novoCartao();
        LocalDate vencimento = compra();

        // refund of 50 on the same invoice, from the row's "+" sheet
        Activity cartoes = cartoes(vencimento);
        ContasTest.row(cartoes, "Visa azul").findViewById(R.id.buttonAdd).performClick();
        settle();
        ((View) withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), cartoes.getString(R.string.estorno))
                .getParent()).performClick();
        ContasTest.show();
        BottomSheetDialogFragmentBase estorno = dialog(cartoes, "estornar");
        ((EditText) estorno.findCustomView(R.id.txtDescricao)).setText("Devolução");
        ((EditText) estorno.findCustomView(R.id.editTextValor)).setText("5000"); // typed: the cents are the last two digits
        estorno.findCustomView(R.id.txtData).performClick();
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        data.updateDate(vencimento.getYear(), vencimento.getMonthOfYear() - 1, vencimento.getDayOfMonth());
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ContasTest.show();
        estorno.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ContasTest.show();

        cartoes = cartoes(vencimento);
        View row = ContasTest.row(cartoes, "Visa azul");
        assertEquals(NumberUtil.formatCurrency(150), ContasTest.text(row, R.id.txtFatura));

        // pay: the sheet offers the open value and the default account; continue, then confirm
        row.findViewById(R.id.buttonBuy).performClick();
        ContasTest.show();
        BottomSheetDialogFragmentBase pagar = dialog(cartoes, "pagar_fatura");
        assertEquals(NumberUtil.formatCurrency(150),
                ((EditText) pagar.findCustomView(R.id.editTextValor)).getText().toString());
        pagar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ContasTest.show();
        pagar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ContasTest.show();

        row = ContasTest.row(cartoes(vencimento), "Visa azul");
        assertEquals(cartoes.getString(R.string.reabrir_fatura), ContasTest.text(row, R.id.buttonBuy));
        Activity contas = ContasTest.contas();
        // it opens on the card screen's month, the invoice's: the payment made today carries into it
        assertEquals(NumberUtil.formatCurrency(-150),
                ContasTest.text(ContasTest.row(contas, "Minha conta corrente"), R.id.forecastBalance));
        ContasTest.mes(contas, LocalDate.now());
        assertEquals(NumberUtil.formatCurrency(-150),
                ContasTest.text(ContasTest.row(contas, "Minha conta corrente"), R.id.currentBalance));
        ContasTest.row(contas, "Minha conta corrente").findViewById(R.id.extratoButton).performClick();
        Activity extrato = follow(contas);
        ContasTest.show();
        // its statement lists the payment, and its current balance
        assertTrue(texts(extrato).contains(cartoes.getString(R.string.pagamento_antecipado)));
        assertEquals("-150,00", ContasTest.text(extrato.getWindow().getDecorView(), R.id.textViewItemBalance));

        // the month after the invoice opens at -150, and with nothing due its forecast stays there
        contas = ContasTest.contas();
        ContasTest.mes(contas, vencimento.plusMonths(1));
        row = ContasTest.row(contas, "Minha conta corrente");
        assertEquals(NumberUtil.formatCurrency(-150), ContasTest.text(row, R.id.initialBalance));
        assertEquals(NumberUtil.formatCurrency(-150), ContasTest.text(row, R.id.forecastValue));

        // the invoice history counts the purchase once: neither the refund nor the early payment add to it
        Activity historico = historico(cartoes(vencimento));
        if (vencimento.getYear() > LocalDate.now().getYear()) historico.findViewById(R.id.buttonAnoSeguinte).performClick();
        ContasTest.show();
        assertEquals(NumberUtil.formatCurrency(200), ContasTest.text(historico.getWindow().getDecorView(), R.id.textTotal));
    }

    /** The card's invoice history, from its row's menu. */
    Activity historico(Activity cartoes) {
        ButtonNavigationMore menu = ContasTest.row(cartoes, "Visa azul").findViewById(R.id.buttonNavigationMore);
        menu.getOnMenuItemClickListener().onMenuItemClick(menu.findMenuItem(R.id.historico_faturas));
        Activity historico = follow(cartoes);
        ContasTest.show();
        return historico;
    }

    /** A purchase falls in the invoice whose closing (day 3) comes after it: the day before closing, not on it. */
    @Test
    public void purchaseFallsInTheInvoiceThatClosesAfterIt() {
        startApp();
        novoCartao();
        CartoesCredito dal = new CartoesCredito();
        CartaoCredito cartao = dal.findById(1, new java.util.Date());
        dal.dispose();
        assertEquals("Visa azul", cartao.getNome());
        assertTrue(fatura(cartao, new LocalDate(2027, 3, 2)).contains(DateUtils.formatMonthYear(new LocalDate(2027, 3, 10).toDate())));
        assertTrue(fatura(cartao, new LocalDate(2027, 3, 3)).contains(DateUtils.formatMonthYear(new LocalDate(2027, 4, 10).toDate())));
    }

    /** The new-purchase screen for {@code cartao}, opened on {@code data}. */
    Activity novaCompra(CartaoCredito cartao, LocalDate data) {
        return open(new Intent(RuntimeEnvironment.getApplication(), NovaDespesaActivity_.class)
                .putExtra("NewGasto", "NewGasto").putExtra("DataNew", data).putExtra("cartao", cartao));
    }

    /** The invoice the new-purchase screen shows for a purchase on {@code data}. */
    String fatura(CartaoCredito cartao, LocalDate data) {
        Activity despesa = novaCompra(cartao, data);
        for (String t : texts(despesa)) if (t.contains(despesa.getString(R.string.fatura) + " ")) return t;
        throw new AssertionError(texts(despesa).toString());
    }

    /** The card order screen (Configurações › Cartões) lists the cards. */
    @Test
    public void cardOrderScreenListsTheCards() {
        startApp();
        novoCartao();
        DragListView ordem = ContasTest.ordem(ConfiguracoesCartoesCreditoActivity.class);
        assertEquals("Visa azul", ((CartaoCredito) ordem.getAdapter().getItemList().get(0)).getNome());
    }

    /** A card's invoice history (row menu) sums its own invoices only, not another card's. */
    @Test
    public void invoiceHistorySumsOnlyItsCard() {
        startApp();
        novoCartao();
        CartoesCredito dal = new CartoesCredito();
        CartaoCredito visa = dal.findById(1, new java.util.Date());
        CartaoCredito master = dal.findById(1, new java.util.Date());
        master.setNome("Master");
        dal.save(master); // a second card, as a restored backup brings it (the free version adds none)
        dal.dispose();
        for (CartaoCredito cartao : new CartaoCredito[]{visa, master}) {
            Activity compra = novaCompra(cartao, LocalDate.now().withDayOfMonth(1)); // this month's invoice
            ((EditText) compra.findViewById(R.id.txtDescricao)).setText("Loja");
            ((MfEditText) compra.findViewById(R.id.txtValor)).setValor(cartao == visa ? 200 : 350);
            shadowOf(compra).clickMenuItem(R.id.action_salvar);
            settle();
        }

        Activity historico = historico(cartoes());
        assertEquals(NumberUtil.formatCurrency(200), ContasTest.text(historico.getWindow().getDecorView(), R.id.textTotal));
    }

    static BottomSheetDialogFragmentBase dialog(Activity activity, String tag) {
        return (BottomSheetDialogFragmentBase) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The free version keeps one credit card: the second one is refused with the full-version offer. */
    @Test
    public void freeVersionLocksTheSecondCard() {
        startApp();
        novoCartao();
        Activity cartoes = cartoes();
        cartoes.findViewById(R.id.novoCartao).performClick();
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        DialogFragment offer = (DialogFragment) ((FragmentActivity) cartoes).getSupportFragmentManager()
                .findFragmentByTag("dialog_no_feature");
        assertTrue(texts(offer.getDialog()).contains(cartoes.getString(R.string.mensagem_limite_cartoes_credito)));
    }

    static List<String> texts(Dialog d) {
        List<String> out = new ArrayList<>();
        collect(d.getWindow().getDecorView(), out);
        return out;
    }

    static void collect(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** A card not saved yet (no id) matches no saved card, and cards with the same id are one in a set. */
    @Test
    public void unsavedCardMatchesNoSavedCardAndEqualCardsHashAlike() {
        CartaoCredito salvo = new CartaoCredito();
        salvo.setId(1);
        CartaoCredito mesmo = new CartaoCredito();
        mesmo.setId(1);
        assertFalse(java.util.Arrays.asList(new CartaoCredito()).contains(salvo));
        assertEquals(1, new java.util.HashSet<>(java.util.Arrays.asList(salvo, mesmo)).size());
    }
}
