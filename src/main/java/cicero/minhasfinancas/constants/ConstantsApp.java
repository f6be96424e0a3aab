/*
 * Declares an empty final class with no fields or methods.
 */
package cicero.minhasfinancas.constants;

public final class ConstantsApp {
}
