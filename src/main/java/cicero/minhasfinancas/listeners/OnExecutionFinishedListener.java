/*
 * Callback contract with a single onFinished notification when an execution completes.
 */
package cicero.minhasfinancas.listeners;

public interface OnExecutionFinishedListener {
    void onFinished();
}
