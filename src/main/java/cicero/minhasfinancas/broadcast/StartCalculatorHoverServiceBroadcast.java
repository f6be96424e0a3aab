/*
 * Opens the floating calculator service, or, without permission to draw overlays, sends the user
 * to the screen that grants it instead of starting the service.
 */
package cicero.minhasfinancas.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.services.calculator.CalculatorHoverMenuService;

import io.mattcarroll.hover.overlay.OverlayPermission;

public class StartCalculatorHoverServiceBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!OverlayPermission.hasRuntimePermissionToDrawOverlay(App.getInstance())) {
            Intent intentPermission = OverlayPermission.createIntentToRequestOverlayPermission(App.getInstance());
            // A new task is needed because the activity is started from the application context
            // rather than from an activity.
            intentPermission.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getInstance().startActivity(intentPermission);
        }
        else {
            try {
                // The service is started only when the permission is already granted, so after
                // granting it the broadcast has to arrive again.
                Intent openServiceNotificationIntent = new Intent(App.getInstance(), CalculatorHoverMenuService.class);
                openServiceNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.getInstance().startService(openServiceNotificationIntent);
            } catch (Exception ex) {
                // the service may not be startable right now; ignored
            }
        }
    }
}
