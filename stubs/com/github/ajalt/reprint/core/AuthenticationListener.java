// Stand-in for the not-served library com.github.ajalt.reprint:core (AuthenticationListener): told
// whether a fingerprint authentication succeeded or failed.
package com.github.ajalt.reprint.core;

public interface AuthenticationListener {
    void onSuccess(int moduleTag);

    void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage,
                   int moduleTag, int errorCode);
}
