// Stand-in for the not-served library com.google.firebase:firebase-firestore (DocumentChange): one
// document added to, changed in or removed from the results of a listened query.
package com.google.firebase.firestore;

public class DocumentChange {

    public enum Type {
        ADDED, MODIFIED, REMOVED
    }

    private final Type type;
    private final QueryDocumentSnapshot document;

    DocumentChange(Type type, QueryDocumentSnapshot document) {
        this.type = type;
        this.document = document;
    }

    public Type getType() {
        return type;
    }

    public QueryDocumentSnapshot getDocument() {
        return document;
    }
}
