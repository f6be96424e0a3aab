/*
 * Restores the app database from a backup file whose directory and name arrive as the DBPATH and
 * DBNAME extras. onCreate asks for confirmation; a yes points DatabaseHelper's static location at
 * the backup and starts ExecuteOperation. The task reads the Drive folder records, runs
 * App.atualizarBancoDados against the backup, and deletes the live database. It then copies the
 * backup over it, writes the Drive records back and ensures default income types exist.
 * onPostExecute reports the outcome, reloads preferences, and for a user who was not pro before,
 * checks the restored licence key and may grant pro access.
 */
package cicero.minhasfinancas.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.billing.ValidateLicencePro;
import cicero.minhasfinancas.dal.GoogleDrive;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.dal.TiposGanho;
import cicero.minhasfinancas.data.DatabaseHelper;
import cicero.minhasfinancas.entity.DriveItem;
import cicero.minhasfinancas.util.MailValidacao;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.util.dialog.MFToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class ActBackupRestore  extends Activity {

	private Dialog dialog;
	/**
	 * Pro status captured in onCreate before the restore, so onPostExecute can tell whether the
	 * restored licence key is new.
	 */
	private static boolean usuarioPro;
	/**
	 * Live database location, kept so that DatabaseHelper's static fields can be reset after being
	 * pointed at the backup.
	 */
	private static String DBPATH=DatabaseHelper.databaseDir;
	private static String DBNAME=DatabaseHelper.databaseFileName;
	
	/**
	 * Backup location chosen by the caller; both are required, and empty or null values close the
	 * activity.
	 */
	private static String DBPATH_SELECTED="";
	private static String DBNAME_SELECTED="";
	private ProgressBar progress;
	private TextView txtPerc;
	private TextView progressMessage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		usuarioPro=App.isHaveAcessPro();
		
		Bundle extras = getIntent().getExtras();
		if (extras == null){
			finish();
			return;
		}
		DBPATH_SELECTED=extras.getString("DBPATH");
		DBNAME_SELECTED=extras.getString("DBNAME");
		if(DBPATH_SELECTED == null || DBNAME_SELECTED == null || DBPATH_SELECTED.length()==0 ||  DBNAME_SELECTED.length()==0 )
		{
			finish();
			return;
		}
		
		dialog = new Dialog(this);
		Drawable d = new ColorDrawable(getResources().getColor(R.color.preto));
		// Alpha 175 of 255 makes the black full-screen overlay partly transparent, so the screen
		// beneath stays faintly visible.
		d.setAlpha(175);
		
		dialog.getWindow().setBackgroundDrawable(d);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_progress);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Not cancelable, so the user cannot dismiss the progress overlay while the database is
		// being replaced.
		dialog.setCancelable(false);
		
		txtPerc = (TextView)dialog.findViewById(R.id.txtPerc);
		progress = (ProgressBar) dialog.findViewById(R.id.progress);
		progress.setVisibility(View.VISIBLE);	
		progressMessage=(TextView)dialog.findViewById(R.id.message);
		
		final MFDialog mfDialog=new MFDialog(this);
		
		mfDialog.setTextButton1(R.string.sim);
		mfDialog.setCancelable(false);
		mfDialog.setTextButton2(R.string.nao);
		mfDialog.setIdIcon(R.drawable.ic_alert);
		mfDialog.setTextTitle(R.string.atencao);
		mfDialog.setTextMessage(R.string.backup_alert);
		mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mfDialog.dismiss();
				// The confirmation is the only way the restore starts; "no" closes the activity
				// untouched.
				ImportDados(DBPATH_SELECTED,DBNAME_SELECTED);			  
			}
		});
		mfDialog.setOnclickListenerButton2(new View.OnClickListener() {
			@Override
		  public void onClick(View v) {
				mfDialog.dismiss();
				finish();
		  }
		});
		
		mfDialog.show();
	}
	
	private void ImportDados(String pDBPATH,String pDBNAME)
	{
		// From here until the task resets them, every DatabaseHelper user sees the backup file as
		// the database.
		DatabaseHelper.databaseDir = pDBPATH;
		DatabaseHelper.databaseFileName = pDBNAME;
		
		ExecuteOperation executeOperation=new ExecuteOperation();
		executeOperation.execute();
	}

	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		// Only a result with request code 1 and result code 1 that carries data replaces the
		// selected backup location.
		if(requestCode==1 && resultCode==1)
		{
			if(data!=null)
			{
				DBPATH_SELECTED=data.getExtras().getString("DBPATH");
				DBNAME_SELECTED=data.getExtras().getString("DBNAME");
			}
		}
	}
	
	private class ExecuteOperation extends AsyncTask<String, String, String>{
		
		@Override
		protected String doInBackground(String... sUrl) {
			try
			{
				// Keep the Drive folder references so they survive the database replacement
				GoogleDrive oGoogleDrive=new GoogleDrive();
				// These loads run while DatabaseHelper still points at the backup location set by
				// ImportDados.
				DriveItem driveItemPasta=oGoogleDrive.carregar(null, DriveItem.TIPO_MINHAS_FINANCAS_APP, true);
				DriveItem driveItemBackupPasta=oGoogleDrive.carregar(null, DriveItem.TIPO_BACKUP, true);
				DriveItem driveItemGanhosPasta=oGoogleDrive.carregar(null, DriveItem.TIPO_GANHOS, true);
				DriveItem driveItemGastosPasta=oGoogleDrive.carregar(null, DriveItem.TIPO_GASTOS, true);
				DriveItem driveItemGraficosPasta=oGoogleDrive.carregar(null, DriveItem.TIPO_GRAFICOS, true);
				oGoogleDrive.Dispose();
				
					// With no app folder record, the next Drive connection is flagged as a first
					// connection.
					if (driveItemPasta==null)
						Preferencias.setBooleanPreference("PRIMEIRA_CONN_DRIVE", true);
					
					DatabaseHelper.databaseDir = DBPATH_SELECTED;
					DatabaseHelper.databaseFileName = DBNAME_SELECTED;
					
					publishProgress(getString(R.string.atualizar_backup));
					// Runs with DatabaseHelper aimed at the backup file, then the static location
					// is put back to the live database.
					App.atualizarBancoDados();
					DatabaseHelper.databaseDir = DBPATH;
					DatabaseHelper.databaseFileName = DBNAME;
					
					// destino is the live database file and leitura the backup to copy from.
					String destino = DatabaseHelper.databaseDir + DatabaseHelper.databaseFileName;
					String leitura = DBPATH_SELECTED + DBNAME_SELECTED;
					
					publishProgress(getString(R.string.excluindo_base_atual));		
					
					// The "*" prefix is the error marker that onPostExecute looks for; this check
					// runs before anything is deleted.
					if (!Environment.getExternalStorageDirectory().canWrite() || !new File(leitura).exists())
						return "*"+getString(R.string.erro_restaurar_dados);
					
					File oBD=getDatabasePath("MinhasFinancas.s3db");
					oBD.delete();
					
					publishProgress(getString(R.string.copiando_dados_backup));
					
					File sd = Environment.getExternalStorageDirectory();
					// The copy only runs when external storage is writable and the backup exists;
					// both were checked before the live file was deleted.
					if (sd.canWrite()) {
						File currentDB = new File(destino);
	                    File backupDB = new File(leitura);
	                    
	                    if(backupDB.exists())
	                    {
							FileChannel src = new FileInputStream(backupDB).getChannel();
		                    FileChannel dst = new FileOutputStream(currentDB).getChannel();
		                    // transferFrom copies src.size() bytes starting at offset 0, so the
		                    // whole backup replaces the live file's content.
		                    dst.transferFrom(src, 0, src.size());
		                    src.close();
		                    dst.close();
	                    }
					}
					
					// The records saved here were read in this same task; if the app folder record
					// was missing, none of them is written back.
					if(driveItemPasta!=null)
					{
							GoogleDrive oGoogleDriveSave=new GoogleDrive();
							oGoogleDriveSave.salvar(driveItemPasta);
							oGoogleDriveSave.salvar(driveItemBackupPasta);
							oGoogleDriveSave.salvar(driveItemGanhosPasta);
							oGoogleDriveSave.salvar(driveItemGastosPasta);
							oGoogleDriveSave.salvar(driveItemGraficosPasta);
							oGoogleDriveSave.Dispose();
					}
					
					TiposGanho tiposGanho=new TiposGanho();
					// A restored database with no income types gets the defaults, so the app never
					// runs with an empty type list.
					if(!tiposGanho.possuiTipos())
					{
						tiposGanho.salvarTiposPadrao(ActBackupRestore.this);
					}
					tiposGanho.Dispose();
					
					publishProgress(getString(R.string.dados_restaurados));
			}
			catch (Exception e) {
				
				// The error text is shown in the progress message; the returned "*" string drives
				// the error dialog.
				publishProgress("\nError:  " + e.getMessage() +"\n" + e.getStackTrace());
				return "*"+getString(R.string.erro_restaurar_dados);
			}
			finally
			{
				// Runs on success, error and early return alike, so later database access never
				// stays pointed at the backup.
				DatabaseHelper.databaseDir = DBPATH;
				DatabaseHelper.databaseFileName = DBNAME;
			}
			
			return getString(R.string.dados_restaurados);
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			// The check looks for "*" anywhere in the result, not just at the start.
			if(result.contains("*"))
			{
				MFDialog oMessageError=new MFDialog(ActBackupRestore.this);
				oMessageError.setTextButton1(R.string.ok);
				oMessageError.setCancelable(false);
				oMessageError.setIdIcon(R.drawable.ic_error);
				oMessageError.setTextTitle(R.string.error);
				oMessageError.setTextMessage(R.string.erro_restaurar_dados);
				oMessageError.setOnclickListenerButton1(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();							
					}
				});
				oMessageError.show();
			}
			else
			{
				MFToast oToast=new MFToast(ActBackupRestore.this, MFToast.SHORT);
				oToast.setTypeToast(2);
				oToast.setTextMessage(result);
				oToast.show();
				
				Preferencias oPreferencias=new Preferencias();
				// Preferences are reloaded from the restored database so App reflects the backup's
				// settings, including the licence key checked below.
				App.setPreferencias(oPreferencias.Carregar()); 
				oPreferencias.Dispose();
				
				try
				{
					// Removes the SQLite journal file left beside the backup once the restore has
					// succeeded.
					File oBD=new File(DBPATH_SELECTED + DBNAME_SELECTED+"-journal");
					oBD.delete();
				}
				catch (Exception e) {
				}
			}
			dialog.dismiss();
			DatabaseHelper.databaseDir = DBPATH;
			DatabaseHelper.databaseFileName = DBNAME;
					
			// Runs after both success and failure: a user who was not pro has the licence key from
			// the current preferences validated against this device's Android id.
			if(!usuarioPro)
			{
				ValidateLicencePro oValidateLicence=new ValidateLicencePro(App.getAndroidID());
				if(oValidateLicence.licenceIsValid(App.getPreferencias().getChaveLicenca()))
				{
					App.setHaveAcessPro(true);
					
					MailValidacao oMail=new MailValidacao(ActBackupRestore.this);
					oMail.send(App.getPreferencias().getChaveLicenca(),"backup");
					
					final MFDialog dlgMessage=new MFDialog(ActBackupRestore.this);
					dlgMessage.setCancelable(false);
					dlgMessage.setIdIcon(R.drawable.ic_launcher);
					dlgMessage.setTextButton1(R.string.ok);
					dlgMessage.setTextMessage(R.string.aviso_saida);
					dlgMessage.setTextTitle(R.string.informacao);
					dlgMessage.setOnclickListenerButton1(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Exiting the process makes the app start fresh with pro access on its
							// next launch.
							System.exit(0);	
							
						}
					});
					
					dlgMessage.show();
					
					// After OK, the user is asked whether to send the licence key elsewhere
					// through a share chooser; "no" closes the activity.
					final MFDialog dialogRegistro=new MFDialog(ActBackupRestore.this);
					dialogRegistro.setCancelable(false);
					dialogRegistro.setScrollMessageHeight(250);
					dialogRegistro.setIdIcon(R.drawable.ic_conrats);
					dialogRegistro.setTextButton1(R.string.ok);
					dialogRegistro.setTextMessage(R.string.parabens_usuario_pro);
					dialogRegistro.setTextTitle(R.string.sucesso);
			        dialogRegistro.setOnclickListenerButton1(new View.OnClickListener() {
            			@Override
						public void onClick(View v) {
            				dialogRegistro.dismiss();
							final MFDialog dlgPergunta=new MFDialog(ActBackupRestore.this);								
            				dlgPergunta.setCancelable(false);
            				dlgPergunta.setIdIcon(R.drawable.ic_question);
            				dlgPergunta.setTextButton1(R.string.sim);	
            				dlgPergunta.setTextButton2(R.string.nao);
							dlgPergunta.setTextMessage(R.string.guardar_chave);
							dlgPergunta.setTextTitle(R.string.seguranca);
							dlgPergunta.setOnclickListenerButton1(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dlgPergunta.dismiss();
									Intent intent = new Intent(Intent.ACTION_SEND);							
	            							intent.setType("text/plain");
	            							intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.codigo_versao_pro));
	            							intent.putExtra(Intent.EXTRA_TEXT, App.getPreferencias().getChaveLicenca());
	            							startActivity(Intent.createChooser(intent, getString(R.string.enviar)));
								}
							});
							dlgPergunta.setOnclickListenerButton2(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dlgPergunta.dismiss();
									finish();									
								}
							});
            			    dlgPergunta.show();            				
            			}
            		});        	
            		dialogRegistro.show();
					
				}
				else
					finish();
			}
			else
			{
				finish();
				// A user who was already pro just closes the screen, keeping pro access set.
				App.setHaveAcessPro(true);
			}
		}
		
		@Override
		protected void onPreExecute() {
			// The bar and percentage start hidden; only a three-value progress update shows them.
			progress.setVisibility(View.INVISIBLE);
			progress.setProgress(0);
			txtPerc.setVisibility(View.INVISIBLE);
			progressMessage.setText(getString(R.string.importanto_dados));
			dialog.show();
		}
		
		@Override
		protected void onProgressUpdate(String... progressMsg)
		{
			// Three values set the maximum from the third, two values advance the bar by one, one
			// value replaces the message text. Every call in this task sends one value. For
			// example, with max 4 and progress going from 0 to 1, the label reads 25%.
			if(progressMsg.length>2)
			{
				progress.setVisibility(View.VISIBLE);	
				txtPerc.setText("0%");
				txtPerc.setVisibility(View.VISIBLE);
				progress.setMax(Integer.parseInt(progressMsg[2]));	
			}
			else if (progressMsg.length>1)
			{
				progress.setProgress(progress.getProgress()+1);
				txtPerc.setText(String.format("%.0f%%",((double)progress.getProgress()/(double)(progress.getMax()))*100));
			}
			else
				progressMessage.setText(progressMsg[0]);
		}
	}
}
