/*
 * The private constructor requires a signed-in Firebase user. It throws IllegalStateException when
 * the uid is null or empty, and otherwise resolves that user's document in the data collection.
 */
package cicero.minhasfinancas.manager.firestore;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

public class UserFirestoreManager {

    private UserFirestoreManager() {
        var userId = FirebaseAuth.getInstance().getUid();

        if (userId == null || userId.isEmpty())
            throw new IllegalStateException("There is no user");

        FirebaseFirestore
                .getInstance()
                .collection("data")
                .document(userId)
        ;
    }
}
