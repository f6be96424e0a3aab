/*
 * Exercises the report screen's filter form, pickers, saved filters and PDF export on the data set
 * that relatorio() builds. Pickers are reached by clicking a form button, building the recorded
 * activity by hand, ticking a row, confirming, and feeding the picker's result back to the form.
 * pesquisar runs the search and follows it to the result screen. The WebView shadow is installed
 * for the whole class, and the tall-screen qualifier keeps long forms and lists laid out so their
 * rows can be found by text.
 */
package cicero.minhasfinancas.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.categoria.SelecionarCategoriasDespesaActivity_;
import cicero.minhasfinancas.activity.categoria.SelecionarCategoriasReceitaActivity_;
import cicero.minhasfinancas.activity.conta.SelecionarContasActivity_;
import cicero.minhasfinancas.activity.despesa.NovaDespesaActivity_;
import cicero.minhasfinancas.activity.menu.ContasActivity_;
import cicero.minhasfinancas.activity.menu.RelatorioActivity_;
import cicero.minhasfinancas.activity.receita.NovaReceitaActivity_;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.views.ButtonNavigationMore;
import cicero.minhasfinancas.views.MfEditText;

/**
 * The report's filter form, saved filters and PDF export on new data. The drawer locks reports with nothing
 * bought (ReportLockTest); as with the tools (CalculadorasTest), the screen is opened by its intent.
 */
@Config(qualifiers = "+h2000dp", shadows = ReportScreenTest.PageLoadingWebView.class)
public class ReportScreenTest extends SummaryTestBase {

    /** Robolectric's WebView reports a page load only when told; a device's WebView always does. */
    @Implements(WebView.class)
    public static class PageLoadingWebView extends ShadowWebView {
        /**
         * Every loadDataWithBaseURL reports a successful page load to the WebView's clients before
         * the shadow's own handling. Code that waits for a finished page can therefore carry on
         * under test.
         */
        @Override
        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    /**
     * Stays null until relatorio() looks up Banco Laranja, and entries booked before then go to
     * the default account.
     */
    private Conta laranja;

    /** The expense and income helpers book on this account once it is set. */
    @Override
    protected Conta conta() {
        return laranja != null ? laranja : super.conta();
    }

    /** Banco Laranja (opening 200) from the accounts screen; 40.25 and 1500 on the default account, 59.75 and 300 on it. */
    private Activity relatorio() {
        // The database is brought up to date before any screen or helper touches it.
        cicero.minhasfinancas.data.DatabaseUpdater.updateDatabaseIfNeeded();
        Activity contas = open(new Intent(context, ContasActivity_.class));
        contas.findViewById(R.id.novaConta).performClick();
        // The new-account form is reached through the intent the button's click started, not
        // opened directly.
        Activity nova = follow(contas);
        ((EditText) nova.findViewById(R.id.txtDescricao)).setText("Banco Laranja");
        ((MfEditText) nova.findViewById(R.id.txtValor)).setValor(200);
        shadowOf(nova).clickMenuItem(R.id.action_salvar);
        settle();
        // Entered before laranja is set, so these go on the default account, dated dia1.
        despesa("Mercado", 40.25, dia1, "Comida", "Almoço");
        receita("Salário", 1500, dia1);
        Contas dal = new Contas();
        for (Conta c : dal.listarContasSimples(new FiltroConta()))
            if ("Banco Laranja".equals(c.getDescricao())) laranja = c;
        dal.dispose();
        // With laranja now set, Bar and Freela go to Banco Laranja, dated dia2. Bar is therefore
        // the only expense on that account.
        despesa("Bar", 59.75, dia2, "Comida", "Almoço");
        receita("Freela", 300, dia2);
        return open(RelatorioActivity_.intent(context).selectedItem(BaseDrawerActivity.relatorioItem).get());
    }

    /** Ticks Banco Laranja in the account picker that the form's account chip opens, and confirms. */
    private void escolherLaranja(Activity tela) {
        escolher(tela, R.id.buttonContas, SelecionarContasActivity_.class, "Banco Laranja");
    }

    /** Ticks {@code item} in the picker that the form's {@code botao} opens, confirms, and returns the picker. */
    private Activity escolher(Activity tela, int botao, Class<? extends Activity> tipo, String item) {
        tela.findViewById(botao).performClick();
        // Robolectric records the picker's intent without starting it. Its class is checked before
        // the picker is built and set up from that intent.
        Intent escolher = shadowOf(tela).getNextStartedActivity();
        assertEquals(tipo.getName(), escolher.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(tipo, escolher).setup().get();
        settle();
        marcavel(picker, item).performClick();
        shadowOf(picker).clickMenuItem(1); // its OK item
        // Hands the picker's result intent to the form as its activity result, as the framework
        // would on return.
        shadowOf(tela).receiveResult(escolher, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        settle();
        return picker;
    }

    /** The list row that shows {@code text}. */
    private static View linha(Activity tela, String text) {
        View row = withText(tela, text);
        // Climbs from the matching text to the direct child of the enclosing ListView, which is
        // the row itself.
        while (!(row.getParent() instanceof ListView))
            row = (View) row.getParent();
        return row;
    }

    /** The picker's row that shows {@code text} and takes a tick (of a category and its subcategory of one name, the subcategory's). */
    private static View marcavel(Activity picker, String text) {
        for (android.widget.TextView shown : dayViews(picker.getWindow().getDecorView())) {
            View row = shown;
            // Unlike linha, this climb also stops at the top of the view tree, so texts outside
            // any list are looked at and then skipped.
            while (row.getParent() instanceof View && !(row.getParent() instanceof ListView))
                row = (View) row.getParent();
            // A row must match the text and also be Checkable. A same-named row that takes no tick
            // is passed over, and the first tickable match is returned.
            if (text.contentEquals(shown.getText()) && row instanceof android.widget.Checkable)
                return row;
        }
        // The failure message lists every text the picker showed.
        throw new AssertionError("\"" + text + "\" is no row to tick: " + texts(picker));
    }

    /** The report that the form's search opens. */
    private Activity pesquisar(Activity tela) {
        shadowOf(tela).clickMenuItem(R.id.action_search);
        return follow(tela);
    }

    private static void soOBar(Activity relatorio) {
        List<String> shown = texts(relatorio);
        // Bar (59.75) is the only expense on Banco Laranja, while Mercado is on the default
        // account.
        assertTrue(shown.toString(), shown.contains("Bar") && !shown.contains("Mercado") && shown.contains(NumberUtil.formatCurrency(59.75)));
    }

    @Test
    public void pickingAnAccountNarrowsTheReport() {
        Activity tela = relatorio();
        escolherLaranja(tela);
        // The chosen account shows on the form once the picker's result has been received.
        assertTrue(texts(tela).contains("Banco Laranja"));
        soOBar(pesquisar(tela));
    }

    /** The category pickers list every subcategory of the profile under its category; the ticked one narrows the report. */
    @Test
    public void pickingACategoryNarrowsTheReport() {
        Activity tela = relatorio();
        // An expense under Carro/Manutenção, so ticking Almoço has something to exclude.
        despesa("Oficina", 49.5, dia2, "Carro", "Manutenção");
        Activity picker = escolher(tela, R.id.buttonCategroias, SelecionarCategoriasDespesaActivity_.class, "Almoço");
        List<String> linhas = texts(picker);
        // Carro must appear before its subcategory Manutenção, which shows the subcategories
        // listed under their category.
        assertTrue(linhas.toString(), linhas.indexOf("Carro") >= 0 && linhas.indexOf("Carro") < linhas.indexOf("Manutenção"));
        List<String> shown = texts(pesquisar(tela));
        assertTrue(shown.toString(), shown.contains("Bar") && shown.contains("Mercado") && !shown.contains("Oficina"));

        ((Spinner) tela.findViewById(R.id.spinnerTipo)).setSelection(1); // incomes
        settle();
        // With the kind switched to incomes, the same button opens the income category picker, and
        // escolher checks that by the picker's class.
        escolher(tela, R.id.buttonCategroias, SelecionarCategoriasReceitaActivity_.class, context.getString(R.string.outros));
    }

    /** The form's kind spinner: "Fixos" lists only a fixed expense from the new-expense form, "Não repetidos" only the others. */
    @Test
    public void kindSpinnerNarrowsTheReport() {
        Activity tela = relatorio();
        Activity nova = open(NovaDespesaActivity_.intent(context).get());
        ((EditText) nova.findViewById(R.id.txtDescricao)).setText("Internet");
        ((MfEditText) nova.findViewById(R.id.txtValor)).setValor(99.9);
        ((Spinner) nova.findViewById(R.id.spinnerRecorrencia)).setSelection(2); // fixa
        // Lets the recurrence spinner's selection take effect before the save.
        settle();
        nova.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
        settle();
        Spinner tipo = tela.findViewById(R.id.spinnerRecorrencia);
        tipo.setSelection(3); // Fixos
        List<String> fixos = texts(pesquisar(tela));
        assertTrue(fixos.toString(), fixos.contains("Internet") && !fixos.contains("Bar") && !fixos.contains("Mercado"));
        tipo.setSelection(1); // Não repetidos
        List<String> avulsos = texts(pesquisar(tela));
        assertTrue(avulsos.toString(), !avulsos.contains("Internet") && avulsos.contains("Bar") && avulsos.contains("Mercado"));
    }

    /** The incomes report's subtitle is the total of the incomes it lists (1500 + 300). */
    @Test
    public void incomesReportShowsItsTotal() {
        Activity tela = relatorio();
        ((Spinner) tela.findViewById(R.id.spinnerTipo)).setSelection(1); // incomes
        settle();
        Activity receitas = pesquisar(tela);
        assertTrue(texts(receitas).contains("Freela"));
        // The subtitle is 1500 + 300 = 1800, the incomes on the two accounts.
        assertEquals(NumberUtil.formatCurrency(1800), String.valueOf(((AppCompatActivity) receitas).getSupportActionBar().getSubtitle()));
    }

    @Test
    public void savedFilterKeepsNameAndNoteAndRunsFromExibir() {
        Activity tela = relatorio();
        escolherLaranja(tela);
        Spinner ordem = tela.findViewById(R.id.spinnerOrdenar), status = tela.findViewById(R.id.spinnerStatus);
        // Positions 5 and 1 are expected to come back after Exibir as "Valor crescente" and
        // "Efetivados".
        ordem.setSelection(5);
        status.setSelection(1);
        // A search runs before saving, and the last assertion checks that searches added no saved
        // filter.
        pesquisar(tela);
        shadowOf(tela).clickMenuItem(R.id.action_salvar);
        settle();
        // The save dialog is the latest dialog shown. Its name and note fields come back on the
        // saved filter's row.
        AlertDialog salvar = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) salvar.findViewById(R.id.textDescricao)).setText("Filtro Bar");
        ((EditText) salvar.findViewById(R.id.txtObs)).setText("Só o bar");
        salvar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        withText(tela, "Limpar").performClick(); // the form forgets the account
        settle();
        assertFalse(texts(tela).contains("Banco Laranja"));

        // The saved filter's row, found by its name in the saved-filters list.
        View filtro = linha(tela, "Filtro Bar");
        assertEquals("Só o bar", withText(filtro, "Só o bar").getText().toString());
        ButtonNavigationMore menu = filtro.findViewById(R.id.buttonNavigationMore);
        // The row's overflow menu is driven by calling its listener directly with the Exibir item.
        menu.getOnMenuItemClickListener().onMenuItemClick(menu.findMenuItem(R.id.exibir));
        settle();
        assertTrue(texts(tela).contains("Banco Laranja"));
        assertEquals("Valor crescente", ordem.getSelectedItem()); // the form's order and status come back
        assertEquals("Efetivados", status.getSelectedItem());
        soOBar(pesquisar(tela));
        // The saved-filters list holds a single entry despite the searches run before and after
        // saving.
        assertEquals("searches add no saved filter", 1, ((ListView) filtro.getParent()).getAdapter().getCount());
    }

    @Test
    public void reportExportsAPdfAndOpensIt() throws Exception {
        Activity relatorio = pesquisar(relatorio());
        shadowOf(relatorio).clickMenuItem(R.id.action_export_pdf);
        settle();
        // The expected export location in the app's files directory, which is handed to saveAs.
        File pdf = new File(context.getFilesDir(), "Despesas.pdf");
        // saveAs returns the Uri that the later view intent is compared with.
        android.net.Uri escolhido = saveAs(relatorio, pdf);

        // A PDF file begins with %PDF-. ISO-8859-1 maps each byte to one char, so the header can
        // be compared as text.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF-"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After writing the file, the report starts an ACTION_VIEW activity on the chosen Uri.
        Intent abrir = shadowOf(relatorio).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abrir.getAction());
        assertEquals(escolhido, abrir.getData());
    }

    /** The incomes report's status: "Efetivados" the received incomes (1500 + 300), "Pendentes" the one the income form saved pending. */
    @Test
    public void statusNarrowsTheIncomesReport() {
        Activity tela = relatorio();
        Activity form = open(NovaReceitaActivity_.intentBuilder(context).get());
        ((MfEditText) form.findViewById(R.id.txtValue)).setValor(250);
        ((EditText) form.findViewById(R.id.txtDescription)).setText("Bônus");
        // Saved as pending, so Bônus must show only under the pending status.
        form.findViewById(R.id.buttonPendente).performClick();
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
        settle();
        ((Spinner) tela.findViewById(R.id.spinnerTipo)).setSelection(1); // incomes
        settle();
        Spinner status = tela.findViewById(R.id.spinnerStatus);
        // Position 1 lists received incomes: Bônus is missing, and the subtitle is 1500 + 300 =
        // 1800.
        status.setSelection(1);
        AppCompatActivity recebidas = (AppCompatActivity) pesquisar(tela);
        assertFalse(texts(recebidas).contains("Bônus"));
        assertEquals(NumberUtil.formatCurrency(1800), String.valueOf(recebidas.getSupportActionBar().getSubtitle()));
        // Position 2 lists pending incomes: Bônus without Freela, with 250 as the subtitle.
        status.setSelection(2);
        AppCompatActivity pendentes = (AppCompatActivity) pesquisar(tela);
        assertTrue(texts(pendentes).contains("Bônus") && !texts(pendentes).contains("Freela"));
        assertEquals(NumberUtil.formatCurrency(250), String.valueOf(pendentes.getSupportActionBar().getSubtitle()));
    }
}
