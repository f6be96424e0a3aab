// Stand-in for the not-served library net.vrallev.android:android-task (TaskExecutor): runs Tasks on
// background threads and hands each result, on the main thread, to the @TaskResult method (same id;
// parameters: the result, and optionally the task) of the activity the task was started for. If that
// activity was recreated meanwhile, the newest instance of the same activity class gets the result.
// A task can be found by its id until its result has been delivered.
package net.vrallev.android.task;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskExecutor {

    private static TaskExecutor instance;

    private final ExecutorService executorService = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SparseArray<Task<?>> tasks = new SparseArray<>();
    private final List<WeakReference<Activity>> liveActivities = new ArrayList<>();
    private boolean callbacksRegistered;
    private int nextKey = 1;

    private TaskExecutor() {
    }

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public int execute(Task<?> task, Activity activity) {
        return execute(task, activity, "");
    }

    public synchronized int execute(Task<?> task, Activity activity, String annotationId) {
        registerCallbacks(activity.getApplication());
        trackActivity(activity);
        int key = nextKey++;
        task.setKey(key);
        tasks.put(key, task);
        final WeakReference<Activity> target = new WeakReference<>(activity);
        final Class<?> activityClass = activity.getClass();
        final String id = annotationId == null ? "" : annotationId;
        executorService.execute(() -> {
            Object result = task.execute();
            mainHandler.post(() -> deliver(task, result, target, activityClass, id));
        });
        return key;
    }

    public synchronized Task<?> getTask(int key) {
        return tasks.get(key);
    }

    private void deliver(Task<?> task, Object result, WeakReference<Activity> target, Class<?> activityClass, String id) {
        synchronized (this) {
            tasks.remove(task.getKey());
        }
        Activity activity = target.get();
        if (activity == null || activity.isDestroyed()) {
            activity = newestActivityOf(activityClass);
        }
        // If no live instance of the activity's class exists, the result is dropped here; the
        // library instead keeps undelivered results pending until an activity can receive them.
        if (activity == null) return;
        Method method = findResultMethod(activity.getClass(), id, result, task);
        if (method == null) return;
        try {
            method.setAccessible(true);
            if (method.getParameterTypes().length == 2) method.invoke(activity, result, task);
            else method.invoke(activity, result);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not deliver the result of " + task.getClass().getName(), e);
        }
    }

    private static Method findResultMethod(Class<?> type, String id, Object result, Task<?> task) {
        for (Class<?> c = type; c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                TaskResult annotation = m.getAnnotation(TaskResult.class);
                if (annotation == null || !annotation.id().equals(id)) continue;
                Class<?>[] params = m.getParameterTypes();
                if (params.length == 0 || params.length > 2) continue;
                if (result != null && !box(params[0]).isInstance(result)) continue;
                if (result == null && params[0].isPrimitive()) continue;
                if (params.length == 2 && !params[1].isInstance(task)) continue;
                return m;
            }
        }
        return null;
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        return Object.class;
    }

    private synchronized void trackActivity(Activity activity) {
        for (WeakReference<Activity> ref : liveActivities) {
            if (ref.get() == activity) return;
        }
        liveActivities.add(new WeakReference<>(activity));
    }

    private synchronized Activity newestActivityOf(Class<?> activityClass) {
        for (int i = liveActivities.size() - 1; i >= 0; i--) {
            Activity a = liveActivities.get(i).get();
            if (a != null && !a.isDestroyed() && a.getClass() == activityClass) return a;
        }
        return null;
    }

    private synchronized void registerCallbacks(Application application) {
        if (callbacksRegistered || application == null) return;
        callbacksRegistered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                trackActivity(activity);
            }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) {
                synchronized (TaskExecutor.this) {
                    for (int i = liveActivities.size() - 1; i >= 0; i--) {
                        Activity a = liveActivities.get(i).get();
                        if (a == null || a == activity) liveActivities.remove(i);
                    }
                }
            }
        });
    }
}
