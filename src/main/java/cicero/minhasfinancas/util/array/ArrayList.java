/*
 * A java.util.ArrayList that notifies two kinds of listener after add, addAll, set, remove and
 * clear. Each change builds one event holding the list, a change type and the item involved. That
 * event goes first to every ArrayListEventListener and then to every
 * ArrayListChangedEventListener.
 */
package cicero.minhasfinancas.util.array;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ArrayList que avisa os ouvintes quando itens são adicionados, removidos ou substituídos.
 */
public class ArrayList<E> extends java.util.ArrayList<E> {

	/**
	 * Created on first registration and transient, so listeners are not serialized with the list.
	 */
	private transient CopyOnWriteArrayList<ArrayListEventListener> listeners;
	private transient CopyOnWriteArrayList<ArrayListChangedEventListener> changedListeners;

	public ArrayList() {
		super();
	}

	public ArrayList(int initialCapacity) {
		super(initialCapacity);
	}

	public ArrayList(Collection<? extends E> c) {
		super(c);
	}

	public void addArrayListEventListener(ArrayListEventListener listener) {
		if (listeners == null) listeners = new CopyOnWriteArrayList<>();
		listeners.add(listener);
	}

	public void removeArrayListEventListener(ArrayListEventListener listener) {
		if (listeners != null) listeners.remove(listener);
	}

	public void addArrayListChangedEventListener(ArrayListChangedEventListener listener) {
		if (changedListeners == null) changedListeners = new CopyOnWriteArrayList<>();
		changedListeners.add(listener);
	}

	public void removeArrayListChangedEventListener(ArrayListChangedEventListener listener) {
		if (changedListeners != null) changedListeners.remove(listener);
	}

	private void fire(ArrayListChangedEventType type, Object item) {
		// No event object is built while nobody listens.
		if (listeners == null && changedListeners == null) return;
		ArrayListChangedEvent event = new ArrayListChangedEvent(this, type, item);
		// Iterating a CopyOnWriteArrayList lets a listener unregister itself while it is being
		// notified.
		if (listeners != null) for (ArrayListEventListener l : listeners) l.onArrayChanged(event);
		if (changedListeners != null) for (ArrayListChangedEventListener l : changedListeners) l.arrayListChangedOccurred(event);
	}

	@Override
	public boolean add(E e) {
		boolean added = super.add(e);
		fire(ArrayListChangedEventType.ADD, e);
		return added;
	}

	@Override
	public void add(int index, E element) {
		super.add(index, element);
		fire(ArrayListChangedEventType.ADD, element);
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		boolean added = super.addAll(c);
		// One event covers the whole batch, with the collection itself as the item, and none fires
		// when the collection was empty.
		if (added) fire(ArrayListChangedEventType.ADD, c);
		return added;
	}

	@Override
	public E set(int index, E element) {
		E old = super.set(index, element);
		// The event carries the new element; the replaced one is only returned.
		fire(ArrayListChangedEventType.REPLACE, element);
		return old;
	}

	@Override
	public E remove(int index) {
		E removed = super.remove(index);
		fire(ArrayListChangedEventType.REMOVE, removed);
		return removed;
	}

	@Override
	public boolean remove(Object o) {
		boolean removed = super.remove(o);
		// Fires only when something was removed, with the object passed in as the item, not the
		// stored element.
		if (removed) fire(ArrayListChangedEventType.REMOVE, o);
		return removed;
	}

	@Override
	public void clear() {
		boolean hadItems = !isEmpty();
		super.clear();
		// Clearing an empty list fires nothing; otherwise one REMOVE event with a null item stands
		// for all removed elements.
		if (hadItems) fire(ArrayListChangedEventType.REMOVE, null);
	}
}
