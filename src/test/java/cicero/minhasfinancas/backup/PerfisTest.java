package cicero.minhasfinancas.backup;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.activity.GerenciarProfilesActivity_;

/** Managing profiles needs a signed-in account (its quota is read from the account): without one the screen closes. */
public class PerfisTest extends AppTestBase {

    @Test
    public void semContaConectadaGerenciarPerfisFecha() {
        startApp();
        Activity perfis = open(GerenciarProfilesActivity_.intent(RuntimeEnvironment.getApplication()).get());
        assertTrue(perfis.isFinishing());
    }
}
