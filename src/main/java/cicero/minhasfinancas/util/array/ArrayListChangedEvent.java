/*
 * Immutable event handed to listeners of the app's ArrayList, carrying the source list, the kind
 * of change and the affected item.
 */
package cicero.minhasfinancas.util.array;

import java.util.EventObject;

/**
 * Evento com a mudança ocorrida em um {@link ArrayList}: o tipo e o item envolvido.
 */
public class ArrayListChangedEvent extends EventObject {

	private final ArrayListChangedEventType type;
	/**
	 * Typed as Object, so receivers cast it themselves.
	 */
	private final Object item;

	public ArrayListChangedEvent(Object source, ArrayListChangedEventType type, Object item) {
		super(source);
		this.type = type;
		this.item = item;
	}

	public ArrayListChangedEventType getType() {
		return type;
	}

	public Object getItem() {
		return item;
	}
}
