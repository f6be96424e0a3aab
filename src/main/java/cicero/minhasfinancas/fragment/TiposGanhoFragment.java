/*
 * Shows the gains (Ganho records) of one month, or of one picked day, in a sectioned list with a
 * floating totals panel, optionally filtered by one gain type. The period lives in vInicioMonth
 * and vFimMonth, and the selected type lives in tipoGanhoCurrent. The month buttons, a tap or long
 * press on the month label, and the result of the type picker each change the period or the type,
 * then pass the new filter from GetFiltroConfiguracoes to ReloadAdapter. ReloadAdapter and
 * Initialize query on a new thread through AtualizarListas, which fills allGanhos and the three
 * totals, then post back to the UI thread to refresh the panel and the adapter. Each row's popup
 * menu opens transfer, deposit, edit and statement screens, duplicates the gain, or deletes it
 * through ExcluirGanho and ExcluirParcelas.
 */
package cicero.minhasfinancas.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.PopupMenu;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ActDepositar;
import cicero.minhasfinancas.activity.ActDepositos;
import cicero.minhasfinancas.activity.ActExtrato;
import cicero.minhasfinancas.activity.ActGastosDialog;
import cicero.minhasfinancas.activity.ActInformacoesAdicionais;
import cicero.minhasfinancas.activity.ActNovoGanho;
import cicero.minhasfinancas.activity.ActNovoGasto;
import cicero.minhasfinancas.activity.ActTipoGanhoAdicionar;
import cicero.minhasfinancas.activity.ActTiposGanhoListagem;
import cicero.minhasfinancas.activity.ActTransferencias;
import cicero.minhasfinancas.activity.ActTransferir;
import cicero.minhasfinancas.activity.CalculatorActivity;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Ganhos;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.dal.TiposGanho;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.Ganho;
import cicero.minhasfinancas.entity.TipoGanho;
import cicero.minhasfinancas.popup.PoppyViewHelper;
import cicero.minhasfinancas.util.StringMatcher;
import cicero.minhasfinancas.util.array.ArrayAdapterMinhasFinancas;
import cicero.minhasfinancas.util.array.ArrayAdapterMinhasFinancasSection;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.util.dialog.MFToast;
import cicero.minhasfinancas.util.dialog.ShowTip;

import com.telberio.date_time_picker.datetimepicker.date.DatePickerDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class TiposGanhoFragment extends FragmentMF implements OnClickListener {

	private View rootView;
	/**
	 * Labels for the period and the three totals; the total, balance and expense labels live in
	 * the floating panel, not in rootView.
	 */
	private TextView txtMonth, txtSaldo, txtTotal, txtGastos;
	/**
	 * Created on the first load and then reused, so later reloads only swap its contents.
	 */
	private GanhoAdapter adapterFinance;
	/**
	 * Replaced on the worker thread by AtualizarListas and read afterwards on the UI thread when
	 * the adapter is filled.
	 */
	private List<Ganho> allGanhos;
	/**
	 * End of the shown period: the end of the month for month views, or 23:59:59 of the picked day
	 * after a long-press pick.
	 */
	private LocalDateTime vFimMonth;
	/**
	 * Start of the shown period; normally the first day of a month, but the long-press date picker
	 * sets it to a single day.
	 */
	private LocalDate vInicioMonth;
	private View btnBackMonth, btnNextMonth;
	/**
	 * Read in onCreate with a default of true; when set, type labels are drawn as white text on a
	 * colored box instead of colored text.
	 */
	private boolean IS_INVERTER_CORES_CATEGORIAS = false;
	Button btnTiposGanho;

	private TipoGanho tipoGanhoCurrent;
	private ListView listGanhos;
	private SimpleDateFormat formatMonth;
	private DatePickerDialog datePickerDialog;

	/**
	 * Request code passed with the type-list screen so its result reaches onActivityResult.
	 */
	private int REQUEST_TRANSFERIR = 20;
	private int REQUEST_DEPOSITAR = 21;
	private int REQUEST_ACTTIPOGANHOLISTAGEM = 22;
	
	/**
	 * Sums over every listed gain, recomputed by AtualizarListas on the worker thread and shown on
	 * the UI thread once that thread posts back.
	 */
	private double total = 0;
	private double saldo = 0;
	private double gastos = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read once per fragment creation, so a change to this preference shows only after the
		// fragment is created again.
		IS_INVERTER_CORES_CATEGORIAS = Preferencias.getBooleanPreference("INVERTER_MARCACAO_CATEGORIAS", true);
		LocalDate hoje = LocalDate.now();
		// The period starts on day 1 of the current month and ends at the month end computed by
		// DateUtils.
		vInicioMonth = new LocalDate(hoje.getYear(), hoje.getMonthOfYear(), 1);
		vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());
		// Long-press picker: it narrows the list to one day instead of a month, and it opens on
		// the current period start.
		datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePickerDialog datePickerDialog, int year,
					int month, int day) {
				// The picker uses zero-based months while Joda uses one-based ones, so month 2
				// from the picker becomes month 3 here. Start and end fall on the same day, which
				// makes the filter cover one day from midnight to 23:59:59.
				vInicioMonth = new LocalDateTime(year, month + 1, day, 0, 0, 0)
						.toLocalDate();
				vFimMonth = new LocalDateTime(year, month + 1, day, 23, 59, 59);
				String textMonth = formatMonth.format(vInicioMonth.toDate());
				// The label still shows only month and year; the exact day appears only in the
				// message below.
				txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));

				App.showAppMsg(getActivity(), getString(R.string.data_especifica)
						+ " "
						+ App.dtFormatMediumNone.format(vInicioMonth.toDate()),
						Style.INFO);

				ReloadAdapter(GetFiltroConfiguracoes(vInicioMonth.toDate(),
						vFimMonth.toDate()));
			}
		}, vInicioMonth.getYear(), vInicioMonth.getMonthOfYear() - 1,
				vInicioMonth.getDayOfMonth(), true);

		// Notificar fragment menu options
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_tipos_ganho, container,
				false);

		// Criar Janela de Totalizador
		
		PoppyViewHelper mPoppyViewHelper = new PoppyViewHelper(getActivity());
		// The totals panel is attached to the list, and the three total labels are looked up
		// inside it rather than in rootView.
		View poppyView = mPoppyViewHelper.createPoppyViewOnListView(
				rootView,
				R.id.listGanhos,
				R.layout.view_totalizador_tipos_ganho , null);

		
		listGanhos = (ListView) rootView.findViewById(R.id.listGanhos);
		// When the view is rebuilt while this fragment object lives on, the existing adapter is
		// attached to the new list at once; Initialize then refreshes its contents.
		if (adapterFinance != null) listGanhos.setAdapter(adapterFinance);
		btnBackMonth = rootView.findViewById(R.id.btnBackMonth);
		btnNextMonth = rootView.findViewById(R.id.btnNextMonth);
		btnTiposGanho = (Button) rootView.findViewById(R.id.btnTipos);
		txtMonth = (TextView) rootView.findViewById(R.id.txtMonth);
		
		txtTotal = (TextView) poppyView.findViewById(R.id.txtTotal);
		txtSaldo = (TextView) poppyView.findViewById(R.id.txtSaldo);
		txtGastos = (TextView) poppyView.findViewById(R.id.txtGastos);
		
		txtMonth.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Any picker still registered under this tag is removed first, so showing it again
				// does not add a second fragment with the same tag.
				removeFragmentByTag("CALENDAR_ESPECIFICA_CAT");
				datePickerDialog.show(getChildFragmentManager(),
						"CALENDAR_ESPECIFICA_CAT");
				return true;
			}
		});

		formatMonth = new SimpleDateFormat("MMM/yyyy");
		String textMonth = formatMonth.format(vInicioMonth.toDate());
		txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));
		// A plain tap jumps back to the current month and, only the first time, shows a tip about
		// the long press; the tip flag is stored so it never shows again.
		txtMonth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!App.getBooleanPreferenceByDefault(
						"TIP_CLIQUE_LONGO_TIPOS", false)) {
					App.setBooleanPreferenceByDefault("TIP_CLIQUE_LONGO_TIPOS",
							true);
					App.showAppMsg(getActivity(),
							getString(R.string.dica_clique_longo), Style.INFO);
				}
				vInicioMonth = new LocalDate(LocalDate.now().getYear(),
						LocalDate.now().getMonthOfYear(), 1);
				vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());
				String textMonth = formatMonth.format(vInicioMonth.toDate());
				txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));
				ReloadAdapter(GetFiltroConfiguracoes(vInicioMonth.toDate(),
						vFimMonth.toDate()));
			}
		});
		btnBackMonth.setOnClickListener(this);
		btnNextMonth.setOnClickListener(this);
		btnTiposGanho.setOnClickListener(this);
		
		// Restores the type chosen in an earlier session; -1 means no type, the same value
		// saveTypeGainSelected writes when none is selected.
		long id_tipo = App.getLongPreferenceByDefault("ID_TIPO", -1);
		if(id_tipo != -1){
			
			TiposGanho tiposGanho = new TiposGanho();
			tipoGanhoCurrent = tiposGanho.Carregar(id_tipo);
			tiposGanho.Dispose();
			
		}
		
		// The button label must be set before Initialize, because the same tipoGanhoCurrent also
		// feeds the filter built there.
		updateButtonTiposGanho();
		Initialize();
		return rootView;
	}

	/**
	 * Shows the selected type's name, or the "none" text when no type filter is active.
	 */
	private void updateButtonTiposGanho() {
		if(tipoGanhoCurrent != null){
			btnTiposGanho.setText(tipoGanhoCurrent.getNome());
		}else{
			btnTiposGanho.setText(getString(R.string.nenhum));
		}
		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Items already in the menu are removed first, so only this fragment's entries show.
		menu.clear();

		// Chamar o menu de opcoes
		if (Build.VERSION.SDK_INT > 10) {
			inflater.inflate(R.menu.tipos_ganho, menu);
			// Without the gains resources, the transfer entries keep their place but show a lock
			// icon.
			if (!App.isHaveResourcesGains()) {
				menu.findItem(R.id.transferencias)
						.setIcon(R.drawable.ic_bloq);
				menu.findItem(R.id.transferir).setIcon(R.drawable.ic_bloq);
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return onIemSelected(item);
	}

	/**
	 * Without the gains resources, the transfers-list item only opens an explanatory dialog and
	 * never reaches the switch. Every other item either starts its screen and returns true, or
	 * falls to the superclass in the default case.
	 */
	private boolean onIemSelected(MenuItem item) {

		boolean flag = true;
		if (!App.isHaveResourcesGains()) {
			if (item.getItemId() == R.id.transferencias) {
				MFDialog mfDialog = new MFDialog(getActivity());
				mfDialog.setIdIcon(R.drawable.ic_pacote_ganhos);
				mfDialog.setTextTitle(R.string.recursos_ganhos_title);
				mfDialog.setTextMessage(R.string.nao_possui_recurso);
				mfDialog.setTextButton1(R.string.ok);
				mfDialog.show();
				return super.onOptionsItemSelected(item);
			}
		}

		switch (item.getItemId()) {
		case R.id.calculadora:
			CalculatorActivity.start(getActivity(), -1, 0);
			break;
		case R.id.add_novo_gasto:
			addGasto();
			break;
		case R.id.add_novo_ganho:
			addGanho();
			break;

		case R.id.transferir:
			Intent intent = new Intent(getActivity(), ActTransferir.class);
			startActivity(intent);
			break;

		case R.id.transferencias:
			Intent intent_trans = new Intent(getActivity(),
					ActTransferencias.class);
			startActivity(intent_trans);
			break;
		case R.id.depositar:
			Intent intent_dep = new Intent(getActivity(), ActDepositar.class);
			intent_dep.putExtra("deposito", true);
			startActivity(intent_dep);
			break;

		case R.id.depositos:
			Intent intent_d = new Intent(getActivity(), ActDepositos.class);
			// The deposits screen receives the start of the period now shown, not today's date.
			intent_d.putExtra("data", vInicioMonth.toDate());
			startActivity(intent_d);
			break;

		case R.id.novo_tipo_ganho:
			Intent intent_tipo = new Intent(getActivity(),
					ActTipoGanhoAdicionar.class);
			startActivity(intent_tipo);
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;

		}

		return flag;

	}

	/**
	 * Starts the new-expense screen. When called from a row, the gain is passed as GanhoDescontar;
	 * the no-argument form passes nothing.
	 */
	public void addGasto(Ganho oGanho) {
		Intent intent = new Intent(getActivity(), ActNovoGasto.class);
		intent.putExtra("NewGasto", "NewGasto");
		if (oGanho != null) {
			intent.putExtra("GanhoDescontar", oGanho);
		}
		// Month and year are both compared, so June of another year sends "DataNew" too.
		if (!DateUtils.isSameMonth(LocalDate.now(), vInicioMonth)) {
			LocalDate data = new LocalDate(vInicioMonth.getYear(),
					vInicioMonth.getMonthOfYear(), 1);
			intent.putExtra("DataNew", data);
		}
		startActivity(intent);
	}
	
	/**
	 * Used by the options menu, where no gain is tied to the expense.
	 */
	public void addGasto() {
		addGasto(null);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public boolean finish() {
		return false;
	}

	/**
	 * Same date rule as addGasto: when another month is shown, the new gain is dated on day 1 of
	 * that month; for the current month no date is sent.
	 */
	public void addGanho() {
		Intent intent = new Intent(getActivity(), ActNovoGanho.class);
		intent.putExtra("NewGanho", "NewGanho");

		if (!DateUtils.isSameMonth(LocalDate.now(), vInicioMonth)) {
			LocalDate data = new LocalDate(vInicioMonth.getYear(),
					vInicioMonth.getMonthOfYear(), 1);
			intent.putExtra("DataNew", data);
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v == btnTiposGanho) {
			Intent intent_tipo = new Intent(getActivity(),
					ActTiposGanhoListagem.class);
			// The type list receives the period start, and its result is handled in
			// onActivityResult.
			intent_tipo.putExtra("data", vInicioMonth.toDate());
			startActivityForResult(intent_tipo, REQUEST_ACTTIPOGANHOLISTAGEM);
		} else {
			if (v == btnBackMonth) {
				// The month label bounces up on back and down on next, to show the direction of
				// travel.
				vInicioMonth = DateUtils.GetPreviousMonth(vInicioMonth);
				YoYo.with(Techniques.BounceInUp).playOn(txtMonth);
			} else {
				vInicioMonth = DateUtils.GetNextMonth(vInicioMonth);
				YoYo.with(Techniques.BounceInDown).playOn(txtMonth);
			}

			String textMonth = formatMonth.format(vInicioMonth.toDate());
			txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));
			// The end is taken from the shifted date, and only then is the start reset to day 1.
			// This also drops any single day picked earlier: if day 15 of a month was picked, back
			// gives day 1 to the month end of the previous month.
			vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());
			vInicioMonth = new LocalDate(vInicioMonth.getYear(),
					vInicioMonth.getMonthOfYear(), 1);
			ReloadAdapter(GetFiltroConfiguracoes(vInicioMonth.toDate(),
					vFimMonth.toDate()));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results with this request code are ignored entirely; any other code refreshes the button
		// and the list, even when no data comes back.
		if (requestCode != 262166) {
			
			if(data != null){
				
				TipoGanho tipoGanho = (TipoGanho) data.getExtras().get("tipo");
				// A returned type with id -1 is the "none" choice and clears the filter, so the
				// list shows gains of every type.
				if (tipoGanho.getId() == -1) {
					tipoGanhoCurrent = null;
				} else {
					tipoGanhoCurrent = tipoGanho;
				}
				
			}
			
			
			updateButtonTiposGanho();
			ReloadAdapter(GetFiltroConfiguracoes(vInicioMonth.toDate(), vFimMonth.toDate()));

		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// After another screen marks the financial data as changed, the flag is cleared before
		// reloading, so returning again without new changes does not reload a second time.
		if (Preferencias.isUpdateFinancas()
				|| Preferencias.isUpdateFinancas()) {
			Preferencias.markUpdateFinances(false);
			Preferencias.markUpdateFinances(false);
			ReloadAdapter(GetFiltroConfiguracoes(vInicioMonth.toDate(),
					vFimMonth.toDate()));
		}

		// A one-time tip keyed by TIP_GANHO_RECEBIDO.
		ShowTip.showTip(getActivity(), null, true, R.string.ganhos,
				R.string.tip_ganho_recebido, "TIP_GANHO_RECEBIDO");

	}

	/**
	 * First load after the view is built. It does what ReloadAdapter does with the current period,
	 * except that it leaves the list's scroll position alone.
	 */
	private void Initialize() {
		// Skipped when the fragment is not attached, because the progress dialog and the resource
		// string both need an activity.
		if (!isAdded() || getActivity() == null)
			return;

		App.ProgressDialogShow(getActivity(), getString(R.string.please_wait));
		new Thread() {
			public void run() {
				AtualizarListas(GetFiltroConfiguracoes(vInicioMonth.toDate(),
						vFimMonth.toDate()));

				// A detach during the query may make getActivity() null, so the UI block is
				// posted only while an activity is attached.
				Activity activity = getActivity();
				if (activity == null)
					return;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Checked again on the UI thread, since the fragment may have detached
						// between posting this block and running it.
						if (!isAdded() || getActivity() == null)
							return;

						txtGastos.setText(App.setBoldPreference(App.formatNumberCurrency(gastos)));
						txtTotal.setText(App.setBoldPreference(App.formatNumberCurrency(total)));
						txtSaldo.setText(App.setBoldPreference(App.formatNumberCurrency(saldo)));
						// The balance label is colored by its sign through
						// App.setTextColorByValue.
						App.setTextColorByValue(txtSaldo, saldo);
						// Atualizar adapter
						if (adapterFinance == null) {
							adapterFinance = new GanhoAdapter(getActivity(),
									R.layout.row_ganhos_listagem, allGanhos);
							listGanhos.setAdapter(adapterFinance);
						} else {
							adapterFinance.cleanAndAddAll(allGanhos);
						}

						App.ProgressDialogDimiss();

					}
				});
			}
		}.start();

	}

	/**
	 * Builds the query filter from a period and the selected type. If either date is null, neither
	 * is set and the filter has no date range; with no selected type, the type id is -1, the value
	 * also used for "none" elsewhere in this fragment.
	 */
	private Filtro GetFiltroConfiguracoes(Date inicio, Date fim) {
		Filtro oFiltro = new Filtro();

		if (inicio != null && fim != null) {
			oFiltro.setInicio(inicio);
			oFiltro.setFim(fim);
		}
		
		
		if(tipoGanhoCurrent != null){
			oFiltro.setIdTipoGanho(tipoGanhoCurrent.getId());
		}else{
			oFiltro.setIdTipoGanho(-1L);
		}
		
		

		return oFiltro;
	}

	/**
	 * Reloads the list for the given filter on a new thread and then refreshes the totals and the
	 * adapter on the UI thread. A null filter skips the query, so the old list and totals are
	 * shown again.
	 */
	private void ReloadAdapter(final Filtro oFiltro) {
		if (!isAdded() || getActivity() == null)
			return;

		App.ProgressDialogShow(getActivity(), getString(R.string.please_wait));
		new Thread() {
			public void run() {

				if (oFiltro != null) {
					AtualizarListas(oFiltro);
				}
				Activity activity = getActivity();
				if (activity == null)
					return;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (!isAdded() || getActivity() == null)
							return;

						txtTotal.setText(App.setBoldPreference(App.formatNumberCurrency(total)));
						txtGastos.setText(App.setBoldPreference(App.formatNumberCurrency(gastos)));
						txtSaldo.setText(App.setBoldPreference(App.formatNumberCurrency(saldo)));
						App.setTextColorByValue(txtSaldo, saldo);
						// Atualizar adapter
						if (adapterFinance == null) {
							adapterFinance = new GanhoAdapter(getActivity(),
									R.layout.row_ganhos_listagem, allGanhos);
							listGanhos.setAdapter(adapterFinance);
						} else {
							adapterFinance.cleanAndAddAll(allGanhos);
						}

						// Scrolls back to the top after every reload, so the user always lands on
						// the first item of the new period or type.
						listGanhos.setSelection(0);
						App.ProgressDialogDimiss();
					}
				});

			}
		}.start();
	}
	
	/**
	 * Writes the selected type id to the preferences read in onCreateView, or -1 when no type is
	 * selected.
	 */
	public void saveTypeGainSelected(){
		if(tipoGanhoCurrent != null){
			App.setLongPreferenceByDefault("ID_TIPO", tipoGanhoCurrent.getId());
		}else{
			App.setLongPreferenceByDefault("ID_TIPO", -1);
		}
	}

	/**
	 * Runs on a worker thread. It zeroes the totals, loads the gains matching the filter, then
	 * adds up value, balance and expenses over every item. For example, two gains worth 100 and 50
	 * with balances 30 and 50 and expenses 70 and 0 give total 150, saldo 80 and gastos 70.
	 */
	private void AtualizarListas(Filtro oFiltro) {
		this.total = 0;
		this.saldo = 0;
		this.gastos = 0;
		Ganhos oGanhosDAO = new Ganhos();
		allGanhos = oGanhosDAO.Listar(oFiltro);
		// The DAO is released right after the query, before the loop, which uses only the returned
		// entities.
		oGanhosDAO.Dispose();

		if (allGanhos.size() != 0) {

			for (int i = 0; i < allGanhos.size(); i++) {

				this.total += allGanhos.get(i).getValor();
				this.saldo += allGanhos.get(i).getSaldo();
				this.gastos +=  allGanhos.get(i).getTotalGastos();
			}

		}
		
	}

	// CLASSES
	private class GanhoAdapter
			extends
			ArrayAdapterMinhasFinancasSection<Ganho> {
		/**
		 * Full month name plus year for each row's date, such as "march 2024" after lowercasing.
		 */
		private SimpleDateFormat simpleDateFormat;
		/**
		 * Read once when the adapter is built; when true, rows start collapsed behind an expand
		 * button.
		 */
		private boolean showInfoBasic;

		public GanhoAdapter(Context context, int textViewResourceId,
				List<Ganho> items) {
			super(context, textViewResourceId, items);

			simpleDateFormat = new SimpleDateFormat("MMMM yyyy");
			showInfoBasic = Preferencias.getBooleanPreference(
					"CHK_INFO_BASICA_GANHOS", false);
		}

		/**
		 * Builds one row and reuses convertView when one is given. Because a reused row keeps its
		 * old state, every icon, color and visibility below is set in both branches of its
		 * condition.
		 */
		@Override
		public View getView(int position, View convertView,ViewGroup parent) {

			View v = convertView;

			if (v == null) {

				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_ganhos_listagem, null);

			}
			final View viewFinal = v;
			final Ganho oGanho = items.get(position);

			TextView txtDescricaoFinanca = (TextView) v
					.findViewById(R.id.txtDescricaoRow);
			TextView txtValor = (TextView) v.findViewById(R.id.txtValorRow);
			TextView txtRestante = (TextView) v.findViewById(R.id.txtRestante);
			TextView txtDiaMes = (TextView) v.findViewById(R.id.txtDataRow);
			TextView txtDiaSemana = (TextView) v.findViewById(R.id.textViewDiaSemana);
			TextView txtMesAno = (TextView) v.findViewById(R.id.textViewMesAno);
			TextView txtTipo = (TextView) v.findViewById(R.id.txtTipo);
			TextView textViewSaldoPara = (TextView) v.findViewById(R.id.textViewSaldoPara);
			View linearSaldoPara = v.findViewById(R.id.linearSaldoPara);
			ImageView imgExcluidoProxMes = (ImageView) v
					.findViewById(R.id.imageViewExcMesSeguintes);
			ImageView imgContaBancaria = (ImageView) v
					.findViewById(R.id.imgContaBancaria);
			ImageView imgNaoSomar = (ImageView) v.findViewById(R.id.imgNaoSomar);

			
		    // The row's own balance, which drives the remaining text, its color and both balance
		    // icons.
		    double saldo = oGanho.getSaldo();
			
		    final ImageView imageViewManterSaldo = (ImageView) v.findViewById(R.id.imageViewManterSaldo);
			
		    final ImageView imageViewSaldo = (ImageView) v.findViewById(R.id.imageViewSaldo);
		    final ImageView imageViewSaldo2 = (ImageView) v.findViewById(R.id.imageViewSaldo2);
			
			// The keep-balance icon appears only for gains that are not bank accounts, because
			// bank-account gains have their own icon on the next line.
			imageViewManterSaldo.setVisibility(oGanho.isContaBancaria() == false && oGanho.isManterSaldo() ? View.VISIBLE : View.GONE);
			imgContaBancaria.setVisibility(oGanho.isContaBancaria() ? View.VISIBLE : View.GONE);
			// The marker is shown when the gain is not counted in totals.
			imgNaoSomar.setVisibility(oGanho.isSomarTotal() ? View.GONE : View.VISIBLE);
			// Whether the gain counts as excluded from this month onward is judged against the
			// month being shown.
			imgExcluidoProxMes.setVisibility(oGanho
					.isExcluidoParaFrente(vInicioMonth.toDate()) ? View.VISIBLE
							: View.GONE);

			final View linearMoreInfo = v.findViewById(R.id.linearMoreInfo);
			final View linearInformacao = v.findViewById(R.id.linearInformacao);
			final TextView textViewValor2;
			final TextView textViewRestante2;

			// In basic mode the detail block starts hidden and the second value and remaining
			// labels are filled. Otherwise the expand area is hidden and those labels stay null,
			// which the later null check relies on.
			if (showInfoBasic) {

				linearInformacao.setVisibility(View.GONE);

				final ImageButton imgExpandCollapse = (ImageButton) v
						.findViewById(R.id.imageButtonExpandCollapse);

				textViewValor2 = (TextView) v.findViewById(R.id.txtValorRow2);
				textViewRestante2 = (TextView) v
						.findViewById(R.id.txtRestante2);

				imgExpandCollapse.setImageResource(R.drawable.ic_navigation_expand);
				imgExpandCollapse.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						// The expand button toggles by reading the block's current visibility, so
						// its icon always matches the real state.
						if (linearInformacao.getVisibility() == View.GONE) {
							imgExpandCollapse.setImageResource(R.drawable.ic_navigation_collapse);
							ArrayAdapterMinhasFinancas.expand(linearInformacao);
						} else {
							imgExpandCollapse.setImageResource(R.drawable.ic_navigation_expand);
							ArrayAdapterMinhasFinancas.collapse(linearInformacao);
						}
					}
				});

			} else {
				if (linearMoreInfo != null) {

					linearMoreInfo.setVisibility(View.GONE);
				}
				textViewValor2 = null;
				textViewRestante2 = null;
			}

			/**
			 * Adicionar icone de "Gera saldo para"
			 */
			if (oGanho.isGerarSaldo()
					&& oGanho.getDescricaoGanhoSaldo() != null
					&& oGanho.getDescricaoGanhoSaldo().length() > 0) {
				linearSaldoPara.setVisibility(View.VISIBLE);
				textViewSaldoPara.setText(oGanho.getDescricaoGanhoSaldo());
			} else {
				linearSaldoPara.setVisibility(View.GONE);
			}

			/**
			 * Exibir o tipo de ganho
			 */
			if (oGanho.getIdTipo() != -1) {
				txtTipo.setText(oGanho.getTipoGanho().getNome().toUpperCase());

				if (IS_INVERTER_CORES_CATEGORIAS) {
					GradientDrawable mDrawable = new GradientDrawable();
					mDrawable.setShape(GradientDrawable.RECTANGLE);
					// A 3-pixel rounded rectangle in the type's color behind white text; the other
					// branch clears the background, since a reused row may still hold one.
					mDrawable.setCornerRadius(3);
					mDrawable.setColor(oGanho.getTipoGanho().getColor());
					txtTipo.setTextColor(getResources().getColor(R.color.branco));
					txtTipo.setBackgroundDrawable(mDrawable);
				} else {
					txtTipo.setBackgroundDrawable(null);
					txtTipo.setTextColor(oGanho.getTipoGanho().getColor());
				}

			} else {
				txtTipo.setText(R.string.nenhum);
				if (IS_INVERTER_CORES_CATEGORIAS) {
					GradientDrawable mDrawable = new GradientDrawable();
					mDrawable.setShape(GradientDrawable.RECTANGLE);
					mDrawable.setCornerRadius(3);
					mDrawable.setColor(getResources().getColor(R.color.cinza4_flat));
					txtTipo.setTextColor(getResources().getColor(R.color.branco));
					txtTipo.setBackgroundDrawable(mDrawable);
				} else {
					txtTipo.setBackgroundDrawable(null);
					txtTipo.setTextColor(getResources().getColor(R.color.cinza4_flat));
				}
			}

			ImageView imageRecorrencia = (ImageView) v
					.findViewById(R.id.imgMensal);
			ImageButton imgMoreOptions = ((ImageButton) v
					.findViewById(R.id.imageButtonMoreInfo));
			imgMoreOptions.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					PopupMenu menu = new PopupMenu(getActivity(), view);
					menu.inflate(R.menu.ganhos_item);
					// The trailing arrow marks entries that open a second popup; excluir gets it
					// only for monthly gains, which open the delete submenu.
					menu.getMenu().findItem(R.id.duplicar)
							.setTitle(getString(R.string.duplicar) + "          > ");

					if (oGanho.isMensal()) {
						menu.getMenu().findItem(R.id.excluir)
								.setTitle(getString(R.string.excluir) + "          > ");
					}
					// For a gain already excluded, or excluded from this month onward, the delete
					// entry turns into restore, and the excluir case below undoes the exclusion.
					if (oGanho.isExcluido()
							|| oGanho.isExcluidoParaFrente(vInicioMonth
									.toDate())) {
						menu.getMenu().findItem(R.id.excluir)
								.setTitle(R.string.restaurar_backup);
					}

					// An excluded gain can still be restored, duplicated or viewed, but not
					// edited, transferred, deposited into or used for expense lists.
					if (oGanho.isExcluido()) {
						menu.getMenu().findItem(R.id.editar).setEnabled(false);
						menu.getMenu().findItem(R.id.gastos_descontados)
								.setEnabled(false);
						menu.getMenu().findItem(R.id.transferir)
						.setEnabled(false);
						menu.getMenu().findItem(R.id.transferencias)
								.setEnabled(false);
						menu.getMenu().findItem(R.id.depositar)
						.setEnabled(false);
						menu.getMenu().findItem(R.id.depositos)
						.setEnabled(false);
					}
					
					menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {

							// Without the gains resources, only the two transfer entries are
							// blocked with a dialog; every other entry works.
							if (!App.isHaveResourcesGains()) {
								if (item.getItemId() == R.id.transferir
										|| item.getItemId() == R.id.transferencias) {
									MFDialog mfDialog = new MFDialog(
											getActivity());
									mfDialog.setIdIcon(R.drawable.ic_pacote_ganhos);
									mfDialog.setTextTitle(R.string.recursos_ganhos_title);
									mfDialog.setTextMessage(R.string.nao_possui_recurso);
									mfDialog.setTextButton1(R.string.ok);
									mfDialog.show();

									return false;
								}
							}

							switch (item.getItemId()) {

							case R.id.transferir:
								
								// A transfer needs a positive balance; at zero or below the user
								// gets a message and no screen opens.
								if(oGanho.getSaldo() <= 0){
									App.showAppMsg(getActivity(), getString(R.string.info_transfe_alert_saldo_negativo), Style.INFO);
									break;
								}
								
								Intent intent = new Intent(getActivity(), ActTransferir.class);
								intent.putExtra("ganho", oGanho);
								intent.putExtra("data", vInicioMonth.toDate());
								startActivity(intent);
								break;

							case R.id.transferencias:
								Intent intent_trans = new Intent(getActivity(),
										ActTransferencias.class);
								intent_trans.putExtra("id_ganho",
										oGanho.getId());
								startActivity(intent_trans);
								break;

							case R.id.depositar:
								Intent intentDep = new Intent(getActivity(),
										ActDepositar.class);
								intentDep.putExtra("ganho", oGanho);
								intentDep
										.putExtra("data", vInicioMonth.toDate());
								startActivity(intentDep);
								break;

							case R.id.depositos:
								Intent intent_dep = new Intent(getActivity(),
										ActDepositos.class);
								intent_dep.putExtra("ganho", oGanho);
								// The deposit list uses the gain's own due date, while the other
								// entries here send the start of the month being shown.
								intent_dep.putExtra("data",
										oGanho.getDataVencReceb());
								startActivity(intent_dep);
								break;

							case R.id.editar:
								Intent intent_editar = new Intent(getActivity(),
										ActNovoGanho.class);
								intent_editar.putExtra("Ganho", oGanho);
								// The edit screen receives the shown month as a LocalDate, so a
								// monthly gain is edited in the context of that month.
								intent_editar.putExtra("DataFixoCorrente",
										vInicioMonth);
								startActivity(intent_editar);
								break;
							case R.id.excluir:
								// Three cases: restore a deleted gain and reload, undo a forward
								// exclusion, or ask how to delete when neither applies.
								if (oGanho.isExcluido()) {
									Ganhos oGanhosDAO = new Ganhos();
									oGanhosDAO
											.RestaurarGanhoExcluido(oGanho);
									oGanhosDAO.Dispose();
									ReloadAdapter(GetFiltroConfiguracoes(
											vInicioMonth.toDate(),
											vFimMonth.toDate()));
								} else if (oGanho
										.isExcluidoParaFrente(vInicioMonth
												.toDate())) {
									Ganhos oGanhosDAO = new Ganhos();
									oGanhosDAO
											.removeMensalExcluidoParaFrente(oGanho
													.getId());
									oGanhosDAO.Dispose();
									// The forward exclusion is undone in the database and on the
									// in-memory gain, then the row is redrawn without a full
									// reload.
									oGanho.setDataExclusao(null);
									adapterFinance.notifyDataSetChanged();
									App.animate(getActivity(),
											viewFinal, R.anim.bounce);
								} else {
									// Monthly gains choose between deleting only this month, this
									// month onward, or for good; installment gains choose an
									// operation code for ExcluirParcelas; any other gain is
									// deleted directly.
									if (oGanho.isMensal()) {
										PopupMenu menuParc = new PopupMenu(
												getActivity(), view);
										menuParc.inflate(R.menu.financa_item_excluir_mensal);
										menuParc.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

											@Override
											public boolean onMenuItemClick(
													MenuItem item) {
												switch (item.getItemId()) {
												case R.id.excluir_mes_atual:
													ExcluirGanho(oGanho,
															true);
													break;

												case R.id.excluir_proximos_meses:
													// The exclusion date is the start of the shown
													// month, so the gain is hidden from this month
													// onward. The row is redrawn in place, and the icon
													// next to it appears because isExcluidoParaFrente
													// now matches.
													oGanho.setDataExclusao(vInicioMonth
															.toDate());
													Ganhos oGanhosDAO = new Ganhos();
													oGanhosDAO
															.excluirMensalParaFrente(
																	oGanho.getDataExclusao(),
																	oGanho.getId());
													oGanhosDAO.Dispose();
													adapterFinance
															.notifyDataSetChanged();
													App.animate(
															getActivity(),
															viewFinal,
															R.anim.bounce);
													break;

												case R.id.excluir_definitivamente:
													ExcluirGanho(oGanho,
															false);
													break;

												}
												return false;
											}
										});
										menuParc.show();

									} else if (oGanho.isParcelado()) {
										PopupMenu menuParc = new PopupMenu(
												getActivity(), view);
										menuParc.inflate(R.menu.gastos_item_excluir_parc);
										menuParc.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

											@Override
											public boolean onMenuItemClick(
													MenuItem item) {
												// Menu choice to code: manter_parcela is 0,
												// excluir_atual is 1 and excluir_todas is 2,
												// matching the switch in ExcluirParcelas.
												int operacao = 0;
												switch (item.getItemId()) {
												case R.id.manter_parcela:
													operacao = 0;
													break;
												case R.id.excluir_atual:
													operacao = 1;
													break;
												case R.id.excluir_todas:
													operacao = 2;
													break;
												}

												ExcluirParcelas(oGanho,
														operacao);
												return false;
											}
										});
										menuParc.show();
									} else {
										ExcluirGanho(oGanho, false);
									}

								}
								break;

							case R.id.extrato:
								Intent intent_extrato = new Intent(
										getActivity(), ActExtrato.class);
								intent_extrato.putExtra("ganho", oGanho);
								intent_extrato.putExtra("data",
										vInicioMonth.toDate());
								startActivity(intent_extrato);
								break;
							case R.id.new_expense:
								addGasto(oGanho);
								break;
							case R.id.manter_atual:

								// Each of the three duplicate choices saves a one-off copy with no
								// recurrence and installment 1 of 0, and first checks the
								// free-version limit. This one keeps the original dates.
								if (validarLimiteGanhos()) {
									Ganhos oGanhoDAO = new Ganhos();
									Ganho oGanhoDup = oGanho.copy();
									oGanhoDup
											.setRecorrencia(getString(R.string.rec_nenhuma));
									oGanhoDup.setNumParcela(1);
									oGanhoDup.setNumParcelas(0);
									oGanhoDAO.Salvar(oGanhoDup);
									oGanhoDAO.Dispose();
									ReloadAdapter(GetFiltroConfiguracoes(
											vInicioMonth.toDate(),
											vFimMonth.toDate()));
								}

								break;
							case R.id.mudar_hoje:
								if (validarLimiteGanhos()) {
									Ganhos oGanhoDAO = new Ganhos();
									Ganho oGanhoDup = oGanho.copy();
									oGanhoDup
											.setRecorrencia(getString(R.string.rec_nenhuma));
									oGanhoDup.setNumParcela(1);
									oGanhoDup.setNumParcelas(0);
									// The copy is due today, and its launch date is set to the
									// same moment.
									oGanhoDup.setDataVencReceb(new Date());
									oGanhoDup.setDataLancamento(oGanhoDup
											.getDataVencReceb());
									oGanhoDAO.Salvar(oGanhoDup);
									oGanhoDAO.Dispose();
									ReloadAdapter(GetFiltroConfiguracoes(
											vInicioMonth.toDate(),
											vFimMonth.toDate()));
								}
								break;
							case R.id.selecionar_data:
								if (validarLimiteGanhos()) {
									LocalDate hoje = LocalDate.now();
									DatePickerDialog datePickerDialog = DatePickerDialog
											.newInstance(
													new DatePickerDialog.OnDateSetListener() {

														@Override
														public void onDateSet(
																DatePickerDialog datePickerDialog,
																int year,
																int month, int day) {
															// The picker's zero-based month gets 1 added; the
															// copy is due on the picked day but launched now.
															LocalDate data = new LocalDate(
																	year,
																	month + 1,
																	day);
															Ganhos oGanhoDAO = new Ganhos();
															Ganho oGanhoDup = oGanho
																	.copy();
															oGanhoDup
																	.setRecorrencia(getString(R.string.rec_nenhuma));
															oGanhoDup
																	.setNumParcela(1);
															oGanhoDup
																	.setNumParcelas(0);
															oGanhoDup
																	.setDataVencReceb(data
																			.toDate());
															oGanhoDup
																	.setDataLancamento(LocalDateTime
																			.now()
																			.toDate());
															oGanhoDAO
																	.Salvar(oGanhoDup);
															oGanhoDAO.Dispose();
															ReloadAdapter(GetFiltroConfiguracoes(
																	vInicioMonth
																			.toDate(),
																	vFimMonth
																			.toDate()));
														}
													},
													hoje.getYear(),
													hoje.getMonthOfYear() - 1,
													hoje.getDayOfMonth(), true);
									// Any earlier duplicate dialog still held under this tag is
									// removed first.
									removeFragmentByTag("DIALOG_DUPLICAR");
									datePickerDialog.show(
											getChildFragmentManager(),
											"DIALOG_DUPLICAR");
								}

								break;

							case R.id.gastos_descontados:

								InformacoesGastosAssociados(oGanho);
								break;

							default:
								break;

							}

							// Every entry returns false whether or not it was handled.
							return false;
						}
					});

					menu.show();
				}
			});

			// Exibir icone de recorrencia para ganhos mensais
			if (oGanho.isMensal()) {
				imageRecorrencia.setVisibility(View.VISIBLE);
			} else {
				imageRecorrencia.setVisibility(View.GONE);
			}

			// Exibir se o registro esta excluido
			txtDescricaoFinanca
					.setPaintFlags(txtDescricaoFinanca.getPaintFlags()
							& (~Paint.STRIKE_THRU_TEXT_FLAG));
			if (oGanho.isExcluido()) {
				// This sets strike-through as the only paint flag, replacing the rest; deleted
				// gains also turn red.
				txtDescricaoFinanca.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				txtDescricaoFinanca.setTextColor(getResources().getColor(R.color.vermelho));
			} else {

				LocalDate dataGanho = new LocalDate(oGanho.getDataVencReceb());
				// Gains due today or earlier are green; gains due later are gray.
				if (dataGanho.compareTo(LocalDate.now()) <= 0) {
					txtDescricaoFinanca.setTextColor(getResources().getColor(R.color.verde2_flat));
				} else {
					txtDescricaoFinanca.setTextColor(getResources().getColor(R.color.cinza4_flat));
				}

			}

			txtDescricaoFinanca
			.setText(App.setBoldPreference(oGanho.getDescricao(true)));
			txtValor.setText(App.setBoldPreference(App.formatNumberCurrency(oGanho.getValor())));
			
			txtRestante.setText(App.setBoldPreference(App.formatNumberCurrency(saldo)));
			App.setTextColorByValue(txtRestante, saldo);

			App.setImageViewByValue(imageViewSaldo, saldo);
			App.setImageViewByValue(imageViewSaldo2, saldo);

			if (textViewValor2 != null && textViewRestante2 != null) {
				textViewValor2.setText(App.setBoldPreference(App
						.formatNumberCurrency(oGanho.getValor())));
				textViewRestante2.setText(App.setBoldPreference(App
						.formatNumberCurrency(saldo)));
				App.setTextColorByValue(textViewRestante2, saldo);
			}

			LocalDate vDataVenc = new LocalDate(oGanho.getDataVencReceb());

			txtDiaSemana.setText(Html.fromHtml("<b>" + App.getDateWithWeekDayString(oGanho.getDataVencReceb(),false,true) + "</b>"));
			txtDiaMes.setText(String.valueOf(vDataVenc.getDayOfMonth()));
			txtMesAno.setText(simpleDateFormat.format(oGanho.getDataVencReceb()).toLowerCase());

			// Tapping the row anywhere outside its buttons opens the details screen for this gain.
			v.setOnClickListener(new OnClickListener() {
				@Override
				@SuppressLint("NewApi")
				public void onClick(View v) {
					ExibirInformacoes(oGanho);
				}
			});
			return v;
		}

		/**
		 * Without the resource package, a gain can be added only while fewer than 10 count for the
		 * shown month: 9 passes and 10 shows the limit dialog and returns false. With the package
		 * the check always passes.
		 */
		private boolean validarLimiteGanhos() {
			if (!App.isHavePackageResources()) {
				int qtdGanhos = 0;
				Ganhos ganhos = new Ganhos();
				qtdGanhos = ganhos.getQuantidadeGanhosValidacao(vInicioMonth
						.toDate());
				ganhos.Dispose();
				if (qtdGanhos >= 10) {
					MFDialog mfDialog = new MFDialog(getActivity());
					mfDialog.setIdIcon(R.drawable.ic_sad);
					mfDialog.setCancelable(false);
					mfDialog.setTextTitle(R.string.oh);
					mfDialog.setTextMessage(R.string.limite_ganhos);
					mfDialog.setTextButton1(R.string.ok);
					mfDialog.show();
					return false;
				}
			}
			return true;
		}

		/**
		 * Maps an index-bar section to a list position. It scans the sections from the requested
		 * one down to 0 and returns the first item whose description starts with that section's
		 * letter; section 0 matches any description starting with a digit from 0 to 9.
		 */
		@Override
		public int getPositionForSection(int section) {

			// If there is no item for current section, previous section will be
			// selected
			try {
				for (int i = section; i >= 0; i--) {
					for (int i1 = 0; i1 < getCount(); i1++) {
						if (i == 0) {
							// For numeric section
							for (int k = 0; k <= 9; k++) {
								if (StringMatcher.match(
										String.valueOf(((Ganho) getItem(i1))
												.getDescricao(false).charAt(0)),
										String.valueOf(k)))
									return i1;
							}
						} else {
							if (StringMatcher.match(
									String.valueOf(((Ganho) getItem(i1))
											.getDescricao(false).charAt(0)),
									String.valueOf(mSections.charAt(i)))) {
								return i1;
							}
						}
					}
				}
			} catch (Exception e) {
			}

			return 0;
		}

	}

	/**
	 * Confirms and deletes a single gain. excluirMes is true only for "this month only" on monthly
	 * gains. The DAO is opened before the dialog, because the check for linked expenses decides
	 * which question is asked.
	 */
	private void ExcluirGanho(final Ganho pGanho, final boolean excluirMes) {
		final Ganhos oGanhoDAO = new Ganhos();
		final boolean hasGastosAssociados = oGanhoDAO
				.hasGastosAssociados(pGanho.getId());

		String pergunta_excluir = App
				.getResourceString(R.string.pergunta_excluir);

		// When a user name is stored, the question begins with it and the rest is lowercased.
		if (!App.getPreferencias().getNomeUsuario().equals(""))
			pergunta_excluir = App.getPreferencias().getNomeUsuario()+ ", " + pergunta_excluir.toLowerCase();

		String messageQuestion = pergunta_excluir
				+ " "
				+ App.getResourceString(R.string.ganho)
				+ " "
				+ App.getResourceString(R.string.selecionado) + "?";

		final MFDialog mfDialog = new MFDialog(getActivity());
		mfDialog.setTextButton1(R.string.sim);
		mfDialog.setTextButton2(R.string.nao);
		mfDialog.setIdIcon(R.drawable.ic_question);

		// If expenses are linked to the gain, the whole question is replaced by a warning about
		// them, and the dialog is switched to a scrolling message to fit the longer text.
		if (hasGastosAssociados) {
			messageQuestion = App
					.getResourceString(R.string.excluir_ganho_com_gastos);

			if (!App.getPreferencias().getNomeUsuario().equals(""))
				messageQuestion = App.getPreferencias().getNomeUsuario() + ", " + messageQuestion;

			mfDialog.markLongMessageForScrollMessage();
		}
		mfDialog.setTextTitle(R.string.excluir);
		mfDialog.setTextMessageStr(messageQuestion);
		mfDialog.setOnclickListenerButton1(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Log.i("Minhas Financas", "Excluindo dado");

					// After a successful delete a short toast is shown and the list reloads. If
					// the delete fails, an error dialog shows the message, and in both cases the
					// dialog closes.
					oGanhoDAO.Delete(pGanho, false, excluirMes);
					oGanhoDAO.Dispose();

					MFToast mfToast = new MFToast(getActivity(),
							MFToast.SHORT);
					mfToast.setTextMessage(App
							.getResourceString(R.string.ganho)
							+ " "
							+ App.getResourceString(R.string.excluido_sucesso));
					mfToast.show();

					ReloadAdapter(GetFiltroConfiguracoes(
							vInicioMonth.toDate(), vFimMonth.toDate()));
				} catch (Exception e) {
					MFDialog mfDialogLocal = new MFDialog(getActivity());
					mfDialogLocal.setTextButton1(R.string.ok);
					mfDialogLocal.setIdIcon(R.drawable.ic_error);
					mfDialogLocal.setTextTitle(R.string.error);
					mfDialogLocal.setTextMessageStr(e.getMessage()
							+ e.getStackTrace());
					mfDialogLocal.show();
				}

				finally {
					oGanhoDAO.Dispose();
					mfDialog.dismiss();
				}
			}
		});

		mfDialog.show();
	}

	/**
	 * Confirms and runs one installment operation: 0 is DeleteParcelas with the gain id and its
	 * origin id, 1 is DeleteParcela for this installment number, and 2 is Delete of the gain with
	 * its first flag true. Any other code changes nothing, though the success toast and reload
	 * still run.
	 */
	private void ExcluirParcelas(final Ganho pGanho, final int action) {
		final MFDialog mfDialog = new MFDialog(getActivity());
		mfDialog.setTextButton1(R.string.sim);
		mfDialog.setTextButton2(R.string.nao);
		mfDialog.setIdIcon(R.drawable.ic_question);
		// Not cancelable, so the dialog closes only through its buttons.
		mfDialog.setCancelable(false);
		mfDialog.setTextTitle(R.string.confirmacao);

		String deseja_continuar = App.getResourceString(R.string.deseja_continuar);

		if (!App.getPreferencias().getNomeUsuario().equals(""))
			deseja_continuar = App.getPreferencias().getNomeUsuario() + ", " + deseja_continuar.toLowerCase();

		mfDialog.setTextMessageStr(deseja_continuar);
		mfDialog.setOnclickListenerButton1(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Ganhos oGanhosDAO = new Ganhos();
				try {

					switch (action) {
					case 0:
						oGanhosDAO.DeleteParcelas(pGanho.getId(),
								pGanho.getIdOrigem(), true);
						break;
					case 1:
						oGanhosDAO.DeleteParcela(pGanho.getNumParcela(),
								pGanho.getIdOrigem());
						break;
					case 2:
						oGanhosDAO.Delete(pGanho, true, false);
						break;
					default:
						break;
					}

					oGanhosDAO.Dispose();

					MFToast toast = new MFToast(getActivity(),
							MFToast.SHORT);
					toast.setIdTextMessage(R.string.operacao_sucesso);
					toast.show();

					mfDialog.dismiss();

					ReloadAdapter(GetFiltroConfiguracoes(
							vInicioMonth.toDate(), vFimMonth.toDate()));

				} catch (Exception e) {
					MFDialog mfDialogLocal = new MFDialog(getActivity());
					mfDialogLocal.setTextButton1(R.string.ok);
					mfDialogLocal.setIdIcon(R.drawable.ic_error);
					mfDialogLocal.setTextTitle(R.string.error);
					mfDialogLocal.setTextMessageStr(e.getMessage());
					mfDialogLocal.show();
				} finally {
					mfDialog.dismiss();
					oGanhosDAO.Dispose();
				}

			}
		});
		mfDialog.show();
	}

	/**
	 * Opens the list of expenses linked to a gain. The filter always covers the whole shown month,
	 * even when vFimMonth was narrowed to a single day by the long-press picker.
	 */
	private void InformacoesGastosAssociados(Ganho oGanho) {

		Intent intent = new Intent(getActivity(), ActGastosDialog.class);
		intent.putExtra("Ganho", oGanho);

		Filtro oFiltro = GetFiltroConfiguracoes(vInicioMonth.toDate(),
				DateUtils.getEndOfMonth(vInicioMonth.toDate()).toDate());

		intent.putExtra("Filtro", oFiltro);

		startActivity(intent);

	}

	/**
	 * Opens the additional-information screen for the tapped row's gain.
	 */
	private void ExibirInformacoes(Ganho oGanho) {

		Intent intent = new Intent(getActivity(),
				ActInformacoesAdicionais.class);
		intent.putExtra("Ganho", oGanho);
		startActivity(intent);
	}

}
