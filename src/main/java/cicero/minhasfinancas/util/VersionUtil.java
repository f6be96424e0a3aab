/*
 * Reports this app's package information and the device's API level through one instance, created
 * on the first getInstance call and then reused.
 */
package cicero.minhasfinancas.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cicero.minhasfinancas.App;

public final class VersionUtil {

    private static VersionUtil semaphore;

    private VersionUtil() {
    }

    public static VersionUtil getInstance() {
        return semaphore != null ? semaphore : (semaphore = new VersionUtil());
    }

    /**
     * Asks the package manager for this app's own entry with no extra flags; prints the stack
     * trace and returns null if it is not found.
     */
    public PackageInfo getPackageInfo() {
        PackageInfo pInfo = null;
        try {
            pInfo = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo;
    }

    public boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Android 10 ou mais: os arquivos do app ficam numa pasta escolhida pelo usuário. */
    public boolean isRecentVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
