// Stand-in for the not-served library com.github.ajalt.reprint:core (Reprint): fingerprint
// authentication. This host has no fingerprint sensor: no hardware is present, no fingerprint is
// registered, and an authentication attempt fails at once with NO_HARDWARE.
package com.github.ajalt.reprint.core;

import android.content.Context;

public class Reprint {

    /** Module tag reported with the results (no real sensor module is registered). */
    private static final int MODULE_TAG = 0;

    private static Context context;

    /**
     * Only the context is kept and no fingerprint module is registered, unlike the library's
     * initialize, which registers the platform fingerprint module. That is why every check here
     * reports no hardware.
     */
    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static boolean isHardwarePresent() {
        return false;
    }

    public static boolean hasFingerprintRegistered() {
        return false;
    }

    public static void authenticate(AuthenticationListener listener) {
        listener.onFailure(AuthenticationFailureReason.NO_HARDWARE, true,
                "No fingerprint hardware", MODULE_TAG, 0);
    }

    /** Nothing is ever listening to a sensor, so there is nothing to cancel. */
    public static void cancelAuthentication() {
    }
}
