/*
 * Tests the app's background paths with the Android framework simulated: a broadcast from another
 * app adds an expense whose notification action deletes it, a fixed-expense notification whose two
 * buttons update that expense or add a new one, and a boot broadcast that schedules the daily
 * alarms again. Pending intents are sent by hand, and the services they start are taken from the
 * recorded started-service intents, then built and run directly. expense reads an expense straight
 * from the database to show whether a service created or removed it.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.despesa.NovaDespesaActivity_;
import cicero.minhasfinancas.activity.configuracao.ConfiguracoesSegurancaActivity;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.despesa.DespesasTest;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.services.DespesaFixaNotificacaoService;
import cicero.minhasfinancas.services.ExcluirDespesaService;
import cicero.minhasfinancas.util.notification.NotificationHandler;
import cicero.minhasfinancas.views.MfEditText;

/** Alarms, their receivers and the notification actions. */
public class BackgroundTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Both helpers expose the system services so scheduled alarms and posted notifications can be
     * inspected.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The data access object is disposed in finally whether the lookup returns or throws; once the
     * expense is deleted, the lookup gives null.
     */
    private static Despesa expense(long id) {
        Despesas despesas = new Despesas();
        try {
            return despesas.findByIdOnDate(id, LocalDate.now());
        } finally {
            despesas.dispose();
        }
    }

    @Test
    public void expenseSentByAnotherAppIsDeletedFromItsNotificationAction() {
        startApp();
        // The user allows other apps to add transactions (Configurações › Segurança).
        PreferenceActivity seguranca = Robolectric.buildActivity(ConfiguracoesSegurancaActivity.class).setup().get();
        ListView list = seguranca.getListView();
        // The row with key CHK_ALLOW_MF_PLUGIN is found by scanning the adapter, then toggled by
        // clicking that row as a user would.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && "CHK_ALLOW_MF_PLUGIN".equals(((Preference) item).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // The click must have turned the preference on before the broadcast is sent.
        assertTrue(((CheckBoxPreference) seguranca.findPreference("CHK_ALLOW_MF_PLUGIN")).isChecked());

        // Another app sends the expense by the action the app registers its receiver for.
        Intent envio = new Intent("cicero.minhasfinancas.action.ADD_TRANSACTION_SEND");
        // The transaction travels as a JSON string naming its type, description, amount, account,
        // category and subcategory.
        envio.putExtra("transaction", "{\"transactionType\":\"EXPENSE\",\"description\":\"Academia\",\"amount\":120.0,"
                + "\"account\":\"Carteira\",\"category\":\"Saúde\",\"subcategory\":\"Academia\"}");
        envio.putExtra("createDependenciesIfNeeded", true);
        envio.putExtra("notification", true);
        // The broadcast uses the action the receiver is registered for.
        context.sendBroadcast(envio);
        settle();

        // Exactly one notification is posted, and its title starts with the expense's description.
        assertEquals(1, notifications().size());
        Notification posted = notifications().getAllNotifications().get(0);
        assertTrue(shadowOf(posted).getContentTitle().toString(), shadowOf(posted).getContentTitle().toString().startsWith("Academia"));
        // The first action must be the one labelled Excluir.
        Notification.Action excluir = posted.actions[0];
        assertEquals("Excluir", excluir.title.toString());
        // Sending a pending intent can throw a checked exception, which is rethrown as an
        // assertion failure.
        try {
            excluir.actionIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The action starts ExcluirDespesaService, and the recorded intent is taken so the service
        // can be run here.
        Intent servico = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ExcluirDespesaService.class.getName(), servico.getComponent().getClassName());
        // The defaults -1 and 0 apply only when an extra is missing, and the lookups that follow
        // would then fail.
        long id = servico.getLongExtra(ExcluirDespesaService.EXTRA_ID_GASTO, -1);
        int notificationId = servico.getIntExtra(ExcluirDespesaService.EXTRA_ID_NOTIFICATION, 0);
        // Before the service runs, both the notification and the expense still exist.
        assertNotNull(notifications().getNotification(notificationId));
        assertNotNull(expense(id));

        // The service is created and started with the recorded intent, flags 0 and start id 1.
        Robolectric.buildService(ExcluirDespesaService.class, servico).create().startCommand(0, 1);
        settle();

        // Once it has run, the expense is gone and its notification is cancelled.
        assertNull(expense(id));
        assertNull("the deleted expense's notification is cancelled", notifications().getNotification(notificationId));
    }

    /**
     * A bank's notification whose amount differs from a fixed expense's: the app offers to update that expense or add a new
     * one. Reading other apps' notifications is locked with nothing bought, so the import stops there; the notification the
     * import would post is shown by the app's own call, and each of its buttons does its own action. The app's manager
     * classes read the test's clock here, which stands still: both buttons are made in the same millisecond.
     */
    @Test
    @Config(instrumentedPackages = "cicero.minhasfinancas.manager")
    public void fixedExpenseValueChangedNotificationButtonsUpdateOrAdd() {
        startApp();
        // The bank-style notification is not processed, so nothing is imported from it.
        assertFalse(new NotificationHandler().processNotification("com.nu.production", "Compra aprovada Internet R$ 120,00", "Nubank"));
        Activity nova = open(NovaDespesaActivity_.intent(context).get());
        ((EditText) nova.findViewById(R.id.txtDescricao)).setText("Internet");
        ((MfEditText) nova.findViewById(R.id.txtValor)).setValor(99.9);
        // The expense is saved pending with a value of 99.9 and the fixed recurrence at spinner
        // position 2.
        nova.findViewById(R.id.buttonPendente).performClick();
        ((Spinner) nova.findViewById(R.id.spinnerRecorrencia)).setSelection(2); // fixa
        settle();
        nova.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
        settle();
        // Saving the expense posts no notification.
        assertEquals(0, notifications().size());

        // The notification is posted by calling the manager directly with this month's first
        // expense, the one just saved, and the new value 120.
        cicero.minhasfinancas.manager.NotificationManager.getInstance().showFixedExpenseValueChanged(context, DespesasTest.doMes(LocalDate.now()).get(0), 120);
        Notification.Action[] botoes = notifications().getAllNotifications().get(0).actions;
        // Each pass sends one button's pending intent and runs the service that intent starts, the
        // first button before the second.
        for (int i = 0; i < 2; i++) {
            try {
                botoes[i].actionIntent.send();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            Intent servico = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Robolectric.buildService(DespesaFixaNotificacaoService.class, servico).create().startCommand(0, 1);
            settle();
        }
        // "Atualizar despesa": the fixed expense takes this month's value and is paid; "Nova despesa": a second one.
        List<Despesa> mes = DespesasTest.doMes(LocalDate.now());
        // One button updated the fixed expense and the other added a separate one, which leaves
        // two expenses this month.
        assertEquals(2, mes.size());
        // The fixed one is picked by its recurrence flag rather than its position; it now holds
        // 120 and is paid, and the other expense also holds 120.
        Despesa fixa = mes.get(0).isRecorrenciaFixa() ? mes.get(0) : mes.get(1);
        assertEquals(120, fixa.getValor(), 0.001);
        assertTrue(fixa.isEfetivada());
        assertEquals(120, (mes.get(0).isRecorrenciaFixa() ? mes.get(1) : mes.get(0)).getValor(), 0.001);
    }

    @Test
    public void bootCompletedReschedulesTheDailyAlarms() {
        startApp();
        // A restart of the device drops every alarm and its pending intent.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Each alarm is cancelled in the alarm manager and its pending intent is cancelled too, as
        // after a device restart.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
            alarm.operation.cancel();
        }
        // No alarm is left before the boot broadcast.
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // The boot broadcast alone must bring the alarms back.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();

        Set<String> actions = new HashSet<>();
        // A set of actions makes each check below about presence, whatever the order or the number
        // of alarms.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        // All five named actions must be scheduled again.
        assertTrue(actions.toString(), actions.contains("GERAR_SALDO"));
        assertTrue(actions.toString(), actions.contains("RECEIVER_FECHAMENTO_FATURA"));
        assertTrue(actions.toString(), actions.contains("RECEIVER_BACKUP_REALIZADO_FIRST_TIME"));
        assertTrue(actions.toString(), actions.contains("RECEIVER_BACKUP_REALIZADO_SECOND_TIME"));
        assertTrue(actions.toString(), actions.contains("RECEIVER_BACKUP_REALIZADO_THIRD_TIME"));
    }
}
