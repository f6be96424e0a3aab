/*
 * Lets the user back up the app database locally, pick a backup file from storage or Drive, and
 * restore it over the current database; an options menu also opens other finance screens. onClick
 * sends each button to its own flow. The file explorer returns a path under request code 1, which
 * onActivityResult stores in the static selected path and name and shows in txtLocal. The restore
 * button asks for confirmation and then starts ExecuteOperation. That task shows the full-screen
 * dialog built in onCreate, points DatabaseHelper's static directory and file name at the backup,
 * copies the backup over the live database and points them back; a result that starts with an
 * asterisk marks failure.
 */
package cicero.minhasfinancas.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ActDepositar;
import cicero.minhasfinancas.activity.ActDepositos;
import cicero.minhasfinancas.activity.ActFazerBackup;
import cicero.minhasfinancas.activity.ActFileExplorer;
import cicero.minhasfinancas.activity.ActListFilesDrive;
import cicero.minhasfinancas.activity.ActNovoGanho;
import cicero.minhasfinancas.activity.ActNovoGasto;
import cicero.minhasfinancas.activity.ActTransferencias;
import cicero.minhasfinancas.activity.ActTransferir;
import cicero.minhasfinancas.activity.CalculatorActivity;
import cicero.minhasfinancas.billing.ValidateLicencePro;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.GoogleDrive;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.dal.TiposGanho;
import cicero.minhasfinancas.data.DatabaseHelper;
import cicero.minhasfinancas.drive.SendFileToDriveAsyncTask;
import cicero.minhasfinancas.entity.DriveItem;
import cicero.minhasfinancas.util.MailValidacao;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.util.dialog.ShowTip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import org.joda.time.LocalDate;

public class BackupRestoreFragment extends FragmentMF implements View.OnClickListener {
    /**
     * Read once from DatabaseHelper's statics when this class loads. They are the values put back
     * after a restore has pointed DatabaseHelper at the chosen backup.
     */
    private static String DBPATH = DatabaseHelper.databaseDir;
    private static String DBNAME = DatabaseHelper.databaseFileName;
    /**
     * Directory and file name of the backup chosen in the file explorer; empty until one is
     * picked. They are joined with no separator in between, so the directory value has to end in
     * one for the full path to be valid. Being static, they outlast a single fragment instance.
     */
    private static String DBPATH_SELECTED = "";
    private static String DBNAME_SELECTED = "";
    /**
     * Taken in onCreate, before any restore. onPostExecute checks the licence key from the
     * restored preferences only when this was false.
     */
    private static boolean usuarioPro = false;
    TextView txtLocal,txtPerc, txtLog,progressMessage;
    Button btnFileExplorer, btnRestaurar, btnFazerBackup;
    ImageButton imageButtonDrive;
    LinearLayout linearLog;
    ScrollView scrollRestaurar;
    ProgressBar progress;
    /**
     * Full-screen progress overlay built once in onCreate, shown by onPreExecute and dismissed by
     * onPostExecute.
     */
    Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second tip is shown only when this call returns true for the first one.
        boolean tip_restore_explorer = ShowTip.showTip(getActivity(), null, true, R.string.dica, R.string.dica_enviar_arqivo, "TIP_RESTAURAR");
        if(tip_restore_explorer == true) {
            ShowTip.showTip(getActivity(), null, true, R.string.dica, R.string.tip_restauracao_explorador, "TIP_RESTAURAR2");
        }
        usuarioPro = App.isHaveAcessPro();
        dialog = new Dialog(getActivity());
        // Alpha 175 out of 255 makes the black backdrop partly see-through.
        Drawable d = new ColorDrawable(getResources().getColor(R.color.preto));
        d.setAlpha(175);
        dialog.getWindow().setBackgroundDrawable(d);
        // Android requires window features to be requested before setContentView, so this call has
        // to come first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Not cancelable, so the back key cannot close the overlay while the restore task is
        // running.
        dialog.setCancelable(false);
        // These views come from the dialog's own layout, not from the fragment view, so they exist
        // before onCreateView runs.
        txtPerc = (TextView) dialog.findViewById(R.id.txtPerc);
        progress = (ProgressBar) dialog.findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        progressMessage = (TextView) dialog.findViewById(R.id.message);
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_restaurar_backup, container, false);
        
        txtLocal = (TextView) rootView.findViewById(R.id.txtLocal);
        btnFileExplorer = (Button) rootView.findViewById(R.id.btnFileExplorer);
        btnRestaurar = (Button) rootView.findViewById(R.id.btnRestaurar);
        btnFazerBackup = (Button) rootView.findViewById(R.id.btnFazerBackup);
        imageButtonDrive = (ImageButton) rootView.findViewById(R.id.imageButtonDrive);
        txtLog = (TextView) rootView.findViewById(R.id.txtLog);
        linearLog = (LinearLayout) rootView.findViewById(R.id.linearLog);
        scrollRestaurar = (ScrollView) rootView.findViewById(R.id.scrollRestaurar);
       
        // All four buttons share this fragment as listener. onClick tells them apart by object
        // identity, and btnRestaurar falls through to its last two branches.
        btnFileExplorer.setOnClickListener(this);
        btnRestaurar.setOnClickListener(this);
        btnFazerBackup.setOnClickListener(this);
        imageButtonDrive.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
        // Clears any items already in the menu so this fragment's menu does not stack on top of
        // them.
        menu.clear();
        inflater.inflate(R.menu.financas_outros, menu);

        // Without the gains resources the two transfer items stay in the menu but show a lock
        // icon; onOptionsItemSelected then blocks them.
        if (!App.isHaveResourcesGains()) {
            menu.findItem(R.id.transferencias).setIcon(R.drawable.ic_bloq);
            menu.findItem(R.id.transferir).setIcon(R.drawable.ic_bloq);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        boolean retorno = true;
        // A locked item shows an explanation dialog and returns false in place of opening its
        // screen.
        if (!App.isHaveResourcesGains() && (item.getItemId() == R.id.transferencias || item.getItemId() == R.id.transferir)) {
            MFDialog mfDialog = new MFDialog(App.getContext());
            mfDialog.setIdIcon(R.drawable.ic_pacote_ganhos);
            mfDialog.setTextTitle(R.string.recursos_ganhos_title);
            mfDialog.setTextMessage(R.string.nao_possui_recurso);
            mfDialog.setTextButton1(R.string.ok);
            mfDialog.show();
            retorno = false;
        } else {
            switch (item.getItemId()) {
                case R.id.calculadora:
                    CalculatorActivity.start(getActivity(), -1, 0L);
                    break;
                case R.id.add_novo_gasto:
                    intent = new Intent(getActivity(), ActNovoGasto.class);
                    // The new expense and new gain screens use request code 1, the same code as
                    // the file explorer. onActivityResult treats a result as a file choice only
                    // when it comes back with result code 1 and data.
                    intent.putExtra("NewGasto", "NewGasto");
                    intent.putExtra("DataNew", LocalDate.now());
                    startActivityForResult(intent, 1);

                    break;
                case R.id.add_novo_ganho:
                    intent = new Intent(getActivity(), ActNovoGanho.class);
                    intent.putExtra("NewGanho", "NewGanho");
                    intent.putExtra("DataNew", LocalDate.now());
                    startActivityForResult(intent, 1);
                    break;
                case R.id.transferir:
                    intent = new Intent(getActivity(), ActTransferir.class);
                    startActivity(intent);
                    break;
                case R.id.transferencias:
                    intent = new Intent(getActivity(), ActTransferencias.class);
                    startActivity(intent);
                    break;
                case R.id.depositar:
                    intent = new Intent(getActivity(), ActDepositar.class);
                    intent.putExtra("deposito", true);
                    startActivity(intent);
                    break;
                case R.id.depositos:
                    intent = new Intent(getActivity(), ActDepositos.class);
                    startActivity(intent);
                    break;
                default:
                    // Any item not listed here is passed to the superclass, and its answer is
                    // returned.
                    retorno = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return retorno;
    }

    /**
     * Shows the log area and clears it before starting the task, so the log holds only this run's
     * messages. This is only called from the confirmation dialog.
     */
    private void ImportDados() {
        linearLog.setVisibility(View.VISIBLE);
        txtLog.setText("");
        new ExecuteOperation().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a local backup, upload it to Drive when sync is configured
        if (requestCode != 262166 && requestCode == 2 && resultCode == Activity.RESULT_OK && !Preferencias.getBooleanPreference("PRIMEIRA_CONN_DRIVE", true) && Preferencias.getBooleanPreference("CHK_SYNC_BACKUPS_DRIVE", true)) {
            Bundle state = data.getExtras();
            // The path of the new backup file comes from the "file_backup" extra in the backup
            // screen's result.
            File localFile = new File(state.getString("file_backup"));
            SendFileToDriveAsyncTask sendFileToDriveAsyncTask = new SendFileToDriveAsyncTask(getActivity());
            SendFileToDriveAsyncTask.FileDrive fileDrive = sendFileToDriveAsyncTask.new FileDrive();
            fileDrive.setFile(localFile);
            fileDrive.setTipoPasta(1);
            sendFileToDriveAsyncTask.execute(fileDrive);
        }
        // File explorer result. The stored name and path are used by the restore task, and the
        // text put in txtLocal is what onClick checks before allowing a restore.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            DBPATH_SELECTED = data.getExtras().getString("DBPATH");
            DBNAME_SELECTED = data.getExtras().getString("DBNAME");
            txtLocal.setText(DBPATH_SELECTED + DBNAME_SELECTED);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnFazerBackup) {
            // A backup needs external storage, so the confirmation is only offered when it is
            // available.
            if (!App.isSdCardAvaliable()) {
                App.showAppMsg(getActivity(), getString(R.string.sdcard_indisponivel), Style.ALERT);
            } else {
                final MFDialog mfDialog = new MFDialog(getActivity());
                mfDialog.setTextButton1(R.string.sim);
                mfDialog.setTextButton2(R.string.nao);
                mfDialog.setIdIcon(R.drawable.ic_question);
                mfDialog.setTextTitle(R.string.confirmacao);
                String deseja_continuar = App.getResourceString(R.string.deseja_continuar);

                // When a user name is set, the question becomes the name, a comma, and the
                // question in lower case.
                if (!App.getPreferencias().getNomeUsuario().equals("")) {
                    deseja_continuar = App.getPreferencias().getNomeUsuario() + ", " + deseja_continuar.toLowerCase();
                }
                mfDialog.setTextMessageStr(deseja_continuar);

                mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mfDialog.dismiss();

                        Intent intent = new Intent(getActivity(), ActFazerBackup.class);
                        // Request code 2 sends the result to the Drive upload branch of
                        // onActivityResult.
                        startActivityForResult(intent, 2);
                    }
                });
                mfDialog.show();
            }

        } else if (v == imageButtonDrive) {
            // While the first Drive connection is still pending (the default), the user only gets
            // a notice to set up Drive first.
            if (Preferencias.getBooleanPreference("PRIMEIRA_CONN_DRIVE", true)) {
                final MFDialog mfDialog = new MFDialog(getActivity());
                mfDialog.setTextButton1(R.string.ok);
                mfDialog.setIdIcon(R.drawable.ic_google_drive);
                mfDialog.setTextTitle(R.string.atencao);
                mfDialog.setTextMessage(R.string.aviso_configurar_drive);
                mfDialog.show();
            } else if (!App.isNetworkAvailable()) {
                App.showAppMsg(getActivity(), getString(R.string.erro_conexao), Style.ALERT);
            } else {
                // The Drive file list opens only when Drive is set up and the network is up.
                App.animate(getActivity(), imageButtonDrive, R.anim.rotate);
                Intent intent = new Intent(getActivity(), ActListFilesDrive.class);
                startActivityForResult(intent, 3);
            }
        } else if (v == btnFileExplorer) {
            App.animate(getActivity(), btnFileExplorer, R.anim.rotate);
            if (!App.isSdCardAvaliable()) {
                App.showAppMsg(getActivity(), getString(R.string.sdcard_indisponivel), Style.ALERT);
            } else {
                Intent intent = new Intent(getActivity(), ActFileExplorer.class);
                startActivityForResult(intent, 1);
            }
        } else if (txtLocal.getText().toString().equals("...")) {
            App.showAppMsg(getActivity(), getString(R.string.selecione_arquivo), Style.ALERT);
        } else {
            final MFDialog mfDialog = new MFDialog(getActivity());
            mfDialog.setTextButton1(R.string.sim);
            mfDialog.setTextButton2(R.string.nao);
            mfDialog.setIdIcon(R.drawable.ic_alert);
            mfDialog.setTextTitle(R.string.atencao);
            mfDialog.setTextMessage(R.string.backup_alert);
            mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mfDialog.dismiss();
                    // The import starts only after the user agrees to the warning in backup_alert.
                    ImportDados();
                }
            });
            mfDialog.show();
        }
    }

    /**
     * Runs the restore: onPreExecute and onProgressUpdate update the overlay and log on the UI
     * thread, doInBackground swaps the database files off it, and onPostExecute reports the result
     * and runs the licence check.
     */
    private class ExecuteOperation extends AsyncTask<String, String, String> {

        @Override
        protected void onPostExecute(String result) {

            // doInBackground's catch block returns a message that starts with "*", and this check
            // relies on that prefix to detect failure.
            if (result.contains("*")) {
                MFDialog mfDialog = new MFDialog(getActivity());
                mfDialog.setTextButton1(R.string.ok);
                mfDialog.setCancelable(false);
                mfDialog.setIdIcon(R.drawable.ic_error);
                mfDialog.setTextTitle(R.string.error);
                mfDialog.setTextMessage(R.string.erro_restaurar_dados);
                mfDialog.show();
                txtLog.setText(txtLog.getText() + "\n" + getString(R.string.erro_restaurar_dados));
            } else {
                App.showAppMsg(getActivity(), result, Style.INFO);

                // Reloads preferences from the restored database, so App holds the restored
                // settings, including the licence key checked below.
                final Preferencias oPreferencias = new Preferencias();
                App.setPreferencias(oPreferencias.Carregar());
                oPreferencias.Dispose();

                try {
                    // Removes the "-journal" file next to the chosen backup; any failure here is
                    // ignored on purpose.
                    File journal = new File(DBPATH_SELECTED + DBNAME_SELECTED + "-journal");
                    journal.delete();
                } catch (Exception ex) {
                }
            }
            dialog.dismiss();

            // Resets DatabaseHelper to the app's own database, as the finally block in
            // doInBackground also does.
            DatabaseHelper.databaseDir = DBPATH;
            DatabaseHelper.databaseFileName = DBNAME;

            // For a user who was not pro when the fragment was created, the restored licence key
            // is validated against the device ID. On success: pro access is granted, a mail is
            // sent, an exit dialog whose button ends the process with System.exit(0) is shown, and
            // then a congratulations dialog.
            if (!usuarioPro) {
                final ValidateLicencePro validate = new ValidateLicencePro(App.getAndroidID());

                if (validate.licenceIsValid(App.getPreferencias().getChaveLicenca())) {
                    App.setHaveAcessPro(true);
                    MailValidacao mailValidacao = new MailValidacao(getActivity());
                    mailValidacao.send(App.getPreferencias().getChaveLicenca(), "backup");

                    final MFDialog mfDialogExit = new MFDialog(getActivity());
                    mfDialogExit.setCancelable(false);
                    mfDialogExit.setIdIcon(R.drawable.ic_launcher);
                    mfDialogExit.setTextButton1(R.string.ok);
                    mfDialogExit.setTextMessage(R.string.aviso_saida);
                    mfDialogExit.setTextTitle(R.string.informacao);
                    mfDialogExit.setOnclickListenerButton1(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            System.exit(0);
                        }
                    });
                    mfDialogExit.show();

                    final MFDialog mfDialog = new MFDialog(getActivity());
                    mfDialog.setCancelable(false);
                    mfDialog.setScrollMessageHeight(250);
                    mfDialog.setIdIcon(R.drawable.ic_conrats);
                    mfDialog.setTextButton1(R.string.ok);
                    mfDialog.setTextMessage(R.string.parabens_usuario_pro);
                    mfDialog.setTextTitle(R.string.sucesso);
                    mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            mfDialog.dismiss();

                            // This local variable shadows the outer dialog. It asks whether to
                            // keep the licence key, and "yes" shares the key as plain text through
                            // a chooser.
                            final MFDialog mfDialog = new MFDialog(getActivity());
                            mfDialog.setCancelable(false);
                            mfDialog.setIdIcon(R.drawable.ic_question);
                            mfDialog.setTextButton1(R.string.sim);
                            mfDialog.setTextButton2(R.string.nao);
                            mfDialog.setTextMessage(R.string.guardar_chave);
                            mfDialog.setTextTitle(R.string.seguranca);
                            mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mfDialog.dismiss();

                                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.codigo_versao_pro));
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, App.getPreferencias().getChaveLicenca());
                                    startActivity(Intent.createChooser(sendIntent, getString(R.string.enviar)));

                                }
                            });

                            mfDialog.setOnclickListenerButton2(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mfDialog.dismiss();
                                    // Calls this fragment's own finish(), which only returns
                                    // false.
                                    finish();
                                }
                            });
                            mfDialog.show();
                        }
                    });
                    mfDialog.show();
                }
            } else {
                // A user who already had pro access keeps it after the restore.
                App.setHaveAcessPro(true);
            }
        }

        @Override
        protected void onPreExecute() {
            // The bar and the percentage stay hidden until an update with three values sets a
            // maximum.
            progress.setVisibility(View.INVISIBLE);
            progress.setProgress(0);
            txtPerc.setVisibility(View.INVISIBLE);
            progressMessage.setText(getString(R.string.importanto_dados));
            dialog.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // The number of values decides the kind of update. With three or more, values[2]
            // becomes the bar maximum and "0%" is shown. With exactly two, the bar moves up by one
            // step. With one, the text is added to the log and shown as the overlay message.
            if (values.length > 2) {
                progress.setVisibility(View.VISIBLE);
                txtPerc.setText("0%");
                txtPerc.setVisibility(View.VISIBLE);
                progress.setMax(Integer.parseInt(values[2]));
            } else if (values.length > 1) {
                progress.setProgress(progress.getProgress() + 1);
                // The percentage is progress divided by max, rounded by %.0f. For example, 50 of
                // 200 shows "25%", and 1 of 3 shows "33%".
                txtPerc.setText(String.format("%.0f%%", ((double) progress.getProgress() / (double) progress.getMax()) * 100));
            } else {
                txtLog.setText(txtLog.getText() + "\n" + values[0]);
                progressMessage.setText(values[0]);
                // Keeps the newest log line in view.
                scrollRestaurar.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                DriveItem driveIdMF;
                DriveItem driveIdBackups;
                DriveItem driveIdGanhos;
                DriveItem driveIdGastos;
                DriveItem driveIdGraficos;

                // Keep the Drive folder ids so they survive replacing the database
                GoogleDrive googleDrive = new GoogleDrive();
                // Loads the five Drive item records from the current database before it is
                // deleted, so they can be written into the restored one.
                driveIdMF = googleDrive.carregar(null, DriveItem.TIPO_MINHAS_FINANCAS_APP, true);
                driveIdBackups = googleDrive.carregar(null, DriveItem.TIPO_BACKUP, true);
                driveIdGanhos = googleDrive.carregar(null, DriveItem.TIPO_GANHOS, true);
                driveIdGastos = googleDrive.carregar(null, DriveItem.TIPO_GASTOS, true);
                driveIdGraficos = googleDrive.carregar(null, DriveItem.TIPO_GRAFICOS, true);
                googleDrive.Dispose();

                // Both checks run before anything changes. Throwing here goes to the catch block,
                // which returns the "*" failure result.
                if (!Environment.getExternalStorageDirectory().canWrite() || !new File(DBPATH_SELECTED + DBNAME_SELECTED).exists()) {
                    throw new Exception("Backup file not available");
                }

                // Points DatabaseHelper at the backup so that App.atualizarBancoDados runs against
                // that file, not the live database.
                DatabaseHelper.databaseDir = DBPATH_SELECTED;
                DatabaseHelper.databaseFileName = DBNAME_SELECTED;

                publishProgress(getString(R.string.atualizar_backup));
                App.atualizarBancoDados();

                DatabaseHelper.databaseDir = DBPATH;
                DatabaseHelper.databaseFileName = DBNAME;

                // Built after the reset, so currentDBPath is the app's own DBPATH plus DBNAME, the
                // target of the copy.
                String currentDBPath = DatabaseHelper.databaseDir + DatabaseHelper.databaseFileName;
                String backupDBPath = DBPATH_SELECTED + DBNAME_SELECTED;

                publishProgress(getString(R.string.excluindo_base_atual));
                // Deletes the file that getDatabasePath resolves for "MinhasFinancas.s3db" before
                // the copy.
                File db = getActivity().getDatabasePath("MinhasFinancas.s3db");
                db.delete();

                publishProgress(getString(R.string.copiando_dados_backup));

                File sd = Environment.getExternalStorageDirectory();

                // The copy runs only when external storage is writable and the chosen file exists;
                // both are checked before the current database is deleted.
                if (sd.canWrite()) {
                    File currentDB = new File(currentDBPath);
                    File backupDB = new File(backupDBPath);

                    if (backupDB.exists()) {
                        // FileOutputStream creates or truncates the target, and transferFrom asks
                        // for src.size() bytes starting at position 0.
                        FileChannel src = new FileInputStream(backupDB).getChannel();
                        FileChannel dst = new FileOutputStream(currentDB).getChannel();
                        dst.transferFrom(src, 0, src.size());
                        src.close();
                        dst.close();
                    }
                }

                // The saved Drive records are written back only when the app-folder record was
                // found before the swap.
                if (driveIdMF != null) {
                    googleDrive = new GoogleDrive();
                    googleDrive.salvar(driveIdMF);
                    googleDrive.salvar(driveIdBackups);
                    googleDrive.salvar(driveIdGanhos);
                    googleDrive.salvar(driveIdGastos);
                    googleDrive.salvar(driveIdGraficos);
                    googleDrive.Dispose();
                }

                TiposGanho oTiposGanho = new TiposGanho();
                // A restored database that has no gain types gets the default set.
                if (!oTiposGanho.possuiTipos()) {
                    oTiposGanho.salvarTiposPadrao(getActivity());
                }
                oTiposGanho.Dispose();

                publishProgress(getString(R.string.dados_restaurados));
                return getString(R.string.dados_restaurados);

            } catch (Exception ex) {

                // Published as a single value, so onProgressUpdate adds this error text to the
                // log.
                publishProgress("\nError:  " + ex.getMessage() + "\n" + ex.getStackTrace());
                return "*" + getString(R.string.erro_restaurar_dados);

            } finally {
                // Runs on every path, including an exception thrown while DatabaseHelper still
                // points at the backup, so later database access uses the app's own file.
                DatabaseHelper.databaseDir = DBPATH;
                DatabaseHelper.databaseFileName = DBNAME;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean finish() {
        return false;
    }
}
