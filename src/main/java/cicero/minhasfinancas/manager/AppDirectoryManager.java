/*
 * Tracks the storage-framework directory the user chose and moves data between it, document files
 * and plain files. The directory is kept as a URI string under the preference "default_directory",
 * backed by a persisted URI permission, and cached in directoryUri until setDefaultDirectory
 * clears the cache. Copy helpers open streams through the app's content resolver, return the
 * target on success, and return null after printing any exception. A single shared instance,
 * created on the first getInstance call, holds the cache.
 */
package cicero.minhasfinancas.manager;

import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import cicero.minhasfinancas.App;

import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

public final class AppDirectoryManager {

    private static AppDirectoryManager instance;
    private Uri directoryUri;

    private AppDirectoryManager() {
    }

    public static AppDirectoryManager getInstance() {
        if (instance == null) instance = new AppDirectoryManager();
        return instance;
    }

    /**
     * Creates a document with the source's MIME type and name inside the directory, then copies
     * the bytes into it. If createFile returns null, openOutputStream throws
     * IllegalArgumentException, which the catch turns into a null return.
     */
    public DocumentFile copyIntoDirectory(@NonNull DocumentFile file, @NonNull DocumentFile direcotry) {
        if (!file.exists() || file.getName() == null  || file.getType() == null){
            throw new IllegalArgumentException("The file argument must no be null and must exist, " +
                    "and must have a name, and must have a type");
        }
        if (!direcotry.exists()) {
            throw new IllegalArgumentException("The directory argument must exists");
        }
        InputStream inputStream;
        OutputStream outputStream;
        try {
            DocumentFile documentFile = direcotry.createFile(file.getType(), file.getName());
            inputStream = openInputStream(file);
            outputStream = openOutputStream(documentFile);
            IOUtils.copy(inputStream, outputStream);
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            return documentFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The target path is the app's external files directory plus the document's name. A document
     * without a name gives null and nothing is copied.
     */
    public File copyToExternalFilesDir(@NonNull DocumentFile file) {
        if (file.getName() != null) {
            String fullPath = App.getInstance()
                    .getExternalFilesDir(null)
                    .getAbsolutePath();
            File destiny = new File(fullPath, file.getName());
            return copyToFile(file, destiny);
        } else {
            return null;
        }
    }

    /**
     * FileOutputStream truncates a destiny that already exists, so its old content is replaced.
     */
    public File copyToFile(@NonNull DocumentFile srcFile, @NonNull File destiny) {
        if (!srcFile.exists() || srcFile.getName() == null) {
            throw new IllegalArgumentException("The file argument must no be null and must exist " +
                    "and  it must have a name.");
        }
        InputStream inputStream;
        OutputStream outputStream;
        try {
            inputStream = openInputStream(srcFile);
            outputStream = new FileOutputStream(destiny);
            IOUtils.copy(inputStream, outputStream);
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            return destiny;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes into the destiny document as it stands. The document is not created here, which is
     * why the check requires it to exist already.
     */
    public DocumentFile copyToDocument(@NonNull File file, @NonNull DocumentFile destiny) {
        if (!file.exists() || !destiny.exists() || destiny.getName() == null) {
            throw new IllegalArgumentException("The file argument must no be null and must exist " +
                    "and  it must have a name.");
        }
        OutputStream outputStream;
        InputStream inputStream;
        try {
            inputStream = new FileInputStream(file);
            outputStream = openOutputStream(destiny);
            IOUtils.copy(inputStream, outputStream);
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            return destiny;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the existing entry with this name in the default directory; when there is none, a
     * directory with that name is created, which is how getAttachmentsDirectory gets its folder.
     * Returns null when no default directory is available.
     */
    public DocumentFile getFile(String filename) {
        DocumentFile directory = getDefaultDirectory();
        if (directory == null) return null;
        DocumentFile file = directory.findFile(filename);
        if (file == null || !file.exists()) {
            file = directory.createDirectory(filename);
        }
        return file;
    }

    /**
     * Clearing the cache makes the next getDefaultUri call look up the new preference among the
     * persisted permissions.
     */
    public void setDefaultDirectory(Uri uri, Intent flags) {
        directoryUri = null;
        Prefs.putString("default_directory", uri.toString());
        takePermission(uri, flags);
    }

    public DocumentFile encryptFile(DocumentFile file,String password) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        if (file == null || !file.exists() || file.getName() == null) {
            throw new IllegalArgumentException("Invalid file. It must exist and have a name");
        }
        // The encrypted document is created beside the source, named after it with ".cryptMF"
        // appended.
        String filename = file.getName() + ".cryptMF";
        DocumentFile directory = file.getParentFile();
        if (directory == null || !directory.exists()) {
            throw new IllegalArgumentException("The file's parent cannot be null and must exist.");
        }
        DocumentFile encryptedFile = directory.createFile("", filename);
        FileInputStream inputStream = openInputStream(file);

        FileOutputStream outputStream = openOutputStream(encryptedFile);
        // The password's bytes, in the platform default charset, are used directly as the AES key,
        // so init throws InvalidKeyException unless there are 16, 24 or 32 of them.
        byte[] keyBytes = password.getBytes();
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);

        CipherOutputStream cipherOut = new CipherOutputStream(outputStream, cipher);
        // The source is read in chunks of 8 bytes and each chunk is passed through the cipher
        // stream.
        int BUFFER_SIZE = 8;
        byte[] buffer = new byte[BUFFER_SIZE];
        int position;
        while ((position = inputStream.read(buffer)) != -1) {
            cipherOut.write(buffer, 0, position);
        }
        cipherOut.flush();
        // Closing the cipher stream writes the final cipher block and also closes the underlying
        // output stream.
        cipherOut.close();
        inputStream.close();
        return encryptedFile;
    }

    public DocumentFile getAttachmentsDirectory() {
        return getFile("Attachments");
    }

    /**
     * Wraps the resolved tree URI as a DocumentFile, or returns null when no persisted permission
     * exists.
     */
    public DocumentFile getDefaultDirectory() {
        Uri uri = getDefaultUri();
        if (uri != null) return DocumentFile.fromTreeUri(App.getInstance(), uri);
        return null;
    }

    public Uri getDefaultUri() {
        // Any persisted permission at all is enough to continue, so permissions.get(0) below
        // always has an element.
        if (hasPermission()) {
            if (directoryUri == null) {
                List<UriPermission> permissions = getPersistedPermissions();
                String defaultDirectory = Prefs.getString("default_directory", null);
                // With no stored preference, the first persisted permission becomes the default
                // and is saved.
                if (defaultDirectory == null) {
                    defaultDirectory = permissions.get(0).getUri().toString();
                    Prefs.putString("default_directory", defaultDirectory);
                }
                // Only a permission whose URI string equals the stored one is cached. If none
                // matches, the method returns null and the search runs again on the next call.
                for (Iterator<UriPermission> iterator = permissions.iterator(); iterator.hasNext(); ) {
                    UriPermission permission = iterator.next();
                    if (defaultDirectory.equals(permission.getUri().toString())) {
                        directoryUri = permission.getUri();
                        break;
                    }
                }
            }
            return directoryUri;
        }
        return null;
    }

    public List<UriPermission> getPersistedPermissions() {
        return App.getInstance().getContentResolver().getPersistedUriPermissions();
    }

    public boolean hasPermission() {
        return !getPersistedPermissions().isEmpty();
    }

    public FileInputStream openInputStream(DocumentFile file) throws FileNotFoundException {
        if (file == null || !file.exists())
            throw new IllegalArgumentException("The file argument must no be null and must exist");
        return (FileInputStream) App.getInstance().getContentResolver().openInputStream(file.getUri());
    }

    public FileOutputStream openOutputStream(DocumentFile file) throws FileNotFoundException {
        if (file == null || !file.exists())
            throw new IllegalArgumentException("The file argument must no be null and must exist");
        return (FileOutputStream) App.getInstance().getContentResolver().openOutputStream(file.getUri());
    }

    public void takePermission(Uri uri, Intent flags) {
        // Keeps only the read and write grant bits from the result intent's flags, the only modes
        // a persistable grant accepts. For example, read plus write plus another flag becomes read
        // plus write.
        int takeFlags = flags.getFlags()
                & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        App.getInstance().getContentResolver().takePersistableUriPermission(uri, takeFlags);
    }

    /** Pasta inicial dos seletores de arquivo: a pasta padrão do app, se houver. */
    public Uri getStartDirectory() {
        return getDefaultUri();
    }

    /**
     * True only when a persisted permission matches the stored directory, whereas
     * hasDirectoryAccess is true whenever any persisted permission exists.
     */
    public boolean isDefaultDirectoryDefined() {
        return getDefaultUri() != null;
    }

    public boolean hasDirectoryAccess() {
        return hasPermission();
    }

    public File copyToLocalFile(@NonNull DocumentFile file) {
        return copyToExternalFilesDir(file);
    }
}
