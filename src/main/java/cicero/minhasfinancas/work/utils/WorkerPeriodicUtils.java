/*
 * Declares a utility class in the work utilities package that has no members.
 */
package cicero.minhasfinancas.work.utils;

public class WorkerPeriodicUtils
{
}
