package cicero.minhasfinancas.entity.contracts;

/**
 * Interface for a disposable object.
 */
public interface Disposable {

    /**
     * No contract is shown for how dispose and release differ; check each implementation.
     */
    void dispose();

    void release();
}
