// Stand-in for the not-served library com.google.android.gms:play-services-drive (the old Drive API) (Drive): the API to add to
// a GoogleApiClient, its scopes, and DriveApi. The Drive service of Google Play services is not on
// this host: the API's client never connects (SERVICE_MISSING) and every Drive request answers with
// an API_NOT_CONNECTED status and no data.
package com.google.android.gms.drive;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.drive.query.Query;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class Drive {

    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    private static final Api.ClientKey<UnavailableClient> CLIENT_KEY = new Api.ClientKey<>();

    private static final Api.AbstractClientBuilder<UnavailableClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
            new Api.AbstractClientBuilder<UnavailableClient, Api.ApiOptions.NoOptions>() {
                @Override
                public UnavailableClient buildClient(Context context, Looper looper, ClientSettings settings,
                                                     Api.ApiOptions.NoOptions options,
                                                     GoogleApiClient.ConnectionCallbacks callbacks,
                                                     GoogleApiClient.OnConnectionFailedListener failedListener) {
                    // Every argument is ignored and the client keeps no state, while Play services
                    // builds a client bound to the Drive service with these settings and
                    // callbacks.
                    return new UnavailableClient();
                }
            };

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Drive.API", CLIENT_BUILDER, CLIENT_KEY);

    public static final DriveApi DriveApi = new UnavailableDriveApi();

    private Drive() {
    }

    static Status notConnected() {
        return new Status(CommonStatusCodes.API_NOT_CONNECTED, "The Drive service is not available");
    }

    /** The Drive service requests: none is served, each answers API_NOT_CONNECTED. */
    private static final class UnavailableDriveApi implements DriveApi {
        @Override
        public DriveFolder getFolder(GoogleApiClient apiClient, DriveId driveId) {
            return new UnavailableFolder(driveId);
        }

        @Override
        public DriveFolder getRootFolder(GoogleApiClient apiClient) {
            return new UnavailableFolder(new DriveId("root"));
        }

        @Override
        public PendingResult<DriveApi.MetadataBufferResult> query(GoogleApiClient apiClient, Query query) {
            return new ImmediateResult<>(new EmptyMetadataResult());
        }
    }

    private static final class UnavailableFolder implements DriveFolder {
        private final DriveId driveId;

        UnavailableFolder(DriveId driveId) {
            this.driveId = driveId;
        }

        @Override
        public DriveId getDriveId() {
            return driveId;
        }

        @Override
        public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient apiClient) {
            return new ImmediateResult<>(new EmptyMetadataResult());
        }

        @Override
        public PendingResult<DriveFolderResult> createFolder(GoogleApiClient apiClient, MetadataChangeSet changeSet) {
            return new ImmediateResult<DriveFolderResult>(new DriveFolderResult() {
                @Override
                public DriveFolder getDriveFolder() {
                    return null;
                }

                @Override
                public Status getStatus() {
                    return notConnected();
                }
            });
        }
    }

    private static final class EmptyMetadataResult implements DriveApi.MetadataBufferResult {
        @Override
        public MetadataBuffer getMetadataBuffer() {
            return new MetadataBuffer(Collections.<Metadata>emptyList());
        }

        @Override
        public Status getStatus() {
            return notConnected();
        }

        /**
         * The body is empty here, while in Play services release frees the data behind the
         * metadata buffer.
         */
        @Override
        public void release() {
        }
    }

    /** A result that is already there: await() returns it, a callback gets it at once. */
    private static final class ImmediateResult<R extends Result> extends PendingResult<R> {
        private final R result;
        private boolean canceled;

        ImmediateResult(R result) {
            this.result = result;
        }

        @Override
        public R await() {
            return result;
        }

        @Override
        public R await(long time, TimeUnit unit) {
            return result;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback) {
            // In this stub the callback runs at once on the calling thread, inside this call; Play
            // services posts a ready result to the callback through a handler, after
            // setResultCallback has returned.
            if (!canceled) callback.onResult(result);
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
            setResultCallback(callback);
        }
    }

    /** The API client of Drive: Google Play services are missing, so it never connects. */
    static final class UnavailableClient implements Api.Client {
        @Override
        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        }

        @Override public void disconnect(String reason) { }
        @Override public void disconnect() { }
        @Override public boolean isConnected() { return false; }
        @Override public boolean isConnecting() { return false; }
        @Override public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) { }
        @Override public boolean requiresSignIn() { return true; }
        @Override public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) { callbacks.onSignOutComplete(); }
        @Override public boolean requiresAccount() { return true; }
        @Override public boolean requiresGooglePlayServices() { return true; }
        @Override public boolean providesSignIn() { return false; }
        @Override public Intent getSignInIntent() { return null; }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
        @Override public IBinder getServiceBrokerBinder() { return null; }
        @Override public Feature[] getRequiredFeatures() { return new Feature[0]; }
        @Override public String getEndpointPackageName() { return "com.google.android.gms"; }
        @Override public int getMinApkVersion() { return 0; }
        @Override public Feature[] getAvailableFeatures() { return new Feature[0]; }
        @Override public Set<Scope> getScopesForConnectionlessNonSignIn() { return Collections.emptySet(); }
        @Override public String getLastDisconnectMessage() { return "Google Play services (Drive) not available"; }
    }
}
