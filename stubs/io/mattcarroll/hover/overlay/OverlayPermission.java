// Stand-in for the not-served library io.mattcarroll.hover:hover (OverlayPermission): whether the app
// may draw over other apps, and the settings intent that asks the user for it.
package io.mattcarroll.hover.overlay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class OverlayPermission {

    public static Intent createIntentToRequestOverlayPermission(Context context) {
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
    }

    public static boolean hasRuntimePermissionToDrawOverlay(Context context) {
        // Unlike the library, which answers true below API 23, this calls canDrawOverlays on every
        // release, and that method exists only from API 23.
        return Settings.canDrawOverlays(context);
    }
}
