package cicero.minhasfinancas.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.CalcularBoletoVencidoDialogFragmentActivity_;
import cicero.minhasfinancas.activity.ferramentas.CalcularInvestimentoActivity_;
import cicero.minhasfinancas.activity.ferramentas.ConversorMoedasActivity_;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.views.MfEditText;

/** The currency converter (with the day's quotes the app keeps) and the overdue-bill calculator. */
public class CalculadorasTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void converteValorEntreReaisEEuro() {
        // Quotes kept by the app from its last fetch (no network here).
        Prefs.putString("cotacoes_json", "[{\"name\":\"Dólar Comercial\",\"value\":\"5,00\",\"source\":\"UOL\"},"
                + "{\"name\":\"Euro\",\"value\":\"6,00\",\"source\":\"UOL\"}]");
        Activity tela = open(ConversorMoedasActivity_.intent(app).get());
        Spinner moeda = tela.findViewById(R.id.spinnerMoeda);
        until(() -> moeda.getAdapter() != null && moeda.getAdapter().getCount() == 2);

        ((MfEditText) tela.findViewById(R.id.txtValor)).setValor(120);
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
        DialogFragment dialogo = (DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("calcular_boleto");
        View raiz = dialogo.getDialog().getWindow().getDecorView();

        ((MfEditText) raiz.findViewById(R.id.txtValorBoleto)).setValor(100);
        ((EditText) raiz.findViewById(R.id.txtDataVencimento)).setText("01/12/2026");
        ((EditText) raiz.findViewById(R.id.txtDataPagamento)).setText("11/12/2026");
        raiz.findViewById(R.id.buttonCalcular).performClick();
        settle();

        // 2% fine = 2,00; 1% a day on 102,00 for 10 days = 10,20.
        String resultado = ((TextView) raiz.findViewById(R.id.txtResultado)).getText().toString();
        assertTrue(resultado, resultado.contains("Dias de atraso .......... 10"));
        assertTrue(resultado, resultado.contains(NumberUtil.formatCurrency(2)));
        assertTrue(resultado, resultado.contains(NumberUtil.formatCurrency(10.2)));
        assertTrue(resultado, resultado.contains(NumberUtil.formatCurrency(112.2)));
    }

    @Test
    public void investimentoSimulaUmaLinhaPorMes() {
        Activity tela = open(CalcularInvestimentoActivity_.intent(app).get());
        ((MfEditText) tela.findViewById(R.id.valorInicial)).setValor(1000);
        ((MfEditText) tela.findViewById(R.id.valorMensal)).setValor(100);
        ((EditText) tela.findViewById(R.id.anos)).setText("1");
        ((EditText) tela.findViewById(R.id.meses)).setText("6");
        tela.findViewById(R.id.buttonCalcular).performClick();
        LinearLayout linhas = tela.findViewById(R.id.layoutRows);
        until(() -> linhas.getChildCount() == 18);
        assertEquals(View.VISIBLE, tela.findViewById(R.id.layoutResultado).getVisibility());
        assertEquals(NumberUtil.getCurrencyFormat().format(1800),
                ((TextView) tela.findViewById(R.id.txtValorPoupado)).getText().toString());
    }

    private static void until(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
