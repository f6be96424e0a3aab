/*
 * Covers the account row's popup menu, through two of its actions: archiving and restoring an
 * account, and adjusting its balance. menu opens a row's popup, finds the item by id in the
 * popup's ListView and clicks it. reajustar builds on menu to fill in and save the adjust dialog.
 * After each change the tests reopen the accounts screen, or a related screen, to read the result,
 * so nothing depends on a screen refreshing itself.
 */
package cicero.minhasfinancas.contas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.conta.ContasArquivadasActivity_;
import cicero.minhasfinancas.dialog.conta.ReajustarSaldoDialog;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.views.MfEditText;

/** Accounts: archiving one from its row menu, and adjusting an account's balance. */
@Config(qualifiers = "+h2000dp")
public class ContaAjustesTest extends AppTestBase {

    /** Opens the row menu of the account {@code name} and picks the item {@code itemId}. */
    static void menu(Activity contas, String name, int itemId) {
        ContasTest.row(contas, name).findViewById(R.id.menuButton).performClick();
        settle();
        // The popup is the latest popup window Robolectric recorded after the menu button was
        // clicked.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = listIn(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is the MenuItem itself, so the item is matched by its id and not
            // by its title.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // The item is clicked through the list with no view, at its position and with its
                // adapter id.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                ContasTest.show();
                return;
            }
        }
        // An id that is missing from the menu fails the test instead of doing nothing.
        throw new AssertionError("no menu item " + itemId);
    }

    /** The first list under {@code view}: a popup menu's items. */
    public static ListView listIn(View view) {
        // Returns the first ListView found under the given view.
        return first(view, ListView.class);
    }

    @Test
    public void archivedAccountLeavesTheListAndShowsAmongTheArchived() {
        startApp();
        Activity contas = ContasTest.contas();
        ContasTest.novaConta(contas, "Banco azul", 100);
        contas = ContasTest.contas();
        assertTrue(texts(contas).contains("Banco azul"));

        // "Excluir / arquivar", then "from this month on"
        menu(contas, "Banco azul", R.id.excluir);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View option = withText(sheet, "Excluir a partir mês atual");
        while (!option.hasOnClickListeners()) option = (View) option.getParent();
        option.performClick();
        ContasTest.show();
        assertFalse(texts(contas).contains("Banco azul"));
        // Both the screen that stayed open and a newly opened one must have dropped the account.
        assertFalse(texts(ContasTest.contas()).contains("Banco azul"));

        Activity arquivadas = open(new Intent(RuntimeEnvironment.getApplication(), ContasArquivadasActivity_.class));
        ContasTest.show();
        assertTrue(texts(arquivadas).contains("Banco azul"));
        // The archive lists only archived accounts, not the ones still in use.
        assertFalse(texts(arquivadas).contains("Minha conta corrente"));

        // restored from the archive, it is back among the accounts
        ((View) withText(arquivadas, "Banco azul").getParent()).findViewById(R.id.buttonRestaurar).performClick();
        ContasTest.show();
        assertFalse(texts(arquivadas).contains("Banco azul"));
        assertTrue(texts(ContasTest.contas()).contains("Banco azul"));
    }

    /** Opens the adjust dialog of {@code name}, types the new balance and saves. */
    static void reajustar(Activity contas, String name, double saldo, boolean criarTransacao) {
        menu(contas, name, R.id.reajustar_saldo);
        ReajustarSaldoDialog dialog = (ReajustarSaldoDialog) ((FragmentActivity) contas).getSupportFragmentManager()
                .findFragmentByTag("reajustar_saldo_dialog");
        // The mode is chosen before the value is typed.
        if (criarTransacao) dialog.findView(R.id.radioCriarTransacao).performClick();
        ((MfEditText) dialog.findView(R.id.editTextValor)).setValor(saldo);
        ContasTest.show();
        // In the default mode the dialog previews the typed amount in textSaldoInicial; this is
        // checked before saving, and skipped when a transaction books the difference.
        if (!criarTransacao) assertEquals(NumberUtil.formatCurrency(saldo), ((TextView) dialog.findView(R.id.textSaldoInicial)).getText().toString());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ContasTest.show();
    }

    /** Either the opening balance moves by the difference, or an adjusting expense/income books it. */
    @Test
    public void adjustedBalanceShows() {
        startApp();
        Activity contas = ContasTest.contas();
        ContasTest.novaConta(contas, "Banco azul", 100);

        // Worked case: 100 becomes 250 by moving the opening balance, so no entry appears.
        reajustar(ContasTest.contas(), "Banco azul", 250, false);
        assertEquals(NumberUtil.formatCurrency(250), ContasTest.text(ContasTest.row(ContasTest.contas(), "Banco azul"), R.id.currentBalance));

        // Then 250 becomes 200, and an adjusting expense of 50 is booked; the statement below must
        // list it.
        reajustar(ContasTest.contas(), "Banco azul", 200, true);
        contas = ContasTest.contas();
        assertEquals(NumberUtil.formatCurrency(200), ContasTest.text(ContasTest.row(contas, "Banco azul"), R.id.currentBalance));
        ContasTest.row(contas, "Banco azul").findViewById(R.id.extratoButton).performClick();
        Activity extrato = follow(contas);
        ContasTest.show();
        assertTrue(texts(extrato).toString(), texts(extrato).contains(contas.getString(R.string.despesa_de_ajuste)));
    }
}
