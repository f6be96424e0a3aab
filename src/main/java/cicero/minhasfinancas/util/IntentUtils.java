/*
 * Opens files in an external viewer with ACTION_VIEW, either a Storage Access Framework
 * DocumentFile or a plain File exposed through FileProvider. Both paths grant the receiving app
 * read access and start it in a new task. Any failure, such as no app handling the type, becomes a
 * toast and a false return.
 */
package cicero.minhasfinancas.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.util.dialog.MFToast;

import java.io.File;

public final class IntentUtils {

    public static boolean openDocumentFile(Activity activity, DocumentFile doc) {
        return openDocumentFileWithMime(activity, doc, doc.getType());
    }

    public static boolean openDocumentFileWithMime(Activity activity, DocumentFile file, String mimeType) {
        if (file == null)
            return false;
        try {
            // When no type is given, a name ending in ".csv" or a reported type of
            // "text/comma-separated-values" switches to MimeTypes.csvMimeType. A type the caller
            // passes is used as is.
            final String resolvedMimeType = (mimeType == null &&
                    ((file.getName() != null && file.getName().endsWith(".csv")) ||
                            (file.getType() != null && file.getType().equals("text/comma-separated-values"))))
                    ? MimeTypes.csvMimeType : mimeType;
            Intent targetIntent = new Intent(Intent.ACTION_VIEW);
            // The data type comes from Objects.firstNonNull, given the resolved type first and the
            // document's reported type second.
            targetIntent.setDataAndType(file.getUri(), Objects.firstNonNull(resolvedMimeType, file.getType()));

            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            targetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            activity.startActivity(targetIntent);
            return true;
        } catch (Exception e) {
            MFToast mfToast = new MFToast(activity, MFToast.toastDuration);
            mfToast.setMessageResId(R.string.no_app_open_file);
            mfToast.show();
            return false;
        }
    }

    public static boolean openFile(Activity activity, File f) {
        try {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Names ending in ".xls" use MimeTypes.excelMimeType. Otherwise the extension, minus
            // its dot, is looked up in MimeTypeMap. A name with no dot makes getFileExtension
            // return null, which throws here and ends in the toast.
            String mimeType = f.getName().toLowerCase().endsWith(".xls") ? MimeTypes.excelMimeType :
                    myMime.getMimeTypeFromExtension(FileUtils.getFileExtension(f.getAbsolutePath()).substring(1));
            // The authority is the package name plus ".provider". It must match a declared
            // FileProvider whose paths cover the file, or getUriForFile throws and the toast is
            // shown.
            Uri fileUri = FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".provider", f);
            intent.setDataAndType(fileUri, mimeType);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            MFToast mfToast = new MFToast(activity, MFToast.toastDuration);
            mfToast.setMessageResId(R.string.no_app_open_file);
            mfToast.show();
            return false;
        }
    }
}
