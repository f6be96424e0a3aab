/*
 * Central point for in-app broadcasts and repeating alarms. The send* and notify* methods build an
 * Intent with a fixed action string and extras and deliver it through LocalBroadcastManager on the
 * application context, so only receivers registered in this process see it. The schedule* methods
 * build an explicit Intent for a receiver class and set a repeating AlarmManager alarm, some of
 * them using isAlarmScheduled to skip work when a matching PendingIntent already exists.
 * EventProxyHandler turns calls on an annotated interface into a BroadcastsManagerEvent. sendEvent
 * broadcasts that event under its action name for BroadcastManager$1 to filter by tag and hand to
 * a callback.
 */
package cicero.minhasfinancas.manager.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.broadcast.FirstBackupReceiver;
import cicero.minhasfinancas.broadcast.GerarSaldoReceiver;
import cicero.minhasfinancas.broadcast.NotificationAddDespesaReceiver;
import cicero.minhasfinancas.broadcast.NotificationExpensesReceiver;
import cicero.minhasfinancas.broadcast.NotificationFechamentoFaturaReceiver;
import cicero.minhasfinancas.broadcast.NotificationReceitaReceiver;
import cicero.minhasfinancas.broadcast.SecondBackupReceiver;
import cicero.minhasfinancas.broadcast.ThirdBackupReceiver;
import cicero.minhasfinancas.broadcast.UpdaloadComprovantesReceiver;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.manager.Actions;
import cicero.minhasfinancas.manager.attributes.Action;
import cicero.minhasfinancas.manager.attributes.ParameterName;
import cicero.minhasfinancas.manager.attributes.Tag;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.LocalDate;

public final class BroadcastManager {

    private static BroadcastManager instance;

    private BroadcastManager() {
        new ArrayList<>();
        new ConcurrentHashMap<>();
    }

    /**
     * Package-private; called by EventProxyHandler. The intent action is the Actions constant's
     * name, so a receiver must register for that exact string. The event travels under the
     * "BroadcastsManagerEvent" key that BroadcastManager$1 reads back.
     */
    final void sendEvent(BroadcastsManagerEvent event) {
         Intent intent = new Intent(event.getAction().name());
        intent.putExtra("BroadcastsManagerEvent", event);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

    public static BroadcastManager getInstance() {
        if (instance == null) {
            synchronized (BroadcastManager.class) {
                instance = new BroadcastManager();
            }
        }
        return instance;
    }

    /**
     * Reads the "value" extra that most send* and notify* methods here use. Card saved and
     * restored broadcasts use "cartao" instead, so they return null here. The method also yields
     * null for a null intent or an absent extra. The cast is unchecked, so asking for the wrong T
     * fails with ClassCastException where the caller assigns the result, not here.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T getSerializableValue(Intent intent) {
        if (intent != null && intent.getSerializableExtra("value") != null)
            return (T) intent.getSerializableExtra("value");
        return null;
    }



    //region Alarms
    public void scheduleBalanceGeneration(Context context) {
        // Scheduled only once: if a PendingIntent for this action and receiver already exists,
        // nothing changes. Otherwise the alarm fires daily at 00:01.
        if (isAlarmScheduled(context, "GERAR_SALDO",
                GerarSaldoReceiver.class))
            return;

        scheduleDailyAlarm(context, "GERAR_SALDO", GerarSaldoReceiver.class, 0, 1);
    }

    /**
     * There is no existence check, so every call cancels and replaces the alarm. Only time.hour
     * and time.minute are used.
     */
    public void scheduleCreditCardClosingNotification(Context context, Time time) {
        scheduleDailyAlarm(context, "RECEIVER_FECHAMENTO_FATURA", NotificationFechamentoFaturaReceiver.class,
                time.hour,
                time.minute);
    }


    public void scheduleReceiptImageCheck(Context context) {
        // The check keeps repeated calls from pushing the first run back. When no alarm exists,
        // the first run is 60 seconds from now and it then repeats every 4 hours (4 ×
        // INTERVAL_HOUR).
        if (!isAlarmScheduled(context, "RECEIVER_VERIFICAR_IMAGENS_COMPROVANTES",
                UpdaloadComprovantesReceiver.class)) {

            Intent intent = new Intent("RECEIVER_VERIFICAR_IMAGENS_COMPROVANTES");
            intent.setClass(context, UpdaloadComprovantesReceiver.class);
            // Built with request code 0 and the same explicit intent that isAlarmScheduled and
            // cancelAlarm build, so all three refer to one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // If the alarm service is unavailable, nothing is scheduled and no error is raised.
            if (alarmManager != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.add(Calendar.SECOND, 60);

                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                        calendar.getTimeInMillis(),
                        4 * AlarmManager.INTERVAL_HOUR, pendingIntent);
            }
        }
    }


    /**
     * Finds the alarm only if action and receiver equal those used when scheduling, since the
     * PendingIntent is rebuilt from them with request code 0.
     */
    public void cancelAlarm(Context context, String action, Class receiver) {
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(action);
        intent.setClass(context, receiver);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmMgr.cancel(pendingIntent);
        // The PendingIntent is cancelled too, so isAlarmScheduled answers false until it is scheduled again.
        pendingIntent.cancel();
    }

    public boolean isAlarmScheduled(Context context, String action, Class receiver) {
        Intent intent = new Intent(action);
        intent.setClass(context, receiver);

        // FLAG_NO_CREATE makes getBroadcast return null instead of creating a PendingIntent. This
        // tests whether a matching one exists without creating it as a side effect.
        return (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null);
    }

    //endregion Alarms

    //region Cartão de Credito
    public void sendCreditCardRestored(CartaoCredito cartaoCredito) {
        // The card goes under "cartao", so getSerializableValue, which reads "value", does not
        // return it.
        Intent intent = new Intent("BROADCAST_CARTAO_CREDITO_ARQUIVADO_RESTAURADO");
        intent.putExtra("cartao", cartaoCredito);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

    public void sendCreditCardSaved(CartaoCredito cartaoCredito) {
        Intent intent = new Intent("BROADCAST_CARTAO_CREDITO_SALVO");
        intent.putExtra("cartao", cartaoCredito);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

    public void sendCreditCardDeleted(Serializable serializable) {
        // Unlike the saved and restored broadcasts, the deleted card goes under "value".
        Intent intent = new Intent("BROADCAST_CARTAO_CREDITO_EXCLUIDO");
        intent.putExtra("value", serializable);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }
    //endregion Cartão de Credito

    //region Categoria
    public void sendAccountCategorySaved(CategoriaConta value) {
        Intent intent = new Intent("BROADCAST_CATEGORIA_CONTA_SALVA");
        intent.putExtra("value", value);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }
    //endregion Categoria

    //region Conta
    public void sendAccountDeleted(Serializable serializable) {
        Intent intent = new Intent("BROADCAST_CONTA_EXCLUIDA");
        intent.putExtra("value", serializable);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

    public void sendAccountSaved(Serializable serializable) {
        Intent intent = new Intent("BROADCAST_CONTA_SALVA");
        intent.putExtra("value", serializable);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }
    //endregion Conta

    public void sendProcessFinished(String tag) {
        Intent intent = new Intent("BROADCAST_PROCESS_FINISHED");
        intent.putExtra("tag", tag);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

    public void sendIndeterminateProgress(String message) {
        // Shares its action with sendProgressUpdate; receivers tell the two apart by the boolean
        // "inderteminate" extra, whose key must be read with exactly this spelling. The progress
        // of 0 and max of 100 are sent so that both senders fill the same extras.
        Intent intent = new Intent("BROADCAST_PROCESS_UPDATE_DATABASE");
        intent.putExtra("message", message);
        intent.putExtra("inderteminate", true);
        intent.putExtra("progress", 0);
        intent.putExtra("max", 100);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

    public void sendProgressUpdate(String message, int progress) {
        Intent intent = new Intent("BROADCAST_PROCESS_UPDATE_DATABASE");
        intent.putExtra("message", message);
        // progress is paired with a fixed max of 100, so callers pass a percentage: 40 means 40 of
        // 100.
        intent.putExtra("progress", progress);
        intent.putExtra("inderteminate", false);
        intent.putExtra("max", 100);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

    public void sendRangeDateChanged(LocalDate inicio, LocalDate fim, Filtro.TypeSearch typeSearch) {
        // Sends the same three extras as sendYearChanged and differs only in its action, so
        // receivers read both with the same keys.
        Intent intent = new Intent("BROADCAST_RANGE_DATE_CHANGED");
        intent.putExtra("inicio", inicio);
        intent.putExtra("fim", fim);
        intent.putExtra("type", typeSearch);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

    public void sendDreamChanged(Serializable serializable) {
        Intent intent = new Intent("BROADCAST_SONHO_CHANGES");
        intent.putExtra("value", serializable);

        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

    public void sendSummaryConfigurationChange() {
        Intent intent = new Intent("BROADCAST_TELA_RESUMO_CONFIGURATION_CHANGE");

        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

    public void sendCategoryToSubcategory(CategoriaBase categoria, CategoriaBase categoriaPai) {
        Intent intent = new Intent("BROADCAST_TORNAR_CATEGORIA_SUBCATEGORIA");
        intent.putExtra("categoria", categoria);
        intent.putExtra("categoria_pai", categoriaPai);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);

    }

    public void sendTransactionDeleted(Serializable serializable) {
        // Also reached through notifyTransacaoExcluida and notifyTransferenciasDeleted, so
        // transfers and transactions share this action.
        Intent intent = new Intent("BROADCAST_TRANSACAO_EXCLUIDA");
        intent.putExtra("value", serializable);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

    public void sendTransactionSaved(Serializable serializable) {
        // Also reached through notifyTransacaoAlterada and notifyTransferenciaChanged, so
        // receivers cannot tell a transfer from a transaction by its action.
        Intent intent = new Intent("BROADCAST_TRANSACAO_SALVA");
        intent.putExtra("value", serializable);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }


    public void sendYearChanged(LocalDate inicio, LocalDate fim, Filtro.TypeSearch typeSearch) {
        Intent intent = new Intent("BROADCAST_YEAR_CHANGED");
        intent.putExtra("inicio", inicio);
        intent.putExtra("fim", fim);
        intent.putExtra("type", typeSearch);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

    //region Backup overview notification
    //region Atuais
    public void scheduleBackupReceivers(Context context) {
        // Sets three independent daily alarms at 09:00, 17:00 and 23:00. Each is created only if
        // its own PendingIntent is missing, so an existing one keeps its schedule while the
        // missing ones are added.
        if (!isAlarmScheduled(context, "RECEIVER_BACKUP_REALIZADO_FIRST_TIME", FirstBackupReceiver.class))
            scheduleDailyAlarm(context, "RECEIVER_BACKUP_REALIZADO_FIRST_TIME", FirstBackupReceiver.class, 9, 0);

        if (!isAlarmScheduled(context, "RECEIVER_BACKUP_REALIZADO_SECOND_TIME", SecondBackupReceiver.class))
            scheduleDailyAlarm(context, "RECEIVER_BACKUP_REALIZADO_SECOND_TIME", SecondBackupReceiver.class, 17, 0);

        if (!isAlarmScheduled(context, "RECEIVER_BACKUP_REALIZADO_THIRD_TIME", ThirdBackupReceiver.class))
            scheduleDailyAlarm(context, "RECEIVER_BACKUP_REALIZADO_THIRD_TIME", ThirdBackupReceiver.class, 23, 0);
    }

    /**
     * Wraps hour and minute in a Time only to reuse rescheduleDailyAlarm, which reads no other
     * field.
     */
    public void scheduleDailyAlarm(Context context, String action, Class receiver, int hour, int minute) {
        Time time = new Time();
        time.hour = hour;
        time.minute = minute;

        rescheduleDailyAlarm(context, action, receiver, time);
    }

    /**
     * Always replaces the alarm: cancelling the one with the same action and receiver first means
     * repeated calls leave a single alarm, set to the latest time.
     */
    public void rescheduleDailyAlarm(Context context, String action, Class receiver, Time time) {
        Intent intent = new Intent(action);
        intent.setClass(context, receiver);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        if (alarmMgr != null) {
            alarmMgr.cancel(pendingIntent);

            // Starts today, or tomorrow if the time has already passed today, then repeats
            // every 24 hours.
            Calendar calendar = Calendar.getInstance();

            calendar.set(Calendar.HOUR_OF_DAY, time.hour);
            calendar.set(Calendar.MINUTE, time.minute);
            calendar.set(Calendar.SECOND, 0);
            // Example: with time 09:00 and the clock at 10:30, today 09:00:00 is already past, so
            // the first run is tomorrow at 09:00; at 08:00 it stays today. A time equal to now
            // also moves a day.
            if (calendar.getTimeInMillis() <= System.currentTimeMillis())
                calendar.add(Calendar.DAY_OF_YEAR, 1);

            // Repeats every INTERVAL_DAY. Since API 19 repeating alarms are inexact, so runs may
            // drift from the set minute.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }
    //endregion Atuais
    //endregion Backup overview notification

    //region Depositos
    public void scheduleIncomeNotification(Context context, Time time) {
        // Like the two methods below, calls rescheduleDailyAlarm directly, so each call moves the
        // existing alarm to the new time rather than keeping it.
        rescheduleDailyAlarm(context, "NOTIFY_DEPOSITOS", NotificationReceitaReceiver.class, time);
    }
    //endregion Depositos

    //region Gastos
    public void scheduleExpensesNotification(Context context, Time time) {
        rescheduleDailyAlarm(context, "NOTIFY_EXPENSES", NotificationExpensesReceiver.class, time);
    }

    public void scheduleAddExpenseReminder(Context context, Time time) {
        rescheduleDailyAlarm(context, "RECEIVER_LEMBRETE_ADD_GASTOS", NotificationAddDespesaReceiver.class, time);
    }
    //endregion Gastos

    //region Nomes usados pelas telas
    public void sendProgress(String message, int progress) {
        // These aliases forward to the methods above, so each uses the forwarded method's action
        // and extra key.
        sendProgressUpdate(message, progress);
    }

    public void notifyTransferenciaChanged(Serializable transferencia) {
        sendTransactionSaved(transferencia);
    }

    public void notifyTransferenciasDeleted(Serializable value) {
        sendTransactionDeleted(value);
    }

    public void notifyTransacaoExcluida(Serializable transacao) {
        sendTransactionDeleted(transacao);
    }

    public void notifyTransacaoAlterada(Serializable transacao) {
        sendTransactionSaved(transacao);
    }

    public void notifyChanged(CartaoCredito cartaoCredito) {
        sendCreditCardSaved(cartaoCredito);
    }

    /**
     * The card ends up under "value", while notifyChanged's card goes under "cartao".
     */
    public void notifyDeleted(CartaoCredito cartaoCredito) {
        sendCreditCardDeleted(cartaoCredito);
    }

    public void sendCategoriasChanged(Serializable value) {
        // The value may be any Serializable and is read back with getSerializableValue.
        Intent intent = new Intent("BROADCAST_CATEGORIAS_ALTERADAS");
        intent.putExtra("value", value);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

    public void sendProfileChanged(Serializable value) {
        Intent intent = new Intent("BROADCAST_PROFILE_ALTERADO");
        intent.putExtra("value", value);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }
    //endregion

    static class EventProxyHandler implements InvocationHandler {
        EventProxyHandler() {
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                // equals, hashCode and toString run on the handler itself, so the proxy reports
                // the handler's identity.
                return method.invoke(this, args);
            }
            boolean tagFound;
            String tag;
            // Non-void methods fall through to the exception at the end, since there is no value
            // to return.
            if (method.getReturnType().equals(Void.TYPE)) {
                int i;
                tagFound = false;
                HashMap<String, Serializable> parameterValues = new HashMap<>();
                if (!method.isAnnotationPresent(Action.class)) {
                    throw new RuntimeException("O método precisa possuir a anotação @br.com.fentanix.ionvendas.managers.broadcasts.attributes.Action");
                }
                Actions action = method.getAnnotation(Action.class).value();
                Annotation[][] parameterAnnotations = method.getParameterAnnotations();
                tag = null;
                // Annotation rows align with args by index. A method with no parameters skips the
                // loop, so a null args array does no harm.
                for (i = 0; i < parameterAnnotations.length; i++) {
                    for (Annotation paramAnnotation : parameterAnnotations[i]) {
                        if (paramAnnotation instanceof ParameterName) {
                            // Null arguments are left out of the map rather than stored, so
                            // receivers see a missing key.
                            if (args[i] != null) {
                                if (args[i] instanceof Serializable) {
                                    parameterValues.put(((ParameterName) paramAnnotation).value(), (Serializable) args[i]);
                                } else {
                                    throw new RuntimeException("O parametro " + ((ParameterName) paramAnnotation).value() + " do metodo " + method.getName() + " precisa ser Serializable");
                                }
                            }
                        } else if (paramAnnotation instanceof Tag) {
                            // A second @Tag parameter throws even if the first tag value was null,
                            // because tagFound tracks the annotation, not the value.
                            if (tagFound) {
                                throw new RuntimeException("Somente um parametro assinado como @Tag por existir no metodo");
                            } else if (method.getParameterTypes()[i].equals(String.class)) {
                                tagFound = true;
                                tag = (String) args[i];
                            } else {
                                throw new RuntimeException("O parametro @Tag precisa ser do tipo string");
                            }
                        }
                    }
                }
                // tag stays null when no parameter carries @Tag, and BroadcastManager$1 then
                // delivers the event to every receiver.
                BroadcastsManagerEvent event = new BroadcastsManagerEvent(action, tag, parameterValues);
                BroadcastManager.getInstance().sendEvent(event);
                return null;
            }
            throw new RuntimeException("O método precisa obrigatoriamente retornar void");
        }
    }
}
