/*
 * Splash screen shown at launch that prepares shared App state and then routes the user onward. It
 * applies the saved language, runs a one-time database update, loads preferences into App, and
 * requires a network connection on first access. It then starts billing setup; when the inventory
 * query returns, the purchase results become feature flags on App. Meanwhile a background thread
 * waits about 1.1 seconds, seeds default categories and income types once, and calls startApp.
 * startApp opens the login screen, the expenses dialog (for notification launches) or the main
 * screen.
 */
package cicero.minhasfinancas.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.billing.IabHelper;
import cicero.minhasfinancas.billing.IabResult;
import cicero.minhasfinancas.billing.Inventory;
import cicero.minhasfinancas.billing.Purchase;
import cicero.minhasfinancas.billing.ValidateLicencePro;
import cicero.minhasfinancas.dal.Categorias;
import cicero.minhasfinancas.dal.Ganhos;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.dal.TiposGanho;
import cicero.minhasfinancas.entity.Categoria;
import cicero.minhasfinancas.util.Resources;
import cicero.minhasfinancas.util.dialog.MFDialog;

import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.Locale;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public class ActInicio extends Activity {

	/**
	 * Set to null in onDestroy, and the inventory listener checks for null to tell whether the
	 * helper was disposed while a query was running.
	 */
	IabHelper mHelper;
	static final int RC_REQUEST = 10001;
	/**
	 * Assigned in onCreate and read by the splash thread as the delay in milliseconds.
	 */
	private int TIME_SPLASH;
	/**
	 * True when the launch intent carries an "IDS" extra, and startApp uses it to pick the next
	 * screen.
	 */
	private boolean isNotify = false;

	TextView txtTitle;
	TextView txtBoasVindas;
	/**
	 * Shared element paired with the transition name "logo" when moving to the login screen.
	 */
	View viewLogo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Recuperar idioma preferência
		String languageToLoad = Preferencias.getStringPreference("IDIOMA", getString(R.string.idioma_default));
		String countryToLoad = Preferencias.getStringPreference("IDIOMA_COUNTRY", getString(R.string.idioma_default_country));

		// Fazer App carregar todos os Resources com a linguagem selecionada.
		Locale locale = new Locale(languageToLoad, countryToLoad);
		Locale.setDefault(locale);
		// Updating the application context's resources means later getString calls, including
		// those on the splash thread, return text in the chosen language.
		Configuration config = new Configuration();
		config.locale = locale;
		getApplicationContext().getResources().updateConfiguration(config, null);

		// Must run before setContentView below, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		App.setAppContext(getApplicationContext());

		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		Mint.enableLogging(true);
		Mint.setLogging(1000, "*:I");

		Bundle bNotify = getIntent().getExtras();
		// getExtras returns null when the intent has no extras, so the null check keeps a plain
		// launch from failing.
		isNotify = (bNotify != null && bNotify.containsKey("IDS"));

		TIME_SPLASH = 1100;
		setContentView(R.layout.act_splash);

		viewLogo = findViewById(R.id.imageView1);

		try {
			// The flag is stored before the update runs, so this block is entered at most once per
			// install.
			if (!App.getBooleanPreferenceByDefault("VERSAO_BD_V_3.6", false)) {
				App.setBooleanPreferenceByDefault("VERSAO_BD_V_3.6", true);
				App.atualizarBancoDados();
			}

			// Carregar preferências do App
			Preferencias oPreferenciasDAO = new Preferencias();
			App.setPreferencias(oPreferenciasDAO.Carregar());
			oPreferenciasDAO.Dispose();
		} catch (Exception e) {
			// Any failure in the update or in loading preferences shows a dialog that cannot be
			// cancelled and whose button closes the activity. The return skips billing and the
			// splash thread, so startApp never runs.
			MFDialog oDialog = new MFDialog(this);
			oDialog.setTextButton1(R.string.ok);
			oDialog.setIdIcon(R.drawable.ic_error);
			oDialog.setTextTitle(R.string.error);
			oDialog.setCancelable(false);
			oDialog.setOnclickListenerButton1(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			oDialog.setTextMessage(R.string.bd_corrompido);
			oDialog.show();
			return;
		}

		try {
			TextView txtVersao = (TextView) findViewById(R.id.textViewVersao);
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			txtVersao.setText(getString(R.string.versao) + " " + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Defaults to true and is only cleared after a successful inventory query, so this
		// connectivity gate repeats until that happens once.
		boolean isPrimeiroAcesso = App.getBooleanPreferenceByDefault("KEY_FIRST_ACESS", true);

		if (isPrimeiroAcesso && !App.isNetworkAvailable()) {
			MFDialog oDialog = new MFDialog(this);
			oDialog.setTextButton1(R.string.ok);
			oDialog.setIdIcon(R.drawable.ic_sad);
			oDialog.setTextTitle(R.string.atencao);
			oDialog.setCancelable(false);
			oDialog.setOnclickListenerButton1(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			oDialog.setTextMessage(R.string.alert_conexao_inicio);
			oDialog.show();
			return;
		}

		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		mHelper = new IabHelper(getApplicationContext(), base64EncodedPublicKey);
		mHelper.enableDebugLogging(false);

		Log.d("MINHAS_FINANCAS", "Starting setup.");
		// Setup finishes asynchronously, so the flags it produces may be set after the splash
		// thread has already routed onward.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d("MINHAS_FINANCAS", "Setup finished.");

				if (!result.isFailure()) {
					// onDestroy may have nulled the helper before this callback arrives.
					if (mHelper != null) {
						Log.d("MINHAS_FINANCAS", "Setup successful. Querying inventory.");

						try {
							mHelper.queryInventoryAsync(mGotInventoryListener);
						} catch (Exception e) {
							mHelper.dispose();
							mHelper.queryInventoryAsync(mGotInventoryListener);
						}
					}
				} else {
					// Marking the billing failure makes onDestroy skip disposing the helper.
					App.ERROR_START_BILLING = true;
					Toast oToast = Toast.makeText(ActInicio.this, result.getMessage(), Toast.LENGTH_LONG);
					oToast.show();
				}
			}
		});

		txtTitle = (TextView) findViewById(R.id.txtAppName);
		txtBoasVindas = (TextView) findViewById(R.id.txtBoasVindas);

		// The welcome line appears only when preferences are loaded and the user name is not
		// empty.
		if (App.getPreferencias() != null && !App.getPreferencias().getNomeUsuario().equals("")) {
			txtBoasVindas.setVisibility(View.VISIBLE);
			App.animate(this, txtBoasVindas, android.R.anim.fade_in);
			txtBoasVindas.setText(getString(R.string.bem_vindo) + ", " + App.getPreferencias().getNomeUsuario() + "!");
		}

		txtTitle.setTypeface(Resources.getTypeFaceRoboto(), Typeface.BOLD);

		Thread splashTread = new Thread() {// Faz a splash

			@Override
			public void run() {
				try {
					int atual = 0;
					// With TIME_SPLASH at 1100, the loop sleeps once for 1100 ms, sets atual to
					// 1100 and exits.
					while (atual < TIME_SPLASH) {// Enquanto nao atingir o tempo da splash
						sleep(TIME_SPLASH);// Atrasa um certo tempo
						atual = atual + TIME_SPLASH;
					}

				} catch (InterruptedException e) {

				} finally {
					// Runs in finally, so even an interrupted sleep still resets the
					// upcoming-expenses list, seeds the defaults and starts the app.
					if (App.allGastosProxVenc == null) {
						App.allGastosProxVenc = new ArrayList<>();
					} else {
						App.allGastosProxVenc.clear();
					}

					// Verificação -> Adicionar
					if (!App.getBooleanPreferenceByDefault("SAVE_CAT", false)) {

						App.setBooleanPreferenceByDefault("SAVE_CAT", true);
						// One Categoria object is reused: each step changes its name and colour
						// and passes it to Salvar. The names come from string resources, so they
						// follow the locale set above.
						Categorias oCatDAO = new Categorias();
						Categoria oCategoria = new Categoria();

						oCategoria.setNome(getString(R.string.almoco));
						oCategoria.setColor(Color.parseColor("#d35400"));
						oCatDAO.Salvar(oCategoria);

						oCategoria.setNome(getString(R.string.carro));
						oCategoria.setColor(Color.parseColor("#0277bd"));
						oCatDAO.Salvar(oCategoria);

						oCategoria.setNome(getString(R.string.cartao));
						oCategoria.setColor(Color.parseColor("#f39c12"));
						oCatDAO.Salvar(oCategoria);

						oCategoria.setNome(getString(R.string.casa));
						oCategoria.setColor(Color.parseColor("#8e44ad"));
						oCatDAO.Salvar(oCategoria);

						oCategoria.setNome(getString(R.string.comida));
						oCategoria.setColor(Color.parseColor("#27ae60"));
						oCatDAO.Salvar(oCategoria);

						oCategoria.setNome(getString(R.string.dinheiro));
						oCategoria.setColor(Color.parseColor("#259b24"));
						oCatDAO.Salvar(oCategoria);

						oCategoria.setNome(getString(R.string.escola));
						oCategoria.setColor(Color.parseColor("#34495e"));
						oCatDAO.Salvar(oCategoria);

						oCategoria.setNome(getString(R.string.faculdade));
						oCategoria.setColor(Color.parseColor("#e67e22"));
						oCatDAO.Salvar(oCategoria);

						oCategoria.setNome(getString(R.string.lazer));
						oCategoria.setColor(Color.parseColor("#2ecc71"));
						oCatDAO.Salvar(oCategoria);

						oCategoria.setNome(getString(R.string.vestuario));
						oCategoria.setColor(Color.parseColor("#2baf2b"));
						oCatDAO.Salvar(oCategoria);

						oCategoria.setNome(getString(R.string.trabalho));
						oCategoria.setColor(Color.parseColor("#9b59b6"));
						oCatDAO.Salvar(oCategoria);

						oCategoria.setNome(getString(R.string.transporte));
						oCategoria.setColor(Color.parseColor("#2c3e50"));
						oCatDAO.Salvar(oCategoria);
					}

					// Verificação -> Adicionar
					if (!App.getBooleanPreferenceByDefault("TIPOS_PADRAO", false)) {
						// For an install past first access, existing income records are also moved
						// to the new types.
						App.setBooleanPreferenceByDefault("TIPOS_PADRAO", true);
						TiposGanho oTiposGanho = new TiposGanho();
						oTiposGanho.salvarTiposPadrao(ActInicio.this);
						oTiposGanho.Dispose();

						// Verificação -> atualizar todos os ganhos para o tipo ( Ganho )
						if (!App.isPrimeiroAcesso()) {
							Ganhos oGanhosDAO = new Ganhos();
							oGanhosDAO.atualizarGanhosParaTipos();
							oGanhosDAO.Dispose();
						}
					}

					// Called from the background thread; the main-thread hop depends on the
					// generated subclass.
					startApp();
				}

			}

		};

		splashTread.start();

	}

	@UiThread
	void startApp() {

		// Carregar 'Preferencias' ao iniciar App
		if (App.getPreferencias() == null) {
			Preferencias oPrefDAO = new Preferencias();
			App.setPreferencias(oPrefDAO.Carregar());
			oPrefDAO.Dispose();
		}

		// Se login ativo
		if (App.getPreferencias().isLoginAtivo()) {
			Intent intent = ActLogin_.intent(this).get();
			ActivityOptionsCompat oActOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(ActInicio.this, Pair.create(viewLogo, "logo"));
			Bundle bundle = oActOptions.toBundle();
			// When the transition options yield no bundle, the activity is started without the
			// shared-element animation.
			if (bundle != null) {
				ActivityCompat.startActivity(ActInicio.this, intent, bundle);
			} else
				startActivity(intent);
		} else {

			Intent intent;

			// A notification launch opens the expenses dialog, and other launches open the main
			// screen. Either way the flag is copied to App and to the intent extra.
			if (isNotify) {
				intent = new Intent(this, ActGastosDialog.class);
			} else {
				intent = ActMain_.intent(this).get();
			}

			App.isNotify = isNotify;

			intent.putExtra("IS_NOTIFY", isNotify);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dispose only when setup did not fail, then clear the field so late callbacks return
		// early.
		if (mHelper != null && !App.ERROR_START_BILLING) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			Log.d("MINHAS_FINANCAS", "Query inventory finished.");
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				App.ERROR_START_BILLING = false;
			} else {

				Log.d("MINHAS_FINANCAS", "Query inventory was successful.");

				// Each product id maps to one App feature flag.
				Purchase package_recources = inventory.getPurchase("package_recources");
				Purchase package_gains = inventory.getPurchase("package_gains");
				Purchase charts = inventory.getPurchase("charts");
				Purchase category_resources = inventory.getPurchase("category_resources");
				Purchase category_report_charts = inventory.getPurchase("category_report_charts");
				Purchase acess_pro = inventory.getPurchase("acess_pro");

				// A flag is true only when the purchase exists and passes verifyDeveloperPayload.
				App.setHavePackageResources((package_recources != null && verifyDeveloperPayload(package_recources)));
				App.setHaveResourcesGains((package_gains != null && verifyDeveloperPayload(package_gains)));
				App.setHaveCharts((charts != null && verifyDeveloperPayload(charts)));
				App.setHaveCategoryResources((category_resources != null && verifyDeveloperPayload(category_resources)));
				App.setHaveCategoryGainsCharts((category_report_charts != null && verifyDeveloperPayload(category_report_charts)));
				App.setHaveAcessPro((acess_pro != null && verifyDeveloperPayload(acess_pro)));

				// Derived grants: owning charts, category_resources, package_gains and
				// package_recources sets CategoryGainsCharts here, and that then satisfies the
				// next rule, which sets AcessPro.
				if (App.isHaveCategoryResources() && App.isHaveCharts() && App.isHaveResourcesGains())
					App.setHaveCategoryGainsCharts(true);

				if (App.isHaveCategoryGainsCharts() && App.isHavePackageResources() && App.isHaveResourcesGains())
					App.setHaveAcessPro(true);

				ValidateLicencePro oLicence = new ValidateLicencePro(App.getAndroidID());
				// A license key that validates against the device's Android ID grants pro access.
				// This step can only turn access on, never off.
				boolean isLicenced = oLicence.licenceIsValid(App.getPreferencias().getChaveLicenca());

				if (isLicenced)
					App.setHaveAcessPro(isLicenced);

				// Clearing the first-access flag here lets later launches skip the connectivity
				// requirement.
				App.setBooleanPreferenceByDefault("KEY_FIRST_ACESS", false);
			}
		}
	};

	boolean verifyDeveloperPayload(Purchase p) {
		// Purchase state 0 counts as valid, and the payload itself is not examined.
		return p.getPurchaseState() == 0;
	}

	/**
	 * An empty handler ignores the back button while the splash is shown.
	 */
	@Override
	public void onBackPressed() {}
}
