/*
 * Lists the children of a Google Drive folder as file rows and lets the user move between folders.
 * The adapter keeps a path of folder DriveIds that begins at the folder given to the constructor.
 * Tapping a folder pushes it onto the path and backBrudcrump pops it; either way the new current
 * folder is reported to OnChangeFolderListener, and this class does not load that folder's
 * contents itself. Taps on files go to OnFileClickListener; for .s3db and .mf files the user must
 * first confirm a restore in an MFDialog, and only then is the file reported.
 */
package cicero.minhasfinancas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.util.Primitives;
import cicero.minhasfinancas.util.dialog.MFDialog;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.widget.DataBufferAdapter;

import java.util.ArrayList;
import java.util.List;

public class ResultsAdapter extends DataBufferAdapter<Metadata> {

    private OnFileClickListener onFileClickListener;
    private OnChangeFolderListener onChangeFolderListener;

    /**
     * Path of folders opened so far; index 0 is the start folder, which is never removed, and the
     * last entry is the current folder.
     */
    private List<DriveId> bracrump;

    public ResultsAdapter(Context context, DriveId startPointFolder){
        super(context, R.layout.row_file);
        this.bracrump = new ArrayList<>();
        bracrump.add(startPointFolder);
    }

    public ResultsAdapter.OnFileClickListener getOnFileClickListener() {
        return onFileClickListener;
    }

    public void setOnFileClickListener(ResultsAdapter.OnFileClickListener onFileClickListener) {
        this.onFileClickListener = onFileClickListener;
    }

    public ResultsAdapter.OnChangeFolderListener getOnChangeFolderListener() {
        return onChangeFolderListener;
    }

    public void setOnChangeFolderListener(ResultsAdapter.OnChangeFolderListener onChangeFolderListener) {
        this.onChangeFolderListener = onChangeFolderListener;
    }
    /**
     * At the start folder it returns false and leaves the path unchanged without notifying anyone;
     * otherwise it drops the last folder, reports the new current one and returns true.
     */
    public boolean backBrudcrump(){
        boolean backup;
        if(this.bracrump.size()>1){
            this.bracrump.remove(bracrump.size()-1);
            if(getOnChangeFolderListener()!=null)
                getOnChangeFolderListener().onChangeFolder(currentFolder());
            backup = true;
        }else{
            backup = false;
        }
        return backup;
    }
    /**
     * The path always holds at least the start folder, so the last entry always exists.
     */
    public DriveId currentFolder(){
        return bracrump.get(bracrump.size()-1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated without a parent. Each widget and the click listener are set again on every
        // call, so a recycled row takes on the new item.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_file, null);
        }

        final Metadata metadata = getItem(position);

        TextView rowText = (TextView) convertView.findViewById(R.id.rowtext);
        TextView rowTime = (TextView) convertView.findViewById(R.id.row_time);
        TextView textViewSize = (TextView) convertView.findViewById(R.id.textViewSize);
        ImageView imgFile = (ImageView) convertView.findViewById(R.id.imgFile);
        ImageView imageButtonMoreInfo = (ImageView) convertView.findViewById(R.id.imageButtonMoreInfo);

        //ocultando botão de info
        imageButtonMoreInfo.setVisibility(View.INVISIBLE);

        // Set title
        rowText.setText(metadata.getTitle());

        // The extension is the text after the last dot, for example "dados.mf" gives "mf". When
        // there is no dot, lastIndexOf returns -1 and substring(0) returns the whole title.
        int dotposition = metadata.getTitle().lastIndexOf(".");
        final String extension = metadata.getTitle().substring(dotposition + 1, metadata.getTitle().length());
        // This case-sensitive check runs before isFolder, so a folder whose extension text
        // contains "backup" also gets the backup icon.
        if (extension != null && (extension.contains("backup") || extension.equals("s3db") || extension.equals("mf")))
            imgFile.setImageResource(R.drawable.ic_file_backup);
        else
            imgFile.setImageResource(metadata.isFolder() ? getImgExtensao("folder") : getImgExtensao(extension));

        // The row shows when the Drive item was created, formatted with the shared App formatter.
        rowTime.setText(App.dtFormatMediumMedium.format(metadata.getCreatedDate()));

        if(!metadata.isFolder()){
            textViewSize.setVisibility(View.VISIBLE);
            // Only files show a size: the results of the two Primitives helpers for the same byte
            // count are joined with no separator.
            textViewSize.setText(String.format("%s%s",Primitives.formatUnitSize(metadata.getFileSize()),Primitives.formatUnitData(metadata.getFileSize())));
        }else{
            // INVISIBLE keeps the size view's space in the row, so folder and file rows line up.
            textViewSize.setVisibility(View.INVISIBLE);
        }

        // A new listener replaces the one on a recycled view and captures this row's metadata and
        // extension, which is why they are final.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(metadata.isFolder()){
                    // The folder is pushed before the listener is told, so currentFolder() already
                    // returns it during the callback.
                    bracrump.add(metadata.getDriveId());
                    if(getOnChangeFolderListener()!=null)
                        getOnChangeFolderListener().onChangeFolder(metadata.getDriveId());
                }else{
                    // Only exact lowercase "s3db" or "mf" asks for confirmation; other files,
                    // including those shown with the backup icon because their extension contains
                    // "backup", go straight to the listener with false.
                    if (extension != null && (extension.equals("s3db") || extension.equals("mf"))) {

                        final MFDialog mfDialog = new MFDialog(getContext());
                        mfDialog.setTextButton1(R.string.sim);
                        mfDialog.setTextButton2(R.string.nao);
                        mfDialog.setIdIcon(R.drawable.ic_question);
                        mfDialog.setTextTitle(R.string.confirmacao);

                        String deseja_restaurar = App.getResourceString(R.string.deseja_restaurar);
                        // When a user name is stored, the message becomes "<name>, " followed by
                        // the message in lower case.
                        if(!App.getPreferencias().getNomeUsuario().equals("")){
                            deseja_restaurar = App.getPreferencias().getNomeUsuario()+", "+deseja_restaurar.toLowerCase();
                        }

                        mfDialog.setTextMessageStr(deseja_restaurar + " \"" + metadata.getTitle() + "\" ?");
                        mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is closed before the listener runs, so the listener's
                                // own work happens with the dialog already gone.
                                mfDialog.dismiss();
                                if (getOnFileClickListener() != null)
                                    getOnFileClickListener().onFileClick(metadata, true);
                            }
                        });
                        mfDialog.show();
                    }else{
                        if (getOnFileClickListener() != null)
                            getOnFileClickListener().onFileClick(metadata, false);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * The input is lowercased, so "PDF" and "pdf" both give the PDF icon. "folder" is the key
     * getView passes for folders, and any extension not listed gets the generic file icon.
     */
    public int getImgExtensao(String extensao) {
        int idImg;
        String ext = extensao.toLowerCase();
        if (ext.equals("folder"))
            idImg = R.drawable.ic_folder_drive;
        else if (ext.equals("apk"))
            idImg = R.drawable.ic_file_apk;
        else if (ext.equals("pdf"))
            idImg = R.drawable.ic__file_pdf;
        else if (ext.equals("db") || ext.equals("s3db") || ext.equals("dbf") || ext.equals("mdb"))
            idImg = R.drawable.ic_file_db;
        else if (ext.equals("png") || ext.equals("jpg") || ext.equals("icon") || ext.equals("gif") || ext.equals("bmp") || ext.equals("jpeg"))
            idImg = R.drawable.ic_file_img;
        else if (ext.equals("xls") || ext.equals("xlsx"))
            idImg = R.drawable.ic_file_excel;
        else if (ext.equals("doc") || ext.equals("docx"))
            idImg = R.drawable.ic_file_word;
        else if (ext.equals("txt"))
            idImg = R.drawable.ic_file_txt;
        else if (ext.equals("csv"))//valores separados por virgula
            idImg = R.drawable.ic_file_csv;
        else if (ext.equals("zip") || ext.equals("rar") || ext.equals("7z"))
            idImg = R.drawable.ic_file_zip;
        else if (ext.equals("mp3") || ext.equals("wma")||ext.equals("wav")||ext.equals("aac")||ext.equals("ogg")||ext.equals("ac3"))
            idImg = R.drawable.ic_file_audio;
        else if (ext.equals("mpeg") || ext.equals("avi") || ext.equals("mov") || ext.equals("3gp") || ext.equals("rmvb") || ext.equals("mkv") )
            idImg = R.drawable.ic_file_video;
        else if (ext.equals("xml") || ext.equals("html"))
            idImg = R.drawable.ic_file_xml;
            //em caso de não encontrar nenhum padrão
        else
            idImg = R.drawable.ic_file;
        return idImg;
    }

    public interface OnFileClickListener{
        /**
         * fromBackupList is true only after the user confirms restoring a .s3db or .mf file; any
         * other file is reported with false.
         */
        void onFileClick(Metadata driveFile,boolean fromBackupList);
    }

    public interface OnChangeFolderListener{
        /**
         * Called after the path has changed, so the id given equals the adapter's currentFolder().
         */
        void onChangeFolder(DriveId newFolderDriveId);
    }
}
