/*
 * Copies the app's database file into a timestamped ".mf" file in the app-name "Backup" folder on
 * external storage, and reports the outcome as the activity result. onCreate reads the optional
 * isUpgrade extra, builds the backup folder path and starts ProcessoBackup. ProcessoBackup starts
 * a thread that only posts a runnable to the main-thread Handler, so copyDatabase and every dialog
 * run on the UI thread. copyDatabase returns the new file or null. Null gives RESULT_CANCELED; a
 * file gives RESULT_OK with its absolute path in the "file_backup" extra. Back presses show a wait
 * toast instead of closing.
 */
package cicero.minhasfinancas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.util.dialog.MFToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.joda.time.LocalDateTime;

/**
 * Responsável por realizar o backup do banco de dados do aplicativo.
 * 
 * Faz cópia do arquivo de banco de dados do dispositivo para o sdcard.
 */
public class ActFazerBackup extends Activity {

	/**
	 * Fixed folder of the source database; copyDatabase joins it with DBNAME to get the file to
	 * copy.
	 */
	private String DBPATH = "/data/data/cicero.minhasfinancas/databases/";
	private String DBNAME = "MinhasFinancas.s3db";
	private String Sdcard = Environment.getExternalStorageDirectory() + "/";
	private Handler handler = new Handler();
	/**
	 * Stays false unless the launching intent carries an "isUpgrade" extra.
	 */
	private boolean isUpgrade = false;
	Thread thread;

	TextView txtStatus;

	/**
	 * Carrega o Layout e e inicia o processo de Backup
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_fazer_backup);

		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("isUpgrade"))
			isUpgrade = getIntent().getExtras().getBoolean("isUpgrade");

		// Gives external storage root + "/" + app name + "/Backup/", the same folder copyDatabase
		// writes into.
		Sdcard += getString(R.string.app_name) + "/Backup/";

		txtStatus = (TextView) findViewById(R.id.txtStatus);

		ProcessoBackup();
	}

	@Override
	public void onBackPressed() {

		// Back never closes this screen; the activity ends only from the backup runnable or its
		// error dialog.
		MFToast tst = new MFToast(this, MFToast.SHORT);
		tst.setIdTextMessage(R.string.aguarde_backup);
		tst.show();

	}

	/**
	 * Inicia Thread com processo de Backup e utiliza um {@link Handler} para
	 * utilizar a Thread principal
	 */
	private void ProcessoBackup() {
		Runnable runProcess = new Runnable() {
			public void run() {
				// The Handler was created on the main thread, so the copy and the toasts run
				// there; the worker thread ends right after posting.
				handler.post(new Runnable() {
					public void run() {
						try {
							File file_backup = ActFazerBackup.this
									.copyDatabase();
							// Null covers three cases: unwritable storage, a missing database
							// file, or any exception inside copyDatabase.
							if (file_backup == null) {
								MFToast tst = new MFToast(
										ActFazerBackup.this,
										MFToast.LONG);
								tst.setIdTextMessage(R.string.error);
								tst.show();
								finish();
								setResult(RESULT_CANCELED);
								finish();
							} else {
								// Reuses the launching intent as result data, so the caller gets
								// back its own extras plus "file_backup".
								Intent data = getIntent();
								data.putExtra("file_backup",
										file_backup.getAbsolutePath());
								setResult(RESULT_OK, data);
								MFToast tst = new MFToast(
										ActFazerBackup.this,
										MFToast.LONG);
								tst.setIdTextMessage(R.string.backup_completo);
								tst.show();
								finish();
							}
						} catch (FileNotFoundException e) {
							// On an I/O failure the activity reports cancellation and shows the
							// error; its OK button closes the activity.
							setResult(RESULT_CANCELED);
							final MFDialog MFDialog = new MFDialog(
									ActFazerBackup.this);
							MFDialog.setTextButton1(R.string.ok);
							MFDialog.setIdIcon(R.drawable.ic_error);
							MFDialog.setTextTitle(R.string.error);
							MFDialog.setTextMessageStr(e.getMessage()
									+ e.getStackTrace());
							MFDialog.setOnclickListenerButton1(new View.OnClickListener() {
								public void onClick(View v) {
									finish();
								}
							});
							MFDialog.show();
							thread.stop();
						} catch (IOException e) {
							setResult(RESULT_CANCELED);
							final MFDialog MFDialog = new MFDialog(
									ActFazerBackup.this);
							MFDialog.setTextButton1(R.string.ok);
							MFDialog.setIdIcon(R.drawable.ic_error);
							MFDialog.setTextTitle(R.string.error);
							MFDialog.setTextMessageStr(e.getMessage()
									+ e.getStackTrace());
							MFDialog.setOnclickListenerButton1(new View.OnClickListener() {
								public void onClick(View v) {
									finish();
								}
							});
							MFDialog.show();
							thread.stop();
						}
					}
				});
			}
		};

		this.thread = new Thread(runProcess);
		this.thread.start();

	}

	/**
	 * Retorna arquivo de backup do banco de dados do aplicativo
	 * 
	 * @return Arquivo de Backup
	 * @throws IOException
	 */
	private File copyDatabase() throws IOException {
		try {
			File sd = Environment.getExternalStorageDirectory();
			LocalDateTime hoje = LocalDateTime.now();
			// Fields are not zero-padded, so month 3 appears as "-3-" and minute 7 as ".7.". Names
			// differ from second to second.
			String arquivoDB = "backup-" + hoje.getYear()
					+ "-" + hoje.getMonthOfYear() + "-"
					+ hoje.getDayOfMonth() + "."
					+ hoje.getHourOfDay() + "."
					+ hoje.getMinuteOfHour() + "."
					+ hoje.getSecondOfMinute() + ".mf";
			// If the storage root cannot be written, nothing is created and the method returns
			// null.
			if (sd.canWrite()) {

				String DBPATH = ActFazerBackup.this.DBPATH
						+ ActFazerBackup.this.DBNAME;
				String Backupdb = "/" + getString(R.string.app_name)
						+ "/Backup";
				File currentDB = new File(DBPATH);
				File backupDB = new File(sd.getAbsolutePath() + Backupdb);
				// Creates the app folder and its Backup subfolder when missing. If that fails,
				// FileOutputStream throws, and the outer catch turns it into null.
				backupDB.mkdirs();

				File file = new File(sd.getAbsolutePath() + Backupdb + "/"
						+ arquivoDB);

				if (currentDB.exists()) {
					FileChannel src = new FileInputStream(currentDB)
							.getChannel();
					FileChannel dst = new FileOutputStream(file).getChannel();
					// Copies all src.size() bytes into the new, empty file starting at position 0.
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();

					// With the preference missing it defaults to true, so every other file in the
					// backup folder is deleted after the new copy is written.
					if (App.getBooleanPreferenceByDefault(
							"KEY_EXCLUIR_BACKUPS", true)) {
						try {
							// listFiles returns null if the folder could not be read; the empty
							// catch then skips the cleanup.
							File[] antigos = backupDB.listFiles();
							// Compares names only, so the file just written is the one entry kept.
							for (int idx = 0; idx < antigos.length; idx++) {
								if (!antigos[idx].getName().equals(file.getName()))
									antigos[idx].delete();
							}
						} catch (Exception e) {
							// Nenhuma ação
						}
					}

					return file;
				}
			} else
				return null;
		} catch (Exception e) {
			return null;
		}
		// Reached when storage is writable but the database file does not exist.
		return null;
	}

	private class WillBackup extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}
}
