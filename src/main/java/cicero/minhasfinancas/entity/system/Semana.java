package cicero.minhasfinancas.entity.system;

import java.io.Serializable;

/**
 * Holds only a label, which has no setter here, so it can be read but not changed through this
 * class.
 */
public class Semana implements Serializable {
	private String label;
	
	public String getLabel() {
		return label;
	}
	
	@Override
	public String toString() {
		// Returns the label unchanged, so this yields null when no label has been set.
		return getLabel();
	}
}
