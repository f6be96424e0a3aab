/*
 * Wraps a GoogleApiClient set up for Drive with file and app-folder scopes and turns its
 * connection callbacks into app actions. createStructure runs CreateStructureAsyncTask at once
 * when connected; otherwise it stores a pending action and connects, and onConnected runs that
 * action, clears it and then notifies the listener. The preference "PRIMEIRA_CONN_DRIVE" marks a
 * first connection: onConnectionFailed starts the account resolution only while it is set and an
 * Activity is known, and a successful connection clears it.
 */
package cicero.minhasfinancas.drive;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Preferencias;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

public class DriveService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "Minhas Financas";
    public static final String ACTION_CREATE_STRUCTURE_DRIVE ="ACTION_CREATE_STRUCTURE_DRIVE";
    /**
     * Action to run once connected; onConnected recognises only ACTION_CREATE_STRUCTURE_DRIVE and
     * resets this to empty on every successful connection.
     */
    public String ACAO_PENDENTE ="";
    private GoogleApiClient mGoogleApiClient;
    private OnConnectionFailedListener onConnectionFailedListener;
    private OnConnectedListener onConnectedListener;
    /**
     * Mirrors the stored first-connection preference, which reads as true when it was never saved.
     */
    private boolean configureFirtsConnection = false;
    /**
     * Request code given to startResolutionForResult; the activity's result handling must use the
     * same value.
     */
    public static final int REQUEST_CODE_RESOLUTION = 1;


    private Context context;
    private Activity activity;

    /**
     * Keeping the Activity lets connection failures show an error dialog or start a resolution;
     * the Context constructor leaves activity null, so failures then only reach the listener.
     */
    public DriveService(Activity context) {
        this.context = context;
        this.activity = context;
        mGoogleApiClient = new GoogleApiClient.Builder(this.context)
                .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addScope(Drive.SCOPE_APPFOLDER)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this).build();

        this.configureFirtsConnection =  Preferencias.getBooleanPreference("PRIMEIRA_CONN_DRIVE", true);
    }

    public DriveService(Context context){
        this.context = context;
        mGoogleApiClient = new GoogleApiClient.Builder(this.context)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addScope(Drive.SCOPE_APPFOLDER)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        this.configureFirtsConnection =  Preferencias.getBooleanPreference("PRIMEIRA_CONN_DRIVE", true);
    }


    public boolean isConfigureFirtsConnection() {
        return configureFirtsConnection;
    }
    public void setConfigureFirtsConnection(boolean conn) {
        this.configureFirtsConnection = conn ;
    }

    public void connect() {
        mGoogleApiClient.connect();
    }
    public void disconnect() {
        mGoogleApiClient.disconnect();
    }
    public boolean isConnected() {
        return mGoogleApiClient.isConnected();
    }

    public Context getContext() {
        return context;
    }

    public OnConnectionFailedListener getOnConnectionFailedListener() {
        return onConnectionFailedListener;
    }
    public void setOnConnectionFailedListener(OnConnectionFailedListener onConnectionFailedListener) {
        this.onConnectionFailedListener = onConnectionFailedListener;
    }

    public OnConnectedListener getOnConnectedListener() {
        return onConnectedListener;
    }
    public void setOnConnectedListener(OnConnectedListener onConnectedListener) {
        this.onConnectedListener = onConnectedListener;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "GoogleApiClient connected");
        if (isConfigureFirtsConnection()){
            Preferencias.setBooleanPreference("PRIMEIRA_CONN_DRIVE", false);
            setConfigureFirtsConnection(false);
        }
        // The pending action runs before the listener is told; by then isConnected is true, so
        // createStructure starts the task instead of reconnecting.
        if (ACAO_PENDENTE.equals(ACTION_CREATE_STRUCTURE_DRIVE)){
            createStructure();
        }
        ACAO_PENDENTE ="";
        if (getOnConnectedListener() != null){
            getOnConnectedListener().onConnected(connectionHint);
        }
    }

    public boolean isConnecting() {
        // Null-checked here, unlike the other client calls.
        return mGoogleApiClient != null && mGoogleApiClient.isConnecting();
    }

    public void createStructure() {
        // When not connected the work is deferred to onConnected; repeated calls while connecting
        // just set the same pending action and call connect again.
        if (!isConnected()){
            ACAO_PENDENTE = ACTION_CREATE_STRUCTURE_DRIVE;
            this.connect();
        }else{
            CreateStructureAsyncTask createStructureAsyncTask = new CreateStructureAsyncTask(getContext(),true);
            createStructureAsyncTask.setOnPostExecuteListener(new CreateStructureAsyncTask.OnPostExecuteListener() {
                @Override
                public void onPostExecute(Boolean result) {
                    // Only a failure with an Activity context stores the flag as false and shows
                    // an alert; success needs nothing here.
                    if (result == false && getContext() instanceof Activity){
                        Preferencias.setBooleanPreference("PRIMEIRA_CONN_DRIVE", false);
                        App.showAppMsg((Activity) getContext(),getContext().getString(R.string.criando_estrutura_erro), Style.ALERT);
                    }
                }
            });
            createStructureAsyncTask.execute();
        }
    }


    @Override
    public void onConnectionSuspended(int cause) {

    }

    private void verifyIfFolderExits() {
        Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE,
                "Minhas Finan\u00e7as App")).build();
        Drive.DriveApi.query(mGoogleApiClient,query)
                .setResultCallback(metadataCallback);

    }

    private final ResultCallback<DriveApi.MetadataBufferResult> metadataCallback = new
            ResultCallback<DriveApi.MetadataBufferResult>() {
                public void onResult(DriveApi.MetadataBufferResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Log.i(TAG, "Pasta do aplicativo no drive nao foi encontrada!");
                        return;
                    }
                    Log.i(TAG, "Pasta do aplicativo no drive encontrada!");
                }
            };


    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(TAG, "GoogleApiClient connection failed: " + result.toString());
        // The listener is told first, before any error dialog or resolution is started.
        if (getOnConnectionFailedListener() !=null){
            getOnConnectionFailedListener().onConnectionFailed(result);
        }
        // Without a resolution, an error dialog with request code 0 is shown when an Activity is
        // known; otherwise nothing more happens.
        if (!result.hasResolution()) {
            if (activity != null){
                GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), activity, 0).show();return;
            }
        }else {
            // A resolution is started only on a first connection; the flag is stored as true again
            // so it survives until a connection succeeds, and later failures only notify the
            // listener.
            if (isConfigureFirtsConnection() && activity != null){
                try {
                    Preferencias.setBooleanPreference("PRIMEIRA_CONN_DRIVE", true);
                    result.startResolutionForResult(activity, REQUEST_CODE_RESOLUTION);
                } catch (IntentSender.SendIntentException e) {
                    Log.e(TAG, "Exception while starting resolution activity", e);
                }
            }
        }
    }


    public interface OnConnectionFailedListener {
        public void onConnectionFailed(ConnectionResult connectionResult);
    }

    public interface OnConnectedListener {
        public void onConnected(Bundle connectionHint);
    }
}
