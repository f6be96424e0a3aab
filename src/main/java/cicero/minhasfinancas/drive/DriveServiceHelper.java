/*
 * Wraps a Google Drive v3 client for backups and file uploads. getInstance builds a helper only
 * when the last signed-in Google account has granted both Drive scopes, and returns null
 * otherwise. Listing, deletion and the copy of a picked document run one at a time on a
 * single-thread executor and come back as Tasks. Uploads, folder lookup and folder creation block
 * the calling thread and report failure by returning null. When uploads or folder calls need
 * renewed consent, they store the recovery intent in the static recoveryIntent and show a
 * permission notification, so a screen can launch it later.
 */
package cicero.minhasfinancas.drive;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.util.NetworkUtil;
import cicero.minhasfinancas.util.Objects;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.annotation.Nullable;

import org.apache.commons.io.IOUtils;

public class DriveServiceHelper {
    /**
     * Static, so it is shared by every helper. It is written whenever an upload, folder call or
     * copy fails with a user-recoverable auth error, and holds the intent that asks the user to
     * grant access again.
     */
    public static Intent recoveryIntent;
    /**
     * Serves as the Drive spaces filter for both listings and as the parent id in
     * uploadToAppFolder, so files uploaded there land where listFiles and listBackupFiles search.
     */
    private String spaces = "appDataFolder";
    /**
     * One thread for all async calls of this instance, so queued tasks run one after another in
     * submission order.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Drive drive;
    /**
     * Opens DocumentFile content during uploads. copyToBackupFile uses the resolver of the context
     * it is given instead.
     */
    private ContentResolver contentResolver;

    public DriveServiceHelper(ContentResolver contentResolver, Drive driveService) {
        this.contentResolver = contentResolver;
        this.drive = driveService;
        String s = "root/" + App.getInstance().getString(R.string.app_name);
    }

    /** Cliente do Drive da conta conectada; nulo sem conta com acesso ao Drive. */
    @Nullable
    public static DriveServiceHelper getInstance(@Nullable Context context) {
        context = Objects.firstNonNull(context, App.getInstance());
        Set<Scope> requestScopes = new HashSet<>(2);
        requestScopes.add(new Scope("https://www.googleapis.com/auth/drive.appdata"));
        requestScopes.add(new Scope("https://www.googleapis.com/auth/drive.file"));

        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(context);
        // The account must hold both scopes. No account, or an account with only one of them,
        // yields null, so callers must handle a null helper.
        if (signInAccount != null && signInAccount.getGrantedScopes().containsAll(requestScopes)) {
            Set<String> scopes = new HashSet<>(2);
            scopes.add("https://www.googleapis.com/auth/drive.appdata");
            scopes.add("https://www.googleapis.com/auth/drive.file");
            // The credential asks for the same two scopes in string form and acts for the
            // signed-in account. The exponential back-off governs retries when fetching a token
            // throws an I/O error.
            GoogleAccountCredential credential =
                    GoogleAccountCredential.usingOAuth2(context,
                            scopes);
            credential.setBackOff(new ExponentialBackOff());
            credential.setSelectedAccount(signInAccount.getAccount());

            // Each request gets the credential plus the 3-minute timeouts added by withTimeouts.
            Drive googleDriveService =
                    new Drive.Builder(
                            AndroidHttp.newCompatibleTransport(),
                            new GsonFactory(),
                            withTimeouts(credential))
                            .setApplicationName("MyFinances")
                            // Servidor do Drive (preferência DRIVE_ROOT_URL; padrão: o do Google).
                            .setRootUrl(Prefs.getString("DRIVE_ROOT_URL", Drive.DEFAULT_ROOT_URL))
                            .build();
            return new DriveServiceHelper(context.getContentResolver(), googleDriveService);
        } else {
            return null;
        }
    }

    /**
     * Runs synchronously. Within this class it is reached only through deleteFileAsync, which
     * moves it onto the executor.
     */
    private Void deleteFile(String fileId) throws Exception {
        return drive.files().delete(fileId).execute();
    }

    /**
     * Lists only the configured space, oldest modification first. No page token is followed, so
     * only the first page of results comes back.
     */
    private FileList listFiles() throws Exception {
        return drive.files()
                .list()
                .setSpaces(spaces)
                .setOrderBy("modifiedTime")
                .execute();
    }

    /**
     * Keeps files whose MIME type contains either the SQLite or the XML string, at most 200 per
     * page, ordered by creation time. Like listFiles, it reads just the first page.
     */
    private FileList listBackupFiles() throws Exception {
        return drive.files().list()
                .setQ("(mimeType contains 'application/x-sqlite3' or mimeType contains 'application/xml')")
                .setSpaces(spaces)
                .setPageSize(200)
                .setOrderBy("createdTime ")
                .execute();
    }

    /**
     * Decorates the credential. The credential sets up each request first, then connect and read
     * timeouts are set to 180000 ms, so they replace any the credential may have set.
     */
    private static HttpRequestInitializer withTimeouts(HttpRequestInitializer requestInitializer) {
        return httpRequest -> {
            requestInitializer.initialize(httpRequest);
            httpRequest.setConnectTimeout(180_000);// 3 min
            httpRequest.setReadTimeout(180_000);
        };
    }

    /**
     * Shared upload path. With both file and documentFile null it returns null without contacting
     * Drive. Otherwise it returns the new Drive file id, or null on any failure, so callers test
     * the result instead of catching exceptions.
     */
    private String uploadFile(String fileName, String mimeType, File file, DocumentFile documentFile,
                          MediaHttpUploaderProgressListener mediaHttpUploaderProgressListener, String... folderIds) {
        if (file == null && documentFile == null) {
            return null;
        }

        // The modified time is the device clock at upload time, not the source file's own time.
        com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File()
                .setName(fileName)
                .setModifiedTime(new DateTime(org.joda.time.DateTime.now().getMillis()))
                .setMimeType(mimeType);
        // With no parents set, Drive places the new file in the user's root folder.
        if (folderIds != null && folderIds.length > 0) {
            fileMetadata.setParents(Arrays.asList(folderIds));
        }
        AbstractInputStreamContent inputStreamContent;
        // A local File wins if both are given; otherwise the DocumentFile is streamed through the
        // content resolver.
        if (file != null) {
            inputStreamContent = new FileContent(mimeType, file);
        } else {
            inputStreamContent = new DocumentFileContent(mimeType, documentFile, contentResolver);
        }
        try {
            com.google.api.services.drive.model.File result;
            Drive.Files.Create create = this.drive.files().create(fileMetadata, inputStreamContent);
            MediaHttpUploader mediaHttpUploader = create.getMediaHttpUploader();
            mediaHttpUploader.setProgressListener(mediaHttpUploaderProgressListener);
            // 256 KiB chunks, the unit resumable uploads work in. The progress listener fires as
            // each chunk completes, so a 1 MiB backup reports about four steps.
            mediaHttpUploader.setChunkSize(262144);
            // Only the id field is requested, so the result carries nothing else.
            result = create.setFields("id").execute();
            if (result != null) {
                return result.getId();
            }
        } catch (UserRecoverableAuthIOException e) {
            // After keeping the intent and notifying the user, the method falls through to return
            // null.
            recoveryIntent = e.getIntent();
            NotificationManager.getInstance().showDriveBackupPermissionNeeded(App.getInstance());
        } catch (Exception e) {
            // Failures while offline are expected, so they are not reported.
            if(!NetworkUtil.isNetworkAvailable()){
                return null;
            }
            // A full Drive is recognised by its message text and remembered in the
            // storageQuotaExceeded preference instead of being reported as a crash.
            if (e.getMessage() != null && e.getMessage().contains("The user's Drive storage quota has been exceeded.")) {
                Prefs.putBoolean("storageQuotaExceeded", true);
            } else {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return null;
    }

    /**
     * Opens the system document picker for openable documents. The type is a wildcard so that
     * EXTRA_MIME_TYPES can narrow the choice to the given types.
     */
    public Intent createOpenDocumentIntent(String... mimeTypes) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        return intent;
    }

    /**
     * Creates the folder synchronously and returns its id, or null after an auth or I/O failure.
     * It does not look for an existing folder first, so repeated calls create duplicates;
     * findOrCreateFolder reuses one.
     */
    public String createFolder(String name, String... parentIds) {
        com.google.api.services.drive.model.File metaData = new com.google.api.services.drive.model.File();
        metaData.setName(name);
        metaData.setMimeType("application/vnd.google-apps.folder");
        if (parentIds != null && parentIds.length > 0) {
            metaData.setParents(Arrays.asList(parentIds));
        }

        try {
            com.google.api.services.drive.model.File folder = this.drive.files().create(metaData).setFields("id").execute();
            return folder.getId();
        } catch (UserRecoverableAuthIOException e) {
            recoveryIntent = e.getIntent();
            NotificationManager.getInstance().showDriveBackupPermissionNeeded(App.getInstance());
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    public Task<Void> deleteFileAsync(String fileId) {
        // A deletion error surfaces as a failed Task rather than being caught here.
        return Tasks.call(executor, () -> deleteFile(fileId));
    }

    public String findOrCreateFolder(String name, String... parentIds) {
        try {
            // escape the name so it stays a literal inside the Drive query
            String safeName = name == null ? null : name.replace("\\", "\\\\").replace("'", "\\'");
            // The query filters only on folder type, name and trash state, not on parentIds. Any
            // untrashed folder with that name that the app can see is reused, and parentIds only
            // matter when a new folder has to be created.
            String query = "trashed = false and mimeType = 'application/vnd.google-apps.folder'" +
                    "and name = '" + safeName + "'";
            FileList result = this.drive.files().list().setQ(query).execute();
            // With several matches the first one returned is used; the list request sets no order.
            if (result != null && result.getFiles() != null && !result.getFiles().isEmpty()) {
                return result.getFiles().get(0).getId();
            }
            // createFolder handles its own errors and may itself return null.
            return createFolder(name, parentIds);
        } catch (UserRecoverableAuthIOException e) {
            recoveryIntent = e.getIntent();
            NotificationManager.getInstance().showDriveBackupPermissionNeeded(App.getInstance());
        } catch (Exception ignored) {
        }
        // Other lookup failures are dropped silently and also end here with null.
        return null;
    }

    public Drive getDrive() {
        return drive;
    }


    /**
     * Resolves with the copied file, or with null if the copy failed. A missing cursor or empty
     * row throws an IOException out of the callable, so the Task fails instead.
     */
    public Task<java.io.File> copyToBackupFile(Context context, Uri selectedFileUri) {
        return Tasks.call(executor, () -> {

            String name;
            try (Cursor returnCursor = context.getContentResolver().
                    query(selectedFileUri, null, null, null, null)) {
                if (returnCursor == null || !returnCursor.moveToFirst()) {
                    throw new IOException("Empty cursor returned for file.");
                } else {
                    // The copy keeps the name the provider shows to the user for the picked
                    // document.
                    int nameIndex = returnCursor.getColumnIndex("_display_name");
                    name = returnCursor.getString(nameIndex);
                }
            }
            try {
                File backupDir = new File(context.getFilesDir() + "/backup/");
                // mkdir returns false when the directory already exists, so false here is not an
                // error.
                boolean created = backupDir.mkdir();
                if (created) {
                    Log.d("DriveService", "Pasta backup interno criada");
                }
                java.io.File backupFile = new java.io.File(context.getFilesDir() + "/backup/" + name);
                // The name comes from another app, so the resolved path must stay inside the
                // backup directory. A name like ../shared_prefs/x.xml resolves outside and is
                // rejected. The trailing separator also keeps a sibling path such as backup2 from
                // passing the prefix test.
                if (!backupFile.getCanonicalPath().startsWith(backupDir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid file name.");
                }
                InputStream inputStream = context.getContentResolver().openInputStream(selectedFileUri);
                OutputStream outputStream = new FileOutputStream(backupFile);
                // If the provider gives no input stream, nothing is copied and the Task resolves
                // with null.
                if (inputStream != null) {
                    int read = 0;
                    byte[] bytes = new byte[8192];
                    // Copies in 8 KiB blocks until read returns -1 at the end of the stream.
                    while ((read = inputStream.read(bytes)) != -1) {
                        outputStream.write(bytes, 0, read);
                    }
                    IOUtils.closeQuietly(inputStream);
                    IOUtils.closeQuietly(outputStream);
                    return backupFile;
                }
            } catch (UserRecoverableAuthIOException e) {
                recoveryIntent = e.getIntent();
                NotificationManager.getInstance().showDriveBackupPermissionNeeded(App.getInstance());
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return null;
        });
    }

    public Task<FileList> listFilesAsync() {
        return Tasks.call(executor, this::listFiles);
    }

    public Task<FileList> listBackupFilesAsync() {
        return Tasks.call(executor, this::listBackupFiles);
    }

    public String uploadDocumentFile(String fileName, String mimeType, DocumentFile file,
                                 MediaHttpUploaderProgressListener mediaHttpUploaderProgressListener, String... folderIds) {
        return uploadFile(fileName, mimeType, null, file, mediaHttpUploaderProgressListener, folderIds);
    }

    public String uploadLocalFile(String fileName, String mimeType, File file,
                                  MediaHttpUploaderProgressListener mediaHttpUploaderProgressListener, String... folderIds) {
        return uploadFile(fileName, mimeType, file, null, mediaHttpUploaderProgressListener, folderIds);
    }

    public String uploadToAppFolder(String fileName, String mimeType, File file,
                                    MediaHttpUploaderProgressListener mediaHttpUploaderProgressListener) {
        // Passes the spaces value as the parent, which Drive reads as the app data folder alias.
        // The file stays hidden from the user's Drive but is found by listFiles.
        return uploadFile(fileName, mimeType, file, null, mediaHttpUploaderProgressListener, spaces);
    }

    /** Arquivos da pasta do app no Drive, do mais antigo ao mais novo. */
    public Task<FileList> queryFiles() {
        return listFilesAsync();
    }

    public Drive getDriveService() {
        // Returns the same client as getDrive.
        return getDrive();
    }

    public Intent createFilePickerIntent(String... mimeTypes) {
        // Same intent as createOpenDocumentIntent.
        return createOpenDocumentIntent(mimeTypes);
    }

    /** Copia o backup escolhido no seletor para a pasta interna de backups. */
    public Task<java.io.File> downloadFile(Context context, Uri fileUri) {
        return copyToBackupFile(context, fileUri);
    }
}
