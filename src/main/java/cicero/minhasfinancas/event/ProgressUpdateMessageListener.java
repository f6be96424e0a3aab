/*
 * Callback interface that receives ProgressUpdateMessage events; implementers read the details via
 * getArgs.
 */
package cicero.minhasfinancas.event;

import java.util.EventListener;

public interface ProgressUpdateMessageListener extends EventListener {
	void ProgressUpdateMessageOccurred(ProgressUpdateMessage args);
}
