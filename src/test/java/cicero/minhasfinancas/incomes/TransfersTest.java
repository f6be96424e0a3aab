/*
 * Robolectric tests that drive the transfer screens the way a user does (the transfers list, the
 * new or edit form, the detail, the value calculator and the accounts list) and then check the
 * outcome through the data layer. Every test calls home() first, then opens screens through
 * builder intents and reaches the next screen with follow(). Results are read directly with Contas
 * and Transferencias: balances() returns each account's current balance and firstTransferOf()
 * returns a month's transfer. Each data-layer object is disposed right after its read, so no test
 * holds one open between UI steps.
 */
package cicero.minhasfinancas.incomes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.menu.ContasActivity_;
import cicero.minhasfinancas.activity.menu.TransferenciasActivity_;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Transferencias;
import cicero.minhasfinancas.activity.transferencia.NovaTransferenciaActivity_;
import cicero.minhasfinancas.activity.transferencia.TransferenciaDetalhesActivity_;
import org.joda.time.LocalDate;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Transferencia;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.entity.filtro.FiltroTransferencia;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.views.MfEditText;

/** A transfer between two accounts, entered from the transfers list (drawer), and its effect on both balances. */
@Config(qualifiers = "+w360dp-h2000dp")
public class TransfersTest extends AppTestBase {

    /**
     * The Robolectric application context. It builds every intent here and supplies the alarm
     * service that the start-of-day test reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Opens the transfers list with the drawer's transfers item selected, as the drawer does.
     * Tests call it again after a save rather than reuse an earlier instance, so the rows they
     * read are built after that save.
     */
    private Activity list() {
        return open(TransferenciasActivity_.intent(context).selectedItem(BaseDrawerActivity.transferenciasItem).get());
    }

    /** The new-transfer form, opened by the list's add button. */
    private Activity newTransfer(Activity list) {
        // The click only starts the form from the list. follow(list) is what hands that form back
        // to the test.
        list.findViewById(R.id.fab).performClick();
        return follow(list);
    }

    /** The current balance of each active account, as the accounts list reads them. */
    static Map<String, Double> balances() {
        // Scoped to the current profile and to active accounts only, so the keys are exactly the
        // accounts a transfer spinner can offer. The map is keyed by description with put(), so
        // two accounts sharing a description would leave just the last one read. The income tests
        // also call this static method to check a received income's account.
        FiltroConta filtro = new FiltroConta();
        filtro.setProfileId(ProfileManager.getInstance().getCurrentProfileId());
        filtro.setApenasAtivas(true);
        Contas contas = new Contas();
        Map<String, Double> out = new HashMap<>();
        for (Conta c : contas.listarContas(filtro)) out.put(c.getDescricao(), c.getSaldo().getSaldoAtual());
        contas.dispose();
        return out;
    }

    /**
     * The origin and destination are the form's default spinner selections. They must differ, or
     * the +250 and -250 would land on one account and cancel out.
     */
    @Test
    public void transferMovesMoneyFromOneAccountToTheOther_deletingItGivesItBack() {
        home();
        Map<String, Double> before = balances();
        Activity list = list();
        Activity form = newTransfer(list);
        String de = ((Conta) ((Spinner) form.findViewById(R.id.spinnerContaOrigem)).getSelectedItem()).getDescricao();
        String para = ((Conta) ((Spinner) form.findViewById(R.id.spinnerContaDestino)).getSelectedItem()).getDescricao();
        assertNotEquals(de, para);
        ((TextView) form.findViewById(R.id.txtDescricao)).setText("Reserva");
        ((MfEditText) form.findViewById(R.id.txtValor)).setValor(250);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
        settle();
        assertTrue(form.isFinishing());

        Map<String, Double> after = balances();
        assertEquals(before.get(de) - 250, after.get(de), 0.001);
        assertEquals(before.get(para) + 250, after.get(para), 0.001);
        // The accounts screen must show both new balances as formatted currency. The assertion
        // message is the list of all its texts, which helps when it fails.
        List<String> accounts = texts(open(ContasActivity_.intent(context).selectedItem(BaseDrawerActivity.contasItem).get()));
        assertTrue(accounts.toString(), accounts.contains(NumberUtil.formatCurrency(after.get(de))) && accounts.contains(NumberUtil.formatCurrency(after.get(para))));

        // the transfer is on the month's list; its detail deletes it, and both balances are back
        IncomesTest.tap(withText(list(), "Reserva"));
        Activity detail = follow(list);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.excluir));
        settle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(detail.isFinishing());
        // Comparing the whole maps uses Double.equals, so after the delete each balance must
        // return to exactly its old value, not just within 0.001.
        assertEquals(before, balances());
        assertTrue(IncomesTest.listed(list()).isEmpty());
    }

    /** The daily alarm confirms a pending one-off transfer set to be confirmed at the start of the day; a fixed one stays pending. */
    @Test
    public void startOfDayConfirmsOnlyOneOffTransfers() throws Exception {
        home();
        for (int repetir : new int[]{0, 2}) {
            Activity list = list();
            Activity form = newTransfer(list);
            ((MfEditText) form.findViewById(R.id.txtValor)).setValor(repetir == 0 ? 50 : 100);
            form.findViewById(R.id.buttonPendente).performClick();
            ((Spinner) form.findViewById(R.id.spinnerEfetivacaoAutomatica)).setSelection(1);
            ((Spinner) form.findViewById(R.id.spinnerRecorrencia)).setSelection(repetir);
            form.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
            settle();
        }
        Map<String, Double> before = balances();
        // Fires every scheduled alarm whose saved intent has the action "GERAR_SALDO" by sending
        // its PendingIntent directly. This stands in for the day starting.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if ("GERAR_SALDO".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) alarm.operation.send();
        }
        settle();
        Map<String, Double> after = balances();
        // only the one-off 50 moved: out of one account and into the other
        double moved = 0;
        // The absolute change is summed over all accounts. The one-off 50 leaving one account and
        // entering another gives 50 + 50 = 100. If the fixed 100 had also been confirmed, the sum
        // would be 300.
        for (String conta : before.keySet()) moved += Math.abs(after.get(conta) - before.get(conta));
        assertEquals(100, moved, 0.001);
    }

    /** A fixed transfer's value changed from next month on holds for later months, not this one. */
    @Test
    public void fixedTransferValueChangedFromAMonthOnCarriesIntoLaterMonths() {
        home();
        Activity list = list();
        Activity form = newTransfer(list);
        ((TextView) form.findViewById(R.id.txtDescricao)).setText("Aluguel");
        ((MfEditText) form.findViewById(R.id.txtValor)).setValor(100);
        ((Spinner) form.findViewById(R.id.spinnerRecorrencia)).setSelection(2);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
        settle();
        // The row is tapped only so that the detail's intent exposes the transfer's id through the
        // "transferenciaId" extra. The serializable extra comes back boxed, hence the Long cast.
        IncomesTest.tap(withText(list = list(), "Aluguel"));
        long id = (Long) follow(list).getIntent().getSerializableExtra("transferenciaId");
        LocalDate now = LocalDate.now();
        // Opens the detail a month ahead, so the value change applies from next month on.
        Activity detail = open(TransferenciaDetalhesActivity_.intent(context).withData(now.plusMonths(1).toDate()).withIdTransferencia(id).get());
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.alterar_valor));
        Activity calc = follow(detail);
        // Keys 3, 0, 0 and = in the calculator enter 300. The dialog that follows is answered with
        // its negative button. The check below shows that month 0 keeps 100 while months 1 to 3
        // read 300.
        for (int b : new int[]{R.id.number3_B, R.id.number0_B, R.id.number0_B, R.id.equals_B_2}) calc.findViewById(b).performClick();
        settle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        Transferencias dal = new Transferencias();
        for (int m = 0; m < 4; m++) assertEquals(m == 0 ? 100 : 300, dal.findByIdWithTotals(id, now.plusMonths(m).toDate(), false).getValor(), 0.001);
        dal.dispose();
    }

    /** A transfer with a fee and a note: its detail shows the note, the fee and the origin's balance before and after it. */
    @Test
    public void detailShowsNoteFeeAndBalances() {
        home();
        Map<String, Double> before = balances();
        Activity list = list();
        Activity form = newTransfer(list);
        String de = ((Conta) ((Spinner) form.findViewById(R.id.spinnerContaOrigem)).getSelectedItem()).getDescricao();
        ((TextView) form.findViewById(R.id.txtDescricao)).setText("Viagem");
        ((MfEditText) form.findViewById(R.id.txtValor)).setValor(250);
        ((MfEditText) form.findViewById(R.id.txtJuros)).setValor(5);
        ((TextView) form.findViewById(R.id.txtObs)).setText("Para a viagem");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
        settle();
        IncomesTest.tap(withText(list = list(), "Viagem"));
        Activity detail = follow(list);
        settle();
        assertEquals("Para a viagem", ((TextView) detail.findViewById(R.id.textObservacoes)).getText().toString());
        assertEquals(NumberUtil.formatCurrency(5), ((TextView) detail.findViewById(R.id.textValorDespesa)).getText().toString());
        // This is the only transfer, so the origin's balance before it equals the balance read
        // before saving. The balance after it subtracts value plus fee: 250 + 5 = 255.
        assertEquals(NumberUtil.formatCurrency(before.get(de)), ((TextView) detail.findViewById(R.id.textSaldoAnteriorOrigem)).getText().toString());
        assertEquals(NumberUtil.formatCurrency(before.get(de) - 255), ((TextView) detail.findViewById(R.id.textSaldoFinalOrigem)).getText().toString());
    }

    /** A last-month transfer whose destination is changed on its form takes the money into the new account, out of the old one. */
    @Test
    public void changingAPastTransfersDestinationMovesItsMoneyToTheNewAccount() {
        home();
        // "Cofre" is saved directly, with a launch date three months back, so it already exists in
        // last month. It has no category (-1) and counts towards totals.
        Conta cofre = new Conta();
        cofre.setDescricao("Cofre");
        cofre.setSomar(true);
        cofre.setDataLancamento(LocalDate.now().minusMonths(3).toDate());
        cofre.setProfileId(ProfileManager.getInstance().getProfileId());
        cofre.setIdCategoria(-1);
        Contas contas = new Contas();
        contas.salvarConta(cofre);
        contas.dispose();
        Map<String, Double> before = balances();
        LocalDate mesPassado = LocalDate.now().minusMonths(1);
        // The form is opened on last month's date, so the transfer is a past one.
        Activity form = open(NovaTransferenciaActivity_.intent(context).date(mesPassado).get());
        String de = ((Conta) ((Spinner) form.findViewById(R.id.spinnerContaOrigem)).getSelectedItem()).getDescricao();
        String para = null;
        // Picks any account that is neither the origin nor "Cofre". With several candidates, the
        // last one in HashMap order wins. The test needs at least one such account from home();
        // otherwise para stays null and escolher fails on it.
        for (String conta : before.keySet()) if (!conta.equals(de) && !conta.equals("Cofre")) para = conta;
        escolher(form.findViewById(R.id.spinnerContaDestino), para);
        ((TextView) form.findViewById(R.id.txtDescricao)).setText("Reserva");
        ((MfEditText) form.findViewById(R.id.txtValor)).setValor(250);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
        settle();
        assertEquals(before.get(para) + 250, balances().get(para), 0.001);

        // This is the only transfer saved in last month, so the first one found is the one just
        // made.
        long id = firstTransferOf(mesPassado).getId();
        Activity detail = open(TransferenciaDetalhesActivity_.intent(context).withData(mesPassado.toDate()).withIdTransferencia(id).get());
        detail.findViewById(R.id.fabEditar).performClick();
        Activity edit = follow(detail);
        escolher(edit.findViewById(R.id.spinnerContaDestino), "Cofre");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
        settle();
        Map<String, Double> after = balances();
        // After the edit, the old destination is back to its earlier balance and "Cofre" holds the
        // 250 instead.
        assertEquals(before.get(para), after.get(para), 0.001);
        assertEquals(before.get("Cofre") + 250, after.get("Cofre"), 0.001);
    }

    /** A PDF picked on an existing transfer's form is its attachment after saving. */
    @Test
    public void pdfPickedWhileEditingATransferIsSaved() throws Exception {
        home();
        Activity form = newTransfer(list());
        ((TextView) form.findViewById(R.id.txtDescricao)).setText("Reserva");
        ((MfEditText) form.findViewById(R.id.txtValor)).setValor(250);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
        settle();
        long id = firstTransferOf(LocalDate.now()).getId();
        Activity detail = open(TransferenciaDetalhesActivity_.intent(context).withData(new Date()).withIdTransferencia(id).get());
        detail.findViewById(R.id.fabEditar).performClick();
        Activity edit = follow(detail);
        // The PDF button starts a picker activity. Its result is faked below by answering that
        // exact started intent with RESULT_OK and a FileProvider uri for an empty file in the
        // cache directory.
        edit.findViewById(R.id.buttonPDF).performClick();
        File pdf = new File(context.getCacheDir(), "recibo.pdf");
        assertTrue(pdf.createNewFile());
        Uri uri = androidx.core.content.FileProvider.getUriForFile(context, "cicero.minhasfinancas.provider", pdf);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        settle();
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
        settle();
        Transferencias dal = new Transferencias();
        // The stored attachment must equal the picked uri's string exactly.
        assertEquals(uri.toString(), dal.findByIdWithTotals(id, new Date(), false).getDriveId());
        dal.dispose();
    }

    /** A photo taken with the camera button on the new-transfer form is the saved transfer's attachment. */
    @Test
    public void cameraPhotoIsTheSavedTransfersAttachment() {
        home();
        Activity form = newTransfer(list());
        ((TextView) form.findViewById(R.id.txtDescricao)).setText("Reserva");
        ((MfEditText) form.findViewById(R.id.txtValor)).setValor(250);
        // takePhoto is the shared camera step. The saved attachment must be a uri whose path is an
        // existing file, and the assertion message shows that uri when it fails.
        takePhoto(form);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
        settle();
        String anexo = firstTransferOf(LocalDate.now()).getDriveId();
        assertTrue(anexo, anexo != null && new File(Uri.parse(anexo).getPath()).isFile());
    }

    /** A transfer set to be confirmed automatically keeps that setting when its form is saved again. */
    @Test
    public void editingATransferKeepsItsAutomaticConfirmation() {
        home();
        Activity form = newTransfer(list());
        ((MfEditText) form.findViewById(R.id.txtValor)).setValor(50);
        // Same pending setup as the start-of-day test: the spinner's index 1 is stored as 1 in
        // tipoEfetivacaoAutomatica.
        form.findViewById(R.id.buttonPendente).performClick();
        ((Spinner) form.findViewById(R.id.spinnerEfetivacaoAutomatica)).setSelection(1);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
        settle();
        long id = firstTransferOf(LocalDate.now()).getId();
        Activity detail = open(TransferenciaDetalhesActivity_.intent(context).withData(new Date()).withIdTransferencia(id).get());
        detail.findViewById(R.id.fabEditar).performClick();
        // The edit form is saved untouched. The check is that re-saving does not reset the
        // automatic-confirmation type.
        follow(detail).onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
        settle();
        Transferencias dal = new Transferencias();
        assertEquals(1, dal.findByIdWithTotals(id, new Date(), false).getTipoEfetivacaoAutomatica());
        dal.dispose();
    }

    /** The first transfer saved in {@code month}. */
    private static Transferencia firstTransferOf(LocalDate month) {
        // The range runs from day 1 to the month's last day, with no profile filter, unlike
        // balances(). get(0) throws if the month has no transfer. The entity is read before the
        // DAL is disposed.
        FiltroTransferencia filtro = new FiltroTransferencia();
        filtro.setStartDate(month.withDayOfMonth(1).toDate());
        filtro.setEndDate(month.dayOfMonth().withMaximumValue().toDate());
        Transferencias dal = new Transferencias();
        Transferencia first = dal.listFiltered(filtro).get(0);
        dal.dispose();
        return first;
    }

    private static void escolher(Spinner spinner, String conta) {
        // Scans every item and selects each one whose description matches, so the last match wins.
        // With no match the selection stays as it was, and a null conta throws. The settle
        // afterwards lets the form react to the selection.
        for (int i = 0; i < spinner.getCount(); i++)
            if (conta.equals(((Conta) spinner.getItemAtPosition(i)).getDescricao())) spinner.setSelection(i);
        settle();
    }
}
