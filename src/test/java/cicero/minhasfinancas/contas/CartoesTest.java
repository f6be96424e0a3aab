package cicero.minhasfinancas.contas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.menu.CartoesCreditoActivity_;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.views.MfEditText;

/** Credit cards: a user creates a card paid from an account, buys on it, and meets the one-card limit. */
public class CartoesTest extends AppTestBase {

    Activity cartoes() {
        return open(new Intent(RuntimeEnvironment.getApplication(), CartoesCreditoActivity_.class));
    }

    @Test
    public void createsACardAndBuysOnIt() {
        startApp();
        Activity cartoes = cartoes();
        cartoes.findViewById(R.id.novoCartao).performClick();
        Activity novo = follow(cartoes);
        ((EditText) novo.findViewById(R.id.txtNomeCartao)).setText("Visa azul");
        ((MfEditText) novo.findViewById(R.id.txtLimite)).setValor(5000);
        // closing day 3 and due day 10 are the form's defaults; the first account pays the invoice
        assertEquals("3", ((EditText) novo.findViewById(R.id.txtDiaFechamento)).getText().toString());
        assertEquals("10", ((EditText) novo.findViewById(R.id.txtDiaVencimento)).getText().toString());
        shadowOf(novo).clickMenuItem(R.id.action_salvar);
        settle();
        assertTrue(novo.isFinishing());

        cartoes = cartoes();
        ContasTest.show();
        View row = ContasTest.row(cartoes, "Visa azul");
        assertEquals(NumberUtil.formatCurrency(5000), ContasTest.text(row, R.id.txtLimite));
        assertEquals("Minha carteira", ContasTest.text(row, R.id.txtNomeGanho));

        // a purchase on the card: the screen tells which invoice it falls in (from the closing day on, the next one)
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
    }

    /** The free version keeps one credit card: the second one is refused with the full-version offer. */
    @Test
    public void freeVersionLocksTheSecondCard() {
        startApp();
        Activity cartoes = cartoes();
        cartoes.findViewById(R.id.novoCartao).performClick();
        Activity novo = follow(cartoes);
        ((EditText) novo.findViewById(R.id.txtNomeCartao)).setText("Visa azul");
        shadowOf(novo).clickMenuItem(R.id.action_salvar);
        settle();

        cartoes = cartoes();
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
}
