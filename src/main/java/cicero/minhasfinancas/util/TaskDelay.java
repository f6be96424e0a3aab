package cicero.minhasfinancas.util;

import android.util.Log;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Executa tarefas com atraso (delay).
 */
public class TaskDelay {
    /**
     * One worker thread, so tasks run one after another and never overlap.
     */
    private ScheduledThreadPoolExecutor executor;
    private Runnable task;
    /**
     * Default delay is 400 ms. A new value only affects the next schedule call.
     */
    private int delayMillis = 400;
    private ScheduledFuture scheduledTask;

    public TaskDelay(Runnable task) {
        Log.d("TaskDelay", "TaskDelay()");
        executor = new ScheduledThreadPoolExecutor(1);
        executor.setKeepAliveTime(delayMillis, TimeUnit.MILLISECONDS);
        executor.allowCoreThreadTimeOut(true);
        this.task = task;
    }

    /**
     * Cancela a tarefa agendada (se houver tarefa agendada).
     * Para tornar a executar, você deve chamar o método start() novamente.
     * Se a tarefa foi cancelada e você chamar o método delay, ela será recriada automaticamente.
     */
    public void cancel() {
        Log.d("TaskDelay", "cancel()");
        if (scheduledTask != null) {
            // cancel(true) may interrupt the task if it is already running.
            scheduledTask.cancel(true);
        }
        // remove(task) targets the raw Runnable, but the queue holds the wrapped future, so
        // scheduledTask.cancel is what actually stops it.
        Log.d("TaskDelay", executor.remove(task) ? "Removed!" : "Don't removed!");
        scheduledTask = null;
        Runtime.getRuntime().gc();
    }

    public void reschedule() {
        Log.d("TaskDelay", "delay(): " + System.currentTimeMillis());
        cancel();
        start();
    }

    public boolean isTaskScheduled() {
        // A finished or cancelled future counts as not scheduled, so start may be called again
        // after the task runs.
        boolean exists = scheduledTask != null && !scheduledTask.isDone() && !scheduledTask.isCancelled();
        Log.d("TaskDelay", "isExistsTaskScheduled: " + exists);
        return exists;
    }

    public void setDelay(int delayMillis) {
        Log.d("TaskDelay", "setDelay: " + delayMillis);
        this.delayMillis = delayMillis;
    }

    /**
     * Inicia a tarefa. Use isTaskScheduled() para saber se há tarefa agendada.
     * @throws RuntimeException se existir uma tarefa agendada.
     */
    public void start() {
        Log.d("TaskDelay", "start(): " + System.currentTimeMillis());
        if (isTaskScheduled()) {
            Log.e("TaskDelay", "Tarefa já está agendada!");
            // Callers must check isTaskScheduled() first, or use startOrReset, to avoid this
            // throw.
            throw new RuntimeException("Already exists a task scheduled. You should wait for call the start method again.");
        }
        scheduledTask = executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
        Log.d("TaskDelay", "Tarefa agendada.");
    }

    /**
     * Este método irá cancelar uma eventual task atual e irá criar uma nova e executá-la após delayMillis ms.
     */
    public void startOrReset() {
        // In both branches the task runs delayMillis after the latest call, which debounces
        // repeated triggers.
        if (isTaskScheduled())
            reschedule();
        else
            start();
    }
}
