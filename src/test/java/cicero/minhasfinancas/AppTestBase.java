package cicero.minhasfinancas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Delayed;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import cicero.minhasfinancas.activity.SplashActivity_;

/**
 * Runs the app as a user meets it: a fresh install (no database, no preferences), started from its
 * launcher, following each screen that a screen starts. Background work runs for real; {@link #settle()}
 * waits for it, in a bounded loop.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void freshInstall() {
        // The previous test's background work (executors, plain threads, services) must end before
        // its database goes away, or it recreates the file under the next test.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end
                && !(backgroundIdle() && AppStarter.appThreadsIdle()); ) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        // DatabaseHelper keeps the database under a fixed /data/data/<package> folder; connections the
        // previous test of the class left open would still point at the deleted file.
        cicero.minhasfinancas.data.DataManagerConnectionCache.closeAll();
        AppStarter.resetSingletons();
        deleteTree(new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName()));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the launcher and follows the screens it opens until one stays. */
    protected Activity startApp() {
        return follow(Robolectric.buildActivity(SplashActivity_.class).setup().get());
    }

    /** Opens a screen by its intent, as the app does, and follows what it starts. */
    protected Activity open(Intent intent) {
        return follow(Robolectric.buildActivity(activityClass(intent), intent).setup().get());
    }

    /** The screen that {@code from} starts next (after background work), or {@code from} if none. */
    protected Activity follow(Activity from) {
        Activity current = from;
        for (int i = 0; i < 10; i++) {
            settle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                return current;
            }
            current = Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
        return current;
    }

    /** The home screen after the first-run screen, where the user chose not to sign in now. */
    protected Activity home() {
        Activity first = startApp();
        withText(first, "Agora não").performClick();
        settle();
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Depois").performClick();
        }
        return follow(first);
    }

    /** Answers the "save as" that {@code screen} just asked for with {@code file}, as a content provider hands it out; its uri. */
    protected static android.net.Uri saveAs(Activity screen, File file) throws java.io.IOException {
        Intent salvarComo = shadowOf(screen).getNextStartedActivity();
        org.junit.Assert.assertEquals(Intent.ACTION_CREATE_DOCUMENT, salvarComo.getAction());
        org.junit.Assert.assertTrue(file.createNewFile());
        Intent escolhido = new Intent().setData(androidx.core.content.FileProvider.getUriForFile(screen, "cicero.minhasfinancas.provider", file));
        shadowOf(screen).receiveResult(salvarComo, Activity.RESULT_OK, escolhido);
        settle();
        return escolhido.getData();
    }

    /** Takes a photo with {@code form}'s camera button, the camera app handing back a small picture. */
    protected static void takePhoto(Activity form) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(form.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        form.findViewById(cicero.minhasfinancas.R.id.buttonCamera).performClick();
        Intent foto = new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, foto);
    }

    /** The screen that the drawer item {@code title} opens (the drawer closes before it navigates). */
    protected Activity fromDrawer(Activity activity, String title) {
        drawerItem(activity, title).findViewById(R.id.navDrawerItemContainer).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();
        return follow(activity);
    }

    /** The drawer's item {@code title}, with the drawer open as the toolbar's menu button leaves it. */
    protected static View drawerItem(Activity activity, String title) {
        // Opened without its slide animation, which is not drawn here.
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        settle();
        View view = withText(activity, title);
        while (view.getId() != R.id.navDrawerItemContainer) {
            view = (View) view.getParent();
        }
        return (View) view.getParent();
    }

    /** Runs the main looper and waits for the app's background threads until nothing is left to do. */
    protected static void settle() {
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (backgroundIdle() && AppStarter.appThreadsIdle() && shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet++;
            } else {
                quiet = 0;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static boolean backgroundIdle() {
        if (!(BackgroundExecutor.DEFAULT_EXECUTOR instanceof ThreadPoolExecutor)) {
            return true;
        }
        ThreadPoolExecutor executor = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
        if (executor.getActiveCount() > 0) {
            return false;
        }
        for (Runnable queued : executor.getQueue()) {
            if (!(queued instanceof Delayed) || ((Delayed) queued).getDelay(TimeUnit.MILLISECONDS) < 1000) {
                return false;
            }
        }
        return true;
    }

    /** The texts shown on the screen, in view order. */
    protected static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    /** The shown view whose text is {@code text}. */
    protected static TextView withText(Activity activity, String text) {
        List<TextView> found = new ArrayList<>();
        find(activity.getWindow().getDecorView(), text, found);
        if (found.isEmpty()) {
            throw new AssertionError("\"" + text + "\" is not on " + activity.getClass().getSimpleName() + ": " + texts(activity));
        }
        return found.get(0);
    }

    /** The shown view under {@code root} (a dialog's window, a sheet) whose text is {@code text}. */
    /** The first view of {@code type} under {@code view}, or null. */
    protected static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    protected static TextView withText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        find(root, text, found);
        if (found.isEmpty()) {
            List<String> shown = new ArrayList<>();
            collect(root, shown);
            throw new AssertionError("\"" + text + "\" is not shown: " + shown);
        }
        return found.get(0);
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void find(View view, String text, List<TextView> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, out);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
