package cicero.minhasfinancas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cicero.minhasfinancas.activity.SplashActivity_;
import cicero.minhasfinancas.data.DataManagerConnectionCache;

/**
 * Drives the app under Robolectric the way a device would: starts an activity, lets its background
 * work (AndroidAnnotations' BackgroundExecutor and AsyncTask/loader threads, which run on real
 * threads) finish and the main looper run, follows every activity it starts, and stops when the
 * screen stays the same. Also reads what the screen shows.
 */
public final class AppStarter {

    /** The fixed folder DatabaseHelper copies the database to. */
    public static final File APP_DATA = new File("/data/data/cicero.minhasfinancas");

    private static final Duration STEP = Duration.ofMillis(100);
    private static final int QUIET_STEPS = 15;
    private static final int MAX_STEPS = 600;

    private static final List<Throwable> backgroundErrors = new ArrayList<>();

    private ActivityController<? extends Activity> current;
    private final List<String> followed = new ArrayList<>();

    /** Removes the database copy and the preferences, so the app starts as on a new install. */
    public static void freshInstall() {
        waitForBackground();
        DataManagerConnectionCache.closeAll();
        resetSingletons();
        deleteRecursively(new File(APP_DATA, "databases"));
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        app.getSharedPreferences("MFPrefs", Context.MODE_PRIVATE).edit().clear().commit();
        synchronized (backgroundErrors) {
            backgroundErrors.clear();
        }
        // Failures of the app's own background work fail the test; other libraries' are printed.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            if (!fromAppCode(error)) {
                System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                error.printStackTrace();
                return;
            }
            synchronized (backgroundErrors) {
                backgroundErrors.add(error);
            }
        });
    }

    private static boolean fromAppCode(Throwable error) {
        for (Throwable t = error; t != null; t = t.getCause()) {
            for (StackTraceElement frame : t.getStackTrace()) {
                if (frame.getClassName().startsWith("cicero.minhasfinancas.")) return true;
            }
        }
        return false;
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursively(child);
        }
        file.delete();
    }

    /** Starts the launcher activity and follows the app until it settles. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity_.class);
        return start(intent);
    }

    /** Starts the activity named by the intent and follows the app until it settles. */
    public Activity start(Intent intent) {
        open(intent);
        return settle();
    }

    /** Lets the app run (background threads, main looper, clock), following the activities it starts. */
    public Activity settle() {
        int quiet = 0;
        for (int step = 0; step < MAX_STEPS && quiet < QUIET_STEPS; step++) {
            boolean busy = waitForBackground();
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && follow(next)) {
                busy = true;
            }
            quiet = busy ? 0 : quiet + 1;
        }
        synchronized (backgroundErrors) {
            if (!backgroundErrors.isEmpty()) {
                AssertionError error = new AssertionError("background work failed: " + backgroundErrors.get(0), backgroundErrors.get(0));
                backgroundErrors.clear();
                throw error;
            }
        }
        if (quiet < QUIET_STEPS) {
            throw new AssertionError("the app did not settle; activities: " + followed);
        }
        return current();
    }

    public Activity current() {
        return current == null ? null : current.get();
    }

    /** Activities started so far, in order. */
    public List<String> followed() {
        return followed;
    }

    private boolean follow(Intent intent) {
        Class<? extends Activity> target = activityClass(intent);
        if (target == null) {
            followed.add("(not an app activity: " + intent + ")");
            return false;
        }
        open(intent);
        return true;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        if (intent.getComponent() == null) return null;
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            return Activity.class.isAssignableFrom(cls) ? (Class<? extends Activity>) cls : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void open(Intent intent) {
        Class<? extends Activity> target = activityClass(intent);
        if (target == null) throw new IllegalArgumentException("no activity class in " + intent);
        ActivityController<? extends Activity> previous = current;
        if (previous != null && !previous.get().isDestroyed()) previous.pause();
        followed.add(target.getSimpleName());
        current = Robolectric.buildActivity(target, intent).setup();
        if (previous != null && !previous.get().isDestroyed()) {
            previous.stop();
            if (previous.get().isFinishing()) previous.destroy();
        }
    }

    /**
     * Waits (bounded, real time) until the background executors have no running or queued work and
     * no other thread runs the app's code (the app also starts plain threads). Returns whether any
     * work was seen.
     */
    static boolean waitForBackground() {
        boolean seen = false;
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            if (backgroundIdle()) {
                return seen;
            }
            seen = true;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return true;
            }
        }
        return true;
    }

    /** No background executor has running or queued work and no other thread runs the app's code. */
    static boolean backgroundIdle() {
        return idle(BackgroundExecutor.DEFAULT_EXECUTOR) && appThreadsIdle();
    }

    /** No AsyncTask work runs or waits and no other thread (plain threads, services' workers) runs the app's code. */
    static boolean appThreadsIdle() {
        return idle(AsyncTask.THREAD_POOL_EXECUTOR) && !appCodeRunning();
    }

    /**
     * A new install is a new process: drops the app's singletons ({@code static X instance} fields of
     * the app's own classes that are loaded), which still hold the previous test's profile, counts
     * and balances when tests share a JVM.
     */
    static void resetSingletons() {
        File root = new File("target/classes/cicero/minhasfinancas");
        for (String dir : new String[]{"manager", "util", "data", "application"}) {
            resetSingletons(new File(root, dir), "cicero.minhasfinancas." + dir + ".");
        }
    }

    private static void resetSingletons(File dir, String prefix) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                resetSingletons(file, prefix + name + ".");
            } else if (name.endsWith(".class") && !name.contains("$")) {
                try {
                    Class<?> cls = Class.forName(prefix + name.substring(0, name.length() - 6), false, AppStarter.class.getClassLoader());
                    java.lang.reflect.Field field = cls.getDeclaredField("instance");
                    int mod = field.getModifiers();
                    if (field.getType() == cls && java.lang.reflect.Modifier.isStatic(mod) && !java.lang.reflect.Modifier.isFinal(mod)) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                } catch (ReflectiveOperationException | LinkageError ignored) {
                    // no singleton field there
                }
            }
        }
    }

    private static boolean appCodeRunning() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            if (entry.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : entry.getValue()) {
                if (frame.getClassName().startsWith("cicero.minhasfinancas.")) return true;
            }
        }
        return false;
    }

    private static boolean idle(Executor executor) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    // ---------------------------------------------------------------------------------------------
    // Reading the screen
    // ---------------------------------------------------------------------------------------------

    /** Title of the screen: the action bar's when there is one, else the activity's. */
    public static String title(Activity activity) {
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                && ((AppCompatActivity) activity).getSupportActionBar().getTitle() != null) {
            return ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString();
        }
        return activity.getTitle() == null ? "" : activity.getTitle().toString();
    }

    /** Texts of the TextViews (buttons included) that are shown on the screen. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts, true);
        return texts;
    }

    /** Texts of the TextViews under the view that are not hidden inside it (shown or not on screen). */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root != null) collect(root, texts, false);
        return texts;
    }

    private static void collect(View view, List<String> texts, boolean onlyShown) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && (!onlyShown || view.isShown())) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts, onlyShown);
        }
    }

    /** Clicks the shown view under root whose text is exactly the given one. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no shown \"" + text + "\" in " + texts(root));
        view.performClick();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Titles of the drawer's items, or an empty list when the screen has no drawer. */
    public static List<String> drawerItems(Activity activity) {
        return texts(activity.findViewById(R.id.navdrawer_items_list));
    }

    /** The dialog that is showing over the screen, if any. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the screen shows, as printed by StartApp. */
    public String describe() {
        Activity activity = current();
        StringBuilder out = new StringBuilder();
        out.append("Activities followed: ").append(String.join(" -> ", followed)).append('\n');
        out.append("Screen: ").append(activity.getClass().getName()).append('\n');
        out.append("Title: ").append(title(activity)).append('\n');
        out.append("Visible texts:\n");
        for (String text : visibleTexts(activity)) out.append("  ").append(text.replace('\n', ' ')).append('\n');
        List<String> drawer = drawerItems(activity);
        out.append("Drawer items:").append(drawer.isEmpty() ? " (no drawer)" : "").append('\n');
        for (String item : drawer) out.append("  ").append(item).append('\n');
        Dialog dialog = shownDialog();
        if (dialog != null) {
            out.append("Dialog shown:\n");
            for (String text : texts(dialog.getWindow().getDecorView())) out.append("  ").append(text.replace('\n', ' ')).append('\n');
        }
        if (latestToast() != null) out.append("Last toast: ").append(latestToast()).append('\n');
        return out.toString();
    }
}
