/*
 * Describes a permission request posted on the EventBus. One constructor fills permission and the
 * other fills permissions, leaving the unused field null, so readers must check which one is set.
 */
package cicero.minhasfinancas.manager.android_permissions;

public class AndroidPermissionRequestEvent {
    public String[] permissions;
    public String permission;

    public int requestCode = -1;

    public AndroidPermissionRequestEvent(String permission, int requestCode) {
        this.permission = permission;
        this.requestCode = requestCode;
    }

    public AndroidPermissionRequestEvent(String[] permissions, int requestCode) {
        this.permissions = permissions;
        this.requestCode = requestCode;
    }
}
