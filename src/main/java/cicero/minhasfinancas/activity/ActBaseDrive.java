/*
 * Owns one GoogleApiClient for the Drive API with the file and app-folder scopes, built in
 * onCreate. It connects in onResume and disconnects in onPause, so the connection lives only while
 * the screen is in front. On failure it starts the offered resolution once. A RESULT_OK return
 * triggers a reconnect, and a successful connection re-arms the single attempt.
 */
package cicero.minhasfinancas.activity;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

/**
 * Base of the old screens that browse Drive: keeps a Drive client connected while the screen is
 * visible and tries the offered resolution (account choice, consent) once when it fails.
 */
public abstract class ActBaseDrive extends ActBase implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "ActBaseDrive";
    /**
     * Subclasses that start their own activities for result should use other codes, since code 1
     * with RESULT_OK forces a reconnect.
     */
    protected static final int REQUEST_CODE_RESOLUTION = 1;

    private GoogleApiClient googleApiClient;
    /**
     * Stops repeated resolution screens. After one attempt, further failures are only logged until
     * a connection succeeds.
     */
    private boolean resolutionAttempted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addScope(Drive.SCOPE_APPFOLDER)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();
        googleApiClient.connect();
    }

    @Override
    protected void onPause() {
        googleApiClient.disconnect();
        // Disconnecting before super.onPause keeps the client idle whenever the screen is not
        // resumed.
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After the user resolved the failure the client connects again.
        if (requestCode == REQUEST_CODE_RESOLUTION && resultCode == RESULT_OK)
            googleApiClient.connect();
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        Log.i(TAG, "GoogleApiClient connected");
        // Re-arms the resolution so a later failure can prompt the user again.
        resolutionAttempted = false;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "GoogleApiClient connection suspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Log.i(TAG, "GoogleApiClient connection failed: " + result.toString());

        if (!result.hasResolution() || resolutionAttempted)
            return;

        try {
            // Set before starting, so a failure to launch still counts as the one attempt.
            resolutionAttempted = true;
            result.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Exception while starting resolution activity", e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Treats the action-bar home button as back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
