/*
 * Requires implementers to supply a document id string through getDocumentId.
 */
package cicero.minhasfinancas.manager.firestore.document;

public interface FirestoreDocument {
    String getDocumentId();
}
