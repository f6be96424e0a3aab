/*
 * Drives the home summary screen through Robolectric and checks the figures it shows: the header
 * tickers, the totals cards, the balance-detail dialog, the pending-transactions card and cards
 * switched on in the customisation screen. Data comes from the base class's enterMonth or is typed
 * into the app's own forms. Tests that skip enterMonth use entradaESaida's smaller set of one
 * income and one expense instead. Each test opens the home by its intent with the summary drawer
 * item selected, and personalizar and alertTexts are steps the tests share. Calls to settle after
 * saves and clicks let posted work finish before views are read.
 */
package cicero.minhasfinancas.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.despesa.NovaDespesaActivity_;
import cicero.minhasfinancas.activity.menu.ResumoChartActivity_;
import cicero.minhasfinancas.activity.menu.TransferenciasActivity_;
import cicero.minhasfinancas.activity.receita.NovaReceitaActivity_;
import cicero.minhasfinancas.despesa.DespesasFiltrosTest;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.views.MfEditText;
import cicero.minhasfinancas.views.TransacoesAlertCardView;
import cicero.minhasfinancas.views.chart.ChartCashFlowView;

public class HomeSummaryTest extends SummaryTestBase {

    @Test
    public void homeSummaryShowsMonthBalanceAndTotals() {
        enterMonth();
        Activity home = open(ResumoChartActivity_.intent(context).selectedItem(BaseDrawerActivity.resumoItem).get());
        // Header: opening balance, forecast and balance of the month (1000 in, 150.50 + 49.50 out).
        assertEquals(NumberUtil.formatCurrency(0.0), ticker(home, R.id.txtResumoLeft));
        // The forecast is 1000 − 150.50 − 49.50 = 800 from a zero opening balance. The balance
        // ticker below is formatted by formatAmount rather than as currency.
        assertEquals(NumberUtil.formatCurrency(800.0), ticker(home, R.id.txtResumoRight));
        assertEquals(NumberUtil.formatAmount(800.0), ticker(home, R.id.txtResumoSaldo));
        // Cards: the month's incomes and expenses totals and the latest expenses.
        java.util.List<String> shown = texts(home);
        // The collected texts serve as the failure message, so a miss prints everything the screen
        // showed.
        assertTrue(shown.toString(), shown.contains(NumberUtil.formatCurrency(1000.0)));
        assertTrue(shown.toString(), shown.contains(NumberUtil.formatCurrency(200.0)));
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Mercado", "Oficina")));
        // Balance detail (a tap on the header): the month's deposits and expenses, each beside its label.
        home.findViewById(R.id.contentDespesas).performClick();
        // The dialog fragment is attached only once posted work runs, so the lookup by tag needs
        // this settle first.
        settle();
        View detalhe = ((DialogFragment) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("detalhes_saldo_frag")).getDialog().getWindow().getDecorView();
        // valor reads the text beside each label: the 1000 income, and 150.50 + 49.50 = 200 of
        // expenses.
        assertEquals(NumberUtil.formatCurrency(1000.0), valor(detalhe, "Depósitos"));
        assertEquals(NumberUtil.formatCurrency(200.0), valor(detalhe, "Gastos"));
    }

    /** Cards switched on in "Personalizar resumo" (home's menu) show on the home left open behind it (a tall screen shows every card's row). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "+h4000dp")
    public void cardSwitchedOnShowsOnTheOpenHome() {
        enterMonth();
        Activity home = open(ResumoChartActivity_.intent(context).selectedItem(BaseDrawerActivity.resumoItem).get());
        // The cash-flow chart is absent before personalizar, so its presence afterwards is caused
        // by the switch.
        assertNull(first(home.getWindow().getDecorView(), ChartCashFlowView.class));
        personalizar(home, R.string.fluxo_de_caixa, R.string.detalhamento_cartoes, R.string.indicadores_economicos);
        assertNotNull(first(home.getWindow().getDecorView(), ChartCashFlowView.class));
        assertNotNull(first(home.getWindow().getDecorView(), cicero.minhasfinancas.views.DetalhamentoCartoesView.class));
        assertNotNull(first(home.getWindow().getDecorView(), cicero.minhasfinancas.views.CardIndicadoresView.class));
    }

    /** An unpaid expense of 30 from the new-expense form: home's pending-transactions card gives its total. */
    @Test
    public void alertCardTotalsThePendingExpense() {
        enterMonth();
        Activity nova = open(NovaDespesaActivity_.intent(context).get());
        ((android.widget.EditText) nova.findViewById(R.id.txtDescricao)).setText("Luz");
        ((MfEditText) nova.findViewById(R.id.txtValor)).setValor(30);
        // Marks the expense as not paid, which is what puts it on the pending card.
        nova.findViewById(R.id.buttonPendente).performClick();
        // Saving goes straight through the activity's menu handler, using a fake menu item.
        nova.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
        settle();
        String alerta = alertTexts();
        assertTrue(alerta, alerta.contains(NumberUtil.formatCurrency(30.0)));
    }

    /** A settled transfer of 70 and a pending one of 50 between the two starting accounts: the card tells of the pending one alone. */
    @Test
    public void alertCardTotalsThePendingTransfer() {
        enterMonth();
        // The settled transfer of 70 goes in first, then the pending one of 50. Each round reopens
        // the transfers list and follows its add button to a fresh form.
        for (boolean pendente : new boolean[]{false, true}) {
            Activity list = open(TransferenciasActivity_.intent(context).selectedItem(BaseDrawerActivity.transferenciasItem).get());
            list.findViewById(R.id.fab).performClick();
            Activity form = follow(list);
            ((MfEditText) form.findViewById(R.id.txtValor)).setValor(pendente ? 50 : 70);
            if (pendente) form.findViewById(R.id.buttonPendente).performClick();
            form.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
            settle();
        }
        String alerta = alertTexts();
        // The card must carry the one-pending-transfer text together with 50, the pending amount.
        assertTrue(alerta, alerta.contains(context.getString(R.string.uma_transferencia_pendente)) && alerta.contains(NumberUtil.formatCurrency(50.0)));
    }

    /** Switches the {@code cards} on or off in "Personalizar resumo", opened from home's menu. */
    private void personalizar(Activity home, int... cards) {
        // The menu item starts the settings activity. Robolectric only records the intent, so the
        // screen is built from it by hand.
        shadowOf(home).clickMenuItem(R.id.action_configurar_widgets);
        ActivityController<?> tela = Robolectric.buildActivity(cicero.minhasfinancas.activity.configuracao.ConfiguracoesWidgetsResumoActivity_.class,
                shadowOf(home).getNextStartedActivity()).setup();
        settle();
        // Each click flips a card's switch, so naming a card that is already on turns it off.
        for (int card : cards)
            DespesasFiltrosTest.daLinha(tela.get(), context.getString(card), R.id.switchCompat).performClick();
        // The settings screen is paused rather than destroyed, and callers then read the same home
        // it was opened over.
        tela.pause();
        DespesasFiltrosTest.mostrar();
    }

    /** The texts of home's pending-transactions card, home opened anew. */
    private String alertTexts() {
        Activity home = open(ResumoChartActivity_.intent(context).selectedItem(BaseDrawerActivity.resumoItem).get());
        DespesasFiltrosTest.mostrar();
        java.util.List<String> alerta = new java.util.ArrayList<>();
        // Every TextView under the first pending-transactions card is collected, and the list's
        // string form is returned so callers can match with contains.
        for (TextView t : dayViews(first(home.getWindow().getDecorView(), TransacoesAlertCardView.class))) alerta.add(t.getText().toString());
        return alerta.toString();
    }

    private static String valor(View dialog, String label) {
        // Relies on the label and its value sharing a parent, with the value as that parent's
        // second child.
        return ((TextView) ((ViewGroup) withText(dialog, label).getParent()).getChildAt(1)).getText().toString();
    }

    /** A received income of 1000 from the income form and a paid expense of 150.50 from the expense form. */
    private void entradaESaida() {
        // Neither form's pending button is pressed. The final settle lets both saves finish before
        // the caller opens home.
        Activity receita = open(NovaReceitaActivity_.intentBuilder(context).get());
        ((MfEditText) receita.findViewById(R.id.txtValue)).setValor(1000);
        ((TextView) receita.findViewById(R.id.txtDescription)).setText("Salario");
        receita.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
        Activity despesa = open(NovaDespesaActivity_.intent(context).get());
        ((android.widget.EditText) despesa.findViewById(R.id.txtDescricao)).setText("Mercado");
        ((MfEditText) despesa.findViewById(R.id.txtValor)).setValor(150.5);
        despesa.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
        settle();
    }

    /** With the "Contas" card switched off, the header still gives the month's forecast and balance. */
    @Test
    public void headerShowsTheMonthWithTheAccountsCardOff() {
        // The Contas card is switched off before any data is entered, on a home opened by the base
        // class's helper.
        personalizar(home(), R.string.contas);
        entradaESaida();
        Activity home = open(ResumoChartActivity_.intent(context).selectedItem(BaseDrawerActivity.resumoItem).get());
        // The expected 849.5 is 1000 − 150.50, since this test enters only entradaESaida's data
        // and no enterMonth set.
        assertEquals(NumberUtil.formatCurrency(849.5), ticker(home, R.id.txtResumoRight));
        assertEquals(NumberUtil.formatAmount(849.5), ticker(home, R.id.txtResumoSaldo));
    }

    /** The consolidated-balance card, switched on: the month's expenses beside "Gastos", what is left beside "Saldo". */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "+h4000dp")
    public void consolidatedBalanceCardGivesExpensesAndBalance() {
        personalizar(home(), R.string.saldo_consolidado);
        entradaESaida();
        Activity home = open(ResumoChartActivity_.intent(context).selectedItem(BaseDrawerActivity.resumoItem).get());
        DespesasFiltrosTest.mostrar();
        // The card is found by its view class, and the tall-screen qualifier keeps it laid out.
        View card = first(home.getWindow().getDecorView(), cicero.minhasfinancas.views.ChartTwoValuesView.class);
        assertEquals(NumberUtil.formatCurrency(150.5), ((TextView) card.findViewById(R.id.txtGastosChart)).getText().toString());
        assertEquals(NumberUtil.formatCurrency(849.5), ((TextView) card.findViewById(R.id.txtSaldoChart)).getText().toString());
    }
}
