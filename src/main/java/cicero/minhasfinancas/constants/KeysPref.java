/*
 * Declares a final class with no members.
 */
package cicero.minhasfinancas.constants;

public final class KeysPref {
}
