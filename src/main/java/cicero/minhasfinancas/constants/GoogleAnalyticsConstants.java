/*
 * Declares a public class that has no fields or methods.
 */
package cicero.minhasfinancas.constants;

public class GoogleAnalyticsConstants {
}
