// Stand-in for the not-served library com.google.firebase:firebase-auth (AuthCredential): a credential
// of an identity provider to sign in to Firebase with.
package com.google.firebase.auth;

public abstract class AuthCredential {

    public abstract String getProvider();
}
