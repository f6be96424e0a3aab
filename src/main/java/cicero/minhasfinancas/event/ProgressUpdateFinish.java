/*
 * Event object wrapping a ProgressUpdateFinishArgs result and message for
 * ProgressUpdateFinishListener; the constructor stores args without checks.
 */
package cicero.minhasfinancas.event;

import java.util.EventObject;

public class ProgressUpdateFinish extends EventObject {

	private static final long serialVersionUID = 1L;
	ProgressUpdateFinishArgs args;

	public ProgressUpdateFinish(Object source, ProgressUpdateFinishArgs args) {
		super(source);
		this.args = args;
	}

	public ProgressUpdateFinishArgs getArgs() {
		return args;
	}

}
