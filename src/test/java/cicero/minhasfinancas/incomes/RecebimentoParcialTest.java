/*
 * Drives the incomes screens end to end: it saves a pending income of 500 through the form, opens
 * the income's detail from its list row, receives 200 through the detail menu's partial-receipt
 * dialog, and then checks the stored incomes and the account balance. The static incomes query and
 * TransfersTest.balances read the database directly, so the final assertions check what was saved
 * rather than what a screen displays.
 */
package cicero.minhasfinancas.incomes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.menu.ReceitasActivity_;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.views.MfEditText;

/** Partial receipt of an income, from the income's detail screen. */
@Config(qualifiers = "+w360dp-h740dp")
public class RecebimentoParcialTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call opens a new incomes list with the drawer's incomes item selected; the test calls
     * it twice, once to add the income and once to find the saved row.
     */
    private Activity list() {
        return open(ReceitasActivity_.intent(context).selectedItem(BaseDrawerActivity.receitasItem).get());
    }

    /** This month's incomes, as the incomes list reads them. */
    private static List<Receita> incomes() {
        // The period runs from the first to the last day of the current month, for example 1 to 30
        // in a 30-day month, so only incomes dated this month come back.
        FiltroReceita filtro = new FiltroReceita();
        filtro.setProfileId(ProfileManager.getInstance().getCurrentProfileId());
        filtro.setStartDate(LocalDate.now().withDayOfMonth(1).toDate());
        filtro.setEndDate(LocalDate.now().dayOfMonth().withMaximumValue().toDate());
        Receitas receitas = new Receitas();
        // The list is the second element of the query's result, and it is taken before dispose
        // releases the data access object.
        List<Receita> out = receitas.listarPorPeriodo(filtro).second;
        receitas.dispose();
        return out;
    }

    @Test
    public void receivesPartOfAnIncome_theRestStaysPending() {
        home();
        Activity list = list();
        list.findViewById(R.id.fab).performClick();
        Activity form = follow(list);
        ((MfEditText) form.findViewById(R.id.txtValue)).setValor(500);
        ((TextView) form.findViewById(R.id.txtDescription)).setText("Freela");
        // Saving it pending keeps the 500 out of the account, so the partial receipt later shows
        // up as a change of exactly 200.
        form.findViewById(R.id.buttonPendente).performClick(); // still to receive
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
        settle();
        assertTrue(form.isFinishing());
        // Read after the pending income is saved, so the later comparison measures only the
        // partial receipt.
        double before = TransfersTest.balances().get("Minha conta corrente");

        // the income's detail, from its row in the list
        View row = withText(list(), "Freela");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        // withText returns the description's own view, so the loop above climbs to the first
        // ancestor that has a click listener, which is the row.
        row.performClick();
        Activity detail = follow(list);

        // the menu's partial receipt: 200 of 500, the dialog tells what is left
        Menu menu = new PopupMenu(detail, detail.getWindow().getDecorView()).getMenu();
        detail.onCreateOptionsMenu(menu);
        detail.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.receber_parcial).isVisible());
        detail.onOptionsItemSelected(menu.findItem(R.id.receber_parcial));
        settle();
        // The dialog is looked up by its fragment tag, after settle has let the fragment
        // transaction run.
        BottomSheetDialogFragmentBase dialog = (BottomSheetDialogFragmentBase) ((FragmentActivity) detail)
                .getSupportFragmentManager().findFragmentByTag("dialog_recebimento_parcial");
        ((MfEditText) dialog.findCustomView(R.id.editTextValor)).setValor(200);
        TextView falta = dialog.findCustomView(R.id.textFaltaQuitar);
        assertEquals(View.VISIBLE, falta.getVisibility());
        // 500 minus 200 leaves 300, so the remaining-amount text must end with 300 in the app's
        // currency format.
        assertTrue(falta.getText().toString(), falta.getText().toString().endsWith(NumberUtil.formatCurrency(300)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // a received income of 200, the original pending with 300; the account took 200
        List<Receita> now = incomes();
        // The receipt splits the income in two instead of only editing it.
        assertEquals(2, now.size());
        // The query's order is not relied on: the received part is whichever of the two is marked
        // as received.
        Receita recebida = now.get(0).isEfetivada() ? now.get(0) : now.get(1);
        Receita pendente = now.get(0).isEfetivada() ? now.get(1) : now.get(0);
        assertEquals(200, recebida.getValor(), 0.001);
        // The received part records the pending one's id as the income it came from.
        assertEquals(Long.valueOf(pendente.getId()), recebida.getIdOriginouParcial());
        assertEquals(300, pendente.getValor(), 0.001);
        assertFalse(pendente.isEfetivada());
        // Only the received 200 reaches the account, so a balance of 1000, for example, becomes
        // 1200.
        assertEquals(before + 200, TransfersTest.balances().get("Minha conta corrente"), 0.001);
    }
}
