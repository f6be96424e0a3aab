/*
 * Builds or repairs a fixed folder tree on the user's Google Drive in the background and records
 * each folder's Drive id in the local database. doInBackgroundConnected first calls
 * validarEstruturaExistente, which looks for a folder titled with the app name plus " App", lists
 * its children, records the four required subfolders it finds and creates the missing ones. Only
 * when no existing root was found and listed does it create a new root under the Drive root, then
 * the four subfolders in order, stopping at the first failure. Every folder found or created is
 * recorded through saveDriveItem. On success onPostExecute may upload a readme text file, then
 * closes the dialog and notifies the listener.
 */
package cicero.minhasfinancas.drive;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.GoogleDrive;
import cicero.minhasfinancas.entity.DriveItem;

import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import org.joda.time.LocalDateTime;

@SuppressWarnings("ALL")
public class CreateStructureAsyncTask  extends ApiClientAsyncTask<Void, Integer, Boolean>{
    private static String TAG = "MF Criar Estrutura Drive";
    /**
     * Folder titles are filled in by the constructor from string resources; being static, each new
     * instance overwrites the values that all instances read.
     */
    private static String FOLDER_APP_DRIVE = "";
    private static String FOLDER_GRAFICOS_DRIVE = "";
    private static String FOLDER_GASTOS_DRIVE = "";
    private static String FOLDER_GANHOS_DRIVE = "";
    private static String FOLDER_BACKUPS = "";

    private OnPostExecuteListener onPostExecuteListener;
    /**
     * Readme title is the resource text plus ".txt"; validation compares each child title against
     * it to learn whether the readme is already on Drive.
     */
    private String FILE_TITLE_README;
    private ProgressDialog progressDialog;
    /**
     * Cleared by validation when a child with the readme title exists, so onPostExecute does not
     * upload a second copy.
     */
    private boolean createReadmeFile = true;
    /**
     * Set when an existing root was found and its children listed, so a failed subfolder creation
     * does not lead to a second root being built.
     */
    private boolean raizExistenteEncontrada = false;

    public OnPostExecuteListener getOnPostExecuteListener() {
        return onPostExecuteListener;
    }

    public void setOnPostExecuteListener(OnPostExecuteListener onPostExecuteListener) {
        this.onPostExecuteListener = onPostExecuteListener;
    }

    /**
     * Called at the end of onPostExecute with the task's result, after the readme upload has been
     * started and the dialog dismissed.
     */
    public static interface OnPostExecuteListener {
        public void onPostExecute(Boolean result);
    }

    public CreateStructureAsyncTask(Context context) {
        super(context);
        // The validation query searches for exactly this title, so the created root and the
        // searched root always share one name.
        FOLDER_APP_DRIVE= context.getString(R.string.app_name) + " App";
        FOLDER_BACKUPS = context.getString(R.string.backup);
        FOLDER_GANHOS_DRIVE= context.getString(R.string.ganhos);
        FOLDER_GASTOS_DRIVE= context.getString(R.string.gastos);
        FOLDER_GRAFICOS_DRIVE= context.getString(R.string.graficos);
        FILE_TITLE_README = getContext().getString(R.string.aviso_google_drive_pastas_titulo) +".txt";
    }

    /**
     * With the one-argument constructor progressDialog stays null and every progress call below is
     * skipped.
     */
    public CreateStructureAsyncTask(Context context, boolean showProgress) {
        this(context);
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setMessage(context.getString(R.string.criando_estrutura));
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (this.progressDialog != null){
            // Published values run from 0 to 5: validation publishes 1 to 5, and the creation path
            // restarts at 0 and adds one for the root and one for each of the four subfolders.
            this.progressDialog.setMax(6);
            this.progressDialog.setProgress(0);
            this.progressDialog.show();
        }
    }

    public void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (this.progressDialog != null){
            // Only the first published value is used.
            this.progressDialog.setProgress(progress[0]);
        }
    }

    @Override
    protected Boolean doInBackgroundConnected(Void... params) {

        // A root is built from scratch only if validation failed before listing an existing root's
        // children. Example: root found and listed but creating a missing subfolder fails, so the
        // result is false with the flag true and no second root is made; root not found at all, so
        // the result is false with the flag false and a new tree is built.
        boolean result = validarEstruturaExistente();
        if(result==false && !raizExistenteEncontrada){
            Log.d(TAG,"Estrutura nao existe.");
            Log.d(TAG,"Criando estrutura...");
            int count=0;
            publishProgress(count);
            MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                    .setTitle(FOLDER_APP_DRIVE).build();
            DriveFolder root = Drive.DriveApi.getRootFolder(getGoogleApiClient());
            // await blocks this thread until Drive answers, so these calls must stay off the UI
            // thread.
            DriveFolder.DriveFolderResult driveFolderMFResult = root.createFolder(getGoogleApiClient(), changeSet).await();
            publishProgress(++count);
            if (!driveFolderMFResult.getStatus().isSuccess()) {
                Log.e(TAG,"Erro ao criar " + FOLDER_APP_DRIVE );
                return false;
            }
            final String drive_id = (driveFolderMFResult.getDriveFolder().getDriveId().encodeToString());
            Log.d(TAG,FOLDER_APP_DRIVE + " criado: " + drive_id);
            // The root is recorded before any subfolder is created, so it stays recorded even if a
            // later creation fails.
            saveDriveItem(drive_id, FOLDER_APP_DRIVE, DriveItem.TIPO_MINHAS_FINANCAS_APP);
            DriveId folderMF = driveFolderMFResult.getDriveFolder().getDriveId();
            // folders and tipos are parallel arrays: entry i of one goes with entry i of the
            // other, in the same order validation uses.
            String[] folders = {FOLDER_BACKUPS,FOLDER_GANHOS_DRIVE,FOLDER_GASTOS_DRIVE,FOLDER_GRAFICOS_DRIVE};
            Integer[] tipos = {DriveItem.TIPO_BACKUP,DriveItem.TIPO_GANHOS,DriveItem.TIPO_GASTOS,DriveItem.TIPO_GRAFICOS};
            result = true;
            // result is part of the loop condition, so the first failed creation ends the loop and
            // later folders are not tried; progress is still published for the failed attempt.
            for (int i = 0; i < folders.length && result; i++){
                result = createFolder(folderMF,folders[i],tipos[i]);
                publishProgress(++count);
            }
        }
        return result;
   }

    @Override
    public void onPostExecute(Boolean result) {
        // The readme is sent only on success and only when validation did not already see it among
        // the root's children.
        if (!result) {
            Log.e(TAG,"Nao foi possivel criar toda a estrutura");
        }else{
            if (this.createReadmeFile){
                // The local variable has the same name as its class; the next line's .new uses
                // this instance, as FileDrive is an inner class needing an enclosing object. The
                // upload runs as a separate task that this one does not wait for.
                SendFileToDriveAsyncTask SendFileToDriveAsyncTask = new SendFileToDriveAsyncTask(getContext());
                SendFileToDriveAsyncTask.FileDrive fd = SendFileToDriveAsyncTask.new FileDrive();
                fd.setTitle(this.FILE_TITLE_README);
                fd.setText(getContext().getString(R.string.aviso_google_drive_pastas_texto));
                SendFileToDriveAsyncTask.execute(fd);
            }
        }

        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

        if (getOnPostExecuteListener() != null)
            getOnPostExecuteListener().onPostExecute(result);
    }

    /**
     * Returns true only when the root folder is found and every missing subfolder was created;
     * false sends the caller to build the whole structure from scratch, unless an existing root
     * was already validated. Any exception also yields false.
     */
    private boolean validarEstruturaExistente(){
        boolean result = true;
        Log.d(TAG,"Verificando estrutura no drive do usuario...");
        try {
            publishProgress(1);
            // The query matches by title alone; when several folders share the title only the
            // first one returned is used.
            Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, FOLDER_APP_DRIVE)).build();
            DriveApi.MetadataBufferResult resultMetadata = Drive.DriveApi.query(getGoogleApiClient(), query).await();
            if (resultMetadata.getStatus().isSuccess()) {
                Log.d(TAG, "Estrutura existe!");
                Log.d(TAG,"Validando estrutura...");
                MetadataBuffer mb = resultMetadata.getMetadataBuffer();
                // An empty result leaves raizExistenteEncontrada false, so the caller builds a new
                // root.
                if (mb.getCount() > 0) {
                    Metadata folderMetadata = mb.get(0);
                    publishProgress(2);
                    DriveFolder driveFolder = Drive.DriveApi.getFolder(getGoogleApiClient(), folderMetadata.getDriveId());
                    DriveApi.MetadataBufferResult driveApiMetadataBufferResult = driveFolder.listChildren(getGoogleApiClient()).await();
                    if (!driveApiMetadataBufferResult.getStatus().isSuccess()) {
                        Log.e(TAG,"Estrutura existente nao possui pastas aninhadas. Criacao sera feita do zero!");
                        result = false;
                    } else {
                        MetadataBuffer metadataBufferChildrens = driveApiMetadataBufferResult.getMetadataBuffer();
                        String[] foldersRequired = {FOLDER_BACKUPS, FOLDER_GANHOS_DRIVE, FOLDER_GASTOS_DRIVE, FOLDER_GRAFICOS_DRIVE};
                        Integer[] tipos = {DriveItem.TIPO_BACKUP, DriveItem.TIPO_GANHOS, DriveItem.TIPO_GASTOS, DriveItem.TIPO_GRAFICOS};
                        // 1 marks a required folder already found among the children
                        Integer[] bitsValidation = {0, 0, 0, 0};
                        publishProgress(3);
                        Log.d(TAG,"Validando filhos:  "  + metadataBufferChildrens.getCount());
                        for (int i = 0; i  < metadataBufferChildrens.getCount(); i++) {
                            Metadata md = metadataBufferChildrens.get(i);
                            Log.d(TAG,"FILHO "+ i +":  " + md.getTitle());
                            // Each child is checked against the readme title as well as the four
                            // folder titles.
                            if (md.getTitle().equals(FILE_TITLE_README)) {
                                this.createReadmeFile = false;
                            }
                            for (int j = 0; j < foldersRequired.length; j++) {
                                // The zero check means duplicates count once: if two children
                                // carry the same required title only the first is recorded.
                                if (bitsValidation[j] == 0 && metadataBufferChildrens.get(i).getTitle().equals(foldersRequired[j])) {
                                    bitsValidation[j] = 1;
                                    Log.i(TAG, "Pasta \"" + foldersRequired[j] + "\" encontrada!");
                                    saveDriveItem(md.getDriveId().encodeToString(), md.getTitle(), tipos[j]);
                                }
                            }
                        }
                        publishProgress(4);
                        // Set before any missing folder is created, so a failed creation below
                        // cannot make the caller build a second root.
                        this.raizExistenteEncontrada = true;
                        // Missing folders are created in required order; result in the condition
                        // stops at the first failure, leaving later missing folders uncreated.
                        for (int i = 0; i < bitsValidation.length && result; i++) {
                            if (bitsValidation[i] == 0) {
                                Log.i(TAG, "Criando pasta \"" + foldersRequired[i] + "\" ...");
                                result = createFolder(folderMetadata.getDriveId(), foldersRequired[i], tipos[i]);
                            }
                        }
                        metadataBufferChildrens.close();
                        publishProgress(5);
                        Log.d(TAG,"Salvando pasta principal no banco local...");
                        // The root is recorded even when a subfolder creation above failed.
                        saveDriveItem(folderMetadata.getDriveId().encodeToString(), folderMetadata.getTitle(), DriveItem.TIPO_MINHAS_FINANCAS_APP);
                        Log.i(TAG,"Estrutura existente validada!");
                    }
                } else {
                    result = false;
                }
                mb.close();
            } else {
                result = false;
            }
        } catch (Exception error) {
            // Any exception yields false; raizExistenteEncontrada keeps whatever value it had, so
            // an exception after it was set still prevents a rebuild.
            result = false;
            Log.e(TAG,"ERROR: " + error.getMessage());
        }
        return result;
    }

    /**
     * Gets a handle for the parent id, creates a child folder with the given title, and records
     * the new id with tipo only when Drive reports success; a failed status returns false with
     * nothing saved.
     */
    private boolean createFolder(DriveId parrentDriveId,String folderName, int tipo){
        boolean result;
        DriveFolder driveFolder = Drive.DriveApi.getFolder(getGoogleApiClient(), parrentDriveId);
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(folderName).build();
        DriveFolder.DriveFolderResult driveFolderMFResult = driveFolder.createFolder(getGoogleApiClient(), changeSet).await();
        if (!driveFolderMFResult.getStatus().isSuccess()) {
            Log.e(TAG,"Erro ao criar " + folderName);
            result = false;
        }else{
            saveDriveItem(driveFolderMFResult.getDriveFolder().getDriveId().encodeToString(),folderName,tipo);
            result = true;
        }

        return  result;
    }
   /**
    * Records one folder entry stamped with the current local time, using a fresh GoogleDrive
    * instance that is disposed right after saving.
    */
   private DriveItem saveDriveItem(String drive_id,String name,int tipo) {
        DriveItem item = new DriveItem();
        item.setDriveId(drive_id);
        item.setName(name);
        item.setData(LocalDateTime.now().toDate());
        item.setTipoItem(tipo);
        item.setFolder(true);

        GoogleDrive gd = new GoogleDrive();
        gd.salvar(item);
        gd.Dispose();
        return item;
    }
}
