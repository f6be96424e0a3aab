package cicero.minhasfinancas.incomes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.menu.ReceitasActivity_;
import cicero.minhasfinancas.activity.receita.NovaReceitaActivity_;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.despesa.DespesasFiltrosTest;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.base.Transacao;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.views.MfEditText;

/** Incomes as a user enters them from the incomes list (drawer), and the repetition rules underneath. */
@Config(qualifiers = "+w360dp-h740dp")
public class IncomesTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    /** First start (sign-in declined), then the incomes list as the drawer opens it. */
    private Activity incomesList() {
        home();
        return list();
    }

    private Activity list() {
        return open(ReceitasActivity_.intent(context).selectedItem(BaseDrawerActivity.receitasItem).get());
    }

    /** From the list's floating button: fills the new-income form (repeat: 0 none, 1 installments, 2 fixed) and saves it. */
    private void newIncome(Activity list, String descricao, double valor, int repetir, String parcelas) {
        list.findViewById(R.id.fab).performClick();
        Activity form = follow(list);
        ((MfEditText) form.findViewById(R.id.txtValue)).setValor(valor);
        ((TextView) form.findViewById(R.id.txtDescription)).setText(descricao);
        ((Spinner) form.findViewById(R.id.spinnerRecorrencia)).setSelection(repetir);
        settle();
        if (parcelas != null) ((TextView) form.findViewById(R.id.txtNumParcelas)).setText(parcelas);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
        settle();
        assertTrue(form.isFinishing());
    }

    /** The descriptions the list's rows show (its adapter: a row is taller than the screen's list area). */
    static Set<String> listed(Activity list) {
        ListView view = list.findViewById(R.id.listView);
        Set<String> out = new HashSet<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) out.add(((Transacao) view.getAdapter().getItem(i)).getDescricao());
        return out;
    }

    /** Taps a shown text: the click goes to the nearest view that listens for it (a list row, a sheet item). */
    static void tap(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    static View shown(Dialog dialog) {
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /** The incomes of a month, as the incomes list reads them, by description. */
    static Map<String, Receita> incomesOf(LocalDate month) {
        FiltroReceita filtro = new FiltroReceita();
        filtro.setProfileId(ProfileManager.getInstance().getCurrentProfileId());
        filtro.setStartDate(month.withDayOfMonth(1).toDate());
        filtro.setEndDate(month.dayOfMonth().withMaximumValue().toDate());
        Receitas receitas = new Receitas();
        List<Receita> list = receitas.listarPorPeriodo(filtro).second;
        receitas.dispose();
        Map<String, Receita> byName = new HashMap<>();
        for (Receita r : list) byName.put(r.getDescricao(), r);
        return byName;
    }

    @Test
    public void addsFixedAndOneOffIncomeFromTheList() {
        Activity list = incomesList();
        newIncome(list, "Salário", 3000, 2, null);
        newIncome(list, "Venda bicicleta", 450, 0, null);

        assertEquals(new HashSet<>(Arrays.asList("Salário", "Venda bicicleta")), listed(list = list()));
        // Both income lists show the month's total as their subtitle, as the expense list does.
        assertEquals(NumberUtil.formatCurrency(3450), String.valueOf(((AppCompatActivity) list).getSupportActionBar().getSubtitle()));
        Activity mes = open(cicero.minhasfinancas.activity.receita.ReceitasActivity_.intent(context).withData(new java.util.Date()).get());
        assertTrue(String.valueOf(((AppCompatActivity) mes).getSupportActionBar().getSubtitle()).endsWith(NumberUtil.formatCurrency(3450)));
        Map<String, Receita> now = incomesOf(LocalDate.now());
        assertEquals(3000, now.get("Salário").getValor(), 0.001);
        assertTrue(now.get("Salário").isRecorrenciaFixa());
        assertEquals(450, now.get("Venda bicicleta").getValor(), 0.001);
    }

    @Test
    public void fixedIncomeRepeatsEveryMonthFromItsStart_installmentsEndAfterTheLast() {
        Activity list = incomesList();
        newIncome(list, "Salário", 3000, 2, null);
        newIncome(list, "Venda bicicleta", 450, 0, null);
        newIncome(list, "Venda carro", 1000, 1, "3");

        for (int m = 1; m <= 12; m++) {
            Map<String, Receita> later = incomesOf(LocalDate.now().plusMonths(m));
            assertEquals(3000, later.get("Salário").getValor(), 0.001);
            assertFalse(later.containsKey("Venda bicicleta"));
            assertEquals(m <= 2, later.containsKey("Venda carro"));
        }
        assertTrue(incomesOf(LocalDate.now().minusMonths(1)).isEmpty());
    }

    @Test
    public void receivesEditsAndDeletesAnIncomeFromItsDetail() {
        Activity list = incomesList();
        newIncome(list, "Salário", 3000, 2, null);
        tap(withText(list(), "Salário"));
        Activity detail = follow(list);
        assertTrue(texts(detail).contains("Próximo vencimento"));

        // receive: the status box; the account's balance takes the income
        double before = TransfersTest.balances().get("Minha conta corrente");
        detail.findViewById(R.id.checkSatus).performClick();
        settle();
        assertEquals(before + 3000, TransfersTest.balances().get("Minha conta corrente"), 0.001);
        assertTrue(texts(detail).contains("Efetivada"));
        assertTrue(incomesOf(LocalDate.now()).get("Salário").isEfetivada());
        assertFalse(incomesOf(LocalDate.now().plusMonths(1)).get("Salário").isEfetivada());

        // edit: the floating button, a new value for this month only (a fixed income asks)
        detail.findViewById(R.id.buttonEdit).performClick();
        Activity form = follow(detail);
        ((MfEditText) form.findViewById(R.id.txtValue)).setValor(3200);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
        settle();
        withText(shown(ShadowDialog.getLatestDialog()), "Apenas este mês").performClick();
        settle();
        assertTrue(form.isFinishing());
        assertEquals(3200, incomesOf(LocalDate.now()).get("Salário").getValor(), 0.001);
        assertEquals(3000, incomesOf(LocalDate.now().plusMonths(1)).get("Salário").getValor(), 0.001);
        assertEquals(NumberUtil.formatCurrency(3200), String.valueOf(((CollapsingToolbarLayout) detail.findViewById(R.id.collapsing)).getTitle()));

        // delete: the menu, "delete for good", confirmed
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.excluir));
        settle();
        tap(withText(shown(ShadowDialog.getLatestDialog()), "Excluir definitivamente"));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(detail.isFinishing());
        assertEquals(before, TransfersTest.balances().get("Minha conta corrente"), 0.001);
        assertTrue(incomesOf(LocalDate.now()).isEmpty());
        assertTrue(incomesOf(LocalDate.now().plusMonths(1)).isEmpty());
        assertTrue(listed(list()).isEmpty());
    }

    /** The row's menu, "Excluir": a single income after its confirmation; an instalment one from its sheet of delete choices. */
    @Test
    public void deletesIncomesFromTheirRowMenu() {
        Activity list = incomesList();
        newIncome(list, "Venda bicicleta", 450, 0, null);
        DespesasFiltrosTest.daLinha(list(), "Venda bicicleta", R.id.imageButtonMoreInfo).performClick();
        DespesasFiltrosTest.itemDoPopup(R.id.excluir);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(listed(list()).isEmpty());

        newIncome(list, "Venda carro", 1000, 1, "3");
        DespesasFiltrosTest.daLinha(list(), "Venda carro", R.id.imageButtonMoreInfo).performClick();
        DespesasFiltrosTest.itemDoPopup(R.id.excluir);
        View sheet = shown(ShadowDialog.getLatestDialog());
        tap(withText(sheet, "Excluir todas"));
        assertTrue(listed(list()).isEmpty());
        assertTrue(incomesOf(LocalDate.now().plusMonths(2)).isEmpty());
    }

    /** A fixed income edited in a later month with "Mês atual e próximos": that month and the next ones take the value, earlier ones keep theirs. */
    @Test
    public void fixedIncomeEditedForThisAndNextMonthsKeepsEarlierMonths() {
        newIncome(incomesList(), "Salário", 3000, 2, null);
        LocalDate month = LocalDate.now().plusMonths(2);
        Activity form = open(NovaReceitaActivity_.intentBuilder(context).receita(incomesOf(month).get("Salário"))
                .dataFixoCorrente(month.withDayOfMonth(1)).get());
        ((MfEditText) form.findViewById(R.id.txtValue)).setValor(3500);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
        settle();
        withText(shown(ShadowDialog.getLatestDialog()), "Mês atual e próximos").performClick();
        settle();
        assertTrue(form.isFinishing());
        double[] values = {3000, 3000, 3500, 3500, 3500};
        for (int m = 0; m < values.length; m++)
            assertEquals(values[m], incomesOf(LocalDate.now().plusMonths(m)).get("Salário").getValor(), 0.001);
    }

    /** The old gain form (ActNovoGanho): saved with no description, it stays open with its save button back. */
    @Test
    public void oldGainFormShowsSaveAgainAfterMissingDescription() {
        home();
        Activity form = open(new android.content.Intent(context, cicero.minhasfinancas.activity.ActNovoGanho.class));
        View salvar = form.findViewById(R.id.buttonSave);
        salvar.performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertFalse(form.isFinishing());
        assertEquals(View.VISIBLE, salvar.getVisibility());
    }

    /** The detail opened by id alone (as a statement row opens it) sets its menu for the income once loaded: a one-off has no "see installments". */
    @Test
    public void detailOpenedByIdSetsItsMenuAfterLoading() {
        newIncome(incomesList(), "Venda bicicleta", 450, 0, null);
        Receita receita = incomesOf(LocalDate.now()).get("Venda bicicleta");
        // The load is held until the screen has built its menu, as a slow load is.
        List<Runnable> held = new java.util.ArrayList<>();
        BackgroundExecutor.setExecutor(held::add);
        Activity detail;
        try {
            detail = open(cicero.minhasfinancas.activity.receita.ReceitaDetalhesActivity_.intentBuilder(context)
                    .receitaId(receita.getId()).occurrenceDate(receita.getDataVencimento()).get());
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        } finally {
            BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        }
        held.forEach(Runnable::run);
        settle();
        assertFalse(((androidx.appcompat.widget.Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.ver_parcelas).isVisible());
    }

    /** An income with no category (stored as -1) opens from the list to its detail, whose category chip says "Outros". */
    @Test
    public void incomeWithoutCategoryOpensItsDetail() {
        newIncome(incomesList(), "Venda bicicleta", 450, 0, null);
        Receita receita = incomesOf(LocalDate.now()).get("Venda bicicleta");
        receita.setCategoria(null);
        receita.setSubcategoria(null);
        Receitas receitas = new Receitas();
        receitas.atualizarReceita(receita, receita, null, new java.util.Date());
        receitas.dispose();
        Activity list = list();
        tap(withText(list, "Venda bicicleta"));
        Activity detail = follow(list);
        assertEquals("Outros", ((TextView) detail.findViewById(R.id.txtCategoria)).getText().toString());
    }

    /** A photo taken with the form's camera button is the saved income's attachment. */
    @Test
    public void cameraPhotoIsTheSavedIncomesAttachment() {
        Activity list = incomesList();
        list.findViewById(R.id.fab).performClick();
        Activity form = follow(list);
        ((MfEditText) form.findViewById(R.id.txtValue)).setValor(450);
        ((TextView) form.findViewById(R.id.txtDescription)).setText("Venda bicicleta");
        takePhoto(form);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
        settle();
        assertTrue(form.isFinishing());

        String anexo = incomesOf(LocalDate.now()).get("Venda bicicleta").getDriveId();
        assertTrue(anexo, anexo != null && new File(Uri.parse(anexo).getPath()).isFile());
    }
}
