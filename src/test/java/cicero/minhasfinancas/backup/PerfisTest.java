package cicero.minhasfinancas.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.Status;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.GerenciarProfilesActivity_;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.manager.UserManager;
import drivestandin.DriveStandIn;

/**
 * Managing profiles needs a signed-in account (its quota is read from the account): without one the screen closes.
 * Signed in, the quota (one profile while nothing is bought) is used by the first profile: "+" offers to buy another.
 */
@Config(shadows = ShadowGoogleAccountCredential.class)
public class PerfisTest extends BackupTestBase {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    @Test
    public void semContaConectadaGerenciarPerfisFecha() {
        startApp();
        Activity perfis = open(GerenciarProfilesActivity_.intent(app).get());
        assertTrue(perfis.isFinishing());
    }

    @Test
    public void comContaConectadaSegundoPerfilPedeCompra() throws Exception {
        DriveStandIn drive = contaGoogleComDrive(pasta.newFolder());
        try {
            workManagerOnline();
            Activity login = startApp();
            login.findViewById(R.id.viewLogin).performClick();
            withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.fazer_login_agora)).performClick();
            settle();
            // Google's sign-in screen answers with the signed-in account.
            Intent entrar = shadowOf(app).getNextStartedActivity();
            shadowOf(login).receiveResult(entrar, Activity.RESULT_OK, new Intent()
                    .putExtra("googleSignInAccount", GoogleSignIn.getLastSignedInAccount(app))
                    .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
            settle();
            assertNotNull(UserManager.getInstance().getUser());
            mostrar();
            follow(login); // the main screen it opens after the greeting

            Activity perfis = open(GerenciarProfilesActivity_.intent(app).get());
            assertEquals(GerenciarProfilesActivity_.class, perfis.getClass());
            assertFalse(perfis.isFinishing());
            perfis.findViewById(R.id.fab).performClick();
            settle();
            withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Deseja adquirir mais perfis?");
            assertEquals(1, ProfileManager.getInstance().getActiveProfileCount());
        } finally {
            drive.stop();
        }
    }
}
