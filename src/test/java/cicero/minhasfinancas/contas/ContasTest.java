/*
 * Account tests, plus static helpers that the other test classes reuse. show waits for background
 * and delayed work. mes steps the month navigator. row finds a list row by a text it shows and
 * text reads a field of that row. novaConta and ordem drive the new-account form and the order
 * screen. The tests check current and predicted balances, the month totals, the free-version limit
 * and the persisted order of accounts. Each test starts with startApp and creates what it needs
 * through the screens.
 */
package cicero.minhasfinancas.contas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.woxthebox.draglistview.DragListView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.configuracao.ConfiguracoesContasActivity;
import cicero.minhasfinancas.activity.conta.ExtratoContaActivity_;
import cicero.minhasfinancas.activity.despesa.NovaDespesaActivity_;
import cicero.minhasfinancas.activity.menu.ContasActivity_;
import cicero.minhasfinancas.activity.receita.NovaReceitaActivity_;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.views.MfEditText;

/** Accounts: a user creates two accounts with opening balances, sees the balances and a statement. */
@Config(qualifiers = "+h2000dp")
public class ContasTest extends AppTestBase {

    /** Runs background work and lets the screen lay out what it loaded. */
    static void show() {
        // settle runs before and after the one-second idle, so work that delayed callbacks post
        // also completes before anyone reads.
        settle();
        // Advances the main looper by a second to run delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    /** Moves the screen's month navigator to the month of {@code mes}. */
    static void mes(Activity activity, LocalDate mes) {
        show();
        // The months are compared on their first day. At most 24 clicks are made, so a month that
        // is never reached ends the loop instead of running forever.
        for (int i = 0; i < 24 && !App.getInstance().getSelectedMonth().withDayOfMonth(1).isEqual(mes.withDayOfMonth(1)); i++) {
            // Worked case: with month M selected and a target of M+2, the selected month is before
            // the target, so next is clicked twice.
            boolean antes = App.getInstance().getSelectedMonth().isBefore(mes.withDayOfMonth(1));
            activity.findViewById(antes ? R.id.btnNextMonth : R.id.btnBackMonth).performClick();
            show();
        }
    }

    static Activity contas() {
        // A new instance is created because open is an instance method and this helper is static.
        return new ContasTest().open(new Intent(RuntimeEnvironment.getApplication(), ContasActivity_.class));
    }

    /** From the accounts screen's "new account" button, fills name and opening balance and saves. */
    static void novaConta(Activity contas, String nome, double saldo) {
        contas.findViewById(R.id.novaConta).performClick();
        // follow returns the form the button started.
        Activity nova = new ContasTest().follow(contas);
        ((EditText) nova.findViewById(R.id.txtDescricao)).setText(nome);
        ((MfEditText) nova.findViewById(R.id.txtValor)).setValor(saldo);
        shadowOf(nova).clickMenuItem(R.id.action_salvar);
        settle();
        assertTrue(nova.isFinishing());
    }

    @Test
    public void createsTwoAccountsAndSeesBalancesAndStatement() {
        startApp();
        Activity contas = contas();
        novaConta(contas, "Banco azul", 1000);
        novaConta(contas, "Banco verde", 250.5);

        contas = contas();
        show();
        // each account with its balance, and the sum of all of them as the subtitle
        assertEquals(NumberUtil.formatCurrency(1000), text(row(contas, "Banco azul"), R.id.currentBalance));
        assertEquals(NumberUtil.formatCurrency(250.5), text(row(contas, "Banco verde"), R.id.currentBalance));
        // the hide-balance option is off by default: no row's balances are covered
        assertEquals(android.view.View.GONE, row(contas, "Banco azul").findViewById(R.id.hideBalanceLayout).getVisibility());
        // The subtitle is the sum of both balances: 1000 + 250.5 = 1250.5.
        assertEquals(NumberUtil.formatCurrency(1250.5),
                ((androidx.appcompat.app.AppCompatActivity) contas).getSupportActionBar().getSubtitle().toString());

        // next month: the predicted balance carries the balance forward
        contas.findViewById(R.id.btnNextMonth).performClick();
        show();
        assertEquals(contas.getString(R.string.saldo_previsto), text(row(contas, "Banco azul"), R.id.balanceLabel));
        // Without any movements, next month's forecast equals this month's balance for each
        // account.
        assertEquals(NumberUtil.formatCurrency(1000), text(row(contas, "Banco azul"), R.id.forecastBalance));
        assertEquals(NumberUtil.formatCurrency(250.5), text(row(contas, "Banco verde"), R.id.forecastBalance));
        // Steps back so the statement below opens on the current month.
        contas.findViewById(R.id.btnBackMonth).performClick();
        show();

        // the statement of one account opens from its row
        row(contas, "Banco azul").findViewById(R.id.extratoButton).performClick();
        Activity extrato = follow(contas);
        show();
        // The statement screen is the one the row button started.
        assertEquals(ExtratoContaActivity_.class, extrato.getClass());
        assertTrue(texts(extrato).contains("Banco azul"));
    }

    /** An expense of this month on the default account, paid or still pending, through the new-expense screen. */
    void despesa(String descricao, double valor, boolean pendente) {
        // Only the "NewGasto" extra is given, so the expense is dated this month and uses the
        // default account.
        Activity form = open(new Intent(RuntimeEnvironment.getApplication(), NovaDespesaActivity_.class).putExtra("NewGasto", "NewGasto"));
        ((EditText) form.findViewById(R.id.txtDescricao)).setText(descricao);
        ((MfEditText) form.findViewById(R.id.txtValor)).setValor(valor);
        // The pending button is clicked only when the expense should stay unpaid.
        if (pendente) form.findViewById(R.id.buttonPendente).performClick(); // paid is the form's default
        shadowOf(form).clickMenuItem(R.id.action_salvar);
        settle();
        assertTrue(form.isFinishing());
    }

    /** The current balance counts what is paid; the predicted one also what is still pending, and carries on. */
    @Test
    public void predictedBalanceCountsPendingExpenses() {
        startApp();
        despesa("Mercado", 100, false);
        despesa("Luz", 300, true);

        Activity contas = contas();
        android.view.View row = row(contas, "Minha conta corrente");
        // Only the paid 100 counts in the current balance; adding the pending 300 gives the
        // predicted -400.
        assertEquals(NumberUtil.formatCurrency(-100), text(row, R.id.currentBalance));
        assertEquals(NumberUtil.formatCurrency(-400), text(row, R.id.forecastBalance));

        mes(contas, LocalDate.now().plusMonths(1));
        // The next month's forecast starts from -400 and stays there, since nothing else is
        // booked.
        assertEquals(NumberUtil.formatCurrency(-400), text(row(contas, "Minha conta corrente"), R.id.forecastBalance));
    }

    /** Five accounts (the three the database brings and two more) is the free limit: a sixth is refused. */
    @Test
    public void freeLimitLocksTheSixthAccount() {
        startApp();
        Activity contas = contas();
        novaConta(contas, "Banco azul", 10);
        novaConta(contas, "Banco verde", 20);
        // show lets the two saves reach the list before the button is pressed again.
        show();
        contas.findViewById(R.id.novaConta).performClick();
        show();
        // no new-account screen opens: the full-version offer tells the account limit instead
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        VersaoPremiumDialog dialog = (VersaoPremiumDialog) ((FragmentActivity) contas).getSupportFragmentManager()
                .findFragmentByTag("dialog_no_feature");
        assertTrue(CartoesTest.texts(dialog.getDialog()).contains(contas.getString(R.string.mensagem_limite_contas)));
    }

    /** The order screen, from the settings screen {@code configuracoes} (Contas, Cartões) › "Configurar ordem". */
    static DragListView ordem(Class<? extends Activity> configuracoes) {
        PreferenceActivity config = (PreferenceActivity) new ContasTest().open(
                new Intent(RuntimeEnvironment.getApplication(), configuracoes));
        // The preference click is sent directly with the preference under "KEY_CONFIGURAR_ORDEM",
        // which opens the order screen.
        config.onPreferenceTreeClick(config.getPreferenceScreen(), config.findPreference("KEY_CONFIGURAR_ORDEM"));
        // The drag list is taken from the screen that the click started.
        return new ContasTest().follow(config).findViewById(R.id.dragListView);
    }

    static List<String> nomes(DragListView lista) {
        List<String> nomes = new ArrayList<>();
        // Each adapter item is cast to Conta, so this works only on account order lists.
        for (Object conta : lista.getAdapter().getItemList()) nomes.add(((Conta) conta).getDescricao());
        return nomes;
    }

    /** The user drags the last account to the top: the order screen reopened and the account list keep it. */
    @Test
    public void accountOrderSetOnItsScreenIsKeptByTheLists() throws Exception {
        startApp();
        DragListView lista = ordem(ConfiguracoesContasActivity.class);
        int ultima = lista.getAdapter().getItemCount() - 1;
        lista.getAdapter().changeItemPosition(ultima, 0); // what the drag does, then the drop:
        // The list's listener is read from its private field by reflection, so the drop can be
        // signalled as the real drag would.
        Field listener = DragListView.class.getDeclaredField("mDragListListener");
        listener.setAccessible(true);
        ((DragListView.DragListListener) listener.get(lista)).onItemDragEnded(ultima, 0);
        List<String> nomes = nomes(lista);

        // Opening the order screen again must show the same order, so the move was stored.
        assertEquals(nomes, nomes(ordem(ConfiguracoesContasActivity.class)));
        List<String> naLista = texts(contas());
        // retainAll keeps only the account names, in the depth-first order collect gives, which
        // matches the rows from top to bottom.
        naLista.retainAll(nomes);
        assertEquals(nomes, naLista);
    }

    /** The list row that shows {@code name}. */
    static android.view.View row(Activity activity, String name) {
        show();
        android.view.View row = withText(activity, name);
        while (!(row.getParent() instanceof android.widget.ListView)) row = (android.view.View) row.getParent();
        return row;
    }

    static String text(android.view.View row, int id) {
        // The view with that id must be a TextView, or the cast fails.
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** A later month: the account's "Saldo previsto" counts that month's pending income, entered from the row's add menu. */
    @Test
    public void laterMonthForecastCountsPendingIncome() {
        startApp();
        Activity contas = contas();
        novaConta(contas, "Conta verde", 500);
        mes(contas, LocalDate.now().plusMonths(1));
        // The row's options button opens a sheet; its income option is clicked through the parent
        // of its label.
        row(contas, "Conta verde").findViewById(R.id.optionsButton).performClick();
        show();
        ((android.view.View) withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                contas.getString(R.string.receita)).getParent()).performClick();
        show();
        // The income form is the activity that the option started.
        Activity form = follow(contas);
        ((MfEditText) form.findViewById(R.id.txtValue)).setValor(1000); // dated next month: pending by default
        ((EditText) form.findViewById(R.id.txtDescription)).setText("Salário");
        shadowOf(form).clickMenuItem(R.id.action_salvar);
        settle();
        assertTrue(form.isFinishing());

        contas = contas();
        mes(contas, LocalDate.now().plusMonths(1));
        // The opening balance of 500 plus the pending income of 1000 gives a predicted 1500.
        assertEquals(NumberUtil.formatCurrency(1500), text(row(contas, "Conta verde"), R.id.forecastValue));
    }

    /** An income of this month on the default account, received or still pending, through the new-income screen. */
    void receita(String descricao, double valor, boolean pendente) {
        // Opened with no extras, unlike despesa, and the value is set before the description.
        Activity form = open(new Intent(RuntimeEnvironment.getApplication(), NovaReceitaActivity_.class));
        ((MfEditText) form.findViewById(R.id.txtValue)).setValor(valor);
        ((EditText) form.findViewById(R.id.txtDescription)).setText(descricao);
        // The pending button is clicked only when the income should stay unreceived.
        if (pendente) form.findViewById(R.id.buttonPendente).performClick(); // received is the form's default
        shadowOf(form).clickMenuItem(R.id.action_salvar);
        settle();
        assertTrue(form.isFinishing());
    }

    /** This month's row: Receitas and Despesas are the month's totals, and beside them what is still pending. */
    @Test
    public void rowShowsTheMonthsIncomesAndExpensesWithThePendingOnes() {
        startApp();
        despesa("Mercado", 100, false);
        despesa("Luz", 300, true);
        receita("Salário", 500, false);
        receita("Bônus", 200, true);

        android.view.View row = row(contas(), "Minha conta corrente");
        // Income totals 500 + 200 = 700, counting the pending bonus.
        assertEquals(NumberUtil.formatCurrency(700), text(row, R.id.incomeTotal));
        // finalBalance holds the 200 of income that is still pending.
        assertEquals(NumberUtil.formatCurrency(200), text(row, R.id.finalBalance));
        // Expense totals 100 + 300 = 400, counting the pending bill, and the unpaid 300 is shown
        // apart.
        assertEquals(NumberUtil.formatCurrency(400), text(row, R.id.expenseTotal));
        assertEquals(NumberUtil.formatCurrency(300), text(row, R.id.pendingExpenses));
    }
}
