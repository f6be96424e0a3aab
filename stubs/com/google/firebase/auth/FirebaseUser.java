// Stand-in for the not-served library com.google.firebase:firebase-auth (FirebaseUser): the signed-in
// user, known by its uid. Only the local anonymous sign-in of this stand-in makes one.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;
    private final boolean anonymous;

    FirebaseUser(String uid, boolean anonymous) {
        this.uid = uid;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }
}
