// Stand-in for the not-served library com.google.firebase:firebase-firestore (FirebaseFirestoreException):
// the error of a failed Firestore operation, with its code.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {

    public enum Code {
        NOT_FOUND, INVALID_ARGUMENT
    }

    private final Code code;

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
