/*
 * Lists the files of the app's Drive folder, lets the user walk its subfolders, and downloads a
 * tapped file either to restore it as a backup or to open it. onCreate resolves the starting
 * folder and wires the adapter's folder-change and file-click listeners. The first listing waits
 * for onConnected, once the Google API client is ready. Every listing request, the first and each
 * folder change, reports to the shared metadataResult callback, which refills the adapter. A
 * progress dialog opened before each request is closed by that callback or by onConnectionFailed.
 */
package cicero.minhasfinancas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.ResultsAdapter;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.GoogleDrive;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.drive.RetrieveDriveFileContentsAsyncTask;
import cicero.minhasfinancas.entity.DriveItem;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;

import java.io.File;

public class ActListFilesDrive extends ActBaseDrive {

    private ResultsAdapter mResultsAdapter;
    private ListView mResultsListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_listfiles_drive);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        App.ProgressDialogShow(this, getString(R.string.loading));

        final GoogleDrive gDrive = new GoogleDrive();
        // The GoogleDrive helper is only needed to find the starting folder's id, so it is
        // disposed right after the lookup.
        DriveId driveId = gDrive.getDriveIdFolder(DriveItem.TIPO_MINHAS_FINANCAS_APP);
        gDrive.Dispose();

        // A missing app folder marks the preference PRIMEIRA_CONN_DRIVE as true and closes this
        // screen.
        if (driveId == null) {
            Preferencias.setBooleanPreference("PRIMEIRA_CONN_DRIVE", true);
            finish();
        }

        mResultsListView = (ListView) findViewById(R.id.listViewResults);
        mResultsAdapter = new ResultsAdapter(this, driveId);
        // The adapter reports a move into a subfolder with that folder's DriveId; listing it
        // reuses metadataResult, which swaps the adapter contents when the children arrive.
        mResultsAdapter.setOnChangeFolderListener(new ResultsAdapter.OnChangeFolderListener() {
            @Override
            public void onChangeFolder(final DriveId driveId) {
                App.ProgressDialogShow(ActListFilesDrive.this, getString(R.string.loading));
                try {
                    DriveFolder folder = Drive.DriveApi.getFolder(getGoogleApiClient(), driveId);
                    folder.listChildren(getGoogleApiClient()).setResultCallback(metadataResult);
                } catch (Exception e) {
                }
            }
        });

        // isBackup comes from the adapter and decides what happens to the downloaded file.
        mResultsAdapter.setOnFileClickListener(new ResultsAdapter.OnFileClickListener() {
            @Override
            public void onFileClick(Metadata meta, final boolean isBackup) {
                if (!App.isNetworkAvailable())
                    App.showAppMsg(ActListFilesDrive.this, getString(R.string.erro_conexao), Style.ALERT);
                else {
                    // The file is downloaded into the app cache under its Drive title, so a later
                    // download of a file with the same title lands on the same path.
                    RetrieveDriveFileContentsAsyncTask task = new RetrieveDriveFileContentsAsyncTask(ActListFilesDrive.this, meta.getDriveId().getResourceId(),
                            androidx.documentfile.provider.DocumentFile.fromFile(new File(getCacheDir(), meta.getTitle())));
                    task.setOnPostExecuteListener(new RetrieveDriveFileContentsAsyncTask.OnPostExecuteListener() {
                        @Override
                        public void onResult(androidx.documentfile.provider.DocumentFile documentFile) {
                            File file = new File(documentFile.getUri().getPath());
                            if (isBackup) {
                                Intent it = new Intent(ActListFilesDrive.this, ActBackupRestore.class);
                                // The restore screen gets the folder and the file name separately;
                                // the folder path always ends in a slash, for example
                                // "/data/.../cache/" with DBNAME "backup.db".
                                it.putExtra("DBPATH", file.getParent() + "/");
                                it.putExtra("DBNAME", file.getName());
                                startActivity(it);
                            } else
                                App.launchIntentOpenFile(ActListFilesDrive.this, file);
                        }
                    });
                    task.execute();
                }
            }
        });
        mResultsListView.setAdapter(mResultsAdapter);
    }

    @Override
    public void onBackPressed() {
        // The adapter keeps the breadcrumb of visited folders; a false result means there is no
        // parent to go back to, so the normal back behaviour closes the screen.
        boolean result = mResultsAdapter.backBrudcrump();
        if (result == false)
            super.onBackPressed();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);

        // The first listing is requested here rather than in onCreate because the client must be
        // connected; currentFolder is the folder the adapter is showing.
        DriveFolder folder = Drive.DriveApi.getFolder(getGoogleApiClient(), mResultsAdapter.currentFolder());
        folder.listChildren(getGoogleApiClient()).setResultCallback(metadataResult);
    }

    /**
     * The dialog is dismissed first so it closes on both success and failure; a failed listing
     * leaves the adapter's current items in place.
     */
    private final ResultCallback<DriveApi.MetadataBufferResult> metadataResult = new ResultCallback<DriveApi.MetadataBufferResult>() {
        @Override
        public void onResult(DriveApi.MetadataBufferResult result) {

            App.ProgressDialogDimiss();

            if (!result.getStatus().isSuccess()) {
                App.showAppMsg(ActListFilesDrive.this, getString(R.string.erro_listar_items_drive), Style.ALERT);
                return;
            }
            // Clearing before appending replaces the previous folder's entries instead of adding
            // to them.
            mResultsAdapter.clear();
            mResultsAdapter.append(result.getMetadataBuffer());
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        super.onConnectionFailed(result);
        // This closes the loading dialog opened in onCreate, whose listing can no longer arrive.
        App.ProgressDialogDimiss();
        App.showAppMsg(ActListFilesDrive.this, getString(R.string.erro_conexao), Style.ALERT);
    }
}
