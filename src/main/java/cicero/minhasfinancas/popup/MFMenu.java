/*
 * Declares the empty class MFMenu; it declares no fields, constructors or methods.
 */
package cicero.minhasfinancas.popup;

public class MFMenu {
}
