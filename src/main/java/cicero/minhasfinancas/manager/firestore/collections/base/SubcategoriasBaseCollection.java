/*
 * Extends BaseCollection with a blocking bulk delete of documents matching a category id.
 */
package cicero.minhasfinancas.manager.firestore.collections.base;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

public class SubcategoriasBaseCollection extends BaseCollection {

    protected SubcategoriasBaseCollection(String collectionName) {
        super(collectionName);
    }

    /**
     * Both the query and each delete wait with Tasks.await, so this must run off the main thread;
     * an empty or null result deletes nothing, and a failed delete throws and leaves the rest
     * untouched.
     */
    public void deleteByCategoryId(long categoryId) throws Exception {
        Task<QuerySnapshot> task = getCollectionReference().whereEqualTo("idCategoria", categoryId).get();
        QuerySnapshot snapshot = Tasks.await(task);
        if(snapshot != null && !snapshot.isEmpty()) {
            for(DocumentSnapshot documentSnapshot : snapshot.getDocuments()) {
                deleteDocument(documentSnapshot.getReference());
            }
        }
    }
}
