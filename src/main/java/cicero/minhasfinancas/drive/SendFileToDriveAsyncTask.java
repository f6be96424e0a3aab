/*
 * Uploads user files into the app's Drive folders. The main task takes a DocumentFile, picks a
 * MIME type, uploads it into a Files folder under the root folder, and hands the new id, or null,
 * to an OnFileSentListener. execute(FileDrive) instead starts a separate FileDriveUploadTask. That
 * task uploads a local file, or text saved to a cache file, into a folder chosen by tipoPasta.
 */
package cicero.minhasfinancas.drive;

import android.content.Context;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import cicero.minhasfinancas.util.MimeTypes;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import javax.annotation.Nullable;

public class SendFileToDriveAsyncTask extends ApiClientAsyncTask<Void, Void, String> {

    /**
     * Null when built with the one-argument constructor; onPostExecute then skips the callback.
     */
    private final OnFileSentListener listener;
    private final DocumentFile file;


    /** Envio de arquivos pela versão antiga: o arquivo vai em {@link FileDrive}. */
    public SendFileToDriveAsyncTask(Context context) {
        this(context, null, null);
    }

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
            // The name is checked first. A name ending in .csv, or a provider type of
            // text/comma-separated-values, gives the CSV type, and a .xls name gives XLS.
            // Otherwise the provider's own type is kept, e.g. report.pdf typed application/pdf
            // stays application/pdf.
            String mimeType = null;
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
            // Looks up the Files folder by name and creates it under the root folder on first use.
            String fileFolderId = getDriveHelper().findOrCreateFolder("Files", getRootFolderId());
            fileId = uploadDocument(file.getName(), mimeType, file, null, fileFolderId);
            // An empty id counts as failure, and the listener then receives null.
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
        /**
         * Receives the Drive id of the new file, or null when the upload failed.
         */
        void onFileSent(@Nullable String driverFileId);
    }

    /**
     * Envia o arquivo (ou o texto) para a pasta do tipo informado: 1 backups, 2 ganhos, 3 gastos,
     * 4 gráficos; sem tipo, para a pasta do app.
     */
    public void execute(FileDrive fileDrive) {
        // Runs a new task with this task's context; this task itself is not executed.
        // OnFileSentListener is therefore not called for FileDrive uploads.
        new FileDriveUploadTask(getContext(), fileDrive).execute();
    }

    /** Arquivo ou texto a enviar ao Drive. */
    public class FileDrive {
        private java.io.File file;
        /**
         * 0, or any value outside 1 to 4, sends the upload to the root folder.
         */
        private int tipoPasta = 0;
        private String title;
        private String text;

        public FileDrive() {
        }

        public java.io.File getFile() {
            return file;
        }

        public void setFile(java.io.File file) {
            this.file = file;
        }

        public int getTipoPasta() {
            return tipoPasta;
        }

        public void setTipoPasta(int tipoPasta) {
            this.tipoPasta = tipoPasta;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Static, so it holds only the FileDrive and not the enclosing task.
     */
    private static class FileDriveUploadTask extends ApiClientAsyncTask<Void, Void, String> {
        private final FileDrive fileDrive;

        FileDriveUploadTask(Context context, FileDrive fileDrive) {
            super(context);
            this.fileDrive = fileDrive;
        }

        /**
         * Names come from string resources. Null means no subfolder is used.
         */
        private String getFolderName() {
            switch (fileDrive.getTipoPasta()) {
                case 1: return getContext().getString(cicero.minhasfinancas.R.string.backup);
                case 2: return getContext().getString(cicero.minhasfinancas.R.string.ganhos);
                case 3: return getContext().getString(cicero.minhasfinancas.R.string.gastos);
                case 4: return getContext().getString(cicero.minhasfinancas.R.string.graficos);
                default: return null;
            }
        }

        @Override
        protected String runInBackground(Void... args) {
            try {
                String folderName = getFolderName();
                // Subfolders are found or created under the root folder; without a name the root
                // folder itself is the target.
                String folderId = folderName == null ? getRootFolderId()
                        : getDriveHelper().findOrCreateFolder(folderName, getRootFolderId());
                java.io.File file = fileDrive.getFile();
                // Text is used only when no file was set. It is written as UTF-8 into the cache
                // directory under the title, or texto.txt without one, replacing any earlier file
                // of that name.
                if (file == null && fileDrive.getText() != null) {
                    file = new java.io.File(getContext().getCacheDir(), fileDrive.getTitle() != null ? fileDrive.getTitle() : "texto.txt");
                    try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                        out.write(fileDrive.getText().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    }
                }
                // With neither a file nor text there is nothing to upload, and the result is null.
                if (file == null) return null;
                // The title, when set, becomes the Drive name even if the file on disk is named
                // otherwise.
                String name = fileDrive.getTitle() != null ? fileDrive.getTitle() : file.getName();
                // The type follows the upload name's suffix, case-sensitively: notas.txt gives
                // text/plain, but GRAFICO.PNG falls through to application/octet-stream.
                String mimeType = name.endsWith(".csv") ? MimeTypes.CSV
                        : name.endsWith(".xls") ? MimeTypes.XLS
                        : name.endsWith(".txt") ? "text/plain"
                        : name.endsWith(".png") ? "image/png"
                        : "application/octet-stream";
                return uploadFileToFolder(name, mimeType, file, null, folderId);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return null;
            }
        }
    }
}
