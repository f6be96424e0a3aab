/*
 * Event object wrapping a ProgressUpdatePercentArgs for ProgressUpdatePercentListener callbacks;
 * the constructor sets args and getArgs exposes it.
 */
package cicero.minhasfinancas.event;

import java.util.EventObject;

public class ProgressUpdatePercent extends EventObject {

	private static final long serialVersionUID = 1L;
	ProgressUpdatePercentArgs args;

	public ProgressUpdatePercent(Object source, ProgressUpdatePercentArgs args) {
		super(source);
		this.args = args;
	}

	public ProgressUpdatePercentArgs getArgs() {
		return args;
	}

}
