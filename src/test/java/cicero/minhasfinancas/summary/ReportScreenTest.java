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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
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
import cicero.minhasfinancas.activity.menu.ContasActivity_;
import cicero.minhasfinancas.activity.menu.RelatorioActivity_;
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
        @Override
        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    private Conta laranja;

    /** The expense and income helpers book on this account once it is set. */
    @Override
    protected Conta conta() {
        return laranja != null ? laranja : super.conta();
    }

    /** Banco Laranja (opening 200) from the accounts screen; 40.25 and 1500 on the default account, 59.75 and 300 on it. */
    private Activity relatorio() {
        cicero.minhasfinancas.data.DatabaseUpdater.updateDatabaseIfNeeded();
        Activity contas = open(new Intent(context, ContasActivity_.class));
        contas.findViewById(R.id.novaConta).performClick();
        Activity nova = follow(contas);
        ((EditText) nova.findViewById(R.id.txtDescricao)).setText("Banco Laranja");
        ((MfEditText) nova.findViewById(R.id.txtValor)).setValor(200);
        shadowOf(nova).clickMenuItem(R.id.action_salvar);
        settle();
        despesa("Mercado", 40.25, dia1, "Comida", "Almoço");
        receita("Salário", 1500, dia1);
        Contas dal = new Contas();
        for (Conta c : dal.listarContasSimples(new FiltroConta()))
            if ("Banco Laranja".equals(c.getDescricao())) laranja = c;
        dal.dispose();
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
        Intent escolher = shadowOf(tela).getNextStartedActivity();
        assertEquals(tipo.getName(), escolher.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(tipo, escolher).setup().get();
        settle();
        linha(picker, item).performClick();
        shadowOf(picker).clickMenuItem(1); // its OK item
        shadowOf(tela).receiveResult(escolher, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        settle();
        return picker;
    }

    /** The list row that shows {@code text}. */
    private static View linha(Activity tela, String text) {
        View row = withText(tela, text);
        while (!(row.getParent() instanceof ListView))
            row = (View) row.getParent();
        return row;
    }

    /** The report that the form's search opens. */
    private Activity pesquisar(Activity tela) {
        shadowOf(tela).clickMenuItem(R.id.action_search);
        return follow(tela);
    }

    private static void soOBar(Activity relatorio) {
        List<String> shown = texts(relatorio);
        assertTrue(shown.toString(), shown.contains("Bar") && !shown.contains("Mercado") && shown.contains(NumberUtil.formatCurrency(59.75)));
    }

    @Test
    public void pickingAnAccountNarrowsTheReport() {
        Activity tela = relatorio();
        escolherLaranja(tela);
        assertTrue(texts(tela).contains("Banco Laranja"));
        soOBar(pesquisar(tela));
    }

    /** The category pickers list every subcategory of the profile; the ticked one narrows the report. */
    @Test
    public void pickingACategoryNarrowsTheReport() {
        Activity tela = relatorio();
        despesa("Oficina", 49.5, dia2, "Carro", "Manutenção");
        Activity picker = escolher(tela, R.id.buttonCategroias, SelecionarCategoriasDespesaActivity_.class, "Almoço");
        assertTrue(texts(picker).toString(), texts(picker).contains("Manutenção"));
        List<String> shown = texts(pesquisar(tela));
        assertTrue(shown.toString(), shown.contains("Bar") && shown.contains("Mercado") && !shown.contains("Oficina"));

        ((Spinner) tela.findViewById(R.id.spinnerTipo)).setSelection(1); // incomes
        settle();
        escolher(tela, R.id.buttonCategroias, SelecionarCategoriasReceitaActivity_.class, context.getString(R.string.outros));
    }

    @Test
    public void savedFilterKeepsNameAndNoteAndRunsFromExibir() {
        Activity tela = relatorio();
        escolherLaranja(tela);
        Spinner ordem = tela.findViewById(R.id.spinnerOrdenar), status = tela.findViewById(R.id.spinnerStatus);
        ordem.setSelection(5);
        status.setSelection(1);
        pesquisar(tela);
        shadowOf(tela).clickMenuItem(R.id.action_salvar);
        settle();
        AlertDialog salvar = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) salvar.findViewById(R.id.textDescricao)).setText("Filtro Bar");
        ((EditText) salvar.findViewById(R.id.txtObs)).setText("Só o bar");
        salvar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        withText(tela, "Limpar").performClick(); // the form forgets the account
        settle();
        assertFalse(texts(tela).contains("Banco Laranja"));

        View filtro = linha(tela, "Filtro Bar");
        assertEquals("Só o bar", withText(filtro, "Só o bar").getText().toString());
        ButtonNavigationMore menu = filtro.findViewById(R.id.buttonNavigationMore);
        menu.getOnMenuItemClickListener().onMenuItemClick(menu.findMenuItem(R.id.exibir));
        settle();
        assertTrue(texts(tela).contains("Banco Laranja"));
        assertEquals("Valor crescente", ordem.getSelectedItem()); // the form's order and status come back
        assertEquals("Efetivados", status.getSelectedItem());
        soOBar(pesquisar(tela));
        assertEquals("searches add no saved filter", 1, ((ListView) filtro.getParent()).getAdapter().getCount());
    }

    @Test
    public void reportExportsAPdfAndOpensIt() throws Exception {
        Activity relatorio = pesquisar(relatorio());
        shadowOf(relatorio).clickMenuItem(R.id.action_export_pdf);
        settle();
        File pdf = new File(context.getFilesDir(), "Despesas.pdf");
        android.net.Uri escolhido = saveAs(relatorio, pdf);

        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF-"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent abrir = shadowOf(relatorio).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abrir.getAction());
        assertEquals(escolhido, abrir.getData());
    }
}
