// Stand-in for the not-served library com.google.firebase:firebase-firestore: the local document store
// behind FirebaseFirestore. Documents live in memory, by collection path and id; each write is
// applied at once (server timestamps resolved, integers stored as Long and floats as Double, as
// Firestore does) and the snapshot listeners of that collection are told what changed.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LocalStore {

    private final Map<String, LinkedHashMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Query.Listener> listeners = new ArrayList<>();

    synchronized Map<String, Object> read(String collectionPath, String id) {
        LinkedHashMap<String, Map<String, Object>> docs = collections.get(collectionPath);
        Map<String, Object> data = docs == null ? null : docs.get(id);
        return data == null ? null : new HashMap<>(data);
    }

    synchronized Map<String, Map<String, Object>> readAll(String collectionPath) {
        Map<String, Map<String, Object>> copy = new LinkedHashMap<>();
        LinkedHashMap<String, Map<String, Object>> docs = collections.get(collectionPath);
        if (docs != null) {
            for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) {
                copy.put(e.getKey(), new HashMap<>(e.getValue()));
            }
        }
        return copy;
    }

    void set(String collectionPath, String id, Map<String, Object> fields) {
        synchronized (this) {
            collections.computeIfAbsent(collectionPath, k -> new LinkedHashMap<>()).put(id, resolve(fields));
        }
        notifyListeners(collectionPath);
    }

    void update(String collectionPath, String id, Map<String, Object> fields) throws FirebaseFirestoreException {
        synchronized (this) {
            LinkedHashMap<String, Map<String, Object>> docs = collections.get(collectionPath);
            Map<String, Object> current = docs == null ? null : docs.get(id);
            if (current == null) {
                throw new FirebaseFirestoreException("No document to update: " + collectionPath + "/" + id,
                        FirebaseFirestoreException.Code.NOT_FOUND);
            }
            Map<String, Object> merged = new HashMap<>(current);
            merged.putAll(resolve(fields));
            docs.put(id, merged);
        }
        notifyListeners(collectionPath);
    }

    void delete(String collectionPath, String id) {
        synchronized (this) {
            LinkedHashMap<String, Map<String, Object>> docs = collections.get(collectionPath);
            if (docs != null) docs.remove(id);
        }
        notifyListeners(collectionPath);
    }

    void addListener(Query.Listener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
        listener.refresh();
    }

    synchronized void removeListener(Query.Listener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(String collectionPath) {
        List<Query.Listener> toNotify = new ArrayList<>();
        synchronized (this) {
            for (Query.Listener l : listeners) {
                if (l.collectionPath().equals(collectionPath)) toNotify.add(l);
            }
        }
        for (Query.Listener l : toNotify) l.refresh();
    }

    private static Map<String, Object> resolve(Map<String, Object> fields) {
        Map<String, Object> out = new HashMap<>();
        Timestamp now = null;
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            Object v = e.getValue();
            if (v instanceof FieldValue && ((FieldValue) v).isServerTimestamp()) {
                if (now == null) now = Timestamp.now();
                v = now;
            } else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
                v = ((Number) v).longValue();
            } else if (v instanceof Float) {
                v = ((Float) v).doubleValue();
            }
            out.put(e.getKey(), v);
        }
        return out;
    }
}
