/*
 * Screen for requesting a license by bank deposit. It shows two step texts, a bank-details dialog
 * with payment shortcuts, and two flows that e-mail a license request, each gated on a signed-in
 * user. Clicks on the two step texts reach mostrarDadosBancarios and onEnviarComprovanteClick
 * through the view binding in its AndroidAnnotations subclass, which also sets the layout before
 * onPostCreate runs. After setup it asks ValidarLicencaController to validate the license when
 * online and signed in. When onPurchases finds pro enabled, it shows a congratulation dialog whose
 * result closes the screen.
 */
package cicero.minhasfinancas.activity.validar_licenca;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import br.com.fentanix.libraries.ionmodules.dialog.CustomDialog;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BillingBaseActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.controllers.ValidarLicencaController;
import cicero.minhasfinancas.dialog.ParabensVersaoPremiumDialog;
import cicero.minhasfinancas.dialog.UserAccountDialog;
import cicero.minhasfinancas.dialog.base.ConfirmDialog;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.util.NetworkUtil;
import cicero.minhasfinancas.util.Resources;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.security.EmailUtils;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.views.util.TextViewBadgeUtil;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ValidarQrCodeActivity extends BillingBaseActivity {

	/**
	 * Bound by the subclass's onViewChanged once the layout is set; null before that.
	 */
	@ViewById TextView depositDataText;
	@ViewById TextView sendReceiptText;
	@ViewById TextView brazilOnlyText;
	@ViewById Toolbar toolbar;
	@ViewById View notLoggedInView;

	private ValidarLicencaController validarLicencaController;
	/**
	 * Built on first use in mostrarDadosBancarios and reused afterwards, so its contents are
	 * inflated only once per activity instance.
	 */
	private AlertDialog dialogValores;
	/**
	 * Passed to the congratulation dialog in onPurchases; any result it receives is forwarded to
	 * onResultReceiver.
	 */
	private final ResultReceiverIon resultReceiver = new ResultReceiverIon((receiver, resultCode, resultData, accepted) -> onResultReceiver(receiver, resultCode, resultData, accepted));

	@Click void mostrarDadosBancarios() {

		// Lazy creation: later clicks just show the cached dialog again.
		if (dialogValores == null) {
			// Inflated with a null parent because the view is placed into the dialog through
			// setView.
			View view = LayoutInflater.from(ValidarQrCodeActivity.this).inflate(R.layout.view_contas_deposito, null);
			TextView textValorUma = view.findViewById(R.id.textValorDepositoUma);
			// Each price text is rendered from an HTML string resource rather than set as plain
			// text.
			textValorUma.setText(Html.fromHtml(getString(R.string.deposito_texto_uma_licencas)));
			TextView textValor = view.findViewById(R.id.textValorDeposito);
			textValor.setText(Html.fromHtml(getString(R.string.deposito_texto_duas_licencas)));
			TextView textValorTres = view.findViewById(R.id.textValorDepositoTres);
			textValorTres.setText(Html.fromHtml(getString(R.string.deposito_texto_tres_licencas)));

			// The three discount labels share the theme's despesasColorAccent colour, resolved
			// against this activity.
			TextViewBadgeUtil.applyBadgeStyle(view.findViewById(R.id.txtDescontoUma),
					ThemeApplication.getAttrColor(this, R.attr.despesasColorAccent));
			TextViewBadgeUtil.applyBadgeStyle(view.findViewById(R.id.txtDescontoDuas),
					ThemeApplication.getAttrColor(this, R.attr.despesasColorAccent));
			TextViewBadgeUtil.applyBadgeStyle(view.findViewById(R.id.txtDescontoTres),
					ThemeApplication.getAttrColor(this, R.attr.despesasColorAccent));

			view.findViewById(R.id.containerPix).setOnClickListener(v -> copyPixKey(v));
			view.findViewById(R.id.containerNubank).setOnClickListener(v -> openNubankLink(v));

			AlertDialog.Builder valoresDialog = new AlertDialog.Builder(ValidarQrCodeActivity.this);
			valoresDialog.setTitle(R.string.dados_bancarios);
			valoresDialog.setView(view);
			valoresDialog.setPositiveButton(R.string.ok, null);
			// The positive button only closes the dialog; the negative one routes to
			// onEnviarEmailClick to send the receipt e-mail.
			valoresDialog.setNegativeButton(R.string.enviar_comprovante_por_e_mail, (dialog, which) -> onEnviarEmailClick(dialog, which));
			dialogValores = valoresDialog.create();
		}
		dialogValores.show();
	}

	private void copyPixKey(View view) {
		// Passes a fixed label and key string to Resources.copyText; the tapped view is ignored.
		Resources.copyText(this, "Chave PIX", "pix-key@payments.example");
	}

	private void openNubankLink(View view) {
		// Opens a fixed payment URL with ACTION_VIEW. startActivity throws
		// ActivityNotFoundException if no app can handle it.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://nubank.com.br/pagar/example/PAYMENT_LINK"));
		startActivity(i);
	}

	private void onEnviarEmailClick(DialogInterface dialog, int which) {

		// The bank dialog is dismissed first so the sign-in prompt or e-mail flow is not shown on
		// top of it.
		dialogValores.dismiss();

		// Without a signed-in user the e-mail is not sent. The confirm dialog's positive button
		// opens the user account dialog instead, and the user must tap again after signing in.
		if (UserManager.getInstance().getUser() == null) {
			ConfirmDialog.create(this,
					R.string.informacao, R.string.aviso_enviar_pedido_licenca, R.string.signed_out, R.string.depois,
					new CustomDialog.ClickListener() {
						@Override
						public boolean onPositiveClick() {
							UserAccountDialog.newInstance(false).showFragment(getSupportFragmentManager(), "user_account");
							return false;
						}

						@Override
						public boolean onNegativeClick() {
							return false;
						}

					}).show();
			return;
		}

		EmailUtils.sendLicenseEmail(this);
	}

	@Click void onEnviarComprovanteClick() {
		// Same sign-in gate as onEnviarEmailClick. Signed-in users get one more yes/no
		// confirmation before sendLicenseEmail runs.
		if (UserManager.getInstance().getUser() == null) {
			ConfirmDialog.create(this,
					R.string.informacao, R.string.aviso_enviar_pedido_licenca, R.string.signed_out, R.string.depois,
					new CustomDialog.ClickListener() {
						@Override
						public boolean onPositiveClick() {
							UserAccountDialog.newInstance(false).showFragment(getSupportFragmentManager(), "user_account");
							return false;
						}

						@Override
						public boolean onNegativeClick() {
							return false;
						}

					}).show();
			return;
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.versao_completa);
		dialog.setMessage(Html.fromHtml(getString(R.string.alerta_pedido_licenca)));
		dialog.setPositiveButton(R.string.sim, (dialog1, which) -> onConfirmarPedidoClick(dialog1, which));
		dialog.setNegativeButton(R.string.nao, null);
		dialog.show();
	}

	private void onConfirmarPedidoClick(DialogInterface dialog, int which) {
		EmailUtils.sendLicenseEmail(this);
	}

	// Closes the screen once the premium dialog reports back.
	private void onResultReceiver(ResultReceiverIon receiver, int resultCode, Bundle resultData, boolean accepted) {
		finish();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Runs after onCreate, where the subclass sets the layout, so the @ViewById fields are
		// bound by now.
		super.onPostCreate(savedInstanceState);

		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// The Brazil-only notice is hidden when the language is Portuguese and shown for every
		// other language.
		brazilOnlyText.setVisibility(isLanguagePortuguese() ? View.GONE : View.VISIBLE);
		depositDataText.setText(Html.fromHtml(getString(R.string.validar_passo_1)));
		sendReceiptText.setText(Html.fromHtml(getString(R.string.validar_passo_2)));

		// The signed-out notice appears only for Portuguese users with no account.
		if (isLanguagePortuguese() && UserManager.getInstance().getUser() == null) {
			notLoggedInView.setVisibility(View.VISIBLE);
		} else {
			notLoggedInView.setVisibility(View.GONE);
		}

		// A fresh controller is created each time onPostCreate runs. Validation is skipped
		// entirely when offline or signed out, which leaves the screen as a manual request form.
		validarLicencaController = new ValidarLicencaController(this);
		if (NetworkUtil.isNetworkAvailable() && UserManager.getInstance().getUser() != null) {
			validarLicencaController.validateLicense();
		}
	}

	@Override
	public void onPurchases(List<Purchase> purchases) {
		// A purchase alone does nothing here. The dialog and the app-wide restart flag follow only
		// if FeaturesAccess reports pro enabled.
		if (FeaturesAccess.isProEnabled()) {
			ParabensVersaoPremiumDialog.newInstance(resultReceiver).showFragment(getSupportFragmentManager(), "parabens");
			App.getInstance().setRestart(true);
		}
	}

	@Override
	protected int getThemeRes() {
		// Style returned for the light theme; getDarkThemeRes supplies the dark one.
		return R.style.AppTheme_LojaRecursos;
	}

	@Override
	protected int getDarkThemeRes() {
		return R.style.AppTheme_LojaRecursos_Dark;
	}

	@Override
	protected String getScreenName() {
		return "ValidarQrCodeActivity";
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBillingClientSetupFinished() {

	}

	@Override
	public void onPurchasesResult(List<Purchase> list, boolean userCancelled, boolean billingInitialized) {

	}

	@Override
	public void onConsumeFinished(String purchaseToken, BillingResult billingResult) {

	}

	@Override
	public void onBillingError(BillingResult billingResult) {

	}

	@Override
	protected void checkPermissions(String[] permissions) {
		super.checkPermissions(permissions);
	}
}
