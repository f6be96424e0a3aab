// Stand-in for the not-served library com.google.firebase:firebase-firestore (ListenerRegistration):
// the handle of a snapshot listener; remove() stops it.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
