/*
 * Declares an empty class with no members or behavior.
 */
package cicero.minhasfinancas.util;

public class ObjectSerializer {
}
