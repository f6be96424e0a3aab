/*
 * Security settings screen that keeps two linked options, login on start and asking for the
 * password after inactivity, in step with stored preferences. onClick either flips a checkbox and
 * saves it at once, or first starts a password check or password setup activity whose outcome
 * onActivityResult then applies. From this screen the inactivity prompt can be turned on only
 * while login is checked and the feature package is present, and turning login off also clears it.
 * The inactivity timeout is chosen with a number picker and stored in minutes.
 */
package cicero.minhasfinancas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.views.numberpicker.NumberPickerBuilder;
import cicero.minhasfinancas.views.numberpicker.NumberPickerDialogFragment;

public class ActConfiguracoesSeguranca extends ActConfiguracoes implements
		OnClickListener {
	private CheckBox chkAtivarLogin, chkPedirSenhaInatividade;
	private Button btnDenifirSenha;
	private LinearLayout linearAtivarLogin, linearPedirSenhaInatividade;
	/**
	 * Request code for the password check sent before turning login off; its result toggles the
	 * login checkbox.
	 */
	private final int REQUES_VALIDAR_LOGIN = 32;
	/**
	 * Request code for the password check sent before turning the inactivity prompt off.
	 */
	private final int REQUES_VALIDAR_LOGIN_2 = 33;
	private TextView textViewMinutos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_configuracoes_seguranca);

		chkAtivarLogin = (CheckBox) findViewById(R.id.chkAtivarLogin);
		chkPedirSenhaInatividade = (CheckBox) findViewById(R.id.chkPedirSenhaInatividade);
		btnDenifirSenha = (Button) findViewById(R.id.btnDenfinirSenha);

		linearAtivarLogin = (LinearLayout) findViewById(R.id.linearAtivarLogin);
		linearPedirSenhaInatividade = (LinearLayout) findViewById(R.id.linearPedirSenhaInatividade);
		textViewMinutos = (TextView) findViewById(R.id.textViewMinutos);

		linearAtivarLogin.setOnClickListener(this);
		btnDenifirSenha.setOnClickListener(this);
		linearPedirSenhaInatividade.setOnClickListener(this);

		// Runs after every view is bound, since it writes into the checkboxes and the minutes
		// label.
		carregarConfgirucoes();
	}

	/**
	 * Opens the password setup screen; with no stored password it asks first, and declining
	 * unchecks the login box without saving that to the preferences.
	 */
	private void definirSenha() {

		// Se ainda não possui senha
		if (App.getPreferencias().getSenha().equals("")) {
			final MFDialog mfDialog = new MFDialog(this);
			mfDialog.setTextButton1(R.string.sim);
			mfDialog.setTextButton2(R.string.nao);
			mfDialog.setIdIcon(R.drawable.ic_alert);
			mfDialog.setTextTitle(R.string.definir_senha);
			mfDialog.setCancelable(false);
			mfDialog.setTextMessage(R.string.alert_senha);
			mfDialog.setOnclickListenerButton1(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mfDialog.dismiss();
					// Started without a request code, so this path sends nothing back to
					// onActivityResult.
					ActDefinirSenha_.intent(ActConfiguracoesSeguranca.this)
							.start();
				}
			});

			mfDialog.setOnclickListenerButton2(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mfDialog.dismiss();
					chkAtivarLogin.setChecked(false);
				}
			});
			mfDialog.show();

		} else {
			ActDefinirSenha_.intent(this).start();
		}
	}

	/**
	 * Shows saved state; with nothing saved the prompt is unchecked and the label shows 10
	 * followed by the minutes string.
	 */
	private void carregarConfgirucoes() {
		chkAtivarLogin.setChecked(oPreferencia.isLoginAtivo());
		
		chkPedirSenhaInatividade.setChecked(Preferencias.getBooleanPreference(
				"CHK_PEDIR_SENHA_INATIVIDADE", false));
		
		textViewMinutos.setText(Preferencias.getIntPreference(
				"MINUTOS_INATIVO", 10) + " " + getString(R.string.minutos));
	}

	private void setMinutes() {
		// Whole numbers from 1 to 1440 only, with the sign and decimal keys hidden, so the handler
		// uses just the integer.
		NumberPickerBuilder npb = new NumberPickerBuilder()
                .setFragmentManager(getSupportFragmentManager())
                .setStyleResId(R.style.BetterPickersDialogFragment_Light)
                .setPlusMinusVisibility(View.INVISIBLE).setDecimalVisibility(View.INVISIBLE)
                .setMinNumber(1).setMaxNumber(1440)
                .addNumberPickerDialogHandler(new NumberPickerDialogFragment.NumberPickerDialogHandler() {
                    @Override
                    public void onDialogNumberSet(int reference, int number, double decimal, boolean isNegative, double fullNumber) {                      
                    	
                    	// Saves the confirmed number and refreshes the label with it.
                    	Preferencias.setIntPreference(
                				"MINUTOS_INATIVO", number);
                    	
                    	textViewMinutos.setText(number + " " + getString(R.string.minutos));
                    }
                });
		
		npb.setLabelText("MIN");
        npb.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case REQUES_VALIDAR_LOGIN:
			if (resultCode == Activity.RESULT_OK) {
				// This request is sent only while the box is checked, so after a validated
				// password the toggle turns login off; the inactivity prompt depends on login and
				// is cleared and saved as off with it.
				chkAtivarLogin.setChecked(chkAtivarLogin.isChecked() ? false
						: true);
				oPreferencia.setLoginAtivo(chkAtivarLogin.isChecked());
				chkPedirSenhaInatividade.setChecked(false);
				Preferencias.setBooleanPreference(
						"CHK_PEDIR_SENHA_INATIVIDADE",
						chkPedirSenhaInatividade.isChecked());
			}

			break;

		case REQUES_VALIDAR_LOGIN_2:
			if (resultCode == Activity.RESULT_OK) {
				// Password confirmed, so the prompt is unchecked and saved as off.
				chkPedirSenhaInatividade.setChecked(false);
				Preferencias.setBooleanPreference(
						"CHK_PEDIR_SENHA_INATIVIDADE",
						chkPedirSenhaInatividade.isChecked());
			}

			break;

		// Outcome of password setup from the login row: result code 1 leaves login checked and
		// saved as active; any other code unchecks it and saves it as inactive.
		case 2:
			chkAtivarLogin.setChecked(resultCode == 1);
			oPreferencia.setLoginAtivo(chkAtivarLogin.isChecked());

			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		if (v == btnDenifirSenha)
			definirSenha();
		else if (linearPedirSenhaInatividade == v) {

			// Without the feature package only a notice appears and neither checkbox changes.
			if (!App.isHavePackageResources()) {
				MFDialog mfDialog = new MFDialog(this);
				mfDialog.setIdIcon(R.drawable.ic_package_download);
				mfDialog.setTextTitle(R.string.billing_title);
				mfDialog.setTextMessage(R.string.nao_possui_recurso);
				mfDialog.setTextButton1(R.string.ok);
				mfDialog.show();
				
			} else {
				// The prompt depends on login, so it cannot be toggled while login is off.
				if (!chkAtivarLogin.isChecked()) {
					App.showAppMsg(this, getString(R.string.alerta_pedido_senha),
							Style.ALERT);
				} else {
					// Turning the prompt off needs the current password; the change is applied in
					// onActivityResult.
					if (chkPedirSenhaInatividade.isChecked())
						ActLogin_.intent(this).validatePwd(true)
								.startForResult(REQUES_VALIDAR_LOGIN_2);
					else {
						// Turning it on needs no password: it is checked, saved, and the picker
						// opens to choose the timeout.
						chkPedirSenhaInatividade
								.setChecked(chkPedirSenhaInatividade.isChecked() ? false
										: true);
						
						Preferencias.setBooleanPreference(
								"CHK_PEDIR_SENHA_INATIVIDADE",
								chkPedirSenhaInatividade.isChecked());

						setMinutes();
					}
				}
			}

		} else if (v == linearAtivarLogin) {

			// Se ainda não possui senha
			if (App.getPreferencias().getSenha().equals("")) {
				// With no password yet, the box flips at once for feedback but is not saved; each
				// no button flips it back, and only the setup result for request 2 decides and
				// saves the final state.
				chkAtivarLogin.setChecked(chkAtivarLogin.isChecked() ? false
						: true);
				
				final MFDialog mfDialog = new MFDialog(this);
				mfDialog.setTextButton1(R.string.sim);
				mfDialog.setTextButton2(R.string.nao);
				mfDialog.setIdIcon(R.drawable.ic_question);
				mfDialog.setTextTitle(R.string.senha);
				mfDialog.setCancelable(false);
				mfDialog.setTextMessage(R.string.senha_indefinida);
				mfDialog.setOnclickListenerButton2(new OnClickListener() {

					@Override
					public void onClick(View v) {
						chkAtivarLogin.setChecked(!chkAtivarLogin.isChecked());
						mfDialog.dismiss();
					}
				});
				mfDialog.setOnclickListenerButton1(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mfDialog.dismiss();
						
						// Second confirmation; this local dialog shadows the outer one, so the
						// listeners below act on it.
						final MFDialog mfDialog = new MFDialog(ActConfiguracoesSeguranca.this);
						mfDialog.setTextButton1(R.string.sim);
						mfDialog.setTextButton2(R.string.nao);
						mfDialog.setOnclickListenerButton2(new OnClickListener() {

							@Override
							public void onClick(View v) {
								chkAtivarLogin.setChecked(!chkAtivarLogin.isChecked());
								mfDialog.dismiss();
							}
						});
						mfDialog.setIdIcon(R.drawable.ic_alert);
						mfDialog.setTextTitle(R.string.definir_senha);
						mfDialog.setCancelable(false);
						mfDialog.setTextMessage(R.string.alert_senha);
						mfDialog.setOnclickListenerButton1(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mfDialog.dismiss();
								Intent	intent = ActDefinirSenha_.intent(ActConfiguracoesSeguranca.this)
												.get();
								startActivityForResult(intent, 2);
								
							}
						});
						mfDialog.show();
					}
				});
				
				mfDialog.show();

			} else if (chkAtivarLogin.isChecked())
				ActLogin_.intent(this).validatePwd(true)
						.startForResult(REQUES_VALIDAR_LOGIN);
			else {
				// A password exists and login is off, so turning it on is applied and saved
				// without asking for the password.
				chkAtivarLogin.setChecked(chkAtivarLogin.isChecked() ? false
						: true);
				oPreferencia.setLoginAtivo(chkAtivarLogin.isChecked());
			}
		}
	}
}
