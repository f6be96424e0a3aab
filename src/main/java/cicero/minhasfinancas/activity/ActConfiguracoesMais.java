/*
 * Settings screen for general options: the user name, currency, language, exit with two clicks,
 * and the change log. onCreate wires the buttons and the language spinner, then
 * carregarConfiguracoes fills the labels and selections from stored preferences. Changing the
 * language saves a language and country code and applies the locale at once. The currency screen
 * is opened for result with request code 1, and onActivityResult refreshes the currency label from
 * App.CURRENCY_SIMBOL.
 */
package cicero.minhasfinancas.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.edit_currency.ActConfigurarCurrency;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.util.ChangeLog;
import cicero.minhasfinancas.util.dialog.MFToast;

import java.util.Locale;

public class ActConfiguracoesMais extends ActConfiguracoes implements View.OnClickListener {

	private Button btnMeuNome, btnAlterarMoeda, btnMudancas;
	private CheckBox chkDoisCliquesSair;
	private View linearDoisCliquesSair;
	private Spinner spinnerLanguage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_configuracoes_mais);

		btnMeuNome = (Button) findViewById(R.id.btnMeuNome);
		btnAlterarMoeda = (Button) findViewById(R.id.btnMudarMoeda);
		btnMudancas = (Button) findViewById(R.id.btnMudancas);
		linearDoisCliquesSair = findViewById(R.id.linearDoisCliquesSair);
		chkDoisCliquesSair = (CheckBox) findViewById(R.id.chkDoisCliquesSair);

		btnAlterarMoeda.setOnClickListener(this);
		btnMeuNome.setOnClickListener(this);
		btnMudancas.setOnClickListener(this);
		linearDoisCliquesSair.setOnClickListener(this);

		spinnerLanguage = (Spinner) this.findViewById(R.id.spinnerIdioma);

		spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Skipped while the inherited isInit flag is set. Positions map to en-US (0) and
				// pt-BR (1); any other position falls through to the es-ES default (for example, 2
				// becomes es/ES).
				if (!isInit) {
					String idioma = "es";
					String country = "ES";

					if (position == 0) {
						idioma = "en";
						country = "US";
					} else if (position == 1) {
						idioma = "pt";
						country = "BR";
					}

					Preferencias.setStringPreference("IDIOMA", idioma);
					Preferencias.setStringPreference("IDIOMA_COUNTRY", country);

					// Sets the JVM default locale and updates the application context's resources,
					// so strings loaded later use the new language.
					Locale locale = new Locale(idioma, country);
					Locale.setDefault(locale);
					Configuration config = new Configuration();
					config.locale = locale;
					getApplicationContext().getResources().updateConfiguration(config, null);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		carregarConfiguracoes();

	}

	/**
	 * Opens a dialog to edit the user name; pressing Done on the keyboard and pressing the save
	 * button run the same steps.
	 */
	private void changeUserName() {

		final Dialog dialogNome = new Dialog(this, R.style.RoundedDialogTheme);

		dialogNome.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogNome.setContentView(R.layout.dialog_cadastrar_nome);

		Button btnSalvar = (Button) dialogNome.findViewById(R.id.btnSalvar);
		final EditText txtNome = (EditText) dialogNome.findViewById(R.id.txtNome);
		txtNome.setText(App.getPreferencias().getNomeUsuario());
		// The current name is preselected, so typing replaces it instead of adding to it.
		txtNome.selectAll();

		txtNome.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other editor actions return false, so the system handles them as usual.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// The name is set on the shared preferences object, then saved through a
					// short-lived Preferencias instance, which is disposed of right after.
					Preferencias oPreferenciasDAO = new Preferencias();
					App.getPreferencias().setNomeUsuario(txtNome.getText().toString());
					oPreferenciasDAO.Salvar(App.getPreferencias());
					oPreferenciasDAO.Dispose();

					// The label changes only for a non-empty name; an empty name is still saved,
					// but the button keeps its previous text.
					if (!App.getPreferencias().getNomeUsuario().equals("")) {
						btnMeuNome.setText(getString(R.string.registrar_meu_nome) + ":   " + App.getPreferencias().getNomeUsuario());
					}
					MFToast oMFToast = new MFToast(ActConfiguracoesMais.this, MFToast.SHORT);
					oMFToast.setIdTextMessage(R.string.obrigado);
					oMFToast.show();
					dialogNome.dismiss();
					return true;
				}

				return handled;
			}
		});

		btnSalvar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Preferencias oPreferenciasDAO = new Preferencias();
				App.getPreferencias().setNomeUsuario(txtNome.getText().toString());
				oPreferenciasDAO.Salvar(App.getPreferencias());
				oPreferenciasDAO.Dispose();

				if (!App.getPreferencias().getNomeUsuario().equals("")) {
					btnMeuNome.setText(getString(R.string.registrar_meu_nome) + ":   " + App.getPreferencias().getNomeUsuario());
				}
				MFToast oMFToast = new MFToast(ActConfiguracoesMais.this, MFToast.SHORT);
				oMFToast.setIdTextMessage(R.string.obrigado);
				oMFToast.show();
				dialogNome.dismiss();
			}
		});

		dialogNome.show();
	}

	private void carregarConfiguracoes() {

		btnAlterarMoeda.setText(getString(R.string.altera_moeda) + ": " + App.CURRENCY_SIMBOL);

		// Without a stored name, the button keeps the text from the layout.
		if (!App.getPreferencias().getNomeUsuario().equals("")) {
			btnMeuNome.setText(getString(R.string.registrar_meu_nome) + ":   " + App.getPreferencias().getNomeUsuario());
		}

		String idioma = Preferencias.getStringPreference("IDIOMA", getString(R.string.idioma_default));
		// Reverses the spinner mapping: en is position 0, pt is 1, and any other code is 2. The
		// stored value defaults to the string resource idioma_default.
		spinnerLanguage.setSelection(idioma.equals("en") ? 0 : idioma.equals("pt") ? 1 : 2);
		chkDoisCliquesSair.setChecked(Preferencias.getBooleanPreference("CHK_DOIS_CLIQUES_SAIR", false));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 comes from the currency button; the label is refreshed whatever the
		// result code, reading the current App.CURRENCY_SIMBOL.
		case (1): {
			btnAlterarMoeda.setText(getString(R.string.altera_moeda) + ": " + App.CURRENCY_SIMBOL);
			break;
		}
		}

	}

	@Override
	public void onClick(View v) {

		if (v == btnMeuNome) {
			changeUserName();
		}
		else if (v == linearDoisCliquesSair) {
			// Flips the checkbox and saves it right away, the same row-toggle pattern used on the
			// other settings screens.
			chkDoisCliquesSair.setChecked(chkDoisCliquesSair.isChecked() ? false : true);
			Preferencias.setBooleanPreference("CHK_DOIS_CLIQUES_SAIR", chkDoisCliquesSair.isChecked());
		}
		else if (v == btnAlterarMoeda) {
			Intent i = null;
			i = new Intent(ActConfiguracoesMais.this, ActConfigurarCurrency.class);
			startActivityForResult(i, 1);
		}
		else if (v == btnMudancas) {
			// Builds a new ChangeLog on each click and shows its full log dialog.
			ChangeLog changeLog = new ChangeLog(this);
			Dialog dg = changeLog.getFullLogDialog();
			dg.show();
		}
	}
}
