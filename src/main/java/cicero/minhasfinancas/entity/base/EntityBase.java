/*
 * Common base for stored entities, holding a Firestore document id, the owning user id, a profile
 * number and two flags, serializable by Java and, for profileId only, through Gson @Expose. Code
 * that needs an id before saving calls defineDocumentIdIfNeeded, which fills in a random UUID only
 * when none is set.
 */
package cicero.minhasfinancas.entity.base;

import cicero.minhasfinancas.manager.firestore.document.FirestoreDocument;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.UUID;

public class EntityBase implements Serializable, FirestoreDocument {

    protected static final long serialVersionUID = 1L;

    private String documentId;
    private boolean supressFirestore;
    private boolean sync;
    private String userId;

    @Expose
    private int profileId = 1;

    public void defineDocumentIdIfNeeded() {
        // An empty string counts as missing and is replaced as well; an existing id is kept, so
        // repeated calls leave the id unchanged.
        if(!hasDocumentId()) {
            setDocumentId(UUID.randomUUID().toString());
        }
    }

    @Override
    public String getDocumentId() {
        return documentId;
    }

    public int getProfileId() {
        return profileId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean hasDocumentId() {
        return documentId != null && !documentId.isEmpty();
    }

    public boolean isSupressFirestore() {
        return supressFirestore;
    }

    public boolean isSync() {
        return sync;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public void setSupressFirestore(boolean supressFirestore) {
        this.supressFirestore = supressFirestore;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
