/*
 * Tests the start-up path through AppStarter, wiping app state before each test. The first test
 * declines sign-in, dismisses the dialog that follows, and checks the home screen, its drawer
 * items, and that no trial countdown or trial-end dialog appears. The second test stores a PIN and
 * turns login on, then relaunches and checks that a wrong PIN leaves the login screen in place and
 * the right one reaches home.
 */
package cicero.minhasfinancas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cicero.minhasfinancas.activity.LoginInicialActivity_;
import cicero.minhasfinancas.activity.menu.ResumoChartActivity_;
import cicero.minhasfinancas.activity.seguranca.LoginActivity_;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.entity.Preferencia;

/** The start path: splash, first-run screen, home screen with its drawer, PIN login. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Before
    public void newInstall() {
        AppStarter.freshInstall();
    }

    @Test
    public void firstStartShowsFirstRunScreenThenHomeWithDrawer() {
        AppStarter app = new AppStarter();
        Activity first = app.launch();
        assertEquals(LoginInicialActivity_.class, first.getClass());

        AppStarter.click(first.getWindow().getDecorView(), "Agora não");
        // The click leaves a dialog up; its button is clicked before the screen settles.
        Dialog trial = AppStarter.shownDialog();
        AppStarter.click(trial.getWindow().getDecorView(), "Depois");
        // settle() returns the activity that stays after following everything that was started.
        Activity home = app.settle();

        assertEquals(ResumoChartActivity_.class, home.getClass());
        assertTrue(AppStarter.visibleTexts(home).contains("Minha carteira"));
        // Portuguese, so the Portuguese-only items are there too.
        assertTrue(AppStarter.drawerItems(home).containsAll(Arrays.asList("Resumo", "Contas", "Cartões", "Configurações", "Instagram", "Telegram")));
        // Not signed in: no trial has started, so neither its days nor the end-of-trial dialog show.
        assertEquals(View.GONE, home.findViewById(R.id.txtNumDiasTeste).getVisibility());
        assertNull(((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("dialog_info_img"));
    }

    @Test
    public void pinLoginRefusesWrongPinAndLetsRightOneThrough() {
        new AppStarter().launch();
        Preferencias preferencias = new Preferencias();
        preferencias.savePassword("2580", false);
        Preferencia preferencia = App.getInstance().getPreferencia();
        preferencia.setLoginAtivo(true);
        preferencias.savePreferencia(preferencia);
        preferencias.dispose();

        // This second launch reads the stored PIN and login flag, so it stops at the login screen
        // instead of the first-run one.
        AppStarter app = new AppStarter();
        Activity login = app.launch();
        assertEquals(LoginActivity_.class, login.getClass());

        type(login, "1111");
        // A wrong PIN starts nothing: the same login activity stays, and it is not finishing.
        assertSame(login, app.settle());
        assertFalse(login.isFinishing());

        type(login, "2580");
        assertEquals(ResumoChartActivity_.class, app.settle().getClass());
    }

    /**
     * Enters the PIN one digit at a time by clicking the keypad view whose text is that digit.
     */
    private static void type(Activity login, String pin) {
        for (char digit : pin.toCharArray()) {
            AppStarter.click(login.getWindow().getDecorView(), String.valueOf(digit));
        }
    }
}
