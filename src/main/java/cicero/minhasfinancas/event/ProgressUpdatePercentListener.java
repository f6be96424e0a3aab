/*
 * Callback interface that receives ProgressUpdatePercent events; implementers read the details via
 * getArgs.
 */
package cicero.minhasfinancas.event;

import java.util.EventListener;

public interface ProgressUpdatePercentListener extends EventListener {
	void ProgressUpdatePercentOccurred(ProgressUpdatePercent args);
}
