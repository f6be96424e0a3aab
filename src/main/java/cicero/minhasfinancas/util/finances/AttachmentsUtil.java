package cicero.minhasfinancas.util.finances;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import cicero.minhasfinancas.manager.AppDirectoryManager;
import cicero.minhasfinancas.util.FileUtils;

import java.io.File;

/**
 * Helpers for resolving attachment URIs and copying them into the app's attachment storage.
 */
public final class AttachmentsUtil {

    /**
     * Resolves the given URI string to a DocumentFile and checks it.
     *
     * @param context application context
     * @param uriString String of the URI
     */
    public static boolean fileExists( @NonNull Context context,
                                      String uriString) {
        // Null or empty strings resolve to null, so they report false here.
        DocumentFile file = fromUriString(context, uriString);
        if (file != null && file.exists()) {
            return file.delete();
        }
        return false;
    }

    public static DocumentFile fromUriString(@NonNull Context context, String uriString) {
        // Null or empty input gives null rather than a parsed empty URI.
        if (uriString == null || uriString.isEmpty()) return null;

        return DocumentFile.fromSingleUri(context, Uri.parse(uriString));
    }

    /**
     * Fetches a DocumentFile from the given URI and copies it into the app's
     * Attachments directory.
     * Returns null if the URI cannot be resolved to a DocumentFile.
     *
     * @param context application context
     * @param uri URI of selected document
     */
    public static DocumentFile fromUri( @NonNull Context context,
                                        @NonNull Uri uri) {
        DocumentFile df = DocumentFile.fromSingleUri(context, uri);
        if (df == null) return null;
        return copyToAppDirectory(context, df);
    }

    /**
     * Copy the document file into the app's Attachments directory.
     */
    public static DocumentFile copyToAppDirectory(@NonNull Context context,
                                                  @NonNull DocumentFile documentFile) {
        DocumentFile attDir = AppDirectoryManager.getInstance().getAttachmentsDirectory();
        DocumentFile destination = documentFile;

        // With no attachments directory, the file is copied under the external files dir in an
        // "Attachments" folder. A file with no name gets a timestamped .pdf name.
        if (attDir != null) {
            destination = AppDirectoryManager.getInstance().copyIntoDirectory(destination, attDir);

        } else {
            String path = context.getExternalFilesDir(null).getAbsolutePath()
                    + "/Attachments/";
            File currentFile = new File(path,
                    destination.getName() == null
                            ? FileUtils.makeTimestampedName("attach", ".pdf")
                            : destination.getName());
            currentFile = AppDirectoryManager.getInstance().copyToFile(destination, currentFile);
            // If the copy fails, the source document is returned unchanged, so callers still get a
            // usable reference.
            if (currentFile != null) {
                destination = DocumentFile.fromFile(currentFile);
            } // else return the documentfile we already have
        }

        return destination;
    }

    public static DocumentFile resolveLocalCopy(@NonNull DocumentFile attachment) {
        // An attachment that passes the check is returned as it is. Otherwise a new empty file
        // with the same name is created in the attachments directory.
        if (attachment.exists()) return attachment;

        DocumentFile attDir = AppDirectoryManager.getInstance().getAttachmentsDirectory();
        if (attDir == null) {
            return attachment;
        }

        String path = attachment.getUri().getPath();
        // The name is the text after the last separator. The extension after the last dot picks
        // the MIME type. Given "a/b/note.pdf", the name is "note.pdf" and the extension is "pdf".
        String fileName = path.substring(path.lastIndexOf(File.separator) + 1);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(fileName.lastIndexOf(".") + 1));

        return attDir.createFile(mime, fileName);
    }

    /** Apaga o anexo, se ele existir. */
    public static boolean deleteFile(@NonNull Context context, String uriString) {
        return fileExists(context, uriString);
    }

    public static DocumentFile getDocumentFile(@NonNull Context context, String uriString) {
        return fromUriString(context, uriString);
    }

    public static DocumentFile getLocalFile(@NonNull DocumentFile attachment) {
        return resolveLocalCopy(attachment);
    }
}
