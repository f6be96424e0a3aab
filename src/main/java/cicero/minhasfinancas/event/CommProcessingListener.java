/*
 * Callback interface that receives CommProcessing events and reads byte counts through getArgs.
 */
package cicero.minhasfinancas.event;

import java.util.EventListener;

public interface CommProcessingListener extends EventListener {
	void CommProcessingListenerOcurrend(CommProcessing args);
}
