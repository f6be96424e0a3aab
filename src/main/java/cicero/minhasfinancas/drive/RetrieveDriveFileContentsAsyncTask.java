/*
 * Downloads one Drive file's content into a DocumentFile on a background thread and hands the
 * target back to a listener. runInBackground streams the media into the target's output stream and
 * yields the target on success, or null on any exception. onPostExecute then passes that value to
 * whichever listener was set last.
 */
package cicero.minhasfinancas.drive;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.OutputStream;

/**
 * An async task to retrieve the contents of a file
 * using Drive REST API android client library.
 */
public class RetrieveDriveFileContentsAsyncTask extends ApiClientAsyncTask<Void, Boolean, DocumentFile> {

    private final String fileId;

    private final DocumentFile targetFile;

    /**
     * Optional; when it is null the result is dropped. All three set…Listener methods write this
     * one field, so the last call wins.
     */
    private OnPostExecuteListener listener;

    public RetrieveDriveFileContentsAsyncTask(Context context, String fileId, DocumentFile targetFile) {
        super(context);
        this.fileId = fileId;
        this.targetFile = targetFile;
    }

    /**
     * Background task to retrieve the file content
     */
    @Override
    protected DocumentFile runInBackground(Void... params) {
        boolean error = false;
        try {
            OutputStream outputStream = getContext().getContentResolver().openOutputStream(targetFile.getUri());
            // Fetches the file's raw bytes, not its metadata, through the helper's Drive client
            // and writes them straight into the target's stream.
            getDriveHelper().getDrive().files().get(fileId).executeMediaAndDownloadTo(outputStream);
            outputStream.flush();
            outputStream.close();
            FirebaseCrashlytics.getInstance().log("Finalalizando operacao.");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            error = true;
        }
        // Callers tell failure apart by a null argument in onResult.
        if (error) {
            return null;
        } else {
            return targetFile;
        }
    }

    public OnPostExecuteListener getListener() {
        return listener;
    }

    @Override
    protected void onPostExecute(DocumentFile targetFile) {
        super.onPostExecute(targetFile);
        if (getListener() != null) {
            getListener().onResult(targetFile);
        }
    }

    public void setListener(OnPostExecuteListener listener) {
        this.listener = listener;
    }

    public interface OnPostExecuteListener {
        void onResult(DocumentFile file);
    }

    public void setOnFileRetrievedListener(OnPostExecuteListener listener) {
        setListener(listener);
    }

    public void setOnResultListener(OnPostExecuteListener listener) {
        setListener(listener);
    }

    public void setOnPostExecuteListener(OnPostExecuteListener listener) {
        setListener(listener);
    }
}
