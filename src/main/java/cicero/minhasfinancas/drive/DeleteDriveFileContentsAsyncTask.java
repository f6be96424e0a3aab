/*
 * Deletes a named file through the API client task base and passes the outcome to an optional
 * listener. runInBackground calls deleteFile, logs to Crashlytics whether the file was removed,
 * and returns a Boolean that onPostExecute forwards to the listener when one is present.
 */
package cicero.minhasfinancas.drive;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class DeleteDriveFileContentsAsyncTask extends ApiClientAsyncTask<Void, Boolean,
        Boolean> {

    private String fileName;
    private OnPostExecuteListener listener;

    public DeleteDriveFileContentsAsyncTask(Context context, String fileName) {
        super(context);
        this.fileName = fileName;
    }

    @Override
    protected Boolean runInBackground(Void... params) {
        try {
            // Both branches return true, so the result is false only when deleteFile throws; a
            // false return from deleteFile is just logged.
            if (deleteFile(this.fileName)) {
                FirebaseCrashlytics.getInstance().log("Arquivo excluído");
                return true;
            } else {
                FirebaseCrashlytics.getInstance().log("Não foi possível excluir o aquivo.");
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public OnPostExecuteListener getListener() {
        return listener;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // With no listener, the result is dropped after the base class handles it.
        if (getListener() != null)
            getListener().onResult(result);
    }

    public interface OnPostExecuteListener {
        void onResult(Boolean success);
    }
}
