// Stand-in for the not-served library com.google.firebase:firebase-firestore (FirebaseFirestore): the
// entry point to the database. Here the database is a local document store (LocalStore) doing the
// real reads and writes; there is no server.
package com.google.firebase.firestore;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    private final LocalStore store = new LocalStore();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    LocalStore getStore() {
        return store;
    }
}
