/*
 * Base for background Drive jobs. doInBackground runs on AsyncTask's worker thread, fetches the
 * REST helper, and either stops with null or hands the parameters to doInBackgroundConnected,
 * whose default forwards to runInBackground. Subclasses override one of those hooks and call the
 * protected helpers, which all go through getDriveHelper and return null or false when no helper
 * exists. The helper, the old GoogleApiClient and the app folder id are cached on the task
 * instance once obtained, so repeated calls within one run reuse them. doInBackground is final,
 * which keeps the connection check ahead of every subclass's work.
 */
package cicero.minhasfinancas.drive;

import android.content.Context;
import android.os.AsyncTask;

import androidx.documentfile.provider.DocumentFile;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

/**
 * Tarefa em segundo plano que fala com o Google Drive da conta conectada.
 *
 * O cliente do Drive (REST) é criado em doInBackground; sem conta conectada com as permissões do
 * Drive a tarefa termina com resultado nulo, a menos que a subclasse não exija a conexão
 * ({@link #requiresDriveConnection()}). As subclasses implementam
 * {@link #doInBackgroundConnected(Object[])} ou {@link #runInBackground(Object[])}.
 */
public abstract class ApiClientAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final Context context;
    private DriveServiceHelper driveHelper;
    private GoogleApiClient googleApiClient;
    private String rootFolderId;

    public ApiClientAsyncTask(Context context) {
        // With the fallback, later calls get the application instance instead of a null context.
        this.context = context != null ? context : App.getInstance();
    }

    public Context getContext() {
        return context;
    }

    /** Se a tarefa só roda com o Drive conectado. */
    protected boolean requiresDriveConnection() {
        // Override to return false for jobs that may run without Drive; they then reach
        // doInBackgroundConnected with a null helper.
        return true;
    }

    @SafeVarargs
    @Override
    protected final Result doInBackground(Params... params) {
        // Stored in the cached field. While it stays null, getDriveHelper tries the lookup again
        // on each call.
        driveHelper = DriveServiceHelper.getInstance(context);
        if (driveHelper == null && requiresDriveConnection()) {
            // Logged rather than thrown, so onPostExecute receives null.
            FirebaseCrashlytics.getInstance().log("Drive não conectado: nenhuma conta com acesso ao Drive.");
            return null;
        }
        return doInBackgroundConnected(params);
    }

    @SuppressWarnings("unchecked")
    protected Result doInBackgroundConnected(Params... params) {
        // Default chaining: a subclass that overrides only runInBackground has it called from
        // here.
        return runInBackground(params);
    }

    @SuppressWarnings("unchecked")
    protected Result runInBackground(Params... params) {
        // If neither hook is overridden, the task produces null.
        return null;
    }

    /** Cliente do Drive REST; nulo sem conta conectada. */
    public DriveServiceHelper getDriveHelper() {
        if (driveHelper == null) {
            driveHelper = DriveServiceHelper.getInstance(context);
        }
        return driveHelper;
    }

    /** Cliente da API antiga do Drive. */
    protected GoogleApiClient getGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .build();
            // blockingConnect waits for the connection, so this belongs off the main thread, as in
            // doInBackground.
            googleApiClient.blockingConnect();
        }
        return googleApiClient;
    }

    /** Pasta do app no Drive (criada se ainda não existir). */
    protected String getRootFolderId() {
        if (rootFolderId == null && getDriveHelper() != null) {
            // Looks up or creates a folder named after the app; the id found is reused for later
            // calls on this task.
            rootFolderId = getDriveHelper().findOrCreateFolder(context.getString(R.string.app_name));
        }
        return rootFolderId;
    }

    /** Apaga o arquivo do Drive; false se não foi possível. */
    protected boolean deleteDriveFile(String fileId) {
        // With no helper or a null id, this returns false without contacting Drive.
        if (getDriveHelper() == null || fileId == null) return false;
        try {
            // Tasks.await blocks until the delete finishes and throws on failure or interruption,
            // so this also belongs on the worker thread.
            Tasks.await(getDriveHelper().deleteFileAsync(fileId));
            return true;
        } catch (Exception e) {
            // Any failure is recorded to Crashlytics and reported as false instead of propagating.
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    protected boolean deleteFile(String fileId) {
        return deleteDriveFile(fileId);
    }

    /** Envia o arquivo para a pasta oculta do app no Drive; retorna o id ou null. */
    protected String uploadFile(String fileName, String mimeType, File file, MediaHttpUploaderProgressListener listener) {
        if (getDriveHelper() == null) return null;
        return getDriveHelper().uploadToAppFolder(fileName, mimeType, file, listener);
    }

    protected String uploadFileToFolder(String fileName, String mimeType, File file, MediaHttpUploaderProgressListener listener, String folderId) {
        if (getDriveHelper() == null) return null;
        // Same null rule as uploadFile, but the upload goes into the given folder.
        return getDriveHelper().uploadLocalFile(fileName, mimeType, file, listener, folderId);
    }

    protected String uploadDocument(String fileName, String mimeType, DocumentFile file, MediaHttpUploaderProgressListener listener, String folderId) {
        // Variant for a file reached as a DocumentFile rather than a File path, with the same null
        // rule.
        if (getDriveHelper() == null) return null;
        return getDriveHelper().uploadDocumentFile(fileName, mimeType, file, listener, folderId);
    }
}
