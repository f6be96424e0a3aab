/*
 * Event object carrying a CommProcessingArgs with byte counts, delivered to CommProcessingListener
 * callbacks.
 */
package cicero.minhasfinancas.event;

import java.util.EventObject;

public class CommProcessing extends EventObject {

	private static final long serialVersionUID = 1L;
	CommProcessingArgs args;

	public CommProcessing(Object source, CommProcessingArgs args) {
		super(source);
		this.args = args;
	}

	public CommProcessingArgs getArgs() {
		return args;
	}

}
