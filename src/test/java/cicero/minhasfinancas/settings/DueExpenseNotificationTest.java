/*
 * Enters an expense or incomes through their new-entry screens, then fires the repeating alarm the
 * app start scheduled and reads the notifications it posts. saveExpenseDueIn drives the expense
 * form, including its date picker, before the entry is saved. fire picks the scheduled alarm whose
 * saved intent carries the given action, checks that it repeats daily, fires it and returns what
 * the NotificationManager shadow holds. The app has to be started first (startApp or home), or
 * fire finds no alarm and fails.
 */
package cicero.minhasfinancas.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.despesa.NovaDespesaActivity_;
import cicero.minhasfinancas.activity.receita.NovaReceitaActivity_;
import cicero.minhasfinancas.views.MfEditText;

/** The daily alarms of upcoming expenses and incomes and their notifications. */
public class DueExpenseNotificationTest extends AppTestBase {

    /**
     * The Robolectric application; both the entry intents and the alarm and notification services
     * come from it, so the shadows read here are the ones the app code used.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void expenseDueTomorrowIsNotifiedWhenTheDailyAlarmFires() {
        startApp();
        // One day ahead falls inside the default notice window; the five-day expense of the next
        // test does not.
        saveExpenseDueIn(1);

        List<Notification> posted = fire("NOTIFY_EXPENSES");
        // getAllNotifications returns everything posted so far, so exactly one means this firing
        // posted a single grouped notice.
        assertEquals(1, posted.size());
        // The title counts the due expenses, and the text carries the amount 900 entered in
        // saveExpenseDueIn.
        assertEquals("1 Despesa", shadowOf(posted.get(0)).getContentTitle().toString());
        String texto = shadowOf(posted.get(0)).getContentText().toString();
        assertTrue(texto, texto.contains("900"));
    }

    /** Notice days set to 7 in the expense settings: an expense due in 5 days (past the default 3) is then notified. */
    @Test
    public void noticeDaysChosenInExpenseSettingsWidenTheDueExpenseNotice() {
        Activity home = home();
        saveExpenseDueIn(5);
        // With the default notice the first firing posts nothing, so the single notification
        // counted after the second firing comes from the widened window.
        assertEquals(0, fire("NOTIFY_EXPENSES").size());

        PreferenceActivity despesas = (PreferenceActivity) SettingsTest.openSettings(fromDrawer(home, "Configurações"), "Despesas").get();
        SettingsTest.clickPreference(despesas, "ANTECEDENCIA_DESPESAS");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4); // "7 dias"
        // Lets the chosen value be stored before the alarm is fired again.
        settle();
        assertEquals(1, fire("NOTIFY_EXPENSES").size());
    }

    /** Saves, in the new-expense screen, a pending expense of 900 due {@code days} from today. */
    private void saveExpenseDueIn(int days) {
        Activity nova = open(NovaDespesaActivity_.intent(context).get());
        ((EditText) nova.findViewById(R.id.txtDescricao)).setText("Aluguel");
        ((MfEditText) nova.findViewById(R.id.txtValor)).setValor(900);
        // Clicking the date field opens a DatePickerDialog, which is then taken as the latest
        // dialog.
        nova.findViewById(R.id.txtData).performClick();
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate vencimento = LocalDate.now().plusDays(days);
        // Joda months run 1 to 12 while the picker takes 0 to 11: a due date in March is set as
        // month 2.
        data.updateDate(vencimento.getYear(), vencimento.getMonthOfYear() - 1, vencimento.getDayOfMonth());
        // The positive button writes the picked date back into the form, and settle runs that
        // before the save reads it.
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The save is driven through the options handler with a fake menu item rather than a real
        // menu.
        nova.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
        settle();
    }

    /** Two pending incomes entered for today: the daily income alarm reminds of both. */
    @Test
    public void pendingIncomesOfTodayAreRemindedWhenTheIncomeAlarmFires() {
        startApp();
        for (String descricao : new String[]{"Salário", "Freela"}) {
            Activity nova = open(NovaReceitaActivity_.intent(context).get());
            ((MfEditText) nova.findViewById(R.id.txtValue)).setValor(500);
            ((TextView) nova.findViewById(R.id.txtDescription)).setText(descricao);
            // Clicking buttonPendente marks the income as pending, which this reminder needs.
            nova.findViewById(R.id.buttonPendente).performClick();
            nova.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
            settle();
            // A finishing form shows the save went through before the next income opens a fresh
            // form.
            assertTrue(nova.isFinishing());
        }

        List<Notification> posted = fire("NOTIFY_DEPOSITOS");
        assertEquals(1, posted.size());
        // Both pending incomes share one notification, titled with their count.
        assertEquals("2 Receitas", shadowOf(posted.get(0)).getContentTitle().toString());
    }

    /** Fires the daily alarm that the start scheduled under {@code action}; the notifications then posted. */
    private List<Notification> fire(String action) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm diario = null;
        // Every alarm is scanned and the last one whose saved intent has the action is kept;
        // alarms with other actions are ignored.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                diario = alarm;
            }
        }
        // A missing alarm means the app start did not schedule it, and the test fails here.
        assertNotNull("the start schedules the daily alarm " + action, diario);
        // The alarm must repeat once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, diario.interval);
        alarms.fireAlarm(diario);
        settle();
        // All notifications posted so far are returned, not only those from this firing.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
