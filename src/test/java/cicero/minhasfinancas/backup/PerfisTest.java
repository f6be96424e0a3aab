/*
 * Checks profile management from two sides. Without a signed-in account, the profiles screen
 * closes at once. After a full Google sign-in through the login activity's result, the screen
 * stays open and its "+" asks for a purchase while the active profile count stays at one. A third
 * test calls ProfileManager.saveProfile and changeProfile directly. It then compares per-profile
 * row counts in six tables, so the new profile gets as many defaults as the first and the first
 * keeps its own.
 */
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
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.GerenciarProfilesActivity_;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Profiles;
import cicero.minhasfinancas.entity.Profile;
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

    /**
     * With nothing bought the "+" above offers a purchase, so no screen reaches a second profile's save here. The save
     * that NovoPerfilDialog runs for a new profile, ProfileManager.saveProfile, gives it its own default categories and
     * accounts, leaves the first profile's name and data as they were, and the app can switch to it.
     */
    @Test
    public void novoPerfilTemSeusPadroesEOPrimeiroFicaComoEra() throws Exception {
        home();
        // Falls back to -1 when the preference is absent, and that id would match no rows in the
        // counts.
        int pessoal = Prefs.getInt("original_profile", -1);
        String[] tabelas = {"conta", "tipos_ganho", "cat_despesas", "subcat_despesas", "cat_deposito", "subcat_receitas"};
        // These counts are taken for the first profile before a second one exists. Afterwards both
        // profiles must show the same list, compared table by table in this order.
        List<Integer> antes = contagens(tabelas, pessoal);

        Profile loja = new Profile(); // as the dialog builds a new profile
        loja.setName("Loja da Ana");
        ProfileManager.getInstance().saveProfile(loja);
        // Switching after saving makes the new profile current. findCurrent and the next app start
        // both depend on that.
        ProfileManager.getInstance().changeProfile(loja);
        settle();

        // The try-with-resources block closes the Profiles access when the checks end.
        try (Profiles perfis = new Profiles()) {
            assertEquals("Pessoal", perfis.findById(pessoal).getName());
            assertEquals("Loja da Ana", perfis.findCurrent().getName());
            assertEquals(2, perfis.listActiveProfiles().size());
        }
        assertEquals(antes, contagens(tabelas, pessoal));
        // The new profile's id is read from the same object after saveProfile, so the save must
        // have set it.
        assertEquals(antes, contagens(tabelas, loja.getProfileId()));
        assertTrue(texts(startApp()).contains("Minha carteira")); // the next start opens on its summary
    }

    private static List<Integer> contagens(String[] tabelas, int perfil) {
        List<Integer> out = new ArrayList<>();
        try (Contas dal = new Contas()) {
            for (String tabela : tabelas) {
                // The int profile id is joined into the SQL text, so only digits and a possible
                // minus sign enter the query.
                out.add(dal.executeIntQuery(true, "select count(*) from " + tabela + " where profile_id = " + perfil));
            }
        }
        return out;
    }

    @Test
    public void comContaConectadaSegundoPerfilPedeCompra() throws Exception {
        DriveStandIn drive = contaGoogleComDrive(pasta.newFolder());
        try {
            workManagerOnline();
            Activity login = startApp();
            login.findViewById(R.id.viewLogin).performClick();
            // The login dialog's button is found by its visible string and clicked; this starts
            // Google's sign-in activity.
            withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.fazer_login_agora)).performClick();
            settle();
            // Google's sign-in screen answers with the signed-in account.
            Intent entrar = shadowOf(app).getNextStartedActivity();
            shadowOf(login).receiveResult(entrar, Activity.RESULT_OK, new Intent()
                    .putExtra("googleSignInAccount", GoogleSignIn.getLastSignedInAccount(app))
                    .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
            settle();
            // A user exists only once the sign-in result has been processed.
            assertNotNull(UserManager.getInstance().getUser());
            mostrar();
            follow(login); // the main screen it opens after the greeting

            Activity perfis = open(GerenciarProfilesActivity_.intent(app).get());
            // Checking the class and isFinishing shows that, with a user, the screen neither
            // redirected nor closed.
            assertEquals(GerenciarProfilesActivity_.class, perfis.getClass());
            assertFalse(perfis.isFinishing());
            perfis.findViewById(R.id.fab).performClick();
            settle();
            // The purchase question is looked up by its text in the newest dialog, and that is the
            // whole check of the offer.
            withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Deseja adquirir mais perfis?");
            // The "+" leaves the profile count unchanged; the quota of one is already used.
            assertEquals(1, ProfileManager.getInstance().getActiveProfileCount());
        } finally {
            drive.stop();
        }
    }
}
