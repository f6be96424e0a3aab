/*
 * Keeps one Firestore collection per signed-in user, stored at data/{uid}/{name}, in step with
 * other devices. Every write stamps the document with a server timestamp and this install's client
 * id, and saves and soft deletes also set an ALIVE or DEAD status. Each write blocks the calling
 * thread until Firestore answers. startListening subscribes from the last stored event time.
 * onSnapshotEvent drops this install's own changes, uses FirestoreCache to tell new documents from
 * known ones, and routes each change to the onDocumentAdded, onDocumentUpdated or
 * onDocumentRemoved hooks. The client id, the per-collection event times and the messaging token
 * all live in the private "firestore" SharedPreferences file.
 */
package cicero.minhasfinancas.manager.firestore.collections.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.bll.FirestoreCache;
import cicero.minhasfinancas.manager.firestore.document.StatusDocument;
import cicero.minhasfinancas.util.serialization.SerializationUtil;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseCollection {

    /**
     * Shared by every collection and filled lazily by getClientId; being static, it lasts for the
     * life of the process across all instances.
     */
    private static String clientId = null;
    private final String collectionName;
    private final CollectionReference collectionReference;
    private final EventListener<QuerySnapshot> eventListener;
    /**
     * Null until startListening registers the snapshot listener; once set, later startListening
     * calls return early, so a collection never gets a second listener.
     */
    private ListenerRegistration listenerRegistration;
    private final String logTag;

    /**
     * Throws IllegalStateException when FirebaseAuth has no signed-in user, so instances can only
     * be built after authentication.
     */
    public BaseCollection(String collectionName) {
        this.collectionName = collectionName;
        this.logTag = collectionName;

        String userId = FirebaseAuth.getInstance().getUid();

        if(userId == null || userId.isEmpty()) {
            throw new IllegalStateException("There is no user");
        }

        collectionReference = FirebaseFirestore.getInstance()
                .collection("data")
                .document(userId)
                .collection(collectionName);

        // Built once so every registration reuses the same listener, which passes this
        // collection's name into onSnapshotEvent.
        eventListener = (queryDocumentSnapshots, e) -> onSnapshotEvent(collectionName, queryDocumentSnapshots, e);
    }

    /**
     * Resolves the id in three steps: the static value, then the stored "client_id" preference,
     * then a new random UUID saved asynchronously with apply and reused on every later call and
     * launch.
     */
    public static String getClientId() {
        if(clientId == null || clientId.isEmpty()) {
            SharedPreferences preferences = App.getInstance().getSharedPreferences("firestore", Context.MODE_PRIVATE);
            clientId = preferences.getString("client_id", null);
            if(clientId == null) {
                clientId = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("client_id", clientId);
                editor.apply();
            }
        }
        return clientId;
    }

    /**
     * An error or a null snapshot returns before the cache or the event time are touched, so the
     * stored event time stays where it was.
     */
    private void onSnapshotEvent(String collection, QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
        Log.d(logTag, "Evento firestore chamado...");
        if(e != null) return;
        if(queryDocumentSnapshots == null) return;

        // Tracks document ids already delivered per collection; whether an id is in it decides if
        // an ADDED change is reported as an addition or as an update or removal.
        FirestoreCache cache = new FirestoreCache();

        // Own-client changes are skipped; the remaining changes of the batch are still processed
        // before cache.save() and the event_time update below.
        for(DocumentChange dc : queryDocumentSnapshots.getDocumentChanges()) {
            if(dc == null) continue;

            // A change written by this client is skipped
            if(dc.getType() == DocumentChange.Type.ADDED || dc.getType() == DocumentChange.Type.MODIFIED) {
                if(dc.getDocument().getData().containsKey("clientId")) {
                    Object clientId = dc.getDocument().getData().get("clientId");
                    // equals on the local id is false for a null or non-string field value, so
                    // such documents are processed normally.
                    if(getClientId().equals(clientId)) {
                        continue;
                    }
                }
            }

            switch (dc.getType()) {
                case ADDED:
                    // First sighting of this id marks it in the cache and reports an addition,
                    // even when the document's status is DEAD.
                    if(!cache.hasCacheValue(collection, dc.getDocument().getId())) {
                        cache.putCacheValue(collection, dc.getDocument().getId());
                        onDocumentAdded(dc.getDocument());
                    } else {
                        // Known id: skipped while the snapshot still holds local unsynced writes;
                        // otherwise a DEAD status reports a removal and anything else an update.
                        if(!dc.getDocument().getMetadata().hasPendingWrites()) {
                            if(isDead(dc.getDocument().getData())) {
                                onDocumentRemoved(dc.getDocument());
                            } else {
                                onDocumentUpdated(dc.getDocument());
                            }
                        }
                    }
                    break;
                case MODIFIED:
                    // A soft delete from another device arrives here as a modification whose
                    // status became DEAD, and is reported through onDocumentRemoved.
                    if(!dc.getDocument().getMetadata().hasPendingWrites()) {
                        if(isDead(dc.getDocument().getData())) {
                            onDocumentRemoved(dc.getDocument());
                        } else {
                            onDocumentUpdated(dc.getDocument());
                        }
                    }
                    break;
                case REMOVED:
                    // Only ids this device already knows are reported as hard removals.
                    if(cache.hasCacheValue(collection, dc.getDocument().getId())) {
                        cache.putCacheValue(collection, dc.getDocument().getId());
                        onDocumentRemoved(dc.getDocument());
                    }
                    break;
            }
        }

        // The cache is saved after the whole batch, then the device's current time becomes this
        // collection's last event time, which startListening reads at its next registration.
        cache.save();

        SharedPreferences preferences = App.getInstance().getSharedPreferences("firestore", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("event_time_" + collection, new Date().getTime());
        editor.apply();
    }

    public static void readFirestoreToken() {
        SharedPreferences preferences = App.getInstance().getSharedPreferences("firestore", Context.MODE_PRIVATE);
        preferences.getString("firestore_token", null);
    }

    /**
     * Replaces the whole document with the caller's map, which gains timestamp, ALIVE status and
     * client id in place; Tasks.await blocks, so this must run off the main thread, and a failed
     * write surfaces as an exception from await.
     */
    public void saveDocument(String id, Map<String, Object> map) throws Exception {
        map.put("timestamp", FieldValue.serverTimestamp());
        map.put("status", StatusDocument.ALIVE.name());
        map.put("clientId", getClientId());
        Task<Void> task = collectionReference.document(id).set(map);
        Tasks.await(task);
    }

    /**
     * Hard delete with no status marker; listeners receive it as a REMOVED change.
     */
    public void deleteDocument(DocumentReference reference) throws Exception {
        Task<Void> task = reference.delete();
        Tasks.await(task);
    }

    /**
     * Marks the document DEAD instead of deleting it, so other devices get a MODIFIED change that
     * they report as a removal; update fails when the document does not exist.
     */
    public void softDeleteDocument(String id) throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("timestamp", FieldValue.serverTimestamp());
        map.put("clientId", getClientId());
        map.put("status", StatusDocument.DEAD.name());
        Task<Void> task = collectionReference.document(id).update(map);
        Tasks.await(task);
    }

    public String getCollectionName() {
        return collectionName;
    }

    protected CollectionReference getCollectionReference() {
        return collectionReference;
    }

    /**
     * True only for a non-null map whose status equals "DEAD"; a missing status counts as alive.
     */
    protected boolean isDead(Map<String, Object> map) {
        return map != null && map.containsKey("status") && StatusDocument.DEAD.name().equals(map.get("status"));
    }

    /**
     * These hooks only log here; a subclass can override them, and they run on the executor passed
     * to startListening.
     */
    protected void onDocumentAdded(QueryDocumentSnapshot queryDocumentSnapshot) {
        Log.d(logTag, "New document added: " + queryDocumentSnapshot.getId());
    }

    protected void onDocumentUpdated(QueryDocumentSnapshot queryDocumentSnapshot) {
        Log.d(logTag, "New document updated: " + queryDocumentSnapshot.getId());
    }

    protected void onDocumentRemoved(QueryDocumentSnapshot queryDocumentSnapshot) {
        Log.d(logTag, "New document removed: " + queryDocumentSnapshot.getId());
    }

    /**
     * Orders by timestamp from the stored event time; with none stored it starts at now, so a
     * first start only receives documents stamped from that moment, and Firestore leaves out
     * documents lacking a timestamp field.
     */
    public void startListening(ThreadTaskExecutor threadTaskExecutor) {
        if(listenerRegistration != null) return;

        SharedPreferences preferences = App.getInstance().getSharedPreferences("firestore", Context.MODE_PRIVATE);
        Date lastDate = new Date(preferences.getLong("event_time_" + collectionName, new Date().getTime()));
        listenerRegistration = collectionReference
                .orderBy("timestamp")
                .startAt(new Timestamp(lastDate))
                .addSnapshotListener(threadTaskExecutor, eventListener);
    }

    /**
     * Converts the document's field map to a JSON tree with the shared Gson instance, then reads
     * that tree into clazz.
     */
    protected <T> T toObject(DocumentSnapshot documentSnapshot, Class<T> clazz) {
        Gson gson = SerializationUtil.getGson();
        return gson.fromJson(gson.toJsonTree(documentSnapshot.getData()), clazz);
    }

    protected <T> T toEntity(DocumentSnapshot documentSnapshot, Class<T> clazz) {
        return toObject(documentSnapshot, clazz);
    }

    /**
     * Changes only the given fields plus timestamp and client id, leaving status unchanged; the
     * caller's map is modified, and the call blocks until Firestore answers.
     */
    public void updateDocument(String id, Map<String, Object> map) throws Exception {
        map.put("timestamp", FieldValue.serverTimestamp());
        map.put("clientId", getClientId());
        Task<Void> task = collectionReference.document(id).update(map);
        Tasks.await(task);
    }

    /**
     * Callbacks run one at a time on a single background thread, in the order they arrive.
     */
    public static class ThreadTaskExecutor implements Executor {

        private final ExecutorService serialExecutor = Executors.newSingleThreadExecutor();

        @Override
        public synchronized void execute(Runnable command) {
            serialExecutor.execute(command);
        }
    }
}
