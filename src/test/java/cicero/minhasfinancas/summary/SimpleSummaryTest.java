/*
 * Checks that picking "Resumo com gráfico e saldo" in Customize makes the drawer's Resumo open the
 * simple summary. It also checks that an account saved with "Exibir na tela de resumo" ticked then
 * shows on that summary with its balance. Both the setting and the account go through their real
 * screens, so they reach the summary the way a user's taps would.
 */
package cicero.minhasfinancas.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.menu.ResumoSimpleActivity_;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.views.MfEditText;

/** The home switched to the simple summary in Customize, and a new account shown on its accounts card. */
@Config(qualifiers = "+h2000dp")
public class SimpleSummaryTest extends SummaryTestBase {

    @Test
    public void simpleSummaryListsANewAccountMarkedForIt() {
        Activity home = home();
        withText(fromDrawer(home, "Configurações"), "Customizar").performClick();
        PreferenceActivity customizar = (PreferenceActivity) follow(home);
        ListView list = customizar.getListView();
        // Walks every row of the preference list and clicks each one whose title matches. The
        // title is compared with contentEquals because getTitle returns a CharSequence.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Resumo com gráfico e saldo".contentEquals(((android.preference.Preference) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        customizar.finish();

        // A new start through startApp, not the home opened above, leads to Contas once Customize
        // has been finished.
        Activity contas = fromDrawer(startApp(), "Contas");
        contas.findViewById(R.id.novaConta).performClick();
        Activity nova = follow(contas);
        ((EditText) nova.findViewById(R.id.txtDescricao)).setText("Banco Laranja");
        ((MfEditText) nova.findViewById(R.id.txtValor)).setValor(200);
        withText(nova, "Exibir na tela de resumo").performClick();
        shadowOf(nova).clickMenuItem(R.id.action_salvar);
        settle();
        // isFinishing is taken as the sign that the form accepted the account and closed.
        assertTrue(nova.isFinishing());

        Activity resumo = fromDrawer(contas, "Resumo");
        // The class check is what proves the Customize choice took effect.
        assertEquals(ResumoSimpleActivity_.class, resumo.getClass());
        assertTrue(texts(resumo).toString(), texts(resumo).contains("Banco Laranja"));
        assertTrue(texts(resumo).toString(), texts(resumo).contains(NumberUtil.formatCurrency(200.0)));
    }
}
