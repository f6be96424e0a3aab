/*
 * Identifiers for requesting a permission and for reporting whether it was granted or denied.
 */
package cicero.minhasfinancas.manager;

public enum Actions {
    ANDROID_PERMISSION_REQUEST_FOR_RESULT,
    ANDROID_PERMISSION_GRANTED,
    ANDROID_PERMISSION_DENIED;
}
