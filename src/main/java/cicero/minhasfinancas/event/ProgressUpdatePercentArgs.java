/*
 * Wraps a single percent value; nothing here enforces the 0 to 100 range, so callers must keep it.
 */
package cicero.minhasfinancas.event;

/**
 * Percentual já processado (0 a 100).
 */
public class ProgressUpdatePercentArgs {

	private int Percent;

	public ProgressUpdatePercentArgs(int Percent) {
		this.Percent = Percent;
	}

	public int getPercent() {
		return Percent;
	}

	public void setPercent(int percent) {
		Percent = percent;
	}
}
