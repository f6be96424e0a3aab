/*
 * Builds the Intents used with the Storage Access Framework to save, open and pick documents, and
 * reads the Uri back from the matching result. It also handles small file tasks: timestamped
 * names, extension parsing from paths or URLs, and writing a Bitmap to disk. The helpers hold no
 * state, and many public methods only forward to another method here with the same arguments.
 */
package cicero.minhasfinancas.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.joda.time.LocalDateTime;

public class FileUtils {

    public static String makeTimestampedName(String name) {
        return buildTimestampedName(name, null, LocalDateTime.now());
    }

    public static String makeTimestampedNameWithExtension(@NonNull String name, String extension) {
        return buildTimestampedName(name, extension, LocalDateTime.now());
    }

    public static String buildTimestampedName(@NonNull String name, String extension, LocalDateTime now) {
        // Fields are joined with no separators or zero padding, so month 3 contributes "3" rather
        // than "03". The extension is appended as given, so callers pass it with its dot, such as
        // ".csv".
        return name
                + "-"
                + now.getYear()
                + ""
                + now.getMonthOfYear()
                + ""
                + (now.getDayOfMonth())
                + ""
                + (now.getHourOfDay())
                + ""
                + (now.getMinuteOfHour())
                + ""
                + now.getSecondOfMinute()
                + ((extension != null) ? extension : "");
    }

    public static Intent createSaveFileIntent(final String title, final String mimeType, final Uri uri) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        // Optionally, specify a URI for the directory that should be opened in
        // the system file picker when your app creates the document.
        if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // EXTRA_INITIAL_URI exists only from API 26, so older devices open the picker at its
            // default location.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        }
        return intent;
    }

    public static String getFileExtension(String url) {

        String extension;
        // Query text after the first "?" is dropped before the search for the last dot; a path
        // with no dot yields null.
        if (url == null) {
            return null;
        } else if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            // The result keeps its leading dot and is cut at a "%" or a "/": "dir/report.CSV?v=2"
            // gives ".csv", "photo.png%20x" gives ".png", and "a.b/c", whose last dot sits in a
            // directory name, gives ".b".
            extension = url.substring(url.lastIndexOf("."));
            if (extension.contains("%")) {
                extension = extension.substring(0, extension.indexOf("%"));
            }
            if (extension.contains("/")) {
                extension = extension.substring(0, extension.indexOf("/"));
            }
            return extension.toLowerCase();
        }
    }

    public static Intent openDocumentTreeIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return intent;
    }

    public static Intent openDocumentIntent(final String mimeType, final Uri uri) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        }
        return intent;
    }

    public static Uri getResultUri(int requestCode, int resultCode, @Nullable Intent resultData, int expectedRequestCode) {
        // Returns the Uri only for a RESULT_OK answer to the expected request code that carries
        // data; a cancelled picker or a different request gives null.
        return resultCode == Activity.RESULT_OK
                && requestCode == expectedRequestCode
                && resultData != null ? resultData.getData() : null;
    }

    @WorkerThread
    public static File saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality, File dir, String filename) {
        File file = null;
        // A null bitmap, or any exception while writing, returns null instead of a File, so
        // callers must check the result.
        if (bitmap == null)
            return null;
        try {
            // Only PNG and JPEG get a suffix; any other format keeps the bare filename.
            if (format == Bitmap.CompressFormat.PNG)
                filename = filename + ".png";
            else if (format == Bitmap.CompressFormat.JPEG)
                filename = filename + ".jpeg";

            file = new File(dir, filename);

            // The image is compressed fully into memory and then written in one call.
            // createNewFile returns false without failing when the file already exists, and the
            // stream then overwrites that file.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(format, quality, stream);

            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(stream.toByteArray());
            fos.close();

        } catch (Exception e) {
            return null;
        }
        return file;
    }

    public static Uri getUriFromResult(int requestCode, int resultCode, @Nullable Intent resultData, int expectedRequestCode) {
        return getResultUri(requestCode, resultCode, resultData, expectedRequestCode);
    }

    public static Intent createOpenFileIntent(final String mimeType, @Nullable androidx.documentfile.provider.DocumentFile directory) {
        // A null directory opens the picker without an initial location.
        return openDocumentIntent(mimeType, directory != null ? directory.getUri() : null);
    }

    public static Intent createPickDirectoryIntent() {
        return openDocumentTreeIntent();
    }

    public static Intent createSaveDocumentIntent(final String title, final String mimeType, final Uri uri) {
        return createSaveFileIntent(title, mimeType, uri);
    }

    public static String makeTimestampedName(String name, String extension) {
        return makeTimestampedNameWithExtension(name, extension);
    }
}
