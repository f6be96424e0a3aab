/*
 * Passes a collection name to BaseCollection and adds no behavior of its own.
 */
package cicero.minhasfinancas.manager.firestore.collections.base;

public class CategoriasBaseCollection extends BaseCollection {

    protected CategoriasBaseCollection(String collectionName) {
        super(collectionName);
    }
}
