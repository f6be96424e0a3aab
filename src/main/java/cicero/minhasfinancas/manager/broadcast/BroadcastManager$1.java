/*
 * Hands a local broadcast to a BroadcastsManagerCallback: it reads the BroadcastsManagerEvent that
 * sendEvent stored in the extras and passes it to the receiver's callback unless the tags
 * conflict. The receiver field must be set before the broadcast arrives.
 */
package cicero.minhasfinancas.manager.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class BroadcastManager$1 extends BroadcastReceiver {
    BroadcastsManagerReceiver receiver;

    @Override
    public void onReceive(Context context, Intent intent) {
        BroadcastsManagerEvent event = (BroadcastsManagerEvent) intent.getExtras().getSerializable("BroadcastsManagerEvent");
        if (event != null) {
            String receiverTag = this.receiver.tag;
            // Filtering applies only when both tags are non-empty. A receiver "a" drops an event
            // tagged "b", while a null or empty tag on either side delivers it, and a null event
            // goes to the callback as null.
            String eventTag = event.getTag();
            // Ignore events whose tag differs from the receiver's tag
            if (!TextUtils.isEmpty(receiverTag) && !TextUtils.isEmpty(eventTag) && !receiverTag.equals(eventTag)) {
                return;
            }
        }
        this.receiver.callback.onBroadcastEvent(context, (BroadcastsManagerEvent) intent.getExtras().getSerializable("BroadcastsManagerEvent"));
    }
}
