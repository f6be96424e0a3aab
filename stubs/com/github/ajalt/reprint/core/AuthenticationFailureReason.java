// Stand-in for the not-served library com.github.ajalt.reprint:core (AuthenticationFailureReason):
// why a fingerprint authentication failed.
package com.github.ajalt.reprint.core;

public enum AuthenticationFailureReason {
    NO_HARDWARE, HARDWARE_UNAVAILABLE, NO_FINGERPRINTS_REGISTERED, SENSOR_FAILED, LOCKED_OUT, TIMEOUT,
    AUTHENTICATION_FAILED, UNKNOWN
}
