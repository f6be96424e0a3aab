/*
 * Lets the user browse external storage, starting in a folder named after the app that is created
 * on first view, and act on the files found there. getDir lists a folder into two parallel lists,
 * display labels in item and absolute paths in path, and hands the labels to the inner adapter,
 * which reads path at the same index to build and wire each row. Row taps either descend into a
 * folder, offer to restore an s3db or mf file through ActBackupRestore, or open the file; each
 * file row also has a popup to share or delete it. currentPath and upPath record the folder on
 * screen so that a delete reloads it and the back key can climb one level at a time. The options
 * menu only launches the app's other finance screens.
 */
package cicero.minhasfinancas.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ActBackupRestore;
import cicero.minhasfinancas.activity.ActDepositar;
import cicero.minhasfinancas.activity.ActDepositos;
import cicero.minhasfinancas.activity.ActNovoGanho;
import cicero.minhasfinancas.activity.ActNovoGasto;
import cicero.minhasfinancas.activity.ActTransferencias;
import cicero.minhasfinancas.activity.ActTransferir;
import cicero.minhasfinancas.activity.CalculatorActivity;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.util.Primitives;
import cicero.minhasfinancas.util.array.ArrayAdapterMinhasFinancas;
import cicero.minhasfinancas.util.dialog.MFDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class FileExplorerFragment extends FragmentMF {
    /**
     * Created on the first successful getDir and then refilled in place, so the ListView keeps a
     * single adapter.
     */
    private FileExplorerAdapter adapterFileExplorer;
    private TextView myPath;
    private String root;
    private String currentPath;
    /**
     * Display labels: a trailing "/" marks folders, and the first two rows are root and "../" when
     * the shown folder is not root.
     */
    private List<String> item = null;
    /**
     * Absolute paths aligned index by index with item, so position n in the list always resolves
     * to path.get(n).
     */
    private List<String> path = null;
    private ListView list;
    /**
     * Folder the back key climbs from; an empty string or root means there is nothing left to
     * climb.
     */
    private String upPath = "";
    /**
     * Puts folders before files and sorts each group by lowercased name, e.g. "Docs", "a.txt",
     * "B.mf" stay in that order, so letter case does not split names apart.
     */
    Comparator<? super File> filecomparator = new Comparator<File>() {
        public int compare(File file1, File file2) {

            if (file1.isDirectory()) {
                if (file2.isDirectory())
                    return String.valueOf(file1.getName().toLowerCase())
                            .compareTo(file2.getName().toLowerCase());
                else
                    return -1;
            } else {
                if (file2.isDirectory()) {
                    return 1;
                } else
                    return String.valueOf(file1.getName().toLowerCase())
                            .compareTo(file2.getName().toLowerCase());

            }

        }
    };
    /**
     * Binds one row per label and reads the enclosing fragment's path list for the matching file,
     * so it is only correct while path and the adapter hold the same listing.
     */
    private class FileExplorerAdapter extends ArrayAdapterMinhasFinancas<String> {
        public FileExplorerAdapter(Context context, int textViewResourceId, List<String> items) {
            super(context, textViewResourceId, items);
        }

        @SuppressWarnings("static-access")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are rebound in full, listeners included, because a reused view may
            // have belonged to another position or file type.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row_file, null);
            }

            final String vPath = items.get(position);
            final File file = new File(path.get(position));
            // File.lastModified gives epoch milliseconds, and 0 when the file cannot be read,
            // which would display as the epoch.
            LocalDateTime date_time = new LocalDateTime(file.lastModified());

            TextView rowText = (TextView) v.findViewById(R.id.rowtext);
            TextView rowTime = (TextView) v.findViewById(R.id.row_time);
            ImageView imgFile = (ImageView) v.findViewById(R.id.imgFile);
            TextView textViewSize = (TextView) v.findViewById(R.id.textViewSize);
            ImageView imageButtonMoreInfo = (ImageView) v.findViewById(R.id.imageButtonMoreInfo);

            rowText.setText(vPath);
            rowTime.setText(App.dtFormatMediumMedium.format(date_time.toDate()));

            if (file.isFile()) {
                textViewSize.setVisibility(View.VISIBLE);
                // The two formatted parts are joined with no separator between them.
                textViewSize.setText(String.format("%s%s", Primitives.formatUnitSize(file.length()), Primitives.formatUnitData(file.length())));
                imageButtonMoreInfo.setVisibility(View.VISIBLE);
                imageButtonMoreInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu menuParc = new PopupMenu(getActivity(), v);
                        menuParc.inflate(R.menu.file_item);
                        menuParc.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.enviar:
                                        MimeTypeMap map = MimeTypeMap.getSingleton();
                                        // The extension comes from the bare file name; when
                                        // Android knows no MIME type for it, the share falls back
                                        // to the wildcard type below.
                                        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                                        String type = map.getMimeTypeFromExtension(ext);

                                        if (type == null)
                                            type = "*/*";

                                        Intent intent = new Intent(Intent.ACTION_SEND);

                                        intent.setType(type);
                                        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                                        // Shared through the app's FileProvider: a file:// uri leaving the app throws on Android 7+.
                                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file));
                                        // Lets the app chosen in the chooser read the content uri,
                                        // which it otherwise could not open.
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(Intent.createChooser(intent, getString(R.string.enviar)));
                                        break;
                                    case R.id.excluir:
                                        final MFDialog mfDialog = new MFDialog(getActivity());
                                        mfDialog.setTextButton1(R.string.sim);
                                        mfDialog.setTextButton2(R.string.nao);
                                        mfDialog.setIdIcon(R.drawable.ic_question);
                                        mfDialog.setTextTitle(R.string.confirmacao);
                                        String deseja_continuar = App.getResourceString(R.string.deletar_arquivo);
                                        // When a user name is set it prefixes the question, and
                                        // the rest is lowercased to read as one sentence.
                                        if (!App.getPreferencias().getNomeUsuario().equals("")) {
                                            deseja_continuar = App.getPreferencias().getNomeUsuario() + ", " + deseja_continuar.toLowerCase();
                                        }
                                        mfDialog.setTextMessageStr(deseja_continuar);
                                        mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                mfDialog.dismiss();
                                                try {
                                                    file.delete();

                                                    App.showAppMsg(getActivity(), getString(R.string.arquivo_deletado), Style.CONFIRM);
                                                    // Reloads currentPath rather than the file's parent;
                                                    // both are the shown folder because currentPath only
                                                    // changes together with a successful listing.
                                                    getDir(currentPath);

                                                } catch (Exception e) {
                                                    App.showAppMsg(getActivity(), e.getMessage(), Style.ALERT);
                                                }
                                            }
                                        });
                                        mfDialog.show();
                                        break;
                                }

                                // Returning false for both choices leaves the click result
                                // unconsumed as far as PopupMenu is concerned.
                                return false;
                            }
                        });

                        menuParc.show();
                    }
                });

                try {
                    // filename splits at the last dot, so "backup.s3db" gives name "backup" and
                    // extension "s3db".
                    filename fileEx = new filename(file.getName());
                    // The backup icon covers any mf file and s3db files whose base name contains
                    // "backup"; this test is case-sensitive, while getImgExtensao lowercases.
                    if ((fileEx.getFilename_Without_Ext().contains("backup") && fileEx.getExt().equals("s3db")) || fileEx.getExt().equals("mf")) {
                        imgFile.setImageResource(R.drawable.ic_file_backup);
                    } else {
                        imgFile.setImageResource(getImgExtensao(fileEx.getExt()));
                    }
                } catch (Exception e) {
                    // "none" matches no case in getImgExtensao, so a failed split shows the
                    // generic file icon.
                    imgFile.setImageResource(getImgExtensao("none"));
                }

            } else if (file.isDirectory()) {
                imgFile.setImageResource(getImgExtensao("folder"));
                imageButtonMoreInfo.setVisibility(View.GONE);
                textViewSize.setVisibility(View.INVISIBLE);
            } else {
                // Entries that are neither file nor directory, such as one removed since the
                // listing, lose their icon.
                imgFile.setVisibility(View.GONE);
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (file.isDirectory()) {
                        // currentPath, upPath and the listing change together, and only when the
                        // folder can be read, so a delete reloads the folder that is shown.
                        if (file.canRead()) {
                            // The root and "../" rows are directories as well, so they move
                            // through this same branch.
                            currentPath = path.get(position);
                            upPath = path.get(position);
                            getDir(path.get(position));
                        }
                    } else {
                        filename vfileEx = new filename(file.getName());
                        // Unlike the icon test, any s3db or mf file qualifies for restore whatever
                        // its base name.
                        if (vfileEx.getExt().equals("s3db") || vfileEx.getExt().equals("mf")) {
                            final MFDialog mfDialog = new MFDialog(getActivity());
                            mfDialog.setTextButton1(R.string.sim);
                            mfDialog.setTextButton2(R.string.nao);
                            mfDialog.setIdIcon(R.drawable.ic_question);
                            mfDialog.setTextTitle(R.string.confirmacao);
                            String deseja_restaurar = App.getResourceString(R.string.deseja_restaurar);
                            if (!App.getPreferencias().getNomeUsuario().equals("")) {
                                deseja_restaurar = App.getPreferencias().getNomeUsuario() + ", " + deseja_restaurar.toLowerCase();
                            }
                            mfDialog.setTextMessageStr(deseja_restaurar + " \"" + file.getName() + "\" ?");
                            mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mfDialog.dismiss();
                                    Intent data = new Intent(getActivity(), ActBackupRestore.class);
                                    // Passes the folder with a trailing slash and the name
                                    // separately, e.g. "/sdcard/App/backup.mf" gives DBPATH
                                    // "/sdcard/App/" and DBNAME "backup.mf".
                                    data.putExtra("DBPATH", file.getParent() + "/");
                                    data.putExtra("DBNAME", file.getName());
                                    startActivity(data);
                                }
                            });
                            mfDialog.show();
                        } else
                            App.launchIntentOpenFile(getActivity(), file);
                    }
                }
            });
            return v;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_file_explorer_paths, container, false);

        myPath = rootView.findViewById(R.id.path);
        list = rootView.findViewById(R.id.list);

        // root is the top of external storage and is the level at which back navigation stops.
        root = Environment.getExternalStorageDirectory().getPath();
        currentPath = root;
        currentPath += "/" + getString(R.string.app_name);
        upPath = currentPath;

        File file = new File(currentPath);
        // Creates the app folder and any missing parents when absent, so the first getDir has a
        // directory to list.
        file.mkdirs();

        getDir(currentPath);

        // Without this call the fragment's onCreateOptionsMenu would not be invoked.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever menu items are already present before inflating this fragment's own set.
        menu.clear();
        inflater.inflate(R.menu.financas_outros, menu);

        // Without the gains feature, both transfer entries show a lock icon.
        if (!App.isHaveResourcesGains()) {
            menu.findItem(R.id.transferencias).setIcon(R.drawable.ic_bloq);
            menu.findItem(R.id.transferir).setIcon(R.drawable.ic_bloq);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // Only transferencias is intercepted here and answered with an explanatory dialog;
        // transferir shows the lock icon but still reaches its case below.
        if (!App.isHaveResourcesGains() && item.getItemId() == R.id.transferencias) {
            MFDialog mfDialog = new MFDialog(getActivity());
            mfDialog.setIdIcon(R.drawable.ic_pacote_ganhos);
            mfDialog.setTextTitle(R.string.recursos_ganhos_title);
            mfDialog.setTextMessage(R.string.nao_possui_recurso);
            mfDialog.setTextButton1(R.string.ok);
            mfDialog.show();
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.calculadora:
                // Arguments -1 and 0L are passed as they are to CalculatorActivity.start.
                CalculatorActivity.start(getActivity(), -1, 0L);
                break;
            case R.id.add_novo_gasto: {
                Intent intent = new Intent(getActivity(), ActNovoGasto.class);
                intent.putExtra("NewGasto", "NewGasto");
                // Today's LocalDate travels as a Serializable extra for the new entry's date.
                intent.putExtra("DataNew", LocalDate.now());
                // Gasto and ganho are the two screens opened for a result, both with request code
                // 1.
                startActivityForResult(intent, 1);
                break;
            }
            case R.id.add_novo_ganho: {
                Intent intent = new Intent(getActivity(), ActNovoGanho.class);
                intent.putExtra("NewGanho", "NewGanho");
                intent.putExtra("DataNew", LocalDate.now());
                startActivityForResult(intent, 1);
                break;
            }
            case R.id.transferir: {
                Intent intent = new Intent(getActivity(), ActTransferir.class);
                startActivity(intent);
                break;
            }
            case R.id.transferencias: {
                Intent intent = new Intent(getActivity(), ActTransferencias.class);
                startActivity(intent);
                break;
            }
            case R.id.depositar: {
                Intent intent = new Intent(getActivity(), ActDepositar.class);
                intent.putExtra("deposito", true);
                startActivity(intent);
                break;
            }
            case R.id.depositos: {
                Intent intent = new Intent(getActivity(), ActDepositos.class);
                startActivity(intent);
                break;
            }
            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    private void getDir(String dirPath) {

        // The header changes even when the listing below fails, so it can show a path whose
        // contents are not on screen.
        myPath.setText(getString(R.string.local) + " " + dirPath);

        File f = new File(dirPath);
        File[] files = f.listFiles();

        // A null listing (not a directory, or access denied) returns here, so item, path and the
        // adapter keep the previous listing together.
        if (files == null)
            return;

        item = new ArrayList<>();
        path = new ArrayList<>();

        // Away from root the list starts with a jump to root and a "../" row whose path is the
        // parent folder, e.g. in "/sdcard/App/x" the first rows resolve to root and "/sdcard/App".
        if (!dirPath.equals(root)) {
            item.add(root);
            path.add(root);
            item.add("../");
            path.add(f.getParent());
        }

        // Sorting before filtering keeps folders first in the final rows.
        Arrays.sort(files, filecomparator);

        for (int i = 0; i < files.length; i++) {
            File file = files[i];

            // Hidden and unreadable entries are skipped for both lists at once, which keeps item
            // and path the same length.
            if (!file.isHidden() && file.canRead()) {
                path.add(file.getPath());
                if (file.isDirectory())
                    item.add(file.getName() + "/");
                else
                    item.add(file.getName());
            }
        }

        if (adapterFileExplorer == null) {
            adapterFileExplorer = new FileExplorerAdapter(getActivity(), R.layout.row_file, item);
            list.setAdapter(adapterFileExplorer);
        } else
            adapterFileExplorer.cleanAndAddAll(item);
    }

    /**
     * Drops the last segment, e.g. "/storage/emulated/0/App/sub" splits into "", "storage", ...,
     * "sub" and rebuilds "/storage/emulated/0/App". Empty segments are skipped, so doubled slashes
     * collapse, and split drops trailing empties, so a trailing "/" does not count as a segment.
     * root comes back unchanged.
     */
    private String GetUpPath(String path) {
        if (!path.equals(root)) {
            String upPathResult = "";
            String[] fields = path.split("/");
            for (int i = 0; i < fields.length - 1; i++) {
                if (!fields[i].equals(""))
                    upPathResult += "/" + fields[i];
            }
            path = upPathResult;
        }
        return path;
    }

    /**
     * Maps a lowercased extension to a row icon, with "folder" and "none" used as
     * pseudo-extensions by the adapter; anything unmatched gets the generic file icon.
     */
    public int getImgExtensao(String extensao) {
        extensao = extensao.toLowerCase();

        if (extensao.equals("folder")) {
            return R.drawable.ic_folder;
        } else if (extensao.equals("apk")) {
            return R.drawable.ic_file_apk;
        } else if (extensao.equals("pdf")) {
            return R.drawable.ic__file_pdf;
        } else if (extensao.equals("db") || extensao.equals("s3db") || extensao.equals("dbf") || extensao.equals("mdb")) {
            return R.drawable.ic_file_db;
        } else if (extensao.equals("png") || extensao.equals("jpg") || extensao.equals("icon") || extensao.equals("gif") || extensao.equals("bmp") || extensao.equals("jpeg")) {
            return R.drawable.ic_file_img;
        } else if (extensao.equals("xls") || extensao.equals("xlsx")) {
            return R.drawable.ic_file_excel;
        } else if (extensao.equals("doc") || extensao.equals("docx")) {
            return R.drawable.ic_file_word;
        } else if (extensao.equals("txt")) {
            return R.drawable.ic_file_txt;
        } else if (extensao.equals("csv")) {
            return R.drawable.ic_file_csv;
        } else if (extensao.equals("zip") || extensao.equals("rar") || extensao.equals("7z")) {
            return R.drawable.ic_file_zip;
        } else if (extensao.equals("mp3") || extensao.equals("wma") || extensao.equals("wav") || extensao.equals("aac") || extensao.equals("ogg") || extensao.equals("ac3")) {
            return R.drawable.ic_file_audio;
        } else if (extensao.equals("mpeg") || extensao.equals("avi") || extensao.equals("mov") || extensao.equals("3gp") || extensao.equals("rmvb") || extensao.equals("mkv")) {
            return R.drawable.ic_file_video;
        } else if (extensao.equals("xml") || extensao.equals("html")) {
            return R.drawable.ic_file_xml;
        }
        return R.drawable.ic_file;
    }

    /**
     * Splits a name at its last dot; the fields start empty so a name without a dot yields an
     * empty extension rather than null.
     */
    private class filename {
        String filename_Without_Ext = "";
        String ext = "";

        public filename(String file) {
            int dotposition = file.lastIndexOf(".");
            // Names without a dot have no extension
            if (dotposition < 0) {
                filename_Without_Ext = file;
                return;
            }
            filename_Without_Ext = file.substring(0, dotposition);
            // A trailing dot gives an empty extension, and a leading-dot name such as ".cfg" gives
            // an empty base name with extension "cfg".
            ext = file.substring(dotposition + 1, file.length());

        }

        String getFilename_Without_Ext() {
            return filename_Without_Ext;
        }

        String getExt() {
            return ext;
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean ret = false;
        if (!upPath.equals("") && !upPath.equals(root)) {
            // upPath and currentPath both become the parent, so a later delete reloads the folder
            // just shown.
            upPath = GetUpPath(upPath);
            currentPath = upPath;
            getDir(upPath);
            ret = true;
        }
        return ret;
    }

    public static boolean isSdCardAvaliable() {
        // MEDIA_MOUNTED means the storage is present with both read and write access.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    public boolean finish() {
        return false;
    }

}
