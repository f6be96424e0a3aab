/*
 * Activity where the user types a Pro licence code and checks it with ValidateLicencePro against
 * the device's Android ID. A valid code turns on Pro access in App, sends the code through
 * MailValidacao, and shows a chain of non-cancelable dialogs: an exit notice whose button ends the
 * process, and a congratulations dialog whose OK opens a question that either shares the code as
 * plain text or closes the activity. An empty field only gets an inline error, and a rejected code
 * gets an error dialog.
 */
package cicero.minhasfinancas.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.billing.ValidateLicencePro;
import cicero.minhasfinancas.util.MailValidacao;
import cicero.minhasfinancas.util.dialog.MFDialog;

public class ActValidarVersaoPro extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_usuario_pro);

		// The Up arrow enabled here is handled in onOptionsItemSelected through android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		final EditText txtCode = (EditText) findViewById(R.id.editTextCode);

		findViewById(R.id.buttonValidar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Final so the nested share listener can still put this exact text into the intent
				// after the dialogs open.
				final String code = txtCode.getText().toString();

				// An empty field stops here with an error on the field, so no validation, flag
				// change or mail happens.
				if (code.length() == 0) {
					txtCode.setError(getString(R.string.obrigatorio));
				} else {
					// The checker is built from this device's Android ID, so the same code is
					// judged against the device it runs on.
					ValidateLicencePro chaveManager = new ValidateLicencePro(App.getAndroidID());
					if (chaveManager.licenceIsValid(code)) {
						// The Pro flag is set before any dialog appears, so access is granted even
						// if the user never presses a dialog button.
						App.setHaveAcessPro(true);
						MailValidacao mailValidacao = new MailValidacao(ActValidarVersaoPro.this);
						mailValidacao.send(code, "menu validacao licenca");

						// This dialog cannot be cancelled, and its only button ends the whole
						// process with System.exit(0). Its show call comes before the
						// congratulations dialog's.
						final MFDialog mfDialogExit = new MFDialog(ActValidarVersaoPro.this);
						mfDialogExit.setCancelable(false);
						mfDialogExit.setIdIcon(R.drawable.ic_launcher);
						mfDialogExit.setTextButton1(R.string.ok);
						mfDialogExit.setTextMessage(R.string.aviso_saida);
						mfDialogExit.setTextTitle(R.string.informacao);
						mfDialogExit.setOnclickListenerButton1(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								System.exit(0);

							}
						});
						mfDialogExit.show();

						final MFDialog mfDialog = new MFDialog(ActValidarVersaoPro.this);
						mfDialog.setCancelable(false);
						mfDialog.setIdIcon(R.drawable.ic_conrats);
						mfDialog.setTextButton1(R.string.ok);
						mfDialog.setTextMessage(R.string.parabens_usuario_pro);
						mfDialog.setTextTitle(R.string.sucesso);
						mfDialog.setOnclickListenerButton1(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mfDialog.dismiss();

								// This local mfDialog shadows the outer one, so the two listeners
								// below dismiss the question dialog and not the congratulations
								// dialog.
								final MFDialog mfDialog = new MFDialog(ActValidarVersaoPro.this);
								mfDialog.setCancelable(false);
								mfDialog.setIdIcon(R.drawable.ic_question);
								mfDialog.setTextButton1(R.string.sim);
								mfDialog.setTextButton2(R.string.nao);
								mfDialog.setTextMessage(R.string.guardar_chave);
								mfDialog.setTextTitle(R.string.seguranca);
								mfDialog.setOnclickListenerButton1(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										mfDialog.dismiss();
										// A plain-text ACTION_SEND with the codigo_versao_pro
										// string as subject and the typed code as body, opened
										// through a chooser so the user picks the app.
										Intent sendIntent = new Intent();
										sendIntent.setAction(Intent.ACTION_SEND);
										sendIntent.setType("text/plain");
										sendIntent.putExtra(Intent.EXTRA_SUBJECT, "" + getString(R.string.codigo_versao_pro));
										sendIntent.putExtra(Intent.EXTRA_TEXT, code);
										startActivity(Intent.createChooser(sendIntent, getString(R.string.enviar)));

									}
								});
								mfDialog.setOnclickListenerButton2(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										mfDialog.dismiss();
										// Declining to keep the key dismisses the question and
										// closes the activity.
										finish();

									}
								});
								mfDialog.show();

							}
						});
						mfDialog.show();

					} else {

						// A rejected code leaves the activity open. Unlike the success dialogs,
						// this one is not made non-cancelable, so the user can dismiss it and try
						// another code.
						final MFDialog mfDialog = new MFDialog(ActValidarVersaoPro.this);
						mfDialog.setIdIcon(R.drawable.ic_sad);
						mfDialog.setTextButton1(R.string.ok);
						mfDialog.setTextMessage(R.string.codigo_invalido);
						mfDialog.setTextTitle(R.string.oh);
						mfDialog.show();
					}
				}

			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			retorno = true;
			break;
		default:
			retorno = super.onOptionsItemSelected(item);
			break;
		}
		return retorno;
	}

}
