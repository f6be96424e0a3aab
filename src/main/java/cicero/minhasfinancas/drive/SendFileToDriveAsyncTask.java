package cicero.minhasfinancas.drive;

import android.content.Context;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import cicero.minhasfinancas.util.MimeTypes;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import javax.annotation.Nullable;

/**
 * Uploads a picked document into the "Files" folder under the app root and passes the new Drive
 * id, or null, to the listener.
 */
public class SendFileToDriveAsyncTask extends ApiClientAsyncTask<Void, Void, String> {

    private final OnFileSentListener listener;
    private final DocumentFile file;


    public SendFileToDriveAsyncTask(Context context, DocumentFile file, OnFileSentListener listener) {
        super(context);
        this.listener = listener;
        this.file = file;
    }

    /**
     * Cria o arquivo no drive
     */
    @Override
    protected String runInBackground(Void... args) {
        String fileId;
        try {
            String mimeType = null;
            // The ".csv" extension or the provider's CSV type is mapped to MimeTypes.CSV, and
            // ".xls" to MimeTypes.XLS; everything else keeps the type the provider reports, which
            // may be null.
            if (file.getName() != null
                    && (file.getName().endsWith(".csv")
                    || (file.getType() != null
                    && file.getType().equals("text/comma-separated-values")))) {
                mimeType = MimeTypes.CSV;
            } else if (file.getName() != null && file.getName().endsWith(".xls")) {
                mimeType = MimeTypes.XLS;
            }
            if (mimeType == null) {
                mimeType = file.getType();
            }
            String fileFolderId = getDriveHelper().findOrCreateFolder("Files", getRootFolderId());
            fileId = uploadDocument(file.getName(), mimeType, file, null, fileFolderId);
            // An empty id means the upload failed; the listener then gets null.
            if (TextUtils.isEmpty(fileId)) {
                markFailed(true);
                FirebaseCrashlytics.getInstance().log("Nao foi possivel criar o arquivo!");
                return null;
            }
            return fileId;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    public void markFailed(boolean fail) {

    }

    @Override
    protected void onPostExecute(String fileId) {
        super.onPostExecute(fileId);
        if(listener!=null) {
            listener.onFileSent(fileId);
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    public interface OnFileSentListener {
        void onFileSent(@Nullable String driverFileId);
    }
}
