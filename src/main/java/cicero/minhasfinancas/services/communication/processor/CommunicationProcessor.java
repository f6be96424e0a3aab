/*
 * Base for background sync jobs. process() starts a named worker thread that sets its priority and
 * fires the start hook. The thread then runs onProcess only if onValidateProcess passes, and it
 * always fires the finish hook. The running flag is set before the thread starts and cleared in
 * finally, so process() runs at most one job per instance at a time. Each hook logs to Crashlytics
 * and forwards to an optional ProcessListener.
 */
package cicero.minhasfinancas.services.communication.processor;

import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.os.Process;

import androidx.annotation.CallSuper;

import cicero.minhasfinancas.manager.firestore.FirestoreManager;
import cicero.minhasfinancas.util.NetworkUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class CommunicationProcessor {
    /**
     * Each listener method does nothing by default, so callers override only the events they need.
     */
    public static class ProcessListener {
        public void onStartProcess(CommunicationProcessor process) {}
        public void onFinishProcess(CommunicationProcessor process) {}
        public void onException(CommunicationProcessor process, Exception e) {}
    }

    private final String name;
    private ProcessListener processListener;
    private boolean running;
    private int threadPriority;

    public CommunicationProcessor(String name) {
        this.name = name;
        // The default priority is background. A subclass may change it before process() is called,
        // because runProcess reads it on the new thread.
        setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    }

    private void runProcess() {
        try {
            Process.setThreadPriority(getThreadPriority());
            onStartProcess();
            if (onValidateProcess()) {
                onProcess();
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            onException(e);
        } catch (Exception e) {
            // Other exceptions are rethrown on the worker thread unless an override of onException
            // returns true; the base version returns false.
            if (!onException(e))
                throw e;
        } finally {
            // Cleared before onFinishProcess, so a listener reacting to the finish can call
            // process() again.
            running = false;
            onFinishProcess();
        }
    }

    protected abstract void onProcess();

    public String getName() {
        return name;
    }

    public ProcessListener getProcessListener() {
        return processListener;
    }

    public int getThreadPriority() {
        return threadPriority;
    }

    public boolean hasNetworkConnection() {
        return NetworkUtil.isNetworkAvailable();
    }

    public boolean isRunning() {
        return running;
    }

    @CallSuper
    protected boolean onException(Exception e) {
        FirebaseCrashlytics.getInstance().log("Ocorreu um erro no processo: " + (e != null ? e.toString() : "unkown"));
        if (getProcessListener() != null) getProcessListener().onException(this, e);
        return false;
    }

    @CallSuper
    protected void onFinishProcess() {
        FirebaseCrashlytics.getInstance().log("Processo finalizado");
        if (getProcessListener() != null) getProcessListener().onFinishProcess(this);
    }

    @CallSuper
    protected void onStartProcess() {
        FirebaseCrashlytics.getInstance().log("Processo iniciado");
        if (getProcessListener() != null) getProcessListener().onStartProcess(this);
    }

    @CallSuper
    protected boolean onValidateProcess() {
        // Validation fails first when there is no network and then when Firestore sync is
        // disabled. In either case onProcess is skipped, but the finish hook still runs.
        if (!NetworkUtil.isNetworkAvailable()) {
            FirebaseCrashlytics.getInstance().log("Execução da thread sendo encerrada por falta de conectividade");
            return false;
        }

        if (!FirestoreManager.getInstance().isEnabled()) {
            FirebaseCrashlytics.getInstance().log("Recurso de sincronização não está ativado.");
            return false;
        }

        return true;
    }

    public final boolean process() {
        if (running) return false;

        Thread thread = new Thread(() -> runProcess());
        thread.setName(name);
        running = true;
        thread.start();
        return true;
    }

    public void setProcessListener(ProcessListener processListener) {
        this.processListener = processListener;
    }

    public void setThreadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }
}
