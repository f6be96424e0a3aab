/*
 * Enters the month plus a credit card and a purchase on it, then opens the general statement and
 * works its settings dialog twice. The first pass changes nothing, and the statement must still
 * list the month's entries. The second pass unticks "Agrupar as despesas de cartão", after which
 * the purchase is listed under its own description instead of under the card. configurar drives
 * the dialog and rows reads each row's title; these are the only ways the test touches the screen.
 */
package cicero.minhasfinancas.summary;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.joda.time.LocalDate;
import org.junit.Test;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.despesa.NovaDespesaActivity_;
import cicero.minhasfinancas.activity.menu.ExtratoActivity_;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.system.Extrato;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.views.MfEditText;

/** The general statement's settings: closed unchanged they keep the statement; "group card expenses" unchecked sticks. */
public class StatementSettingsTest extends SummaryTestBase {

    @Test
    public void settingsClosedUnchangedKeepTheStatementAndUngroupingSticks() {
        enterMonth();
        CartaoCredito cartao = new CartaoCredito();
        cartao.setProfileId(ProfileManager.getInstance().getProfileId());
        cartao.setNome("Visa azul");
        // The first card type is taken, whatever it is.
        cartao.setTipo(CartaoCredito.Tipo.values()[0]);
        cartao.setDiaFechamentoFatura(3);
        cartao.setDiaVencimentoFatura(10);
        CartoesCredito cartoes = new CartoesCredito();
        cartoes.save(cartao);
        // The card is read back from the database so that the extra handed to the expense screen
        // carries the stored record.
        cartao = cartoes.findById(1, new java.util.Date());
        cartoes.dispose();
        // The "NewGasto" and "cartao" extras open the expense form as a new purchase on that card.
        Activity compra = open(new Intent(context, NovaDespesaActivity_.class).putExtra("NewGasto", "NewGasto").putExtra("cartao", cartao));
        ((EditText) compra.findViewById(R.id.txtDescricao)).setText("Livraria");
        ((MfEditText) compra.findViewById(R.id.txtValor)).setValor(30);
        shadowOf(compra).clickMenuItem(R.id.action_salvar);
        settle();

        Activity extrato = open(ExtratoActivity_.intent(context).selectedItem(BaseDrawerActivity.extratoItem).get());
        // Opening and cancelling the dialog without a tap must leave the rows as they were.
        configurar(extrato, null);
        assertTrue(rows(extrato).toString(), rows(extrato).containsAll(java.util.Arrays.asList("Salario", "Mercado", "Oficina")));
        // The purchase is on its invoice (closing day 3, due day 10), under the card's name while grouped.
        if (LocalDate.now().getDayOfMonth() >= 3) {
            // With closing day 3, a purchase made on day 3 or later falls on the next month's
            // invoice, so the statement steps forward one month.
            extrato.findViewById(R.id.btnNextMonth).performClick();
            settle();
        }
        assertTrue(rows(extrato).toString(), rows(extrato).contains("Visa azul"));
        configurar(extrato, "Agrupar as despesas de cartão");
        assertTrue(rows(extrato).toString(), rows(extrato).contains("Livraria"));
        // With grouping off, the card's name no longer stands in for its purchases.
        assertFalse(rows(extrato).contains("Visa azul"));
    }

    /** Opens the settings from the menu, taps {@code opcao} (if any) and closes them. */
    private static void configurar(Activity extrato, String opcao) {
        // The dialog is a DialogFragment tagged "config_ex". settle lets the fragment transaction
        // run so that findFragmentByTag finds it.
        shadowOf(extrato).clickMenuItem(R.id.action_config);
        settle();
        Dialog config = ((DialogFragment) ((FragmentActivity) extrato).getSupportFragmentManager().findFragmentByTag("config_ex")).getDialog();
        if (opcao != null) withText(config.getWindow().getDecorView(), opcao).performClick();
        // The dialog is closed with cancel, not a button, and the test still expects the tapped
        // option to hold afterwards.
        config.cancel();
        settle();
    }

    private static java.util.List<String> rows(Activity extrato) {
        ListView list = extrato.findViewById(R.id.listView);
        java.util.List<String> rows = new java.util.ArrayList<>();
        // Every adapter item is an Extrato. Only its title is kept, so the assertions compare
        // descriptions and card names.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(((Extrato) list.getAdapter().getItem(i)).getTitulo());
        return rows;
    }
}
