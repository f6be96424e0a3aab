/*
 * Backs up the database and restores it through the backup settings screen and BackupManager, and
 * checks three outcomes. A restore brings back an expense deleted after the backup. Sharing the
 * last backup hands out a content uri. A backup whose copy into a chosen documents folder fails
 * yields no backup. The last test registers PastaCheia under its own authority and points the
 * app's default directory at a tree on it. The app's document calls then reach that provider's
 * in-memory map, and every write fails in its openFile.
 */
package cicero.minhasfinancas.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.preference.PreferenceActivity;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cicero.minhasfinancas.activity.configuracao.ConfiguracoesBackupActivity;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.manager.AppDirectoryManager;
import cicero.minhasfinancas.manager.BackupManager;

/** A backup file opened (VIEW) in the backup settings and restored: the expense deleted after the backup is back. */
public class BackupRestoreTest extends BackupTestBase {

    @Test
    public void restaurarBackupTrazDeVoltaDespesaExcluida() {
        // Records one expense, Mercado at 150.5, the row the backup must carry and the restore
        // must bring back.
        novaDespesa(lista(), "Mercado", 150.5);
        // The app's plain copy of the database (.mf). The encrypted backups (.cryptMF) are written and
        // read with different placeholder keys, so they can't be restored (see DriveBackupTest).
        File backup = BackupManager.getInstance().createLocalBackup();
        // Null is checked first, so a failed backup fails this assertion instead of throwing a
        // NullPointerException on getName.
        assertTrue(backup != null && backup.getName().endsWith(".mf"));

        // The expense is deleted through the data layer by the origin id of the month's first
        // expense, so no screen takes part in the deletion.
        Despesas despesas = new Despesas();
        despesas.deleteByOrigin(doMes().get(0).getIdOrigem(), false);
        // The data access is disposed before the restore touches the database file.
        despesas.dispose();
        // The month is empty now, so any expense found after the restore can only have come from
        // the backup.
        assertEquals(0, doMes().size());

        // A VIEW intent with the backup's file uri opens the backup settings the way another app
        // would hand it the file. The screen answers with a confirmation dialog, and its positive
        // button starts the restore.
        open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(backup), app, ConfiguracoesBackupActivity.class));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the restore's background work and main-looper messages finish before the
        // month is read again.
        settle();

        // Exactly one expense, with the description and value recorded before the backup. The
        // 0.001 tolerance absorbs floating-point rounding of the stored double.
        List<Despesa> restauradas = doMes();
        assertEquals(1, restauradas.size());
        assertEquals("Mercado", restauradas.get(0).getDescricao());
        assertEquals(150.5, restauradas.get(0).getValor(), 0.001);
    }

    /** "Share last backup" hands the backup over as a content:// uri: a file:// uri leaving the app throws on Android 7+. */
    @Test
    public void compartilharUltimoBackupEnviaUriDeConteudo() throws Exception {
        // a backup the app made before, in its backup folder
        assertTrue(new File(BackupManager.getInstance().getBackupDirectory(), "backup-2024-5-1-23-0-0.mf.cryptMF").createNewFile());
        // The default directory is set to a documents tree uri as if it had been picked in the
        // system folder picker, with the read and write grants such a pick carries.
        AppDirectoryManager.getInstance().setDefaultDirectory(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMF"),
                new Intent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

        // The settings screen is a PreferenceActivity, so the click is delivered straight to
        // onPreferenceTreeClick with the preference found by its key.
        PreferenceActivity tela = (PreferenceActivity) open(new Intent(app, ConfiguracoesBackupActivity.class));
        tela.onPreferenceTreeClick(tela.getPreferenceScreen(), tela.findPreference("KEY_COMPARTILHAR_ULTIMO_BACKUP"));

        // The started intent wraps the send intent in EXTRA_INTENT, as Intent.createChooser does,
        // and the shared file sits in that intent's EXTRA_STREAM.
        Intent envio = shadowOf(tela).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the scheme is checked, so any content authority passes, while a file uri fails.
        assertEquals("content", ((Uri) envio.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    /** A backup whose copy into the chosen folder fails (a full disk) is not handed over as a backup, nor left there. */
    @Test
    public void copiaQueFalhaNaPastaEscolhidaNaoViraBackup() {
        // Gives the database a row, so the backup has content to copy.
        novaDespesa(lista(), "Mercado", 150.5);
        ProviderInfo info = new ProviderInfo();
        info.authority = "pasta.cheia";
        // Registers PastaCheia under the authority pasta.cheia, so content resolver calls on uris
        // with that authority reach this instance.
        Robolectric.buildContentProvider(PastaCheia.class).create(info);
        // MF is the only document the provider starts with, so the default directory resolves to
        // that tree root.
        AppDirectoryManager.getInstance().setDefaultDirectory(DocumentsContract.buildTreeDocumentUri(info.authority, "MF"),
                new Intent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

        // Null is expected because every openFile on the provider throws, so the copy can never be
        // written.
        assertNull(BackupManager.getInstance().createBackup());
        // Zero entries means nothing the backup created in the folder outlived the failure.
        assertEquals(0, BackupManager.getInstance().getBackupFolder().listFiles().length);
    }

    /** The chosen folder, as the documents app serves it: documents are created, listed and deleted, but writing into one fails. */
    public static class PastaCheia extends ContentProvider {
        /**
         * Document ids are slash-separated paths under the root id MF, each mapped to its MIME
         * type. The linked map keeps insertion order, which is the order query lists them in.
         */
        private final Map<String, String> docs = new LinkedHashMap<>(Collections.singletonMap("MF", Document.MIME_TYPE_DIR));

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A uri ending in /children asks for the documents one level below this id. Any other
            // uri asks for the single row whose id equals it.
            String id = DocumentsContract.getDocumentId(uri);
            List<String> ids = new ArrayList<>();
            for (String doc : docs.keySet())
                if (uri.getPath().endsWith("/children") ? doc.startsWith(id + "/") && doc.indexOf('/', id.length() + 1) < 0 : doc.equals(id)) ids.add(doc);
            // The cursor uses the caller's projection. MatrixCursor's row builder fills only the
            // columns in it and skips the rest.
            MatrixCursor rows = new MatrixCursor(projection);
            // The display name is the part after the last slash, and the modified time is the
            // clock at each query.
            for (String doc : ids) rows.newRow().add(Document.COLUMN_DOCUMENT_ID, doc).add(Document.COLUMN_DISPLAY_NAME, doc.substring(doc.lastIndexOf('/') + 1))
                    .add(Document.COLUMN_MIME_TYPE, docs.get(doc)).add(Document.COLUMN_LAST_MODIFIED, System.currentTimeMillis());
            return rows;
        }

        /** DocumentsContract's createDocument and deleteDocument. */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            // Both methods pass the target uri in EXTRA_URI: for a create it is the parent folder,
            // for a delete the document itself.
            Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
            String id = DocumentsContract.getDocumentId(uri);
            Bundle out = new Bundle();
            if (method.equals("android:createDocument")) {
                // The new id joins the parent id and the display name. A second create with the
                // same name overwrites that entry instead of adding another.
                String novo = id + "/" + extras.getString(Document.COLUMN_DISPLAY_NAME);
                docs.put(novo, extras.getString(Document.COLUMN_MIME_TYPE));
                // The returned uri is built on the same tree, so the caller can open or delete the
                // new document through it.
                out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(uri, novo));
            } else if (method.equals("android:deleteDocument")) {
                // Removing an id that is not stored leaves the map unchanged.
                docs.remove(id);
            }
            // Any other method name gets an empty bundle back.
            return out;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opening for reading or writing fails the same way, so no byte reaches any document.
            throw new FileNotFoundException("No space left on device");
        }

        /**
         * The plain table operations do nothing and report no type, no uri and no changed rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
