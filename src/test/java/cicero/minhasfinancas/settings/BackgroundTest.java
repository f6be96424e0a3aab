package cicero.minhasfinancas.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashSet;
import java.util.Set;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.activity.configuracao.ConfiguracoesSegurancaActivity;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.services.ExcluirDespesaService;

/** Alarms, their receivers and the notification actions. */
public class BackgroundTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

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
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && "CHK_ALLOW_MF_PLUGIN".equals(((Preference) item).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        assertTrue(((CheckBoxPreference) seguranca.findPreference("CHK_ALLOW_MF_PLUGIN")).isChecked());

        // Another app sends the expense by the action the app registers its receiver for.
        Intent envio = new Intent("cicero.minhasfinancas.action.ADD_TRANSACTION_SEND");
        envio.putExtra("transaction", "{\"transactionType\":\"EXPENSE\",\"description\":\"Academia\",\"amount\":120.0,"
                + "\"account\":\"Carteira\",\"category\":\"Saúde\",\"subcategory\":\"Academia\"}");
        envio.putExtra("createDependenciesIfNeeded", true);
        envio.putExtra("notification", true);
        context.sendBroadcast(envio);
        settle();

        assertEquals(1, notifications().size());
        Notification posted = notifications().getAllNotifications().get(0);
        assertTrue(shadowOf(posted).getContentTitle().toString(), shadowOf(posted).getContentTitle().toString().startsWith("Academia"));
        Notification.Action excluir = posted.actions[0];
        assertEquals("Excluir", excluir.title.toString());
        try {
            excluir.actionIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Intent servico = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ExcluirDespesaService.class.getName(), servico.getComponent().getClassName());
        long id = servico.getLongExtra(ExcluirDespesaService.EXTRA_ID_GASTO, -1);
        int notificationId = servico.getIntExtra(ExcluirDespesaService.EXTRA_ID_NOTIFICATION, 0);
        assertNotNull(notifications().getNotification(notificationId));
        assertNotNull(expense(id));

        Robolectric.buildService(ExcluirDespesaService.class, servico).create().startCommand(0, 1);
        settle();

        assertNull(expense(id));
        assertNull("the deleted expense's notification is cancelled", notifications().getNotification(notificationId));
    }

    @Test
    public void bootCompletedReschedulesTheDailyAlarms() {
        startApp();
        // A restart of the device drops every alarm and its pending intent.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
            alarm.operation.cancel();
        }
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();

        Set<String> actions = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        assertTrue(actions.toString(), actions.contains("GERAR_SALDO"));
        assertTrue(actions.toString(), actions.contains("RECEIVER_FECHAMENTO_FATURA"));
        assertTrue(actions.toString(), actions.contains("RECEIVER_BACKUP_REALIZADO_FIRST_TIME"));
        assertTrue(actions.toString(), actions.contains("RECEIVER_BACKUP_REALIZADO_SECOND_TIME"));
        assertTrue(actions.toString(), actions.contains("RECEIVER_BACKUP_REALIZADO_THIRD_TIME"));
    }
}
