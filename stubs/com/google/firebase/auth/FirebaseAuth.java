// Stand-in for the not-served library com.google.firebase:firebase-auth (FirebaseAuth). There is no
// Firebase server here: nobody is signed in until the app signs in. An anonymous sign-in makes a
// local user with a new random uid; a sign-in with a provider credential needs the server to check
// the token, so it fails. Results come as served gms Tasks.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        FirebaseUser user = currentUser;
        return user == null ? null : user.getUid();
    }

    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user = currentUser;
        if (user == null) {
            user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), true);
            currentUser = user;
        }
        final FirebaseUser signedIn = user;
        return Tasks.forResult(() -> signedIn);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.forException(new FirebaseException(
                "The " + credential.getProvider() + " credential cannot be verified: no Firebase Auth server is reachable."));
    }

    public void signOut() {
        currentUser = null;
    }
}
