/*
 * Declares a final class that contains no members.
 */
package cicero.minhasfinancas.constants;

public final class PendingIntentIDs {
}
