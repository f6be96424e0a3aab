/*
 * Declares an empty utility class with no members.
 */
package cicero.minhasfinancas.util;

public class LUtils {

}
