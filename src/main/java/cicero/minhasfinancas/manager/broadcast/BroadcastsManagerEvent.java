/*
 * Serializable payload broadcast by sendEvent. The action selects the intent action, the optional
 * tag lets BroadcastManager$1 drop events meant for another receiver, and the parameters map holds
 * the named arguments.
 */
package cicero.minhasfinancas.manager.broadcast;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.manager.Actions;

import java.io.Serializable;
import java.util.Map;

public class BroadcastsManagerEvent implements Serializable {

    Actions action;
    String tag;
    private Map<String, Serializable> parameters;

    public BroadcastsManagerEvent(@NonNull Actions action, String tag,
                                  @NonNull Map<String, Serializable> parameters) {
        this.action = action;
        this.tag = tag;
        this.parameters = parameters;
    }

    public final Actions getAction() {
        return action;
    }

    public final String getTag() {
        return tag;
    }

}
