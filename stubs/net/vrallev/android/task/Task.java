// Stand-in for the not-served library net.vrallev.android:android-task (Task): work that runs on a
// background thread (execute()) and whose result goes to the @TaskResult method of the activity it
// was started for.
package net.vrallev.android.task;

import android.app.Activity;

public abstract class Task<RESULT> {

    private volatile int key = -1;

    /** Runs on a background thread; its return value goes to the @TaskResult method. */
    protected abstract RESULT execute();

    /** Starts this task for the activity; the result goes to its @TaskResult method with that id. */
    public final int start(Activity activity, String annotationId) {
        return TaskExecutor.getInstance().execute(this, activity, annotationId);
    }

    public final int getKey() {
        return key;
    }

    final void setKey(int key) {
        this.key = key;
    }
}
