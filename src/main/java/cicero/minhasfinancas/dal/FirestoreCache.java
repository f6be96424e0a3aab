/*
 * Records which Firestore documents are cached, as (collection path, document id) pairs in the
 * collections_cache table. That table lives in a separate firestore_cache.s3db database in the
 * app's database folder. The constructor builds that database from CreateDatabase.sql when the
 * file or the table is missing, and the other methods check, add and remove pairs.
 */
package cicero.minhasfinancas.dal;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.dal.base.DataAccessLayerBase;
import cicero.minhasfinancas.data.DbCommand;

import java.io.File;

public class FirestoreCache extends DataAccessLayerBase {
    /**
     * The lock is static, so every instance in the process shares it and only one constructor at a
     * time checks and creates the database.
     */
    private static final Object lock = new Object();

    public FirestoreCache() {
        super("collections_cache", App.getInstance().getDatabasePath("firestore_cache.s3db").getAbsolutePath());

        synchronized (lock) {
            File database = App.getInstance().getDatabasePath("firestore_cache.s3db");

            try {
                // The script runs when the file is absent or hasTable reports the table missing;
                // createNewFile just returns false if the file is already there.
                if (!database.exists() || !hasTable()) {
                    database.createNewFile();
                    DbCommand command = getCommand(false);
                    command.setSql(loadSql("CreateDatabase.sql"));
                    command.executeScript();
                }
            } catch (Exception e) {
                // Any failure here is rethrown unchecked, so construction fails instead of handing
                // back a cache without its table.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Indica se o documento cacheado já extistia.
     */
    @Override
    public boolean existsByDocumentId(String collectionPath, String documentId) {
        DbCommand command = getCommand(false);

        command.setSql("SELECT COUNT(0) FROM collections_cache WHERE COLLECTION_PATH = :COLLECTION_PATH AND DOCUMENT_ID = :DOCUMENT_ID");

        command.setStringParameter(":collection_path", collectionPath);
        command.setStringParameter(":document_id", documentId);

        Integer count = command.getInteger(0);

        // True when at least one row has both the path and the document id.
        return count > 0;
    }

    /**
     * Remove o registro por documento
     */
    public void deleteEntry(String collectionPath, String documentId) {
        DbCommand command = getCommand(false);
        command.setSql("DELETE FROM collections_cache WHERE COLLECTION_PATH = :COLLECTION_PATH AND DOCUMENT_ID = :DOCUMENT_ID");
        command.setStringParameter(":collection_path", collectionPath);
        command.setStringParameter(":document_id", documentId);

        command.execute();
    }

    /**
     * Adicionar entrada do documento no cache.
     */
    public void insertEntry(String collectionPath, String documentId) {
        DbCommand command = getCommand(false);
        // The VALUES list is positional, so it depends on the table having exactly these two
        // columns in this order. An existing pair is not checked, so callers can test
        // existsByDocumentId first.
        command.setSql("INSERT INTO collections_cache VALUES (:COLLECTION_PATH, :DOCUMENT_ID)");
        command.setStringParameter(":collection_path", collectionPath);
        command.setStringParameter(":document_id", documentId);

        command.execute();
    }

    @Override
    public String getSqlRootPath() {
        return "FirestoreCache";
    }
}
