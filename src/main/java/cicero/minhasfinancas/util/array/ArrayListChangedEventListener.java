/*
 * Implementers receive an ArrayListChangedEvent through arrayListChangedOccurred when a watched
 * list changes.
 */
package cicero.minhasfinancas.util.array;

public interface ArrayListChangedEventListener 
{
	  public void arrayListChangedOccurred(ArrayListChangedEvent e);
}
