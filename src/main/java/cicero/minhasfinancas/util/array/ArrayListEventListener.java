package cicero.minhasfinancas.util.array;

public interface ArrayListEventListener {

	/**
	 * Notify when an action modify the array (add, replace or delete items)
	 */
	void onArrayChanged(ArrayListChangedEvent actionPerformed);
}
