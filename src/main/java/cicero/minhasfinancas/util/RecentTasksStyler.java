/*
 * Sets an activity's recent-tasks label, icon and white color through applyTaskDescription, which
 * every other public method calls in the end. The launcher icon is decoded only once and then
 * shared by all callers.
 */
package cicero.minhasfinancas.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cicero.minhasfinancas.R;

/**
 * Sets the label, icon and color shown for the app in the recent tasks list.
 */
public class RecentTasksStyler {
    /**
     * Static, so it stays for the life of the process and is shared by every activity passed in.
     */
    private static Bitmap cachedIcon;

    private RecentTasksStyler() {

    }

    @SuppressWarnings("deprecation")
    @TargetApi(21)
    public static void applyTaskDescription(Activity activity) {

        android.content.res.Resources resources = activity.getResources();
        //noinspection ConstantConditions
        String label = resources.getString(activity.getApplicationInfo().labelRes);
        int color = activity.getResources().getColor(R.color.white);

        // Decode the icon only once and reuse it on later calls.
        if (cachedIcon == null) {
            cachedIcon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher_app);
        }

        // setTaskDescription exists only from API 21, which @TargetApi marks, so callers must
        // check the version first.
        activity.setTaskDescription(new ActivityManager.TaskDescription(label,
                cachedIcon, color));
    }

    @Deprecated
    @TargetApi(21)
    public static void applyTaskDescriptionCompat(Activity activity, int color) {
        applyTaskDescription(activity);
    }

    public static void apply(Activity activity) {
        applyTaskDescription(activity);
    }

    public static void styleRecentTasks(Activity activity, int color) {
        applyTaskDescriptionCompat(activity, color);
    }

    public static void applyColor(Activity activity, int color) {
        applyTaskDescriptionCompat(activity, color);
    }
}
