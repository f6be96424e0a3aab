/*
 * Tracks the latest runtime permission request and relays permission outcomes over the default
 * EventBus. requestPermission and requestPermissions store the request code and message resource,
 * set a pending flag and hand the permissions to ActivityCompat. postPermissionGranted and
 * postPermissionDenied post the outcome. Because the singleton registers itself on the bus, those
 * posts reach its own subscribers, which clear the flag. The post*Request methods instead
 * broadcast an AndroidPermissionRequestEvent for another subscriber to act on.
 */
package cicero.minhasfinancas.manager.android_permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AndroidPermissionsManager {
    private static AndroidPermissionsManager instance;

    /**
     * Both stay -1 until requestPermission or requestPermissions stores the caller's values. Each
     * later request overwrites them, so only the latest request is remembered.
     */
    private int requestCode = -1;
    private int messageResId = -1;
    /**
     * True from a requestPermission(s) call until a granted or denied event arrives or a
     * post*Request call resets it.
     */
    private boolean requestPending = false;


    private AndroidPermissionsManager() {
        // Registering here lets the singleton receive its own granted and denied posts. It is
        // never unregistered, so it stays on the bus for the life of the process.
        EventBus.getDefault().register(this);
    }

    public static AndroidPermissionsManager getInstance() {
        if(instance == null) {
            instance = new AndroidPermissionsManager();
        }
        return instance;
    }

    @StringRes
    public int getMessageResId() {
        return messageResId;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public boolean isPermissionGranted(String permission) {
        // Checks against the application context from App, so no Activity is needed.
        return ContextCompat.checkSelfPermission(App.getInstance(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isRequestPending() {
        return requestPending;
    }

    public void postPermissionDenied(String[] permissions) {
        EventBus.getDefault().post(new AndroidPermissionDeniedEvent(permissions));
    }

    public void postPermissionGranted(String[] permissions) {
        EventBus.getDefault().post(new AndroidPermissionGrantedEvent(permissions));
    }

    /**
     * Resets the pending flag before posting, so a subscriber that reacts synchronously sees no
     * request in progress.
     */
    public  void postSinglePermissionRequest(@NonNull String permission, @StringRes int messageResourceId) {
        requestPending = false;
        EventBus.getDefault().post(new AndroidPermissionRequestEvent(permission, messageResourceId));
    }

    public  void postPermissionsRequest(@NonNull String[] permissions, @StringRes int messageResourceId) {
        requestPending = false;
        EventBus.getDefault().post(new AndroidPermissionRequestEvent(permissions, messageResourceId));
    }

    public  boolean requestExternalMemoryPermission() {
        // No permission is added to the list, so nothing is requested
        ArrayList<String> result = new ArrayList<>();

        boolean requested = false;
        if(!result.isEmpty()) {
            String[] arrayResult = new String[result.size()];
            result.toArray(arrayResult);

            EventBus.getDefault().post(new AndroidPermissionRequestEvent(arrayResult, R.string.motivo_permissao_memoria_externa));
            requested = true;
        }

        return requested;
    }

    public void requestPermission(Activity context,
                                  @NonNull String permission,
                                  int requestCode,
                                  @StringRes int messageResourceId){

        this.requestCode = requestCode;
        this.messageResId = messageResourceId;
        this.requestPending = true;

        ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
    }

    public void requestPermissions(Activity context,
                                   @NonNull String[] permissions,
                                   int requestCode,
                                   @StringRes int messageResourceId){

        this.requestCode = requestCode;
        this.messageResId = messageResourceId;
        this.requestPending = true;

        ActivityCompat.requestPermissions(context, permissions, requestCode);
    }


    @Subscribe
    public void onAndroidPermissionDeniedEvent(AndroidPermissionDeniedEvent event) {
        this.requestPending = false;
    }

    @Subscribe
    public void onAndroidPermissionGrantedEvent(AndroidPermissionGrantedEvent event) {
        this.requestPending = false;
    }

    public boolean hasPermission(String permission) {
        return isPermissionGranted(permission);
    }

    /** Pede as permissões de armazenamento do app. */
    public void requestPermissions() {
        requestExternalMemoryPermission();
    }
}
