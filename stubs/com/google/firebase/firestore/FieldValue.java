// Stand-in for the not-served library com.google.firebase:firebase-firestore (FieldValue): sentinel
// values written into documents; serverTimestamp() becomes the time of the write in the store.
package com.google.firebase.firestore;

public abstract class FieldValue {

    private static final FieldValue SERVER_TIMESTAMP = new FieldValue() {
    };

    FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }

    boolean isServerTimestamp() {
        return this == SERVER_TIMESTAMP;
    }
}
