/*
 * Four independent tests of the tools screens. Each opens its activity by intent, drives the
 * widgets directly, and settles the main looper before reading results. The converter reads its
 * quotes from the "cotacoes_json" preference, and the overdue-bill calculator lives in a
 * DialogFragment found by tag. The investment calculator builds one row per month in layoutRows.
 * The last test checks the drawer's locked Tools entry.
 */
package cicero.minhasfinancas.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.CalcularBoletoVencidoDialogFragmentActivity_;
import cicero.minhasfinancas.activity.ferramentas.CalcularInvestimentoActivity_;
import cicero.minhasfinancas.activity.ferramentas.ConversorMoedasActivity_;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.menu.DespesasActivity_;
import cicero.minhasfinancas.activity.menu.FerramentasActivity;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.views.MfEditText;

/** The currency converter (with the day's quotes the app keeps), the overdue-bill and investment calculators, and the tools' lock. */
public class CalculadorasTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void converteValorEntreReaisEEuro() {
        // Quotes kept by the app from its last fetch (no network here).
        Prefs.putString("cotacoes_json", "[{\"name\":\"Dólar Comercial\",\"value\":\"5,00\",\"source\":\"UOL\"},"
                + "{\"name\":\"Euro\",\"value\":\"6,00\",\"source\":\"UOL\"}]");
        Activity tela = open(ConversorMoedasActivity_.intent(app).get());
        Spinner moeda = tela.findViewById(R.id.spinnerMoeda);
        // The two stored quotes make the spinner's two entries.
        assertEquals(2, moeda.getAdapter().getCount());

        ((MfEditText) tela.findViewById(R.id.txtValor)).setValor(120);
        // Position 1 is the second quote, Euro at 6,00, so 120 / 6 = 20, shown with two decimals.
        moeda.setSelection(1);
        settle();
        TextView resultado = tela.findViewById(R.id.txtResultado);
        assertEquals(String.format("%.2f", 20.0), resultado.getText().toString());

        ((CompoundButton) tela.findViewById(R.id.switchInverter)).setChecked(true);
        settle();
        assertEquals(NumberUtil.formatCurrency(720), resultado.getText().toString());
    }

    @Test
    public void boletoVencidoSomaMultaEJurosPorDia() {
        FragmentActivity tela = (FragmentActivity) open(CalcularBoletoVencidoDialogFragmentActivity_.intent(app).get());
        // The calculator runs as a DialogFragment tagged "calcular_boleto", so its views are found
        // through the dialog's window, not the activity.
        DialogFragment dialogo = (DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("calcular_boleto");
        View raiz = dialogo.getDialog().getWindow().getDecorView();

        ((MfEditText) raiz.findViewById(R.id.txtValorBoleto)).setValor(100);
        ((EditText) raiz.findViewById(R.id.txtDataVencimento)).setText("01/12/2026");
        ((EditText) raiz.findViewById(R.id.txtDataPagamento)).setText("11/12/2026");
        // The two dates are ten days apart, which is the delay the result must report.
        raiz.findViewById(R.id.buttonCalcular).performClick();
        settle();

        // 2% fine = 2,00; 1% a day on 102,00 for 10 days = 10,20.
        String resultado = ((TextView) raiz.findViewById(R.id.txtResultado)).getText().toString();
        assertTrue(resultado, resultado.contains("Dias de atraso .......... 10"));
        assertTrue(resultado, resultado.contains(NumberUtil.formatCurrency(2)));
        assertTrue(resultado, resultado.contains(NumberUtil.formatCurrency(10.2)));
        // Total: 100 + 2,00 fine + 10,20 interest = 112,20.
        assertTrue(resultado, resultado.contains(NumberUtil.formatCurrency(112.2)));
    }

    @Test
    public void investimentoRendeJurosCompostosUmaLinhaPorMes() {
        Activity tela = open(CalcularInvestimentoActivity_.intent(app).get());
        ((MfEditText) tela.findViewById(R.id.valorInicial)).setValor(1000);
        ((MfEditText) tela.findViewById(R.id.valorMensal)).setValor(100);
        ((EditText) tela.findViewById(R.id.anos)).setText("1");
        ((EditText) tela.findViewById(R.id.meses)).setText("6");
        ((SeekBar) tela.findViewById(R.id.seekRendimento)).setProgress(10); // 1,0% a month
        ((SeekBar) tela.findViewById(R.id.seekImposto)).setProgress(100); // 10% of each month's interest
        tela.findViewById(R.id.buttonCalcular).performClick();
        settle();
        LinearLayout linhas = tela.findViewById(R.id.layoutRows);
        // 1 year and 6 months make 18 monthly rows.
        assertEquals(18, linhas.getChildCount());
        // Month 1: 1000 + 10 - 1 tax = 1009; the deposit earns from month 2: 1109 + 11,09 - 1,109 = 1118,98.
        assertEquals(NumberUtil.formatAmount(1009), ((TextView) linhas.getChildAt(0).findViewById(R.id.firstView)).getText().toString());
        assertEquals(NumberUtil.formatAmount(1118.981), ((TextView) linhas.getChildAt(1).findViewById(R.id.firstView)).getText().toString());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.layoutResultado).getVisibility());
        // The saved amount expected is 18 × 100 = 1800.
        assertEquals(NumberUtil.getCurrencyFormat().format(1800),
                ((TextView) tela.findViewById(R.id.txtValorPoupado)).getText().toString());
        // The totals are the last month's row: final balance, interest earned, tax paid.
        View ultima = linhas.getChildAt(17);
        // Compared in cents, so the row and the summary may format the same amount differently.
        assertEquals(centavos(ultima, R.id.firstView), centavos(tela.getWindow().getDecorView(), R.id.txtValorFinal));
        assertEquals(centavos(ultima, R.id.secondView), centavos(tela.getWindow().getDecorView(), R.id.txtJurosAcumulados));
        assertEquals(centavos(ultima, R.id.thirdView), centavos(tela.getWindow().getDecorView(), R.id.txtImpostosPagos));
    }

    /** The amount a view shows, in cents, whatever its format (plain or with the currency). */
    private static long centavos(View raiz, int id) {
        // Drops every non-digit, so "R$ 1.118,98" and "1118,98" both give 111898; this only lines
        // up when both sides show two decimals.
        return Long.parseLong(((TextView) raiz.findViewById(id)).getText().toString().replaceAll("[^0-9]", ""));
    }

    /** With nothing bought, Tools in the drawer shows its lock and opens the full-version offer instead. */
    @Test
    public void ferramentasNoMenuMostramSeuCadeado() {
        Activity tela = open(DespesasActivity_.intent(app).selectedItem(BaseDrawerActivity.despesasItem).get());
        ((DrawerLayout) tela.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        settle();
        View item = withText(tela, app.getString(R.string.ferramentas));
        // Climbs from the label to the clickable row that holds both it and the lock icon.
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        assertEquals(View.VISIBLE, item.findViewById(R.id.imageViewLock).getVisibility());
        item.performClick();
        // Lets delayed main-looper work from the click run before the fragments are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
        assertTrue(((FragmentActivity) tela).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof VersaoPremiumDialog));
        Intent aberta = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Either nothing was started, or what was started is not the Tools screen.
        assertTrue(aberta == null || !FerramentasActivity.class.getName().equals(aberta.getComponent().getClassName()));
    }
}
