// Stand-in for the not-served library com.google.firebase:firebase-firestore (Query): finds documents
// of one collection of the local store, filtered by field equality, ordered by a field and starting at
// a value of it. get() reads once; addSnapshotListener() delivers a first snapshot (all found
// documents ADDED) and then, after each write to the collection, what was added, modified or removed.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

public class Query {

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Object[]> equalities;
    private final String orderByField;
    private final Object[] startAtValues;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, Collections.emptyList(), null, null);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<Object[]> equalities,
                  String orderByField, Object[] startAtValues) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.equalities = equalities;
        this.orderByField = orderByField;
        this.startAtValues = startAtValues;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> list = new ArrayList<>(equalities);
        list.add(new Object[]{field, normalize(value)});
        return new Query(firestore, collectionPath, list, orderByField, startAtValues);
    }

    public Query orderBy(String field) {
        return new Query(firestore, collectionPath, equalities, field, startAtValues);
    }

    /** Starts the results at the documents whose order-by field is at least the value. */
    public Query startAt(Object... fieldValues) {
        if (orderByField == null) {
            throw new IllegalArgumentException("startAt() needs an orderBy() first");
        }
        return new Query(firestore, collectionPath, equalities, orderByField, fieldValues);
    }

    public Task<QuerySnapshot> get() {
        Map<String, Map<String, Object>> found = run();
        List<QueryDocumentSnapshot> docs = toSnapshots(found);
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot d : docs) changes.add(new DocumentChange(DocumentChange.Type.ADDED, d));
        return Tasks.forResult(new QuerySnapshot(docs, changes));
    }

    public ListenerRegistration addSnapshotListener(Executor executor, EventListener<QuerySnapshot> listener) {
        Listener l = new Listener(executor, listener);
        firestore.getStore().addListener(l);
        return () -> firestore.getStore().removeListener(l);
    }

    // ---- evaluation ----------------------------------------------------------------------------

    private Map<String, Map<String, Object>> run() {
        Map<String, Map<String, Object>> all = firestore.getStore().readAll(collectionPath);
        List<Map.Entry<String, Map<String, Object>>> hits = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : all.entrySet()) {
            if (matches(e.getValue())) hits.add(e);
        }
        if (orderByField != null) {
            hits.sort((a, b) -> compareValues(a.getValue().get(orderByField), b.getValue().get(orderByField)));
        }
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> e : hits) out.put(e.getKey(), e.getValue());
        return out;
    }

    private boolean matches(Map<String, Object> data) {
        for (Object[] eq : equalities) {
            if (!data.containsKey(eq[0]) || !Objects.equals(normalize(data.get(eq[0])), eq[1])) {
                return false;
            }
        }
        if (orderByField != null) {
            Object v = data.get(orderByField);
            if (v == null) return false;
            if (startAtValues != null && startAtValues.length > 0
                    && compareValues(v, normalize(startAtValues[0])) < 0) {
                return false;
            }
        }
        return true;
    }

    private static Object normalize(Object v) {
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        return v;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private List<QueryDocumentSnapshot> toSnapshots(Map<String, Map<String, Object>> found) {
        CollectionReference collection = new CollectionReference(firestore, collectionPath);
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : found.entrySet()) {
            docs.add(new QueryDocumentSnapshot(collection.document(e.getKey()), e.getValue()));
        }
        return docs;
    }

    /** A registered snapshot listener: remembers what it last delivered to report the differences. */
    final class Listener {
        private final Executor executor;
        private final EventListener<QuerySnapshot> listener;
        private Map<String, Map<String, Object>> lastSeen = new HashMap<>();
        private boolean delivered;

        Listener(Executor executor, EventListener<QuerySnapshot> listener) {
            this.executor = executor;
            this.listener = listener;
        }

        String collectionPath() {
            return collectionPath;
        }

        synchronized void refresh() {
            Map<String, Map<String, Object>> now = run();
            List<QueryDocumentSnapshot> docs = toSnapshots(now);
            CollectionReference collection = new CollectionReference(firestore, collectionPath);
            List<DocumentChange> changes = new ArrayList<>();
            for (QueryDocumentSnapshot d : docs) {
                Map<String, Object> before = lastSeen.get(d.getId());
                if (before == null) {
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED, d));
                } else if (!before.equals(now.get(d.getId()))) {
                    changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, d));
                }
            }
            for (Map.Entry<String, Map<String, Object>> e : lastSeen.entrySet()) {
                if (!now.containsKey(e.getKey())) {
                    changes.add(new DocumentChange(DocumentChange.Type.REMOVED,
                            new QueryDocumentSnapshot(collection.document(e.getKey()), e.getValue())));
                }
            }
            lastSeen = now;
            if (changes.isEmpty() && delivered) return;
            delivered = true;
            QuerySnapshot snapshot = new QuerySnapshot(docs, changes);
            executor.execute(() -> listener.onEvent(snapshot, null));
        }
    }
}
