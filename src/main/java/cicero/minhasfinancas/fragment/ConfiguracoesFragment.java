/*
 * Settings screen with seven tappable rows that each open a settings activity through one shared
 * onClick, a button that shows the Android ID and copies it to the clipboard, and an options menu
 * for the calculator, new spending or gain entries, transfers and deposits. Some features are
 * gated by App.isHaveResourcesGains or App.isHaveCategoryResources: a locked feature gets a lock
 * icon, or an MFDialog explaining the limit, instead of opening. setHasOptionsMenu is what makes
 * the host call onCreateOptionsMenu and onOptionsItemSelected.
 */
package cicero.minhasfinancas.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ActConfiguracoesBackup;
import cicero.minhasfinancas.activity.ActConfiguracoesFinancas;
import cicero.minhasfinancas.activity.ActConfiguracoesGanhos;
import cicero.minhasfinancas.activity.ActConfiguracoesGastos;
import cicero.minhasfinancas.activity.ActConfiguracoesMais;
import cicero.minhasfinancas.activity.ActConfiguracoesSeguranca;
import cicero.minhasfinancas.activity.ActDepositar;
import cicero.minhasfinancas.activity.ActDepositos;
import cicero.minhasfinancas.activity.ActNovoGanho;
import cicero.minhasfinancas.activity.ActNovoGasto;
import cicero.minhasfinancas.activity.ActPadroesListagem;
import cicero.minhasfinancas.activity.ActTransferencias;
import cicero.minhasfinancas.activity.ActTransferir;
import cicero.minhasfinancas.activity.CalculatorActivity;
import cicero.minhasfinancas.util.dialog.MFDialog;

import org.joda.time.LocalDate;

public class ConfiguracoesFragment extends FragmentMF implements View.OnClickListener {
	private View linearExpandFinancas, linearExpandGastos, linearExpandGanhos, linearExpandUtilidades, linearExpandBackup, linearExpandSeguranca, linearExpandSMS;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_configuracoes, container, false);

		// Abas expandiveis
		linearExpandFinancas = view.findViewById(R.id.linearExpandFinancas);
		linearExpandGastos = view.findViewById(R.id.linearExpandGastos);
		linearExpandGanhos = view.findViewById(R.id.linearExpandGanhos);
		linearExpandUtilidades = view.findViewById(R.id.linearExpandUtilidades);
		linearExpandBackup = view.findViewById(R.id.linearExpandBackup);
		linearExpandSeguranca = view.findViewById(R.id.linearExpandSeguranca);
		linearExpandSMS = view.findViewById(R.id.linearExpandSMS);

		// All rows share this fragment as their listener, and onClick tells them apart by view id.
		linearExpandFinancas.setOnClickListener(this);
		linearExpandGastos.setOnClickListener(this);
		linearExpandGanhos.setOnClickListener(this);
		linearExpandUtilidades.setOnClickListener(this);
		linearExpandBackup.setOnClickListener(this);
		linearExpandSeguranca.setOnClickListener(this);
		linearExpandSMS.setOnClickListener(this);

		// The lock image on the SMS row is hidden only when category resources are available.
		if (App.isHaveCategoryResources()) {
			View imageBloqSMS = view.findViewById(R.id.imageViewBloqSMS);
			imageBloqSMS.setVisibility(View.GONE);
		}

		// Botão com o ID da Conta
		final String id = App.getAndroidID();
		Button btnUserID = (Button) view.findViewById(R.id.btnUserID);
		btnUserID.setText("ID:  " + id);
		btnUserID.setOnClickListener(new Button.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onClick(View v) {
				// From API 11 the ClipData-based manager is used, with "label" as the clip
				// description; older devices fall back to the text-only clipboard service.
				if (Build.VERSION.SDK_INT >= 11) {
					ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("label", id);
					clipboard.setPrimaryClip(clip);
				} else {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
					clipboard.setText(App.getAndroidID());
				}
				// The confirmation toast is shown on both API paths.
				Toast.makeText(getActivity(), R.string.codigo_copieado, Toast.LENGTH_SHORT ).show();
			}
		});

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops items that other menu owners have added, so only this menu's items
		// show.
		menu.clear();
		inflater.inflate(R.menu.financas_outros, menu);
		// Only the icons change; the items stay selectable, and the lock is applied when an item
		// is selected.
		if (! App.isHaveResourcesGains()) {
			menu.findItem(R.id.transferencias).setIcon(R.drawable.ic_bloq);
			menu.findItem(R.id.transferir).setIcon(R.drawable.ic_bloq);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}


	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// When gains resources are missing, choosing transferencias shows the dialog and returns
		// super's result, never reaching the switch.
		if (! App.isHaveResourcesGains() && item.getItemId() == R.id.transferencias) {
			MFDialog dialog = new MFDialog(getActivity());
			dialog.setIdIcon(R.drawable.ic_pacote_ganhos);
			dialog.setTextTitle(R.string.recursos_ganhos_title);
			dialog.setTextMessage(R.string.nao_possui_recurso);
			dialog.setTextButton1(R.string.ok);
			dialog.show();

			return super.onOptionsItemSelected(item);
		}

		switch (item.getItemId()) {
		case R.id.calculadora:
			CalculatorActivity.start(getActivity(), -1, 0L);
			break;
		case R.id.add_novo_gasto: {
			Intent i = new Intent(getActivity(), ActNovoGasto.class);
			// Both new-entry screens get a marker extra and today's LocalDate, which is
			// Serializable and can be stored in the Intent; both use request code 1.
			i.putExtra("NewGasto", "NewGasto");
			i.putExtra("DataNew", LocalDate.now());
			startActivityForResult(i, 1);
		} break;
		case R.id.add_novo_ganho: {
			Intent i = new Intent(getActivity(), ActNovoGanho.class);
			i.putExtra("NewGanho", "NewGanho");
			i.putExtra("DataNew", LocalDate.now());
			startActivityForResult(i, 1);
		} break;
		case R.id.transferir: {
			Intent intent = new Intent(getActivity(), ActTransferir.class);
			startActivity(intent);
		} break;
		case R.id.transferencias: {
			Intent intent = new Intent(getActivity(), ActTransferencias.class);
			startActivity(intent);
		} break;
		case R.id.depositar: {
			Intent intent = new Intent(getActivity(), ActDepositar.class);
			// The boolean extra tells ActDepositar to open in deposit mode.
			intent.putExtra("deposito", true);
			startActivity(intent);
		} break;
		case R.id.depositos: {
			Intent intent = new Intent(getActivity(), ActDepositos.class);
			startActivity(intent);
		} break;
		default:
			// Unhandled items return super's result; every handled case falls through to return
			// true.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// The intent stays null for an unmatched id or a blocked row, and then nothing is started.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.linearExpandFinancas:
			intent = new Intent(getActivity(), ActConfiguracoesFinancas.class);
			break;
		case R.id.linearExpandGastos:
			intent = new Intent(getActivity(), ActConfiguracoesGastos.class);
			break;
		case R.id.linearExpandGanhos:
			intent = new Intent(getActivity(), ActConfiguracoesGanhos.class);
			break;
		case R.id.linearExpandBackup:
			intent = new Intent(getActivity(), ActConfiguracoesBackup.class);
			break;
		case R.id.linearExpandSeguranca:
			intent = new Intent(getActivity(), ActConfiguracoesSeguranca.class);
			break;
		case R.id.linearExpandSMS:
			// Without category resources the SMS row shows the cards info dialog and returns
			// before any activity is started.
			if (!App.isHaveCategoryResources()) {
				MFDialog dialog = new MFDialog(getActivity());
				dialog.setIdIcon(R.drawable.ic_creditcard);
				dialog.setTextTitle(R.string.cartoes);
				dialog.setTextMessage(R.string.info_limite_recursos);
				dialog.setTextButton1(R.string.ok);
				dialog.show();
				return ;
			}
			intent = new Intent(getActivity(), ActPadroesListagem.class);
			break;
		case R.id.linearExpandUtilidades:
			intent = new Intent(getActivity(), ActConfiguracoesMais.class);
			break;
		default:
			break;
		}
		if (intent != null)
			startActivity(intent);
	}
}
