/*
 * Opens the store, licence, help and about screens after a first start and checks what they show.
 * Nothing is bought, so FeaturesAccess reports neither pro nor local-state access, even after a
 * made-up licence key is refused. The help screen is reached from home's options menu and must
 * cover accounts, transactions and cards. The about screen's version button must open a dialog.
 */
package cicero.minhasfinancas.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.FuncionamentoGeralActivity_;
import cicero.minhasfinancas.activity.menu.LojaRecursosActivity_;
import cicero.minhasfinancas.activity.menu.SobreActivity_;
import cicero.minhasfinancas.activity.validar_licenca.ValidarQrCodeActivity_;
import cicero.minhasfinancas.controllers.ValidarLicencaController;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.util.security.ValidateLicencePro;

/** Store and licence screens with nothing bought, the help text and the about screen. */
public class StoreHelpTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The app's first start: the splash prepares the database and schedules the alarms. */
    private void firstStart() {
        // Every test that opens a screen directly runs this first.
        startApp();
    }

    @Test
    public void storeOpensAndUnlocksNothingWithoutTheStore() {
        firstStart();
        Activity loja = open(LojaRecursosActivity_.intent(context).get());
        // The screen must show the message that in-app purchase is not available.
        withText(loja, context.getString(R.string.compra_app_nao_disponivel));
        // Opening the store alone unlocks neither pro nor local-state access.
        assertFalse(FeaturesAccess.isProEnabled());
        assertFalse(FeaturesAccess.hasLocalStateAccess());
    }

    @Test
    public void licenceScreenOpensAndRefusesAKey() {
        firstStart();
        Activity licenca = open(ValidarQrCodeActivity_.intent(context).get());
        licenca.findViewById(R.id.txtEnviarComprovante).performClick(); // "2. Envie-o por e-mail..."
        // With no signed-in user, the send step answers with a dialog instead of a request.
        Dialog pedido = ShadowDialog.getLatestDialog();
        assertTrue(pedido.isShowing()); // asks to sign in first: no user, no licence request

        // The controller is built on the licence screen and given a key in the four-group form;
        // the key is refused as INVALID and pro stays off.
        ValidateLicencePro.ResultValidation resultado = new ValidarLicencaController(licenca).validateKey("AAAA-BBBB-CCCC-DDDD");
        assertEquals(ValidateLicencePro.ResultValidation.Result.INVALID, resultado.getResult());
        assertFalse(FeaturesAccess.isProEnabled());
    }

    @Test
    public void howItWorksFromTheHomeMenuExplainsAccountsTransactionsAndCards() {
        Activity home = home();
        shadowOf(home).clickMenuItem(R.id.action_como_funciona);
        // The menu item starts the help screen, which is taken as the next activity after home.
        Activity ajuda = follow(home);
        assertEquals(FuncionamentoGeralActivity_.class, ajuda.getClass());
        String texto = ((TextView) ajuda.findViewById(R.id.textViewInfoItem)).getText().toString();
        // The help text must name all three topics, and the whole text is shown if it does not.
        assertTrue(texto, texto.contains("Contas e saldos") && texto.contains("Despesas e receitas") && texto.contains("Cartões e faturas"));
    }

    @Test
    public void aboutScreenOpensWithItsActionsAndTheChangelog() {
        firstStart();
        Activity sobre = open(SobreActivity_.intent(context).get());
        withText(sobre, "Avaliar o app");
        withText(sobre, "Ajuda por e-mail");
        // The version button opens the changelog dialog.
        sobre.findViewById(R.id.buttonVersion).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
