/*
 * Backup settings screen: it loads stored preferences into checkboxes and a spinner, saves each
 * change back, and shows the Google Drive connection state. onCreate binds the views, sets the
 * initial Drive label and enabled states from whether first-connection setup is pending and the
 * network is up, then registers listeners and calls carregarConfiguracoes last. Clicking the Drive
 * row shows the shared progress dialog and calls createStructure. A result with request code 1 and
 * RESULT_OK shows it again and connects. The connected or failed listener dismisses it. The
 * inherited isInit flag stops the spinner and notify listeners from writing preferences while it
 * is set.
 */
package cicero.minhasfinancas.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.drive.DriveService;
import cicero.minhasfinancas.util.dialog.MFDialog;

import com.google.android.gms.common.ConnectionResult;

import java.text.SimpleDateFormat;

import org.joda.time.LocalDate;

public class ActConfiguracoesBackup extends ActConfiguracoes implements View.OnClickListener{

	/**
	 * Each checkbox mirrors one stored preference; onClick flips most of them when the matching
	 * row below is clicked, while chkNotificarBackup saves through its own change listener.
	 */
	private CheckBox chkExcluirBackups, chkNotificarBackup, chkSyncBackups, chkSyncImageCharts, chkSyncSheets, chkBackupAoSair;
	
	private LinearLayout linearBackupDrive, linearBackupAoSair, linearExcluirBackups, linearSyncSheets, linearSyncImageCharts, linearSyncBackups;
	
	private Spinner spinnerBackupAutomatico;

	private ImageView imageViewDrive;

	
	/**
	 * Non-cancelable wait dialog shared by the Drive setup click, onActivityResult and both
	 * connection callbacks, which dismiss it.
	 */
	private ProgressDialog progressDialog;
	
	private DriveService driveService; 

	private TextView textViewAccount, textViewProxExec;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_configuracoes_backup);
		// Must exist before the first-connection check and the listener registrations below, which
		// all go through it.
		driveService = new DriveService(ActConfiguracoesBackup.this);
		
		chkExcluirBackups = (CheckBox) findViewById(R.id.chkExcluirBackups);
		
		chkSyncBackups = (CheckBox) findViewById(R.id.chkSyncBackups);
		chkSyncImageCharts = (CheckBox) findViewById(R.id.chkSyncImageCharts);
		chkSyncSheets = (CheckBox) findViewById(R.id.chkSyncSheets);
		
		chkNotificarBackup = (CheckBox) findViewById(R.id.chkNotificarBackup);
		chkBackupAoSair = (CheckBox) findViewById(R.id.chkBackupAoSair);
		
		linearBackupDrive = (LinearLayout) findViewById(R.id.linearBackupDrive);
		linearBackupAoSair = (LinearLayout) findViewById(R.id.linearBackupAoSair);
		linearExcluirBackups = (LinearLayout) findViewById(R.id.linearExcluirBackups);
		linearSyncBackups = (LinearLayout) findViewById(R.id.linearSyncBackups);
		linearSyncImageCharts = (LinearLayout) findViewById(R.id.linearSyncImageCharts);
		linearSyncSheets = (LinearLayout) findViewById(R.id.linearSyncSheets);
		
		textViewAccount = (TextView) findViewById(R.id.textViewAccount);
		textViewProxExec = (TextView) findViewById(R.id.textViewProxExec);
		imageViewDrive = (ImageView) findViewById(R.id.imageViewDrive);
		
		spinnerBackupAutomatico = (Spinner) findViewById(R.id.spinnerBackupAutomatico);
		
		progressDialog = new ProgressDialog(ActConfiguracoesBackup.this);
		progressDialog.setMessage(getString(R.string.please_wait));
		progressDialog.setCancelable(false);
		
		chkNotificarBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Skipped while isInit is set, so setChecked calls made during that time do not
				// overwrite the stored value.
				if(!isInit)Preferencias.setBooleanPreference("CHK_NOTIFICAR_BACKUP", isChecked);
			}

		});
		
		// Drive counts as active only when first-connection setup is not pending and the network
		// is available; an already configured account still shows red "Offline" with sync disabled
		// when there is no network.
		if (!driveService.isConfigureFirtsConnection() && App.isNetworkAvailable()) {
			textViewAccount.setText(R.string.ativado);
			textViewAccount.setTextColor(getResources().getColor(R.color.verde1_flat));
			
			imageViewDrive.setImageResource(R.drawable.ic_google_drive);
			// Disabling the row keeps it from dispatching clicks, so setup cannot be started again
			// once active.
			linearBackupDrive.setEnabled(false);
		} else {
			// Online but not configured only changes the text, so the label keeps the color set in
			// the layout.
			if(App.isNetworkAvailable())textViewAccount.setText(R.string.desativado);
			else {
				textViewAccount.setText("Offline");
				textViewAccount.setTextColor(getResources().getColor(R.color.vermelho1_flat));
			}
			imageViewDrive.setImageResource(R.drawable.ic_google_drive_disable);

			linearSyncSheets.setEnabled(false);
			linearSyncBackups.setEnabled(false);
			linearSyncImageCharts.setEnabled(false);
			
			chkSyncSheets.setEnabled(false);
			chkSyncImageCharts.setEnabled(false);
			chkSyncBackups.setEnabled(false);
		}

		driveService.setOnConnectedListener(new DriveService.OnConnectedListener() {
			@Override
			public void onConnected(Bundle connectionHint) {
				if(progressDialog != null)progressDialog.dismiss();
				textViewAccount.setText(R.string.ativado);
				textViewAccount.setTextColor(getResources().getColor(R.color.verde1_flat));
				
				imageViewDrive.setImageResource(R.drawable.ic_google_drive);
				linearBackupDrive.setEnabled(false);
				// The rows are enabled here so that a click on a feature the user lacks can show
				// the explanatory dialog in onClick, even though that checkbox stays disabled.
				App.animate(ActConfiguracoesBackup.this, linearBackupDrive, R.anim.abc_fade_in);

				linearSyncSheets.setEnabled(true);
				linearSyncBackups.setEnabled(true);
				linearSyncImageCharts.setEnabled(true);
				
				// Sheet and chart sync checkboxes are usable only when the matching feature is
				// owned; backup sync has no such condition.
				chkSyncSheets.setEnabled(App.isHavePackageResources());
				chkSyncImageCharts.setEnabled(App.isHaveCharts());
				chkSyncBackups.setEnabled(true);
			}
		});
		
		driveService.setOnConnectionFailedListener(new DriveService.OnConnectionFailedListener() {
			@Override
			public void onConnectionFailed(ConnectionResult result) {
				if(progressDialog != null)progressDialog.dismiss();
				textViewAccount.setText("Offline");
				textViewAccount.setTextColor(getResources().getColor(R.color.vermelho1_flat));
			}
		});

		spinnerBackupAutomatico.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(!isInit){
					// Compared before the save below, since that save overwrites the value being
					// compared.
					boolean alterado = position != Preferencias.getIntPreference("OPTION_BACKUP_AUTO", 0);
					Preferencias.setIntPreference("OPTION_BACKUP_AUTO", position);
					// Position 0 means no automatic backup: the alarm is removed, the next-run
					// label hidden and notification turned off for input.
					if(position==0){
						App.removeAlarmBackupService(ActConfiguracoesBackup.this);
						textViewProxExec.setVisibility(View.GONE);
						chkNotificarBackup.setEnabled(false);
					} else {
						chkNotificarBackup.setEnabled(true);
						// A new choice resets the last run to today, so the schedule counts from
						// now; reselecting the same position keeps the stored last run.
						if(alterado)App.setLongPreferenceByDefault("KEY_LAST_EXECUTATION_BACKUP_AUTO", LocalDate.now().toDate().getTime());
						// nextExec defaults to one month, which covers every position above 3. For
						// example, the last run plus position 2 shows a date one week after it.
						LocalDate lastExec = new LocalDate(App.getLongPreferenceByDefault("KEY_LAST_EXECUTATION_BACKUP_AUTO", LocalDate.now().toDate().getTime())), nextExec = lastExec.plusMonths(1);
						switch (position) {
						// For example, a last run on the 10th with position 1 shows the 11th, and
						// position 3 shows the 24th.
						case 1: nextExec = lastExec.plusDays(1); break;
						case 2: nextExec = lastExec.plusWeeks(1); break;	
						case 3: nextExec = lastExec.plusWeeks(2); break;
						}
						
						// The alarm is registered only when the option changed, so reselecting the
						// same position does not register it again.
						if(alterado)App.registerAlarmBackupService(ActConfiguracoesBackup.this, position);
						textViewProxExec.setVisibility(View.VISIBLE);
						// The date is formatted with App.FORMAT_DATES and appended after two
						// spaces.
						textViewProxExec.setText(getString(R.string.proxima_execucao) + "  " + new SimpleDateFormat(App.FORMAT_DATES).format(nextExec.toDate()));
					}
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		linearBackupDrive.setOnClickListener(this);
		linearExcluirBackups.setOnClickListener(this);
		linearSyncBackups.setOnClickListener(this);
		linearSyncImageCharts.setOnClickListener(this);
		linearSyncSheets.setOnClickListener(this);
		linearBackupAoSair.setOnClickListener(this);

		carregarConfiguracoes();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request code 1 is handled; the dialog is shown only if not already visible, so a
		// repeated result does not stack a second show call.
		switch (requestCode) {
			case 1: 
				if (resultCode == RESULT_OK) {
					if(!progressDialog.isShowing())
						progressDialog.show();
					driveService.connect();
				}
			break;
		}
	}
	
	private void carregarConfiguracoes(){
		// Defaults to 0, the no-automatic-backup position, when nothing is stored.
		spinnerBackupAutomatico.setSelection(Preferencias.getIntPreference("OPTION_BACKUP_AUTO", 0));

		// This flag is read and written through App with a default of true, unlike the
		// Preferencias keys below.
		chkExcluirBackups.setChecked(App.getBooleanPreferenceByDefault("KEY_EXCLUIR_BACKUPS", true));
		
		chkSyncBackups.setChecked(Preferencias.getBooleanPreference("CHK_SYNC_BACKUPS_DRIVE", true));
		// With nothing stored, chart and sheet sync default to on only when the user owns that
		// feature.
		chkSyncImageCharts.setChecked(Preferencias.getBooleanPreference("CHK_SYNC_IMAGES_CHARTS_DRIVE", App.isHaveCharts()));
		chkSyncSheets.setChecked(Preferencias.getBooleanPreference("CHK_SYNC_SHEETS_DRIVE", App.isHavePackageResources()));
		
		chkNotificarBackup.setChecked(Preferencias.getBooleanPreference("CHK_NOTIFICAR_BACKUP", false));
		chkBackupAoSair.setChecked(Preferencias.getBooleanPreference("CHK_BACKUP_AO_SAIR", true));
		
		spinnerBackupAutomatico.setEnabled(chkBackupAoSair.isEnabled());
	}

	@Override
	public void onClick(View v) {
		// Branches compare view identity, so each registered row maps to exactly one setting.
		if(v == linearExcluirBackups){
			chkExcluirBackups.setChecked(chkExcluirBackups.isChecked()? false : true);
			App.setBooleanPreferenceByDefault("KEY_EXCLUIR_BACKUPS", chkExcluirBackups.isChecked());
		}else if(v == linearBackupAoSair){
			// Enabling backup on exit resets the spinner to position 0; if that changes the
			// selection and isInit is clear, the spinner listener saves 0 and removes the alarm.
			chkBackupAoSair.setChecked(!chkBackupAoSair.isChecked());
			Preferencias.setBooleanPreference("CHK_BACKUP_AO_SAIR", chkBackupAoSair.isChecked());
			if(chkBackupAoSair.isChecked()){
				spinnerBackupAutomatico.setSelection(0);
				spinnerBackupAutomatico.setEnabled(false);
				chkNotificarBackup.setEnabled(false);
			} else {
				spinnerBackupAutomatico.setEnabled(true);
				chkNotificarBackup.setEnabled(true);				
			}
		}else if(v == linearSyncBackups){
			chkSyncBackups.setChecked(chkSyncBackups.isChecked() ? false : true);
			Preferencias.setBooleanPreference("CHK_SYNC_BACKUPS_DRIVE", chkSyncBackups.isChecked());
			
		}else if(v == linearSyncImageCharts){
			// Without the chart feature the click only shows the dialog and the checkbox and
			// preference stay unchanged.
			if(!App.isHaveCharts()){
				MFDialog mfDialog = new MFDialog(ActConfiguracoesBackup.this);
				mfDialog.setIdIcon(R.drawable.ic_line_charts);
				mfDialog.setTextTitle(R.string.graficos);
				mfDialog.setTextMessage(R.string.nao_possui_recurso);
				mfDialog.setTextButton1(R.string.ok);
				mfDialog.show();
			} else {
				chkSyncImageCharts.setChecked(chkSyncImageCharts.isChecked() ? false : true);
				Preferencias.setBooleanPreference("CHK_SYNC_IMAGES_CHARTS_DRIVE", chkSyncImageCharts.isChecked());
			}
			
		}else if(v == linearSyncSheets){
			// Same guard as charts, keyed on the package resources feature instead.
			if(!App.isHavePackageResources()){
				MFDialog mfDialog = new MFDialog(ActConfiguracoesBackup.this);
				mfDialog.setIdIcon(R.drawable.ic_package_download);
				mfDialog.setTextTitle(R.string.billing_title);
				mfDialog.setTextMessage(R.string.nao_possui_recurso);
				mfDialog.setTextButton1(R.string.ok);
				mfDialog.show();
			} else {
				chkSyncSheets.setChecked(chkSyncSheets.isChecked() ? false : true);
				Preferencias.setBooleanPreference("CHK_SYNC_SHEETS_DRIVE", chkSyncSheets.isChecked());
			}
			
		}else if(v == linearBackupDrive){
			// The dialog stays up until one of the connection listeners dismisses it.
			progressDialog.show();
			driveService.createStructure();
			
		}
	}

}
