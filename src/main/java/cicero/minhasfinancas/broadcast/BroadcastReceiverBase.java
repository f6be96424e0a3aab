/*
 * Base for receivers that work off the main thread: runAsync calls goAsync and starts a new
 * thread, runAndFinish runs the task, records exceptions in Crashlytics and finishes the pending
 * result, and runOnMainThread posts UI work to the App handler.
 */
package cicero.minhasfinancas.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;

import cicero.minhasfinancas.App;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

abstract public class BroadcastReceiverBase extends BroadcastReceiver {

    /**
     * RESULT_OK is set only for ordered broadcasts and only when the task returns normally; finish
     * is still called after an exception.
     */
    private void runAndFinish(Runnable task, PendingResult pendingResult) {
        try {
            task.run();

            if (isOrderedBroadcast()) {
                setResultCode(Activity.RESULT_OK);
            }
        }
        catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        pendingResult.finish();
    }

    // Runs the task on a background thread and keeps the broadcast alive until it ends.
    protected void runAsync(Runnable task) {
        PendingResult pendingResult = goAsync();
        new Thread(() -> runAndFinish(task, pendingResult)).start();
    }

    protected void runOnMainThread(Runnable task) {
        App.getInstance().getHandler().post(task);
    }
}
