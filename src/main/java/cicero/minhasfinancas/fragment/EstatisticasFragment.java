/*
 * Shows spending statistics for a chosen month and for a span of earlier months, in four sections:
 * the month, the month limited to a day type, the earlier months, and those months limited to a
 * day type, plus a line graph of monthly values. onCreateView binds the views and restores saved
 * choices from the MFRelatorioPrefs shared preferences. It then has carregarDados fetch one full
 * Relatorio through a Relatorios DAO, using a filter built by obterFiltroRelatorio. Later changes
 * from the month arrows, spinners, checkboxes, the month-count dialog and returning screens
 * refresh only the affected section, passing the stored Relatorio back to the DAO with a fresh
 * filter. Choices are written back to preferences on back press.
 */
package cicero.minhasfinancas.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ActDepositar;
import cicero.minhasfinancas.activity.ActDepositos;
import cicero.minhasfinancas.activity.ActNovoGanho;
import cicero.minhasfinancas.activity.ActNovoGasto;
import cicero.minhasfinancas.activity.ActTransferencias;
import cicero.minhasfinancas.activity.ActTransferir;
import cicero.minhasfinancas.activity.CalculatorActivity;
import cicero.minhasfinancas.chart.holo.Line;
import cicero.minhasfinancas.chart.holo.LineGraph;
import cicero.minhasfinancas.chart.holo.LineGraph.OnPointClickedListener;
import cicero.minhasfinancas.chart.holo.LinePoint;
import cicero.minhasfinancas.dal.Relatorios;
import cicero.minhasfinancas.entity.FiltroRelatorio;
import cicero.minhasfinancas.entity.FiltroRelatorio.Custom;
import cicero.minhasfinancas.entity.Relatorio;
import cicero.minhasfinancas.entity.Relatorio.RelatorioMes;
import cicero.minhasfinancas.entity.Relatorio.RelatorioMesCustom;
import cicero.minhasfinancas.entity.Relatorio.RelatorioUltMeses;
import cicero.minhasfinancas.entity.Relatorio.RelatorioUltMesesCustom;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.views.StatisticsExpensesView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Also serves as the click listener for the two month arrows and the month-count button. All state
 * lives in fields shared by lifecycle callbacks, view listeners and dialog closures, which all run
 * on the UI thread.
 */
public class EstatisticasFragment extends FragmentMF implements OnClickListener {

	private View btnBackMonth;
	private View btnNextMonth;
	Button btnQtdeMeses;
	Spinner spinnerNesteMes;
	Spinner spinnerNestesMeses;

	private TextView txtMonth;
	TextView txtDiasMes;
	TextView txtTotalMes;
	TextView txtMediaMes;

	TextView txtTotalCustom;
	TextView txtMediaCustom;

	TextView txtMediaMeses;
	TextView txtTotalMeses;

	TextView txtMesMaisGastei;
	TextView txtValorMesMaisGastei;
	TextView txtMesMenosGastei;
	TextView txtValorMesMenosGastei;

	TextView txtTotalUltMesesCustom;
	TextView txtMediaUltMesesCustom;

	TextView txtMediaDiariaUltMeses;

	TextView txtDiasCustom;
	TextView txtDiasCustomUlt;
	TextView txtDiasUltMeses;

	LinearLayout linearBarraMes;
	
	CheckBox chkSalvarPrefs;
	
	CheckBox checkBoxDescParceladosMes;
	CheckBox checkBoxDescParceladosMesCustom;
	CheckBox checkBoxDescParceladosMeses;
	CheckBox checkBoxDescParceladosMesesCustom;
	
	CheckBox checkBoxDescFixosMes;
	CheckBox checkBoxDescFixosMesCustom;
	CheckBox checkBoxDescFixosMeses;
	CheckBox checkBoxDescFixosMesesCustom;

	TextView txtIntervalo;
	LineGraph lineGraph;

	View rootView;

	/**
	 * First day of the month on screen. Every month change resets it to day 1, so the filter start
	 * is always the month's beginning.
	 */
	private LocalDate vInicioMonth;
	/**
	 * End of the same month, as returned by DateUtils.getEndOfMonth. It is recomputed whenever
	 * vInicioMonth changes, and both go into the filter together.
	 */
	private LocalDateTime vFimMonth;

	/**
	 * Uses the device's default locale, so month abbreviations follow the system language. Shared
	 * by the month label and the range labels.
	 */
	private SimpleDateFormat formatMonth = new SimpleDateFormat("MMM/yyyy");

	/**
	 * Full report from the last carregarDados call. It is null until then, and every atualizar
	 * method does nothing while it is null.
	 */
	Relatorio oRelatorio;

	/**
	 * Day-type subset for the single-month custom section, set from spinnerNesteMes positions 0 to
	 * 3.
	 */
	private Custom vCustomMes = Custom.FinaisSemana;
	/**
	 * Day-type subset for the earlier-months custom section, set from spinnerNestesMeses positions
	 * 0 to 3.
	 */
	private Custom vCustomMeses = Custom.FinaisSemana;

	/**
	 * Working count inside the month-count dialog. It is copied to vQuantidade only when the
	 * dialog is confirmed with a new positive value.
	 */
	int vProgresso = 0;

	/**
	 * Number of earlier months that the multi-month sections cover. Defaults to 3 and is restored
	 * from and saved to the QtdeMeses preference.
	 */
	private int vQuantidade = 3;

	private StatisticsExpensesView statisticsExpensesView;
	
	/**
	 * While true, the spinner's next selection callback only clears the flag instead of querying
	 * again, so the restored selection does not repeat the work carregarDados already does.
	 */
	boolean isInitMesCustom = true;
	boolean isInitUltMesesCustom = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_estatisticas, container, false);
		// Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
		setHasOptionsMenu(true);
		
		statisticsExpensesView = (StatisticsExpensesView) rootView.findViewById(R.id.statistics);
		statisticsExpensesView.setSchemeMoreInfo(false);
		// The statistics view is given its preference keys before refresh, so they are in place
		// for that call.
		statisticsExpensesView.setKeyPreferenceNaoListarFixos("ESTATS_FIXOS");
		statisticsExpensesView.setKeyPreferenceNaoListarParcelados("ESTATS_PARC");
		statisticsExpensesView.refresh();

		LocalDate hoje = LocalDate.now();
		// Start of the current month, e.g. 17 March becomes 1 March.
		vInicioMonth = new LocalDate(hoje.getYear(), hoje.getMonthOfYear(), 1);  
		vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());

		// Views must be bound before carregarPreferencias writes into them. Restoring the
		// checkboxes fires their listeners, but oRelatorio is still null before carregarDados, so
		// those refreshes return at once.
		carregarViews();

		carregarPreferencias();

		// The main range label uses the restored quantity, so this call must come after
		// carregarPreferencias.
		setText(txtIntervalo, vQuantidade);

		String textMonth = formatMonth.format(vInicioMonth.toDate());
		txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));

		spinnerNesteMes.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The callback can arrive when the fragment is no longer attached, and
				// getResources would then throw.
				if (isAdded()) {
					// Recolors the selected item's view. getChildAt(0) is null before the spinner
					// has laid out a child.
					if (parent.getChildAt(0) != null) {
						((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.cinza4_flat));
					}
					// Positions follow the spinner entries in order. Any other position leaves the
					// previous value in place.
					switch (position) {
					case 0:
						vCustomMes = Custom.FinaisSemana;
						break;
					case 1:
						vCustomMes = Custom.DiasUteis;
						break;
					case 2:
						vCustomMes = Custom.Sabados;
						break;
					case 3:
						vCustomMes = Custom.Domingos;
						break;
					}
					// The first callback after the listener is attached is skipped, because
					// carregarDados at the end of onCreateView already uses the restored choice.
					if (!isInitMesCustom)
						atualizarDadosMesCustom();
					else isInitMesCustom = false;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});

		// Same position-to-day-type mapping as above, applied to the earlier-months custom
		// section.
		spinnerNestesMeses.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (parent.getChildAt(0) != null) {
					((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.cinza4_flat));
				}
				switch (position) {
				case 0:
					vCustomMeses = Custom.FinaisSemana;
					break;
				case 1:
					vCustomMeses = Custom.DiasUteis;
					break;
				case 2:
					vCustomMeses = Custom.Sabados;
					break;
				case 3:
					vCustomMeses = Custom.Domingos;
					break;
				}
				// Same skip-once rule as the month spinner, using its own flag.
				if (!isInitUltMesesCustom)
					atualizarDadosUltMesesCustom();
				else isInitUltMesesCustom = false;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});

		// Tocar no mês volta para o mês atual
		txtMonth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Resets to the current month. The month text and the month figures are updated on
				// every tap.
				vInicioMonth = new LocalDate(LocalDate.now().getYear(), LocalDate.now().getMonthOfYear(), 1);
				vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());
				String textMonth = formatMonth.format(vInicioMonth.toDate());
				txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));
				// atualizarDadosMes also refreshes the day-type subset for the month.
				atualizarDadosMes();
			}
		});

		// One full query fills all four sections and the graph. After this, changes use the
		// narrower atualizar methods.
		carregarDados();

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any request code other than 262166 refreshes all four sections, because each atualizar
		// method chains to its custom counterpart. The add-expense and add-income screens are
		// started with code 1, so they land here.
		if (requestCode != 262166) {
			atualizarDadosMes();
			atualizarDadosUltMeses();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items already in the menu so that only this fragment's menu is shown.
		menu.clear();
		inflater.inflate(R.menu.financas_outros, menu);
		// Without the gains feature, both transfer items show a lock icon, but onItemSelected
		// intercepts only transferencias.
		if (!App.isHaveResourcesGains()) {
			menu.findItem(R.id.transferencias).setIcon(R.drawable.ic_bloq);
			menu.findItem(R.id.transferir).setIcon(R.drawable.ic_bloq);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return onItemSelected(item);
	}

	private boolean onItemSelected(MenuItem item) {
		boolean handled = true;
		// When the gains feature is missing, the transferencias item shows an MFDialog instead of
		// opening its screen and reports the item as not handled.
		if (!App.isHaveResourcesGains() && item.getItemId() == R.id.transferencias) {
			MFDialog mfDialog = new MFDialog(App.getContext());
			mfDialog.setIdIcon(R.drawable.ic_pacote_ganhos);
			mfDialog.setTextTitle(R.string.recursos_ganhos_title);
			mfDialog.setTextMessage(R.string.nao_possui_recurso);
			mfDialog.setTextButton1(R.string.ok);
			mfDialog.show();

			handled = false;
		}
		else switch (item.getItemId()) {
		case R.id.calculadora:
			CalculatorActivity.start(getActivity(), -1, 0L);
			break;
		case R.id.add_novo_gasto:
			// Started for a result with request code 1, so onActivityResult reloads the statistics
			// when this screen returns. Today's date goes along as DataNew.
			Intent intent = new Intent(getActivity(), ActNovoGasto.class);
			intent.putExtra("NewGasto", "NewGasto");
			intent.putExtra("DataNew", LocalDate.now());
			startActivityForResult(intent, 1);
			break;
		case R.id.add_novo_ganho:
			Intent intentNewGanho = new Intent(getActivity(), ActNovoGanho.class);
			intentNewGanho.putExtra("NewGanho", "NewGanho");
			intentNewGanho.putExtra("DataNew", LocalDate.now());
			startActivityForResult(intentNewGanho, 1);
			break;
		case R.id.transferir:
			Intent intentTransferir = new Intent(getActivity(), ActTransferir.class);
			// Started without a result, so returning from this screen does not refresh the
			// statistics.
			startActivity(intentTransferir);
			break;
		case R.id.transferencias:
			Intent intentTransferencias = new Intent(getActivity(), ActTransferencias.class);
			startActivity(intentTransferencias);
			break;
		case R.id.depositar:
			Intent intentDepositar = new Intent(getActivity(), ActDepositar.class);
			intentDepositar.putExtra("deposito", true);
			startActivity(intentDepositar);
			break;
		case R.id.depositos:
			Intent intentDepositos = new Intent(getActivity(), ActDepositos.class);
			startActivity(intentDepositos);
			break;
		default:
			// Items not listed here are left to the superclass, and its answer is returned.
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public boolean onBackPressed() {
		// salvarPreferencias is called only here, so choices are stored only when leaving through
		// back.
		salvarPreferencias();

		// Returns false, so the press is not reported as consumed here.
		return false;
	}

	private void carregarViews() {
		// Binding and listener setup happen only while the fragment is attached to an activity.
		if (isAdded() && getActivity() != null) {

			btnBackMonth = rootView.findViewById(R.id.btnBackMonth);
			btnNextMonth = rootView.findViewById(R.id.btnNextMonth);

			btnQtdeMeses = (Button) rootView.findViewById(R.id.btnQuantMeses);

			btnBackMonth.setOnClickListener(this);
			btnNextMonth.setOnClickListener(this);
			btnQtdeMeses.setOnClickListener(this);

			spinnerNesteMes = (Spinner) rootView.findViewById(R.id.spinnerNesteMes);
			spinnerNestesMeses = (Spinner) rootView.findViewById(R.id.spinnerNestesMeses);
			
			txtMonth = (TextView) rootView.findViewById(R.id.txtMonth);
			txtDiasMes = (TextView) rootView.findViewById(R.id.txtDiasMes);
			txtTotalMes = (TextView) rootView.findViewById(R.id.txtTotalMes);
			txtMediaMes = (TextView) rootView.findViewById(R.id.txtMediaMes);

			txtTotalCustom = (TextView) rootView.findViewById(R.id.txtTotalCustom);
			txtMediaCustom = (TextView) rootView.findViewById(R.id.txtMediaCustom);

			txtMediaMeses = (TextView) rootView.findViewById(R.id.txtMediaMeses);
			txtTotalMeses = (TextView) rootView.findViewById(R.id.txtTotalMeses);

			txtMesMaisGastei = (TextView) rootView.findViewById(R.id.txtMesMaisGastei);
			txtValorMesMaisGastei = (TextView) rootView.findViewById(R.id.txtValor1);

			txtMesMenosGastei = (TextView) rootView.findViewById(R.id.txtMesMenosGastei);
			txtValorMesMenosGastei = (TextView) rootView.findViewById(R.id.txtValor2);

			txtTotalUltMesesCustom = (TextView) rootView.findViewById(R.id.txtTotalUltMesesCustom);
			txtMediaUltMesesCustom = (TextView) rootView.findViewById(R.id.txtMediaUltMesesCustom);

			txtMediaDiariaUltMeses = (TextView) rootView.findViewById(R.id.txtMediaDiariaUltMeses);

			txtDiasCustom = (TextView) rootView.findViewById(R.id.txtDiasCustom);
			txtDiasCustomUlt = (TextView) rootView.findViewById(R.id.txtDiasCustomUlt);
			txtDiasUltMeses = (TextView) rootView.findViewById(R.id.txtDiasUltMeses);

			txtIntervalo = (TextView) rootView.findViewById(R.id.txtIntervalo);

			linearBarraMes = (LinearLayout) rootView.findViewById(R.id.linearBarraMes);
			// The month bar fades in once, when the views are bound.
			linearBarraMes.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in));


			chkSalvarPrefs = (CheckBox) rootView.findViewById(R.id.chkSalvarPrefs);
			
			checkBoxDescParceladosMes = (CheckBox) rootView.findViewById(R.id.checkBoxDescParceladosMes);
			checkBoxDescParceladosMesCustom = (CheckBox) rootView.findViewById(R.id.checkBoxDescParceladosMesCustom);
			checkBoxDescParceladosMeses = (CheckBox) rootView.findViewById(R.id.checkBoxDescParceladosMeses);
			checkBoxDescParceladosMesesCustom = (CheckBox) rootView.findViewById(R.id.checkBoxDescParceladosMesesCustom);
			
			checkBoxDescFixosMes = (CheckBox) rootView.findViewById(R.id.checkBoxDescFixosMes);
			checkBoxDescFixosMesCustom = (CheckBox) rootView.findViewById(R.id.checkBoxDescFixosMesCustom);
			checkBoxDescFixosMeses = (CheckBox) rootView.findViewById(R.id.checkBoxDescFixosMeses);
			checkBoxDescFixosMesesCustom = (CheckBox) rootView.findViewById(R.id.checkBoxDescFixosMesesCustom);

			lineGraph = (LineGraph) rootView.findViewById(R.id.graph);

			// Each checkbox refreshes only its own section: Mes, MesCustom, Meses or MesesCustom.
			// The Mes and Meses refreshes also chain to their custom sections.
			checkBoxDescParceladosMes.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					atualizarDadosMes();
				}
			});
			checkBoxDescParceladosMesCustom.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					atualizarDadosMesCustom();
				}
			});

			checkBoxDescParceladosMeses.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					atualizarDadosUltMeses();
				}
			});
			checkBoxDescParceladosMesesCustom.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					atualizarDadosUltMesesCustom();
				}
			});

			checkBoxDescFixosMes.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					atualizarDadosMes();
				}
			});
			checkBoxDescFixosMesCustom.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					atualizarDadosMesCustom();
				}
			});

			checkBoxDescFixosMeses.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					atualizarDadosUltMeses();
				}
			});
			checkBoxDescFixosMesesCustom.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					atualizarDadosUltMesesCustom();
				}
			});

		}
	}

	private void carregarPreferencias() {
		if (isAdded() && getActivity() != null) {
			// Mode 0 is Context.MODE_PRIVATE. The same file and keys are used by
			// salvarPreferencias.
			SharedPreferences settings = App.getAppContext().getSharedPreferences("MFRelatorioPrefs", 0);
			if (settings != null) {
				// SalvarPrefs defaults to true, so a first run restores defaults: spinner position
				// 0, 3 months and all exclusion boxes clear. When saving was turned off, only the
				// checkbox is set, and the other controls and vQuantidade keep their initial
				// values.
				if (settings.getBoolean("SalvarPrefs", true)) {
					chkSalvarPrefs.setChecked(true);

					// These selections are made before onCreateView attaches the selection
					// listeners.
					spinnerNesteMes.setSelection(settings.getInt("opNesteMes", 0));
					spinnerNestesMeses.setSelection(settings.getInt("opNestesMeses", 0));
					vQuantidade = settings.getInt("QtdeMeses", 3);
					// The button shows the restored month count.
					btnQtdeMeses.setText(String.valueOf(vQuantidade));

					checkBoxDescParceladosMes.setChecked(settings.getBoolean("checkBoxDescParceladosMes", false)); 
					checkBoxDescParceladosMesCustom.setChecked(settings.getBoolean("checkBoxDescParceladosMesCustom", false)); 

					checkBoxDescParceladosMeses.setChecked(settings.getBoolean("checkBoxDescParceladosMeses", false));
					checkBoxDescParceladosMesesCustom.setChecked(settings.getBoolean("checkBoxDescParceladosMesesCustom", false)); 

					checkBoxDescFixosMes.setChecked(settings.getBoolean("checkBoxDescFixosMes", false));
					checkBoxDescFixosMesCustom.setChecked(settings.getBoolean("checkBoxDescFixosMesCustom", false)); 

					checkBoxDescFixosMeses.setChecked(settings.getBoolean("checkBoxDescFixosMeses", false));
					checkBoxDescFixosMesesCustom.setChecked(settings.getBoolean("checkBoxDescFixosMesesCustom", false)); 
					
					// Re-arms the skip-once flags, so the restored spinner selections do not
					// trigger an extra query.
					isInitMesCustom = true;
					isInitUltMesesCustom = true;
				} else chkSalvarPrefs.setChecked(false);
			}
		}
	}

	private void salvarPreferencias() {

		SharedPreferences settings = App.getAppContext().getSharedPreferences("MFRelatorioPrefs", 0);
		if (settings != null) {

			SharedPreferences.Editor prefsPrivateEditor = settings.edit();
			// With saving turned off, the old values stay in the file, but carregarPreferencias
			// ignores them because SalvarPrefs becomes false.
			if (chkSalvarPrefs.isChecked()) {
				prefsPrivateEditor.putInt("opNesteMes", spinnerNesteMes.getSelectedItemPosition());
				prefsPrivateEditor.putInt("opNestesMeses", spinnerNestesMeses.getSelectedItemPosition());
				prefsPrivateEditor.putInt("QtdeMeses", vQuantidade);

				prefsPrivateEditor.putBoolean("checkBoxDescParceladosMes", checkBoxDescParceladosMes.isChecked());
				prefsPrivateEditor.putBoolean("checkBoxDescParceladosMesCustom", checkBoxDescParceladosMesCustom.isChecked());
				prefsPrivateEditor.putBoolean("checkBoxDescParceladosMeses", checkBoxDescParceladosMeses.isChecked());
				prefsPrivateEditor.putBoolean("checkBoxDescParceladosMesesCustom", checkBoxDescParceladosMesesCustom.isChecked());

				prefsPrivateEditor.putBoolean("checkBoxDescFixosMes", checkBoxDescFixosMes.isChecked());
				prefsPrivateEditor.putBoolean("checkBoxDescFixosMesCustom", checkBoxDescFixosMesCustom.isChecked());
				prefsPrivateEditor.putBoolean("checkBoxDescFixosMeses", checkBoxDescFixosMeses.isChecked());
				prefsPrivateEditor.putBoolean("checkBoxDescFixosMesesCustom", checkBoxDescFixosMesesCustom.isChecked());
			}

			prefsPrivateEditor.putBoolean("SalvarPrefs", chkSalvarPrefs.isChecked());

			// commit writes synchronously, so the values are stored before the back press is
			// handled further.
			prefsPrivateEditor.commit();
		}
	}

	/**
	 * Builds a new filter from the current screen state on every call, so each query sees the
	 * latest month, count, day types and checkboxes.
	 */
	private FiltroRelatorio obterFiltroRelatorio() {

		FiltroRelatorio oFiltro = new FiltroRelatorio();

		oFiltro.setInicio(vInicioMonth.toDate());
		oFiltro.setFim(vFimMonth.toDate());

		oFiltro.setQtdeMesesAnteriores(vQuantidade);

		oFiltro.setCustomMes(vCustomMes);
		oFiltro.setCustomMeses(vCustomMeses);

		// The checkboxes mean "exclude", so each filter flag is their negation: a checked
		// checkBoxDescParceladosMes gives setParceladosMes(false).
		oFiltro.setParceladosMes(!checkBoxDescParceladosMes.isChecked());
		oFiltro.setParceladosMesCustom(!checkBoxDescParceladosMesCustom.isChecked());

		oFiltro.setParceladosMeses(!checkBoxDescParceladosMeses.isChecked());
		oFiltro.setParceladosMesesCustom(!checkBoxDescParceladosMesesCustom.isChecked());

		oFiltro.setFixosMes(!checkBoxDescFixosMes.isChecked());
		oFiltro.setFixosMesCustom(!checkBoxDescFixosMesCustom.isChecked());

		oFiltro.setFixosMeses(!checkBoxDescFixosMeses.isChecked());
		oFiltro.setFixosMesesCustom(!checkBoxDescFixosMesesCustom.isChecked());

		return oFiltro;
	}

	private void carregarDados() {
		// Does nothing while detached. In that case oRelatorio stays null, and the atualizar
		// methods do nothing either.
		if (isAdded() && getActivity() != null) {
			Relatorios oRelatoriosDAO = new Relatorios();
			// The DAO is disposed right after the fetch. Each query creates its own Relatorios
			// instance.
			oRelatorio = oRelatoriosDAO.GetRelatorio(obterFiltroRelatorio());
			oRelatoriosDAO.Dispose();

			txtDiasMes.setText(String.valueOf(oRelatorio.getRelatorioMes().getDias()));
			txtMediaMes.setText(App.formatNumberCurrency(oRelatorio.getRelatorioMes().getMedia()));
			txtTotalMes.setText(App.formatNumberCurrency(oRelatorio.getRelatorioMes().getTotal()));

			txtDiasCustom.setText(String.valueOf(oRelatorio.getRelatorioMesCustom().getQtdeDias()));
			txtMediaCustom.setText(App.formatNumberCurrency(oRelatorio.getRelatorioMesCustom().getMedia()));
			txtTotalCustom.setText(App.formatNumberCurrency(oRelatorio.getRelatorioMesCustom().getTotal()));

			txtDiasUltMeses.setText(String.valueOf(oRelatorio.getRelatorioUltMeses().getQtdeDias()));
			// Daily average over the earlier months is computed here as total divided by day
			// count, e.g. 900 over 90 days gives 10.
			txtMediaDiariaUltMeses.setText(App.formatNumberCurrency(oRelatorio.getRelatorioUltMeses().getTotal() / oRelatorio.getRelatorioUltMeses().getQtdeDias()));
			txtMediaMeses.setText(App.formatNumberCurrency(oRelatorio.getRelatorioUltMeses().getMedia()));
			txtTotalMeses.setText(App.formatNumberCurrency(oRelatorio.getRelatorioUltMeses().getTotal()));

			txtMesMaisGastei.setText(oRelatorio.getRelatorioUltMeses().getMesMaisGastei());
			txtMesMenosGastei.setText(oRelatorio.getRelatorioUltMeses().getMesMenosGastei());

			txtValorMesMaisGastei.setText(App.formatNumberCurrency(oRelatorio.getRelatorioUltMeses().getValorMesMaisGastei()));		
			txtValorMesMenosGastei.setText(App.formatNumberCurrency(oRelatorio.getRelatorioUltMeses().getValorMesMenosGastei()));

			txtDiasCustomUlt.setText(String.valueOf(oRelatorio.getRelatorioUltMesesCustom().getQtdeDias()));
			txtMediaUltMesesCustom.setText(App.formatNumberCurrency(oRelatorio.getRelatorioUltMesesCustom().getMedia()));
			txtTotalUltMesesCustom.setText(App.formatNumberCurrency(oRelatorio.getRelatorioUltMesesCustom().getTotal()));

			int xPosicao = 0;
			lineGraph.removeAllLines();
			Line line = new Line();
			// Items are read from last to first, so the last item is drawn at x 0. With 3 items,
			// item 2 sits at x 0, item 1 at x 2 and item 0 at x 4.
			for (int i = oRelatorio.getRelatorioUltMeses().getItems().size() - 1; i >= 0; i--) {
				LinePoint linePoint = new LinePoint();
				linePoint.setX(xPosicao);
				linePoint.setY((float)oRelatorio.getRelatorioUltMeses().getItems().get(i).value);	
				line.addPoint(linePoint);
				xPosicao += 2;//how many position will be the x line
			}
			line.setColor(Color.parseColor("#e84e40")); 
			lineGraph.addLine(line);
			// The Y axis runs from zero to the highest month plus 50, leaving headroom above the
			// peak; e.g. a peak of 800 gives a top of 850.
			lineGraph.setRangeY(0, (float)(oRelatorio.getRelatorioUltMeses().getValorMesMaisGastei() + 50.0)); 
			lineGraph.setLineToFill(0);

			lineGraph.setOnPointClickedListener(new OnPointClickedListener() {

				@Override
				public void onClick(int lineIndex, int pointIndex) {
					// Any failure, such as an index outside the list, is swallowed and shows no
					// toast.
					try {
						// Undoes the drawing order to find the item. With 3 items, point 0 maps to
						// item 2 and point 2 to item 0.
						int index = oRelatorio.getRelatorioUltMeses().getItems().size() - pointIndex - 1; 
						Toast.makeText(getActivity(), 
								Html.fromHtml(oRelatorio.getRelatorioUltMeses().getItems().get(index).description + "<br/><b>" + App.formatNumberCurrency(oRelatorio.getRelatorioUltMeses().getItems().get(index).value) + "</b>"), 
								Toast.LENGTH_SHORT).show();
					}
					catch(Exception e) { }
				}
			});
		}
	}

	/**
	 * Recomputes only the month section from the stored report and a fresh filter. It then chains
	 * to the month custom section, which uses the same month range.
	 */
	private void atualizarDadosMes() {
		// Does nothing until carregarDados has set oRelatorio.
		if (oRelatorio != null) {
			Relatorios oRelatoriosDAO = new Relatorios();
			RelatorioMes oRelatorioMes = oRelatoriosDAO.GetRelatorioMes(oRelatorio, obterFiltroRelatorio());
			oRelatoriosDAO.Dispose();

			txtDiasMes.setText(String.valueOf(oRelatorioMes.getDias()));
			txtMediaMes.setText(App.formatNumberCurrency(oRelatorioMes.getMedia()));
			txtTotalMes.setText(App.formatNumberCurrency(oRelatorioMes.getTotal()));

			// Each refreshed value slides in, so the change is visible.
			YoYo.with(Techniques.FadeInLeft).playOn(txtDiasMes);
			YoYo.with(Techniques.FadeInLeft).playOn(txtMediaMes);
			YoYo.with(Techniques.FadeInLeft).playOn(txtTotalMes);

			atualizarDadosMesCustom();
		}
	}

	/**
	 * Refreshes only the day-type subset of the shown month. Called by its spinner and checkboxes,
	 * and after every month refresh.
	 */
	private void atualizarDadosMesCustom() {
		if (oRelatorio != null) {
			Relatorios oRelatoriosDAO = new Relatorios();
			RelatorioMesCustom oRelatorioMesCustom = oRelatoriosDAO.GetRelatorioMesCustom(oRelatorio, obterFiltroRelatorio());
			oRelatoriosDAO.Dispose();

			txtDiasCustom.setText(String.valueOf(oRelatorioMesCustom.getQtdeDias()));
			txtMediaCustom.setText(App.formatNumberCurrency(oRelatorioMesCustom.getMedia()));
			txtTotalCustom.setText(App.formatNumberCurrency(oRelatorioMesCustom.getTotal()));

			YoYo.with(Techniques.FadeInLeft).playOn(txtDiasCustom);
			YoYo.with(Techniques.FadeInLeft).playOn(txtMediaCustom);
			YoYo.with(Techniques.FadeInLeft).playOn(txtTotalCustom);
		}
	}

	/**
	 * Rebuilds the earlier-months figures and the whole graph with the same layout as
	 * carregarDados, then chains to the earlier-months custom section.
	 */
	private void atualizarDadosUltMeses() {
		if (oRelatorio != null) {
			Relatorios oRelatoriosDAO = new Relatorios();
			// Declared final because the point-click listener below reads from this result.
			final RelatorioUltMeses oRelatorioUltMeses = oRelatoriosDAO.GetRelatorioUltMeses(oRelatorio, obterFiltroRelatorio());
			oRelatoriosDAO.Dispose();

			txtDiasUltMeses.setText(String.valueOf(oRelatorioUltMeses.getQtdeDias()));
			// Same daily average as in carregarDados: total divided by day count.
			txtMediaDiariaUltMeses.setText(App.formatNumberCurrency(oRelatorioUltMeses.getTotal() / oRelatorioUltMeses.getQtdeDias()));
			txtMediaMeses.setText(App.formatNumberCurrency(oRelatorioUltMeses.getMedia()));
			txtTotalMeses.setText(App.formatNumberCurrency(oRelatorioUltMeses.getTotal()));

			txtMesMaisGastei.setText(oRelatorioUltMeses.getMesMaisGastei());
			txtMesMenosGastei.setText(oRelatorioUltMeses.getMesMenosGastei());

			txtValorMesMaisGastei.setText(App.formatNumberCurrency(oRelatorioUltMeses.getValorMesMaisGastei()));		
			txtValorMesMenosGastei.setText(App.formatNumberCurrency(oRelatorioUltMeses.getValorMesMenosGastei()));

			int xPosicao = 0;
			lineGraph.removeAllLines();
			Line line = new Line();
			for (int i = oRelatorioUltMeses.getItems().size() - 1; i >= 0; i--) {
				LinePoint linePoint = new LinePoint();
				linePoint.setX(xPosicao);
				linePoint.setY((float)oRelatorioUltMeses.getItems().get(i).value);	
				line.addPoint(linePoint);
				xPosicao += 2;
			}
			line.setColor(Color.parseColor("#e84e40")); 
			lineGraph.addLine(line);
			lineGraph.setRangeY(0, (float)(oRelatorioUltMeses.getValorMesMaisGastei() + 50.0)); 
			lineGraph.setLineToFill(0);
			// Unlike carregarDados, a refresh also animates the graph in.
			YoYo.with(Techniques.RollIn).playOn(lineGraph);

			// Replaces the point listener set in carregarDados, so toasts read from this newer
			// result.
			lineGraph.setOnPointClickedListener(new OnPointClickedListener() {

				@Override
				public void onClick(int lineIndex, int pointIndex) {
					try {
						int index = oRelatorioUltMeses.getItems().size() - pointIndex - 1;
						Toast.makeText(getActivity(), 
								Html.fromHtml(oRelatorioUltMeses.getItems().get(index).description + "<br/><b>" + App.formatNumberCurrency(oRelatorioUltMeses.getItems().get(index).value) + "</b>"), 
								Toast.LENGTH_SHORT).show();
					}
					catch(Exception e) { }
				}
			});

			// A fade and a slide are both started on each refreshed value.
			App.animate(getActivity(), txtDiasUltMeses, R.anim.abc_fade_in);
			App.animate(getActivity(), txtMediaDiariaUltMeses, R.anim.abc_fade_in);
			App.animate(getActivity(), txtMediaMeses, R.anim.abc_fade_in);
			App.animate(getActivity(), txtTotalMeses, R.anim.abc_fade_in);
			App.animate(getActivity(), txtMesMaisGastei, R.anim.abc_fade_in);
			App.animate(getActivity(), txtMesMenosGastei, R.anim.abc_fade_in);
			App.animate(getActivity(), txtValorMesMaisGastei, R.anim.abc_fade_in);
			App.animate(getActivity(), txtValorMesMenosGastei, R.anim.abc_fade_in);

			YoYo.with(Techniques.FadeInLeft).playOn(txtDiasUltMeses);
			YoYo.with(Techniques.FadeInLeft).playOn(txtMediaDiariaUltMeses);
			YoYo.with(Techniques.FadeInLeft).playOn(txtMediaMeses);
			YoYo.with(Techniques.FadeInLeft).playOn(txtTotalMeses);
			YoYo.with(Techniques.FadeInLeft).playOn(txtMesMaisGastei);
			YoYo.with(Techniques.FadeInLeft).playOn(txtMesMenosGastei);
			YoYo.with(Techniques.FadeInLeft).playOn(txtValorMesMaisGastei);
			YoYo.with(Techniques.FadeInLeft).playOn(txtValorMesMenosGastei);

			atualizarDadosUltMesesCustom();
		}
	}

	/**
	 * Refreshes only the day-type subset of the earlier months. Called by its spinner and
	 * checkboxes, and after every earlier-months refresh.
	 */
	private void atualizarDadosUltMesesCustom() {
		if (oRelatorio != null) {
			Relatorios oRelatoriosDAO = new Relatorios();
			RelatorioUltMesesCustom oRelatorioUltMesesCustom = oRelatoriosDAO.GetRelatorioUltMesesCustom(oRelatorio, obterFiltroRelatorio());
			oRelatoriosDAO.Dispose();

			txtDiasCustomUlt.setText(String.valueOf(oRelatorioUltMesesCustom.getQtdeDias()));
			txtMediaUltMesesCustom.setText(App.formatNumberCurrency(oRelatorioUltMesesCustom.getMedia()));
			txtTotalUltMesesCustom.setText(App.formatNumberCurrency(oRelatorioUltMesesCustom.getTotal()));

			YoYo.with(Techniques.FadeInLeft).playOn(txtDiasCustomUlt);
			YoYo.with(Techniques.FadeInLeft).playOn(txtMediaUltMesesCustom);
			YoYo.with(Techniques.FadeInLeft).playOn(txtTotalUltMesesCustom);
		}
	}

	@Override
	public void onClick(View v) {
		// The arrows move the month. Any other view using this listener, here only btnQtdeMeses,
		// opens the count dialog.
		if (v == btnBackMonth || v == btnNextMonth) {

			if (v == btnBackMonth) {
				// Stepping back bounces the label up and stepping forward bounces it down, so the
				// direction shows.
				vInicioMonth = DateUtils.GetPreviousMonth(vInicioMonth);
				YoYo.with(Techniques.BounceInUp).playOn(txtMonth);  
			}
			else {
				vInicioMonth = DateUtils.GetNextMonth(vInicioMonth);
				YoYo.with(Techniques.BounceInDown).playOn(txtMonth);
			}

			String textMonth = formatMonth.format(vInicioMonth.toDate());
			txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));

			// The end of the month is taken before the start is reset to day 1; both describe the
			// same month.
			vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());
			// Forces day 1, so the filter start is the month's first day whatever day
			// GetPreviousMonth or GetNextMonth returns.
			vInicioMonth = new LocalDate(vInicioMonth.getYear(), vInicioMonth.getMonthOfYear(), 1);

			// Only the month sections refresh. The earlier-months sections depend on the count,
			// not on the shown month.
			atualizarDadosMes();
		}
		else {
			showNumberDialog();
		}	
	}

	/**
	 * Writes a "from … to …" range of months before App.getDataInicial(). The range runs from
	 * valor months back to one month back. For example, with valor 3 and a start date in May, it
	 * shows FEB to APR. Every call writes the label.
	 */
	private void setText(TextView txtIntervalo, int valor) {
		Date dataAtual = App.getDataInicial();
		Date dataAte = DateUtils.RetrocederMes(dataAtual, 1);
		Date dataDe = DateUtils.RetrocederMes(dataAtual, valor);

		// Month names are upper-cased and the two dates are bolded through Html.fromHtml.
		txtIntervalo.setText(
				Html.fromHtml(getString(R.string.gastos) + " " + getString(R.string.de).toLowerCase() + "   <b>" + formatMonth.format(dataDe).toUpperCase() + "</b>   " + 
						getString(R.string.ate) + "   <b>" + formatMonth.format(dataAte).toUpperCase() + "</b>")
		);
	}

	/**
	 * Opens a dialog to pick how many earlier months to cover. vProgresso holds the working value,
	 * and fragment state changes only when a different positive value is confirmed.
	 */
	private void showNumberDialog() {

		final Dialog dialog = new Dialog(getActivity(), R.style.RoundedDialogTheme);
		dialog.setContentView(R.layout.dialog_quantidade_mes);

		Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		Button btnMenos = (Button) dialog.findViewById(R.id.btnMenos);
		Button btnMais = (Button) dialog.findViewById(R.id.btnMais);
		final EditText txtQtde = (EditText) dialog.findViewById(R.id.txtQtde);
		// This local txtIntervalo is the dialog's own label and hides the field of the same name.
		// The field is reached as EstatisticasFragment.this.txtIntervalo.
		final TextView txtIntervalo = (TextView) dialog.findViewById(R.id.txtIntervalo);

		txtQtde.setText(String.valueOf(vQuantidade));
		// The plus and minus buttons start counting from the saved quantity.
		vProgresso = vQuantidade;
		setText(txtIntervalo, vQuantidade);

		txtQtde.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// -1 marks text that cannot be parsed, and such text leaves vProgresso and the
				// label unchanged. Zero parses and is copied.
				int valor = -1;
				try {
					valor = Integer.parseInt(txtQtde.getText().toString());
				}
				catch(Exception e) { }
				if (valor != -1) {
					vProgresso = valor;
					setText(txtIntervalo, valor);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) { }
		});

		OnClickListener onClickSalvar = new OnClickListener() {

			public void onClick(View v) {
				int valor = -1;
				try {
					valor = Integer.parseInt(txtQtde.getText().toString());
				}
				catch(Exception e) { }
				// Zero, negatives and unparsable text (left at -1) shake the field and keep the
				// dialog open.
				if (valor <= 0) {
					txtQtde.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake)); 				
				}
				else if (vQuantidade == valor) {
					// An unchanged value closes the dialog without a reload.
					dialog.dismiss();
				}
				else {
					// This call updates the dialog's label before the fragment's own label is
					// updated below.
					setText(txtIntervalo, valor);

					// The new count is stored before the labels and the reload read it.
					vQuantidade = valor;
					dialog.dismiss();

					setText(EstatisticasFragment.this.txtIntervalo, vQuantidade);

					// The button shows the typed text as entered.
					btnQtdeMeses.setText(txtQtde.getText().toString());

					// Only the earlier-months sections depend on the count, so only they reload;
					// the chained call also covers their custom section.
					atualizarDadosUltMeses();
				}
			}
		};

		btnMais.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				vProgresso++;
				// The plus button turns off once the count reaches 99. Typed values have no such
				// limit.
				if (vProgresso >= 99) btnMais.setEnabled(false);
				else btnMais.setEnabled(true);

				// Any count above 1 makes minus usable again.
				if (vProgresso > 1) btnMenos.setEnabled(true);
				txtQtde.setText(String.valueOf(vProgresso));
				setText(txtIntervalo, vProgresso);
			}
		});

		btnMenos.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				vProgresso--;
				// Clamps at 1 and disables minus, so this button never takes the count below 1.
				if (vProgresso <= 1) {
					btnMenos.setEnabled(false);
					vProgresso = 1;
				}
				else btnMenos.setEnabled(true);
				txtQtde.setText(String.valueOf(vProgresso));
				setText(txtIntervalo, vProgresso);
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnOk.setOnClickListener(onClickSalvar);

		txtQtde.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean consumed = false;
				// The keyboard's Done action runs the same save path as the OK button.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					onClickSalvar.onClick(btnOk);
					consumed = true;
				}
				return consumed;
			}
		});

		setText(txtIntervalo, vQuantidade);

		dialog.show();
	}

}
