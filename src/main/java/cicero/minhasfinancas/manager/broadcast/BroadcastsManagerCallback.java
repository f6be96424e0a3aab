/*
 * Receives each BroadcastsManagerEvent that BroadcastManager$1 lets through its tag check.
 */
package cicero.minhasfinancas.manager.broadcast;

import android.content.Context;

public interface BroadcastsManagerCallback {
    void onBroadcastEvent(Context context, BroadcastsManagerEvent event);
}
