package cicero.minhasfinancas.bll;

/**
 * Interage com objetos da camada {@link cicero.minhasfinancas.dal.FirestoreCache}
 */
public class FirestoreCache extends BusinessLogicLayer<cicero.minhasfinancas.dal.FirestoreCache> {

    public FirestoreCache() {
        super(new cicero.minhasfinancas.dal.FirestoreCache());
    }

    /**
     * Passes key and value straight through to insertEntry.
     */
    public void putCacheValue(String expectedKey, String value) {
        getDataAccess().insertEntry(expectedKey, value);
    }

    /**
     * True when an entry matches both the key and the document id.
     */
    public boolean hasCacheValue(String expectedKey, String cacheDocId) {
        return getDataAccess().existsByDocumentId(expectedKey, cacheDocId);
    }

    /**
     * Passes key and document id straight through to deleteEntry.
     */
    public void removeCacheValue(String expectedKey, String cacheDocId) {
        getDataAccess().deleteEntry(expectedKey, cacheDocId);
    }

    /**
     * Ends the batch: every entry is already written as it goes, so only the connection is released.
     */
    public void save() {
        disposeDataAccess();
    }
}
