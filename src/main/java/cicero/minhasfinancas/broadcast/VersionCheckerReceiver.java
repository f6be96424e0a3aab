package cicero.minhasfinancas.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.util.PlayStoreVersionChecker;

/**
 * Procura atualizações da aplicação na play store em Background.
 */
public class VersionCheckerReceiver extends BroadcastReceiverBase {
    /**
     * Compares the Play Store version name with the installed one and notifies when they differ.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The store fetch is network work, so it runs off the main thread.
        runAsync(() -> {
            // All failures, including network errors while fetching the store version, are swallowed,
            // so no notification is shown.
            try {
                // Obter verção da Play Store.
                String pkgName = App.getInstance().getPackageName();
                String latestVersion = PlayStoreVersionChecker.fetchPackageVersion(pkgName);

                // Obter versão do app atualmente instalada.
                PackageInfo pInfo = App.getInstance().getPackageManager().getPackageInfo(pkgName, 0);
                String currentVersion = pInfo.versionName;

                // Comparar versões.
                if (!TextUtils.isEmpty(latestVersion) && !TextUtils.isEmpty(currentVersion)) {
                    // Plain string inequality: an installed version newer than the store one also
                    // triggers the notification.
                    if (!latestVersion.equals(currentVersion)) {
                        NotificationManager.getInstance().showAppUpdateAvailable(context, latestVersion);
                    }
                }
            } catch (Exception e) {
                // Não faz nada.
            }
        });
    }
}
