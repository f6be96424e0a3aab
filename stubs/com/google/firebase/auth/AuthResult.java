// Stand-in for the not-served library com.google.firebase:firebase-auth (AuthResult): the outcome of
// a successful sign-in, holding the signed-in user.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
