/*
 * Posted by postPermissionGranted; AndroidPermissionsManager's subscriber clears its
 * pending-request flag when it arrives.
 */
package cicero.minhasfinancas.manager.android_permissions;

public class AndroidPermissionGrantedEvent {
    public AndroidPermissionGrantedEvent(String[] permissions) {
    }
}
