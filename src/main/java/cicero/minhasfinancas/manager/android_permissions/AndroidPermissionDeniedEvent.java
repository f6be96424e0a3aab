/*
 * Posted by postPermissionDenied; AndroidPermissionsManager's subscriber clears its
 * pending-request flag when it arrives.
 */
package cicero.minhasfinancas.manager.android_permissions;

public class AndroidPermissionDeniedEvent {
    public AndroidPermissionDeniedEvent(String[] permissions) {
    }

}
