/*
 * Event object wrapping a ProgressUpdateMessageArgs for ProgressUpdateMessageListener callbacks;
 * the constructor sets args and getArgs exposes it.
 */
package cicero.minhasfinancas.event;

import java.util.EventObject;

public class ProgressUpdateMessage extends EventObject {

	private static final long serialVersionUID = 1L;
	ProgressUpdateMessageArgs args;

	public ProgressUpdateMessage(Object source, ProgressUpdateMessageArgs args) {
		super(source);
		this.args = args;
	}

	public ProgressUpdateMessageArgs getArgs() {
		return args;
	}

}
