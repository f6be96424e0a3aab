/*
 * Values for the status field: ALIVE on save, DEAD on soft delete.
 */
package cicero.minhasfinancas.manager.firestore.document;

public enum StatusDocument {
    ALIVE, DEAD
}
