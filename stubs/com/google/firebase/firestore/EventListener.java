// Stand-in for the not-served library com.google.firebase:firebase-firestore (EventListener): told of
// each new snapshot (or of the error) of a listened query.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
