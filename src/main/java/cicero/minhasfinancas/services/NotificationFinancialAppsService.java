/*
 * Listens for status-bar notifications and passes each posted one to a shared NotificationHandler
 * on a background executor, but only while local state access is granted. Connecting the listener
 * creates the handler and marks access as enabled. Disconnecting clears the handler's recent
 * times, drops the handler and marks access as disabled, so any posting handled after that is
 * ignored.
 */
package cicero.minhasfinancas.services;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import cicero.minhasfinancas.util.notification.NotificationHandler;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import org.androidannotations.api.BackgroundExecutor;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationFinancialAppsService extends NotificationListenerService {
    /**
     * Static so that other code can read the access state through isNotificationAccessEnabled()
     * without holding a service instance.
     */
    private static boolean isNotificationAccessEnabled;
    private static NotificationHandler notificationHandler;

    public static boolean isNotificationAccessEnabled() {
        return isNotificationAccessEnabled;
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        BackgroundExecutor.execute(() -> {
            if (FeaturesAccess.hasLocalStateAccess()) {
                // Copied to a local because onListenerDisconnected may null the static field
                // between the null check and the call.
                NotificationHandler handler = notificationHandler;
                if (handler != null) {
                    handler.onNotificationPosted(sbn);
                }
            }
        });
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

    @Override
    public void onListenerConnected() {
        isNotificationAccessEnabled = true;
        notificationHandler = new NotificationHandler();
    }

    @Override
    public void onListenerDisconnected() {
        isNotificationAccessEnabled = false;
        NotificationHandler handler = notificationHandler;
        if (handler != null) {
            handler.clearRecentTimes();
            notificationHandler = null;
        }
    }
}
