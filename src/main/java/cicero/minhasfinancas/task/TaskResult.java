/*
 * Generic class with a type parameter but no fields or methods, so it holds no data.
 */
package cicero.minhasfinancas.task;

public class TaskResult<T> {
}
