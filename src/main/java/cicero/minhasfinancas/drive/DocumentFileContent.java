/*
 * Wraps a DocumentFile as Google HTTP client content, so a request can stream the document's bytes
 * with a given media type. The length comes from the DocumentFile, and the bytes are read through
 * the ContentResolver using the file's URI.
 */
package cicero.minhasfinancas.drive;

import android.content.ContentResolver;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import com.google.api.client.http.AbstractInputStreamContent;

import java.io.IOException;
import java.io.InputStream;

public class DocumentFileContent extends AbstractInputStreamContent {

    @NonNull
    private final DocumentFile documentFile;

    @NonNull
    private final ContentResolver contentResolver;

    public DocumentFileContent(@NonNull String type, @NonNull DocumentFile documentFile, @NonNull ContentResolver
            contentResolver) {
        super(type);
        this.documentFile = documentFile;
        this.contentResolver = contentResolver;
    }

    @Override
    public long getLength() throws IOException {
        return documentFile.length();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // A new stream is opened on every call, so a retried request can read the content again
        // from the start.
        return contentResolver.openInputStream(documentFile.getUri());
    }

    @Override
    public DocumentFileContent setType(String type) {
        // The override returns this subclass instead of the base type, so calls can keep chaining
        // on it.
        super.setType(type);
        return this;
    }

    @Override
    public boolean retrySupported() {
        // please retry upload
        return true;
    }
}
