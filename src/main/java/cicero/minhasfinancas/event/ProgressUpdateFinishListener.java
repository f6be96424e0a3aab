/*
 * Callback interface that receives ProgressUpdateFinish events carrying an outcome and a message.
 */
package cicero.minhasfinancas.event;

import java.util.EventListener;

public interface ProgressUpdateFinishListener extends EventListener {
	void ProgressUpdateFinishOccurred(ProgressUpdateFinish args);
}
