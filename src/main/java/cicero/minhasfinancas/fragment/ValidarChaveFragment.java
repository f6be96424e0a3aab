package cicero.minhasfinancas.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ActDepositar;
import cicero.minhasfinancas.activity.ActDepositos;
import cicero.minhasfinancas.activity.ActNovoGanho;
import cicero.minhasfinancas.activity.ActNovoGasto;
import cicero.minhasfinancas.activity.ActTransferencias;
import cicero.minhasfinancas.activity.ActTransferir;
import cicero.minhasfinancas.activity.CalculatorActivity;
import cicero.minhasfinancas.billing.ValidateLicencePro;
import cicero.minhasfinancas.util.MailValidacao;
import cicero.minhasfinancas.util.dialog.MFDialog;

import org.joda.time.LocalDate;

/**
 * Screen where the user enters a Pro licence code. A valid code turns on Pro access and ends with
 * the process being closed.
 */
public class ValidarChaveFragment extends FragmentMF {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needed so onCreateOptionsMenu below is called for this fragment.
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.act_usuario_pro, container, false);

		final EditText txtCode = (EditText) rootView.findViewById(R.id.editTextCode);
		rootView.findViewById(R.id.buttonValidar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is read only on click, so the code checked is what the field holds at that
				// moment.
				String code = txtCode.getText().toString();
				// An empty field never reaches validation. It only shows the "required" error.
				if (code.length() == 0) {
					txtCode.setError(getString(R.string.obrigatorio));
				} else {
					// The code is checked against this device's Android ID, so a code valid on one
					// device is validated per device.
					ValidateLicencePro validate = new ValidateLicencePro(App.getAndroidID());
					if (validate.licenceIsValid(code)) {
						// Pro access is set before any dialog appears, so it stays on even if the
						// user never confirms a dialog.
						App.setHaveAcessPro(true);
						MailValidacao validacao = new MailValidacao(getActivity());
						validacao.send(code, "menu validar licenca");
						// This exit dialog is shown first, so the congratulations dialog shown
						// later sits on top of it. The user meets it last, after the other dialogs
						// are dismissed.
						final MFDialog mfDialogExit = new MFDialog(getActivity());
						// Not cancelable, so OK is the only way out, and that ends the process.
						mfDialogExit.setCancelable(false);
						mfDialogExit.setIdIcon(R.drawable.ic_launcher);
						mfDialogExit.setTextButton1(R.string.ok);
						mfDialogExit.setTextMessage(R.string.aviso_saida);
						mfDialogExit.setTextTitle(R.string.informacao);
						mfDialogExit.setOnclickListenerButton1(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Ends the whole process instead of only this screen.
								System.exit(0);
							}
						});
						mfDialogExit.show();

						// Shown on top of the exit dialog. Its OK leads to the question about
						// keeping the key.
						final MFDialog mfDialog = new MFDialog(getActivity());
						mfDialog.setCancelable(false);
						mfDialog.setIdIcon(R.drawable.ic_conrats);
						mfDialog.setTextButton1(R.string.ok);
						mfDialog.setTextMessage(R.string.parabens_usuario_pro);
						mfDialog.setTextTitle(R.string.sucesso);
						mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mfDialog.dismiss();
								final MFDialog mfDialog2 = new MFDialog(getActivity());
								mfDialog2.setCancelable(false);
								mfDialog2.setIdIcon(R.drawable.ic_question);
								mfDialog2.setTextButton1(R.string.sim);
								mfDialog2.setTextButton2(R.string.nao);
								mfDialog2.setTextMessage(R.string.guardar_chave);
								mfDialog2.setTextTitle(R.string.seguranca);

								// "Yes" shares the validated code as plain text through the system
								// chooser, so the user can keep a copy.
								mfDialog2.setOnclickListenerButton1(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mfDialog2.dismiss();
										Intent i = new Intent(android.content.Intent.ACTION_SEND);
										i.setType("text/plain");
										i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.codigo_versao_pro));
										// Captured from the outer click, so the text shared is
										// exactly the code that passed validation.
										i.putExtra(android.content.Intent.EXTRA_TEXT, code);
										startActivity(Intent.createChooser(i, getString(R.string.enviar)));
									}
								});

								mfDialog2.setOnclickListenerButton2(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mfDialog2.dismiss();
										finish();
									}
								});
								mfDialog2.show();
							}
						});
						mfDialog.show();
					} else {
						// Unlike the success dialogs, this one stays cancelable, so the user can
						// retry.
						final MFDialog mfDialog = new MFDialog(getActivity());
						mfDialog.setIdIcon(R.drawable.ic_sad);
						mfDialog.setTextButton1(R.string.ok);
						mfDialog.setTextMessage(R.string.codigo_invalido);
						mfDialog.setTextTitle(R.string.oh);
						mfDialog.show();
					}
				}
			}
		});
		return rootView;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public boolean finish() {

		return false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so items from other screens are not stacked with this menu.
		menu.clear();
		inflater.inflate(R.menu.financas_outros, menu);
		// Without the gains resources, both transfer entries show a lock icon instead of their
		// normal icon.
		if (!App.isHaveResourcesGains()) {
			menu.findItem(R.id.transferencias).setIcon(R.drawable.ic_bloq);
			menu.findItem(R.id.transferir).setIcon(R.drawable.ic_bloq);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		// Of the locked entries, only "transferencias" is intercepted here. The dialog explains
		// the missing resource, and the base class then handles the item.
		if (!App.isHaveResourcesGains() && item.getItemId() == R.id.transferencias) {
			MFDialog mfDialog = new MFDialog(getActivity());
			mfDialog.setIdIcon(R.drawable.ic_pacote_ganhos);
			mfDialog.setTextTitle(R.string.recursos_ganhos_title);
			mfDialog.setTextMessage(R.string.nao_possui_recurso);
			mfDialog.setTextButton1(R.string.ok);
			mfDialog.show();
			result = super.onOptionsItemSelected(item);
		} else {
			Intent intent = null;
			switch (item.getItemId()) {
				case R.id.calculadora:
					CalculatorActivity.start(getActivity(), -1, 0L);
					break;
				case R.id.add_novo_gasto:
					intent = new Intent(getActivity(), ActNovoGasto.class);
					intent.putExtra("NewGasto", "NewGasto");
					// Both new-entry screens receive today's date under "DataNew".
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
					result = super.onOptionsItemSelected(item);
					break;
			}
		}
		return result;
	}


}
