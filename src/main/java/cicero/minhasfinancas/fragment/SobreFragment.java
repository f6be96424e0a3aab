/*
 * Shows an about screen with the app version, buttons for rating, feedback, sharing, tutorials and
 * a social page, a pro-license button, and, while App.isHavePackageResources() is false, counts of
 * pending expenses, this month's gains and categories checked against fixed limits of 20 and 30.
 * onCreateView inflates the layout, binds the views, reads the counts through three DAOs and sets
 * this fragment as the click listener of the five image buttons. onClick then tells them apart by
 * comparing the clicked view with those fields. onResume runs after onCreateView and can hide the
 * limits panel and relabel or hide the pro button once App.isHaveAcessPro() is true. The options
 * menu opens entry screens and marks the transfer items as locked when App.isHaveResourcesGains()
 * is false.
 */
package cicero.minhasfinancas.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ActDepositar;
import cicero.minhasfinancas.activity.ActDepositos;
import cicero.minhasfinancas.activity.ActNovoGanho;
import cicero.minhasfinancas.activity.ActNovoGasto;
import cicero.minhasfinancas.activity.ActTransferencias;
import cicero.minhasfinancas.activity.ActTransferir;
import cicero.minhasfinancas.activity.ActValidarVersaoPro;
import cicero.minhasfinancas.activity.CalculatorActivity;
import cicero.minhasfinancas.dal.Categorias;
import cicero.minhasfinancas.dal.Ganhos;
import cicero.minhasfinancas.dal.Gastos;
import cicero.minhasfinancas.util.dialog.MFDialog;

import org.joda.time.LocalDate;

public class SobreFragment extends FragmentMF implements View.OnClickListener {

	/**
	 * Bound in onCreateView; the three counters are only filled when the limits panel is shown.
	 */
	TextView txtVersion, txtNumGastos, txtNumGanhos, txtNumCategorias;
	/**
	 * Each of these is routed to onClick(View) below, which matches on object identity.
	 */
	ImageView btnRating, btnFeedback, btnShare, btnFaceBook, btnTutoriais;
	private Button buttonPro;
	
	/**
	 * Container of the three counters; hidden when package resources or pro access are present.
	 */
	View linearInfoLimites;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this call onCreateOptionsMenu and onOptionsItemSelected are never invoked for
		// this fragment.
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.fragment_sobre, container, false);

		txtVersion = (TextView) rootView.findViewById(R.id.txtVersion);
		btnRating = (ImageView) rootView.findViewById(R.id.btnRating);
		btnFeedback = (ImageView) rootView.findViewById(R.id.btnFeedBack);
		btnShare = (ImageView) rootView.findViewById(R.id.btnShare);
		btnTutoriais = (ImageView) rootView.findViewById(R.id.btnTutoriais);
		btnFaceBook = (ImageView) rootView.findViewById(R.id.btnFaceook);
		txtNumGastos = (TextView) rootView.findViewById(R.id.txtNumGastos);
		txtNumGanhos = (TextView) rootView.findViewById(R.id.txtNumGanhos);
		txtNumCategorias = (TextView) rootView.findViewById(R.id.txtNumCategorias);
		linearInfoLimites = rootView.findViewById(R.id.linearInformacoesLimites);
		buttonPro = (Button) rootView.findViewById(R.id.buttonPro);

		// Sets the click listener for the pro button
		buttonPro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without pro access the button opens the validation screen; with it, the stored
				// license key is offered through a plain-text share chooser.
				if(!App.isHaveAcessPro()) {
					startActivity(new Intent(getActivity(), ActValidarVersaoPro.class));
				} else {
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.codigo_versao_pro));
					i.putExtra(Intent.EXTRA_TEXT, App.getPreferencias().getChaveLicenca());
					startActivity(Intent.createChooser(i, getString(R.string.enviar)));
				}
			}
		});
		
		// The limit counters are computed only when the package resources are not unlocked;
		// otherwise the panel is hidden but keeps its space.
		if(!App.isHavePackageResources()) {
			// informações sobre limites de categorias e afins
			Gastos oGastosDAO = new Gastos();
			// Each DAO is disposed right after its single query so no DAO stays open past
			// onCreateView.
			int num_gastos = oGastosDAO.getQuantidadeGastosValidacao();
			oGastosDAO.Dispose();
			Ganhos oGanhosDAO = new Ganhos();
			// The gains count is queried for today's date, and the label built below calls it this
			// month's count.
			int num_ganhos = oGanhosDAO.getQuantidadeGanhosValidacao(LocalDate.now().toDate());
			oGanhosDAO.Dispose();
			Categorias oCategoriasDAO = new Categorias();
			int num_categorias = oCategoriasDAO.getQuantidadeCategorias();
			oCategoriasDAO.Dispose();
			
			// Gains of 26 to 29 take the laranja2_flat color and 30 or more take vermelho2_flat;
			// 25 or fewer keep the layout's color. For example, 28 gives laranja2_flat.
			if(num_ganhos > 25 && num_ganhos < 30) {
				txtNumGanhos.setTextColor(getResources().getColor(R.color.laranja2_flat));
			} else if(num_ganhos >= 30) {
				txtNumGanhos.setTextColor(getResources().getColor(R.color.vermelho2_flat));
			}
			
			// Same rule with lower bounds: 16 to 19 gives laranja2_flat, 20 or more gives
			// vermelho2_flat.
			if(num_gastos > 15 && num_gastos < 20) {
				txtNumGastos.setTextColor(getResources().getColor(R.color.laranja2_flat));
			} else if(num_gastos >= 20) {
				txtNumGastos.setTextColor(getResources().getColor(R.color.vermelho2_flat));
			}
			
			// The limits 20 and 30 are hard-coded in the text and must match the color thresholds
			// above. For example, 18 pending expenses reads as 18 of 20 with the count in bold.
			txtNumGastos.setText(Html.fromHtml("<b>" + num_gastos + "</b> " + getString(R.string.gastos).toLowerCase() + " <b>" + getString(R.string.pendentes) + "</b> " + getString(R.string.de).toLowerCase() + " <b>20</b>"));
			txtNumGanhos.setText(Html.fromHtml("<b>" + num_ganhos + "</b> " + getString(R.string.ganhos).toLowerCase() + " " + getString(R.string.de).toLowerCase() + " <b>30</b> " + getString(R.string.neste_mes)));
			txtNumCategorias.setText(Html.fromHtml("<b>" + num_categorias + "</b> " + getString(R.string.categorias).toLowerCase()));
		} else {
			linearInfoLimites.setVisibility(View.INVISIBLE);
		}
		
		btnRating.setOnClickListener(this);
		btnFeedback.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnTutoriais.setOnClickListener(this);
		btnFaceBook.setOnClickListener(this);

		PackageInfo pInfo;
		try {
			// Reads the installed package's versionName; if the lookup throws, txtVersion keeps
			// its layout text.
			pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			txtVersion.setText(pInfo.versionName.toString());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return rootView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops items already added by the host or other fragments, so only this
		// menu resource remains.
		menu.clear();
		// inflate the layout using the financas_outros menu resource
		inflater.inflate(R.menu.financas_outros, menu);
		// Only the icons change here; the transferencias item is blocked in onOptionsItemSelected.
		if(!App.isHaveResourcesGains()) {
			menu.findItem(R.id.transferencias).setIcon(R.drawable.ic_bloq);
			menu.findItem(R.id.transferir).setIcon(R.drawable.ic_bloq);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isRun = true;
		// A locked transfer-history item shows an informational dialog and skips the switch,
		// returning the superclass result.
		if(!App.isHaveResourcesGains() && item.getItemId() == R.id.transferencias) {
			MFDialog mfDialog = new MFDialog(getActivity());
			mfDialog.setIdIcon(R.drawable.ic_pacote_ganhos);
			mfDialog.setTextTitle(R.string.recursos_ganhos_title);
			mfDialog.setTextMessage(R.string.nao_possui_recurso);
			mfDialog.setTextButton1(R.string.ok);
			mfDialog.show();
			return super.onOptionsItemSelected(item);
		}
		
		switch (item.getItemId()) {
		case R.id.add_novo_gasto : {	
			Intent intent = new Intent(getActivity(), ActNovoGasto.class);
			// Both new-entry screens are started with a marker extra and today's date, and with
			// request code 1 so a result can come back.
			intent.putExtra("NewGasto", "NewGasto");
			intent.putExtra("DataNew", LocalDate.now());
			startActivityForResult(intent, 1);
			break;
		}
		case R.id.calculadora : 
			CalculatorActivity.start(getActivity(), -1, 0);
			break;
		case R.id.add_novo_ganho : {		
			Intent intent = new Intent(getActivity(), ActNovoGanho.class);
			intent.putExtra("NewGanho", "NewGanho");
			intent.putExtra("DataNew", LocalDate.now());
			startActivityForResult(intent, 1);
			break;
		}
		case R.id.transferir: {
			Intent intent = new Intent(getActivity(), ActTransferir.class);
			startActivity(intent);
			break;
		}
		case R.id.transferencias: {
			Intent intent = new Intent(getActivity(), ActTransferencias.class);
			startActivity(intent);
			break;
		}
		case R.id.depositar: {
			Intent intent = new Intent(getActivity(), ActDepositar.class);
			intent.putExtra("deposito", true);
			startActivity(intent);
			break;
		}
		case R.id.depositos: {
			Intent intent = new Intent(getActivity(), ActDepositos.class);
			startActivity(intent);
			break;
		}
		// Items not handled here go to the superclass, whose answer becomes the return value;
		// every handled case keeps isRun true.
		default :
			isRun = super.onOptionsItemSelected(item);
			break;
		}
		return isRun;
	}

	@Override
	public void onClick(View v) {
		// Tries the store app URI first and falls back to the web listing when no activity handles
		// it. This check is separate from the else-if chain below, though the chain cannot match
		// the same view.
		if (v == btnRating) {

			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cicero.minhasfinancas")));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=cicero.minhasfinancas")));
			}

		}
		
		if (v == btnTutoriais) {
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/channel/EXAMPLE_CHANNEL/videos"));
			startActivity(intent);
		} else if (v == btnFeedback) {

			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			// Opens a chooser for a mail with a fixed recipient and the app name as subject; if no
			// app can receive it, a toast is shown.
			emailIntent.setType("text/html");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, App.getResourceString(R.string.app_name));
			emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<link>https://www.facebook.com/example.page</link>") );
			try {
				startActivity(Intent.createChooser(emailIntent, App.getResourceString(R.string.enviar)));
			} catch (android.content.ActivityNotFoundException ex) {
				Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}

		} else if (v == btnShare) {

			//Link for sharing our app
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			String sAux = "http://play.google.com/store/apps/details?id=cicero.minhasfinancas";
			i.putExtra(Intent.EXTRA_TEXT, sAux);
			startActivity(Intent.createChooser(i, getString(R.string.share)));

		} else if (v == btnFaceBook) {
			startActivity(getOpenFacebookIntent(getActivity()));
		}
	}

	/**
	 * Builds a view intent for a fixed page address; the context argument does not affect the
	 * result.
	 */
	public static Intent getOpenFacebookIntent(Context context) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.page"));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Runs on every resume, so a license gained elsewhere takes effect here when the user
		// returns.
		if(App.isHaveAcessPro()) {
			// A key longer than two characters relabels the button to send the key; a null, empty
			// or shorter key hides the button.
			if(App.getPreferencias() != null && App.getPreferencias().getChaveLicenca() != null && App.getPreferencias().getChaveLicenca().length() > 2) {
				buttonPro.setText(R.string.enviar_chave_licenca);
			} else {
				buttonPro.setVisibility(View.INVISIBLE);
			}
			
			linearInfoLimites.setVisibility(View.INVISIBLE);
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
