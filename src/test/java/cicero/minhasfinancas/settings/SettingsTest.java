/*
 * Drives the settings screens through Robolectric as a user would: a test reaches the home screen
 * with firstStart, opens the settings hub from the drawer, opens one screen of it with
 * openSettings and taps its rows with clickPreference. Results are checked where the app leaves
 * them: the class and theme of the next launch, the shadow notification and alarm managers, stored
 * preferences, and intents started for a result. openSettings takes the next activity started on
 * the application shadow, so it must come straight after the tap, and the PIN test empties that
 * queue before launching again.
 */
package cicero.minhasfinancas.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.menu.ContasActivity_;
import cicero.minhasfinancas.activity.seguranca.DefinirSenhaActivity_;
import cicero.minhasfinancas.activity.seguranca.LoginActivity_;
import cicero.minhasfinancas.dialog.DialogPerguntaSecreta;
import cicero.minhasfinancas.dialog.DialogPermissoesApp;
import cicero.minhasfinancas.services.NotificationFinancialAppsService;


/** Settings screens opened from the drawer: customize (theme, start screen), security (PIN), the fixed notification and the language. */
public class SettingsTest extends AppTestBase {

    /**
     * Application context shared by the tests for system services and intents; it is Robolectric's
     * application, not an activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** First start: the user skips the Google sign-in and reaches the home screen. */
    private Activity firstStart() {
        Activity login = startApp();
        // Declining the sign-in on the login screen brings up a dialog, closed through
        // android.R.id.button2 (the negative button of an AlertDialog), before the screen it leads
        // to is taken as home.
        withText(login, "Agora não").performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        return follow(login);
    }

    /** Taps a row of the settings hub (Configurações, opened from the drawer) and returns the settings screen it starts. */
    static ActivityController<? extends Activity> openSettings(Activity hub, String row) {
        withText(hub, row).performClick();
        // The hub starts its screens without a result, so the intent is read from the application
        // shadow and the screen is built from it by hand; setup() runs it through create, start
        // and resume.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The controller, not the activity, is returned so a caller can later pause, stop and
        // destroy the screen, as the PIN test does.
        return Robolectric.buildActivity(activityClassOf(next), next).setup();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClassOf(Intent intent) {
        try {
            // The activity class is loaded by the name in the intent's component; a class that
            // cannot be found is turned into an AssertionError so the test fails there.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the row of the preference {@code key} in a settings screen. */
    static void clickPreference(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        // Walks the adapter of the PreferenceActivity list; rows that are not a Preference, or
        // whose key differs, are skipped, and only the first match is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // performItemClick needs a row view, so one is built by getView with no view to
                // recycle.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        // Reached only when no row carries the key; the message names the key and the screen.
        throw new AssertionError(key + " is not on " + screen.getClass().getSimpleName());
    }

    @Test
    public void themeAndStartScreenChosenInCustomizeAreAppliedAtNextStart() {
        Activity home = firstStart();
        // The default theme before any choice, so the later assertion on the dark theme shows a
        // change.
        assertEquals(R.style.AppTheme_Main, home.getThemeResId());

        PreferenceActivity customizar = (PreferenceActivity) openSettings(fromDrawer(home, "Configurações"), "Customizar").get();
        clickPreference(customizar, "TEMA_APP");
        // The theme list is checked to hold "Escuro" at position 1 before tapping it, so a
        // reordered list fails here instead of picking another theme.
        AlertDialog temas = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView opcoes = temas.getListView();
        assertEquals("Escuro", opcoes.getAdapter().getItem(1).toString());
        opcoes.performItemClick(opcoes.getAdapter().getView(1, null, opcoes), 1, 1);
        settle();

        clickPreference(customizar, "KEY_CONFIGURAR_MENU_INICIAL");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // "Contas"
        settle();

        // Both choices are asserted on a fresh launch, not on the screens already open.
        Activity next = startApp();
        assertEquals(ContasActivity_.class, next.getClass());
        assertEquals(R.style.AppTheme_Main_Dark, next.getThemeResId());
    }

    @Test
    public void pinSetInSecuritySettingsIsAskedAtNextStart() {
        ActivityController<? extends Activity> telaSeguranca = openSettings(fromDrawer(firstStart(), "Configurações"), "Segurança");
        PreferenceActivity seguranca = (PreferenceActivity) telaSeguranca.get();
        // Checking LOGIN_ATIVO opens DefinirSenhaActivity_ for a result; that screen is built from
        // the very intent the security screen started.
        clickPreference(seguranca, "LOGIN_ATIVO");

        Intent definir = shadowOf(seguranca).getNextStartedActivityForResult().intent;
        assertEquals(DefinirSenhaActivity_.class.getName(), definir.getComponent().getClassName());
        ActivityController<DefinirSenhaActivity_> controller = Robolectric.buildActivity(DefinirSenhaActivity_.class, definir).setup();
        DefinirSenhaActivity_ pin = controller.get();
        // The same four digits are entered twice, once to choose the PIN and once to confirm it.
        for (int vez = 0; vez < 2; vez++) {
            for (int id : new int[]{R.id.btn01, R.id.btn09, R.id.btn08, R.id.btn04}) {
                pin.findViewById(id).performClick();
            }
            // The PIN view reports a full PIN after its dots animate.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            settle();
        }

        // After the confirmation the PIN screen shows the secret-question dialog under the tag
        // "ps"; filling both fields and pressing positive is what finishes the PIN screen.
        DialogPerguntaSecreta pergunta = (DialogPerguntaSecreta) ((FragmentActivity) pin).getSupportFragmentManager().findFragmentByTag("ps");
        ((android.widget.EditText) pergunta.getDialog().findViewById(R.id.txtQuestion)).setText("Nome do primeiro pet");
        ((android.widget.EditText) pergunta.getDialog().findViewById(R.id.txtAnswer)).setText("Rex");
        pergunta.clickPositive();
        settle();
        assertTrue(pin.isFinishing());

        // The PIN screen's result code and intent are handed back to the security screen by hand,
        // since both were built separately; only then is the checkbox expected checked.
        shadowOf(seguranca).receiveResult(definir, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        Preference loginAtivo = seguranca.findPreference("LOGIN_ATIVO");
        assertTrue(((android.preference.CheckBoxPreference) loginAtivo).isChecked());
        telaSeguranca.pause().stop().destroy();
        // The stored question is read only after the security screen has been paused, stopped and
        // destroyed.
        assertEquals("Nome do primeiro pet", cicero.minhasfinancas.App.getInstance().getPreferencia().getQuestion());
        // Empties the application's queue of started activities, so an intent left by the screens
        // above is not taken for one started later.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens already opened above
        }

        Activity next = startApp();
        // With the login switched on, a new launch stops at LoginActivity_ instead of a home
        // screen.
        assertEquals(LoginActivity_.class, next.getClass());
    }

    /** The fixed quick-actions notification, switched on and off in the account settings. */
    @Test
    public void fixedNotificationSwitchedInAccountSettingsIsShownAndCancelled() {
        PreferenceActivity contas = (PreferenceActivity) openSettings(fromDrawer(firstStart(), "Configurações"), "Contas").get();
        NotificationManager notificacoes = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same row is tapped twice: the first tap posts notification id 1 and the second
        // removes it.
        clickPreference(contas, "CHK_NOTIFICACAO_FIXA");
        assertNotNull(shadowOf(notificacoes).getNotification(1));
        clickPreference(contas, "CHK_NOTIFICACAO_FIXA");
        assertNull(shadowOf(notificacoes).getNotification(1));
    }

    /** Receipt image sync set to "Não sincronizar" and back to "Somente no Wi-Fi" in "Mais": the check is scheduled again. */
    @Test
    public void receiptSyncTurnedBackOnSchedulesTheCheckAgain() {
        PreferenceActivity mais = (PreferenceActivity) openSettings(fromDrawer(firstStart(), "Configurações"), "Mais").get();
        clickPreference(mais, "SYNC_IMAGES_DESP");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // "Não sincronizar"
        settle();
        // With "Não sincronizar" no alarm for the receipt check is left; choosing "Somente no
        // Wi-Fi" afterwards has to schedule it again.
        assertFalse(receiptCheckScheduled());
        clickPreference(mais, "SYNC_IMAGES_DESP");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // "Somente no Wi-Fi"
        settle();
        assertTrue(receiptCheckScheduled());
    }

    private boolean receiptCheckScheduled() {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Every scheduled alarm is scanned; alarms without a PendingIntent are skipped and a match
        // is made on the action of the intent the PendingIntent saved.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && "RECEIVER_VERIFICAR_IMAGENS_COMPROVANTES".equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
                return true;
        }
        return false;
    }

    /** Mais › Idioma › English: the restarted app (home, drawer, settings) reads English; Portuguese chosen there brings the Portuguese back. */
    @Test
    public void languageChosenInMoreSettingsTranslatesTheScreens() {
        // The row labels are parameters because after switching to English the drawer and hub read
        // "Settings" and "More"; item 0 is chosen first and item 1 to switch back.
        Activity english = chooseLanguage(firstStart(), "Configurações", "Mais", 0); // "Inglês"
        assertNotNull(withText(english, "Expenses by category"));
        Activity portugues = chooseLanguage(english, "Settings", "More", 1); // "Portuguese"
        assertNotNull(withText(portugues, "Despesas por categoria"));
    }

    private Activity chooseLanguage(Activity home, String settings, String more, int language) {
        PreferenceActivity mais = (PreferenceActivity) openSettings(fromDrawer(home, settings), more).get();
        clickPreference(mais, "IDIOMA_VALUE");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(language);
        // The screen started after the language choice is returned and checked for translated
        // text.
        return follow(mais);
    }

    @Test
    public void startScreenSettingPicksTheHomeScreen() {
        firstStart();
        cicero.minhasfinancas.App app = cicero.minhasfinancas.App.getInstance();
        // Startup menu 1 makes createHomeIntent target ContasActivity_.
        app.setStartupMenu(1);
        assertEquals(ContasActivity_.class.getName(), BaseDrawerActivity.createHomeIntent(context).getComponent().getClassName());
        // With startup menu 4 the default drawer item is the summary, until
        // CHK_SEPARAR_MENU_TRANSACAO is set; then both the home intent and the default item move
        // to expenses.
        app.setStartupMenu(4);
        assertEquals(BaseDrawerActivity.resumoItem, BaseDrawerActivity.getDefaultItem());
        com.pixplicity.easyprefs.library.Prefs.putBoolean("CHK_SEPARAR_MENU_TRANSACAO", true);
        assertEquals(cicero.minhasfinancas.activity.menu.DespesasActivity_.class.getName(),
                BaseDrawerActivity.createHomeIntent(context).getComponent().getClassName());
        assertEquals(BaseDrawerActivity.despesasItem, BaseDrawerActivity.getDefaultItem());
    }

    /** The start dialog offering notification import: OK opens the listener settings; access granted there turns the import on. */
    @Test
    public void notificationAccessGrantedFromTheStartDialogTurnsImportOn() {
        FragmentActivity home = (FragmentActivity) firstStart();
        // The import flag starts false, so the final assertion passes only if the flow sets it.
        com.pixplicity.easyprefs.library.Prefs.putBoolean("CHK_IMPORTAR_NOTIFICACOES", false);
        DialogPermissoesApp dialog = DialogPermissoesApp.newInstance(home.getSupportFragmentManager(), true);
        dialog.showDialog(home.getSupportFragmentManager());
        settle();
        dialog.getView().findViewById(R.id.buttonOK).performClick();
        settle();
        // OK on the dialog starts an activity for a result; its intent is kept to deliver
        // RESULT_OK back to home.
        Intent ajustes = shadowOf(home).getNextStartedActivityForResult().intent;
        // The listener service is connected before the result reaches home and disconnected only
        // after it has been handled, so access counts as granted while the result is processed.
        NotificationFinancialAppsService servico = Robolectric.setupService(NotificationFinancialAppsService.class);
        servico.onListenerConnected(); // the user allowed access there
        shadowOf(home).receiveResult(ajustes, Activity.RESULT_OK, null);
        settle();
        servico.onListenerDisconnected();
        assertTrue(com.pixplicity.easyprefs.library.Prefs.getBoolean("CHK_IMPORTAR_NOTIFICACOES", false));
        // After the import is on, the dialog is no longer attached to home.
        assertFalse(dialog.isAdded());
    }
}
