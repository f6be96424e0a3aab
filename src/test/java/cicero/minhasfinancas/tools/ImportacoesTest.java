/*
 * Drives each way data enters the app from outside, then reads the current month's expenses back
 * from the database with salvas. File imports start on the Tools preference screen (ferramentas,
 * escolher), answer the document picker with a FileProvider uri built by arquivo (devolver), and
 * step through the dialogs with ultimo, sim and item. OFX parsing and SMS amount parsing are also
 * checked directly. The external-API test sends ADD_TRANSACTION_SEND and reads the single reply.
 * Every helper ends with settle so that each step sees the effects of the last.
 */
package cicero.minhasfinancas.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.pixplicity.easyprefs.library.Prefs;

import org.apache.commons.io.FileUtils;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.ferramentas.ImportarOfxExternalActivity_;
import cicero.minhasfinancas.activity.menu.DespesasActivity_;
import cicero.minhasfinancas.activity.menu.FerramentasActivity;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.fragment.ofx.TransacoesOFXFragment;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.ofx.OFXImport;
import cicero.minhasfinancas.util.ofx.Transacao;
import cicero.minhasfinancas.util.sms.SmsHandler;

/** Tools > import: a CSV and an OFX file of the user's own, a pasted bank SMS, and the external ADD_TRANSACTION_SEND API. */
public class ImportacoesTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Today in the dd/MM/yyyy form that the CSV and SMS texts use.
     */
    private final String hoje = LocalDate.now().toString("dd/MM/yyyy");

    @Test
    public void csvDoUsuarioViraDespesasNaConta() throws Exception {
        // startApp brings the app and its database up before the default account is read.
        startApp();
        Conta conta = contaPadrao();
        // Each line is description; value; date; category; subcategory; account. The first two
        // lines use a decimal point and the third a decimal comma.
        Uri csv = arquivo("gastos.csv", "Padaria;12.50;" + hoje + ";Mercado;Padaria;" + conta.getDescricao() + "\n"
                + "Cinema;30.00;" + hoje + ";Lazer;Cinema;" + conta.getDescricao() + "\n"
                + "Luz;89,90;" + hoje + ";Casa;Energia;" + conta.getDescricao() + "\n");
        PreferenceActivity tela = ferramentas();
        escolher(tela, "key_importar_csv");
        // The first dialog asks for a file; its positive button opens the picker that devolver
        // then answers.
        sim(ultimo()); // "Selecionar arquivo"
        devolver(tela, csv);
        AlertDialog tipo = ultimo();
        assertTrue(tipo.isShowing());
        item(tipo, 1); // despesas
        // The line whose value has a decimal comma is reported and left out; the others are saved.
        AlertDialog confirmar = ultimo();
        String aviso = ((android.widget.TextView) confirmar.findViewById(android.R.id.message)).getText().toString();
        // "Linha 3" is the comma line, and the warning quotes its value.
        assertTrue(aviso, aviso.contains("Linha 3") && aviso.contains("89,90"));
        sim(confirmar);

        List<Despesa> despesas = salvas();
        assertEquals(2, despesas.size());
        // 12.50 + 30.00 = 42.5. Only the sum is checked, so the two rows may come back in any
        // order.
        assertEquals(42.5, despesas.get(0).getValor() + despesas.get(1).getValor(), 0.001);
        for (Despesa despesa : despesas) {
            // Each saved expense lands on the account named in its line, here the default one.
            assertEquals(conta.getId(), despesa.getConta().getId());
        }
    }

    @Test
    public void ofxDoUsuarioViraDespesasNaConta() throws Exception {
        startApp();
        Conta conta = contaPadrao();
        // OFX dates are yyyyMMdd, and using today keeps the entries inside the month that salvas
        // reads.
        String dia = LocalDate.now().toString("yyyyMMdd");
        // Tags are left unclosed, SGML style: two debits and one credit.
        Uri ofx = arquivo("extrato.ofx", "OFXHEADER:100\n<OFX><BANKTRANLIST>\n"
                + "<STMTTRN><TRNTYPE>DEBIT<DTPOSTED>" + dia + "<TRNAMT>-45.90<MEMO>PADARIA SOL\n"
                + "<STMTTRN><TRNTYPE>DEBIT<DTPOSTED>" + dia + "<TRNAMT>-20.00<MEMO>FARMACIA\n"
                + "<STMTTRN><TRNTYPE>CREDIT<DTPOSTED>" + dia + "<TRNAMT>1500.00<MEMO>SALARIO\n"
                + "</BANKTRANLIST></OFX>");
        PreferenceActivity tela = ferramentas();
        escolher(tela, "key_importar_ofx");
        devolver(tela, ofx);
        item(ultimo(), 0); // bank statement
        // Picking the statement type starts the import activity, which follow returns.
        FragmentActivity importar = (FragmentActivity) follow(tela);
        // mostrar also advances the clock, so delayed loading can fill the lists.
        mostrar();

        TransacoesOFXFragment debitos = (TransacoesOFXFragment) importar.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TransacoesOFXFragment && ((TransacoesOFXFragment) f).isDebitos()).findFirst().get();
        ListView lista = debitos.getView().findViewById(R.id.listView);
        assertEquals(2, lista.getCount());
        // Tapping both rows selects them for the save action.
        lista.performItemClick(null, 0, 0);
        lista.performItemClick(null, 1, 1);
        // The save action is invoked on the fragment directly, with a fake menu item carrying
        // R.id.salvar.
        debitos.onActionItemClicked(null, new RoboMenuItem(R.id.salvar));
        mostrar();
        BottomSheetDialogFragmentBase salvar = (BottomSheetDialogFragmentBase) importar.getSupportFragmentManager()
                .findFragmentByTag("salvar_despesas");
        // The bottom sheet tagged "salvar_despesas" confirms the save.
        salvar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mostrar();

        List<Despesa> despesas = salvas();
        assertEquals(2, despesas.size());
        // Sorted by description, since the save order is not what is checked.
        despesas.sort((a, b) -> a.getDescricao().compareTo(b.getDescricao()));
        assertEquals("FARMACIA", despesas.get(0).getDescricao());
        // The OFX's negative amount is stored as a positive expense value.
        assertEquals(20.0, despesas.get(0).getValor(), 0.001);
        assertEquals("PADARIA SOL", despesas.get(1).getDescricao());
        assertEquals(45.9, despesas.get(1).getValor(), 0.001);
        assertEquals(conta.getId(), despesas.get(1).getConta().getId());
    }

    @Test
    public void ofxAbertoPorOutroAppMostraOsDebitos() throws Exception {
        startApp();
        Uri ofx = arquivo("banco.ofx", "OFXHEADER:100\n<OFX><BANKTRANLIST>\n"
                + "<STMTTRN><TRNTYPE>DEBIT<DTPOSTED>20261203<TRNAMT>-45.90<MEMO>PADARIA SOL\n"
                + "<STMTTRN><TRNTYPE>DEBIT<DTPOSTED>20261204<TRNAMT>-20.00<MEMO>FARMACIA\n"
                + "</BANKTRANLIST></OFX>");
        // Another app hands the file over as a content uri, the usual way files are shared.
        FragmentActivity importar = (FragmentActivity) open(new Intent(Intent.ACTION_VIEW, ofx, app, ImportarOfxExternalActivity_.class));
        mostrar();

        TransacoesOFXFragment debitos = (TransacoesOFXFragment) importar.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TransacoesOFXFragment && ((TransacoesOFXFragment) f).isDebitos()).findFirst().get();
        assertEquals(2, ((ListView) debitos.getView().findViewById(R.id.listView)).getCount());
    }

    @Test
    public void ofxSgmlEXmlViramTransacoes() {
        // One transaction in SGML form with a timestamp and zone suffix, the other in XML form
        // with closing tags, a comma decimal and an escaped ampersand.
        String ofx = "OFXHEADER:100\nDATA:OFXSGML\nCHARSET:1252\n<OFX><BANKMSGSRSV1><STMTTRNRS><STMTRS><BANKTRANLIST>\n"
                + "<STMTTRN><TRNTYPE>DEBIT<DTPOSTED>20261203120000[-3:BRT]<TRNAMT>-45.90<FITID>A1<MEMO>PADARIA SOL\n"
                + "<STMTTRN><TRNTYPE>CREDIT</TRNTYPE><DTPOSTED>20261205</DTPOSTED><TRNAMT>1500,00</TRNAMT><FITID>A2</FITID>"
                + "<NAME>SALARIO &amp; BONUS</NAME></STMTTRN>\n</BANKTRANLIST></STMTRS></STMTTRNRS></BANKMSGSRSV1></OFX>";
        List<Transacao> lidas = OFXImport.parse(ofx);
        assertEquals(2, lidas.size());

        Transacao compra = lidas.get(0);
        assertEquals("PADARIA SOL", compra.getName());
        // The amount is kept as a magnitude, and getIncome carries the direction: false for the
        // negative debit.
        assertEquals(45.90, compra.getAmount(), 0.001);
        assertFalse(compra.getIncome());
        Calendar dia = Calendar.getInstance();
        dia.setTime(compra.getDate());
        assertEquals(2026, dia.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, dia.get(Calendar.MONTH));
        // Only the calendar day is checked; the time and zone suffix after it must not shift it.
        assertEquals(3, dia.get(Calendar.DAY_OF_MONTH));

        Transacao salario = lidas.get(1);
        // The &amp; entity is decoded to "&".
        assertEquals("SALARIO & BONUS", salario.getName());
        assertEquals(1500.0, salario.getAmount(), 0.001);
        // A positive credit amount is read as income.
        assertTrue(salario.getIncome());
    }

    @Test
    public void smsColadoViraDespesa() {
        startApp();
        // Settings > import SMS/notifications: the user turned notification import on.
        Prefs.putBoolean("CHK_IMPORTAR_NOTIFICACOES", true);
        PreferenceActivity tela = ferramentas();
        escolher(tela, "key_importar_um_sms");
        // The paste dialog is the latest one shown. Its message carries only day and month, the
        // dd/MM taken by hoje.substring(0, 5).
        AlertDialog colar = ultimo();
        ((EditText) colar.findViewById(R.id.txtText)).setText("Itau: Compra aprovada no cartao final 1234 R$ 45,90 em "
                + hoje.substring(0, 5) + " Local: PADARIA SOL. Consulte o app");
        sim(colar);

        List<Despesa> despesas = salvas();
        assertEquals(1, despesas.size());
        assertEquals(45.90, despesas.get(0).getValor(), 0.001);
        // The description is compared in upper case, so the case it is saved in does not matter.
        assertEquals("PADARIA SOL", despesas.get(0).getDescricao().toUpperCase());
    }

    @Test
    public void smsColadoEmDolarComDataDeUmDigitoViraDespesa() {
        startApp();
        Prefs.putBoolean("CHK_IMPORTAR_NOTIFICACOES", true);
        escolher(ferramentas(), "key_importar_um_sms");
        AlertDialog colar = ultimo();
        ((EditText) colar.findViewById(R.id.txtText)).setText("Itau: Compra aprovada no cartao final 1234 US$ 45,90 em "
                + LocalDate.now().withDayOfMonth(1).toString("d/M/yyyy") + " Local: PADARIA SOL. Consulte o app");
        // Same message with US$ and a d/M/yyyy date on day 1, written without a leading zero; it
        // still becomes a 45,90 expense.
        sim(colar);

        List<Despesa> despesas = salvas();
        assertEquals(1, despesas.size());
        assertEquals(45.90, despesas.get(0).getValor(), 0.001);
    }

    @Test
    public void smsDeSaldoEIgnoradoEValoresTemMilhar() {
        SmsHandler sms = new SmsHandler();
        // A balance message yields no transaction: parseSms returns null.
        assertNull(sms.parseSms("Itau: SEU SALDO E DE R$ 1.500,00 em sua conta corrente"));
        // Dot as thousands separator and comma as decimal: 1.234,56 becomes 1234.56.
        assertEquals(1234.56, SmsHandler.parseAmount("Compra aprovada RS 1.234,56 em LOJA"), 0.001);
        // A lone dot with two digits after it is read as a decimal point: 12.50 becomes 12.5.
        assertEquals(12.5, SmsHandler.parseAmount("Compra de 12.50 em LOJA"), 0.001);
    }

    @Test
    public void outroAppSoAdicionaDespesaComPluginPermitido() {
        // The user has the app in use: its expense list is open once.
        open(DespesasActivity_.intent(app).selectedItem(BaseDrawerActivity.despesasItem).get());
        // With the plugin permission not yet granted, the request is refused and nothing is saved.
        String recusa = enviar("Cinema", 30);
        assertTrue(recusa, recusa.startsWith("ERROR: Access denied"));
        assertTrue(salvas().isEmpty());

        // Configurações > Segurança > "Permitir MF Plugin" (CheckBoxPreference CHK_ALLOW_MF_PLUGIN)
        Prefs.putBoolean("CHK_ALLOW_MF_PLUGIN", true);
        // Once allowed, the same request replies OK and the expense is stored with the given
        // description and value.
        String resposta = enviar("Cinema", 30);
        assertFalse(resposta, resposta.contains("ERROR"));
        assertTrue(resposta, resposta.trim().endsWith("OK"));
        List<Despesa> despesas = salvas();
        assertEquals(1, despesas.size());
        assertEquals("Cinema", despesas.get(0).getDescricao());
        assertEquals(30, despesas.get(0).getValor(), 0.001);
    }

    /** Sends ADD_TRANSACTION_SEND as another app would and reads its one ADD_TRANSACTION_RESULT reply. */
    private String enviar(String descricao, double valor) {
        // The other app declares a receiver for the reply.
        ComponentName resposta = new ComponentName("com.outro.app", "com.outro.app.ResultReceiver");
        // Registers the reply receiver and its action, so the package manager can resolve where
        // replies go.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(resposta);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(resposta,
                new IntentFilter("cicero.minhasfinancas.action.ADD_TRANSACTION_RESULT"));
        // Earlier broadcasts are cleared so that only this send's replies are counted.
        shadowOf((android.app.Application) app).clearBroadcastIntents();
        Intent intent = new Intent("cicero.minhasfinancas.action.ADD_TRANSACTION_SEND");
        intent.putExtra("package_sender", "com.outro.app");
        intent.putExtra("result_receiver", "com.outro.app.ResultReceiver");
        intent.putExtra("createDependenciesIfNeeded", true);
        // The transaction is JSON naming the type, account, amount, description, category and
        // subcategory.
        intent.putExtra("transaction", "{\"transactionType\":\"EXPENSE\",\"account\":\"Carteira\",\"amount\":" + valor
                + ",\"description\":\"" + descricao + "\",\"category\":\"Lazer\",\"subcategory\":\"Cinema\"}");
        app.sendBroadcast(intent);
        settle();
        List<Intent> respostas = new ArrayList<>();
        for (Intent enviado : shadowOf((android.app.Application) app).getBroadcastIntents()) {
            if ("cicero.minhasfinancas.action.ADD_TRANSACTION_RESULT".equals(enviado.getAction())) {
                // Each reply must be addressed explicitly to the receiver named in
                // result_receiver.
                assertEquals(resposta, enviado.getComponent());
                respostas.add(enviado);
            }
        }
        // Exactly one reply per request is expected, and its "result" extra is returned.
        assertEquals(1, respostas.size());
        return respostas.get(0).getStringExtra("result");
    }

    /** Writes a file of the user's own and shares it as a document picker would. */
    private Uri arquivo(String nome, String conteudo) throws Exception {
        // A new install is a new process: FileProvider's paths of the previous test's install go.
        java.lang.reflect.Field paths = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is reached by reflection.
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        File file = new File(app.getCacheDir(), nome);
        // Written as ISO-8859-1.
        FileUtils.writeStringToFile(file, conteudo, StandardCharsets.ISO_8859_1);
        // The authority passed here has to match the app's FileProvider declaration for
        // getUriForFile to accept it.
        return FileProvider.getUriForFile(app, "cicero.minhasfinancas.provider", file);
    }

    private PreferenceActivity ferramentas() {
        return (PreferenceActivity) open(new Intent(app, FerramentasActivity.class));
    }

    private static void escolher(PreferenceActivity tela, String key) {
        // Calls the click handler a preference tap would reach, with the preference found by key.
        tela.onPreferenceTreeClick(tela.getPreferenceScreen(), tela.findPreference(key));
        settle();
    }

    /** The document picker the screen opened returns the chosen file. */
    private static void devolver(Activity tela, Uri uri) {
        // Takes the activity that the screen started for a result and answers it with RESULT_OK
        // and the uri as its data.
        ShadowActivity.IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
        shadowOf(tela).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
    }

    private static AlertDialog ultimo() {
        // The most recently shown dialog, cast to the androidx AlertDialog the screens use.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void sim(AlertDialog dialogo) {
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void item(AlertDialog dialogo, int posicao) {
        // Taps a list row by position, with no view passed.
        dialogo.getListView().performItemClick(null, posicao, posicao);
        settle();
    }

    private static void mostrar() {
        settle();
        // Runs main-looper work posted up to one second ahead, between two settles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    private static Conta contaPadrao() {
        Contas contas = new Contas();
        try {
            // dispose runs in finally, even when the lookup throws.
            return contas.findContaPadrao(ProfileManager.getInstance().getProfileId(), new Date());
        } finally {
            contas.dispose();
        }
    }

    private static List<Despesa> salvas() {
        FiltroDespesa filtro = new FiltroDespesa();
        // Covers the first to the last day of the current month.
        filtro.setStartDate(LocalDate.now().withDayOfMonth(1).toDate());
        filtro.setEndDate(LocalDate.now().dayOfMonth().withMaximumValue().toDate());
        Despesas despesas = new Despesas();
        try {
            // The pair's second holds the expenses; they are copied into a new ArrayList so
            // callers may sort it.
            return new ArrayList<>(despesas.queryAcrossMonths(filtro).second);
        } finally {
            despesas.dispose();
        }
    }
}
