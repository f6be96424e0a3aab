/*
 * Shows spending statistics for a selected month and for a run of past months, each paired with a
 * second figure limited to a chosen kind of day. onCreateView binds the views, restores saved
 * options and then builds one combined Relatorio through Relatorios. Later changes to the month,
 * the day-type spinners, the exclusion checkboxes or the month count rebuild only the affected
 * section. Each rebuild uses that cached Relatorio plus a filter that montarFiltro assembles from
 * the current fields and widgets. The month refresh also refreshes its custom part, and the
 * last-months refresh does the same. Options are written to SharedPreferences when canRestoreState
 * runs and are read back the next time the view is created.
 */
package cicero.minhasfinancas.fragment.menu;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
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

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Relatorios;
import cicero.minhasfinancas.entity.filtro.FiltroEstatisticas;
import cicero.minhasfinancas.entity.filtro.FiltroEstatisticas.Custom;
import cicero.minhasfinancas.entity.system.Relatorio;
import cicero.minhasfinancas.entity.system.Relatorio.RelatorioMes;
import cicero.minhasfinancas.entity.system.Relatorio.RelatorioMesCustom;
import cicero.minhasfinancas.entity.system.Relatorio.RelatorioUltMeses;
import cicero.minhasfinancas.entity.system.Relatorio.RelatorioUltMesesCustom;
import cicero.minhasfinancas.fragment.BaseMenuFragment;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.views.StatisticsExpensesView;

import static cicero.minhasfinancas.util.NumberUtil.formatCurrency;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.LocalDate;

/**
 * Serves as the click listener for the back, next and month-count buttons registered in
 * vincularViews.
 */
public class EstatisticasFragment extends BaseMenuFragment implements OnClickListener {

	/**
	 * Formats month labels as abbreviated month and four-digit year, which callers upper-case; a
	 * date in March shows as MAR plus the year in an English locale.
	 */
	@SuppressLint("SimpleDateFormat")	
	private SimpleDateFormat mesFormat = new SimpleDateFormat("MMM/yyyy");	
	private View rootView;
	/**
	 * Combined report built once by carregarRelatorio and passed to every later build call. It
	 * stays null until then, and every atualizar method returns early while it is null.
	 */
	private Relatorio relatorio;
	private Button btnQuantMeses;
	/**
	 * Day-type choice for the selected month's custom figures, driven by proximoMesSpinner; the
	 * next field is the same for the last-months custom figures. Both start at FinaisSemana, which
	 * matches spinner position 0.
	 */
	private Custom filtroCustomProximo = Custom.FinaisSemana;
	private Custom filtroCustomProximos = Custom.FinaisSemana;
	/**
	 * Number of past months covered by the last-months section, sent to the filter as the period
	 * type. Defaults to 3, may be replaced from preferences, and the dialog only ever stores a
	 * positive value.
	 */
	private int qtdeMeses = 3;
	private View btnNextMonth, btnBackMonth;
	private Spinner proximoMesSpinner, proximosMesesSpinner;
	/**
	 * First and last day of the month being viewed; montarFiltro sends them as the filter's start
	 * and end dates.
	 */
	private LocalDate dataInicio, dataFim;
	/**
	 * Working count shown by the dialog's plus and minus buttons and its text watcher; confirming
	 * reads the text field, not this value.
	 */
	private int qtdeDialogo = 0;

	private TextView mesLabel;
	/**
	 * Each checked box in the first eight clears one flag in montarFiltro; salvarPrefsCheck
	 * decides whether the other options are stored.
	 */
	private CheckBox fixosMesCheck, fixosMesesCheck,
	fixosMesCustomCheck, fixosMesesCustomCheck,
	parceladosMesCheck, parceladosMesesCheck,
	parceladosMesCustomCheck, parceladosMesesCustomCheck,
	salvarPrefsCheck;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_estatisticas, container, false);
		setHasOptionsMenu(true);

		// Configures the embedded expenses view with this screen's preference keys before its
		// first refresh.
		StatisticsExpensesView statsExpensesView = (StatisticsExpensesView) rootView.findViewById(R.id.statistics);
		statsExpensesView.setSchemeMoreInfo(false);
		statsExpensesView.setKeyPreferenceNaoListarFixos("ESTATS_FIXOS");
		statsExpensesView.setKeyPreferenceNaoListarParcelados("ESTATS_PARC");
		statsExpensesView.refresh();

		// Starts on day 1 of the current month, and dataFim becomes that month's last day; the
		// 17th of a 30-day month gives day 1 to day 30.
		dataInicio = LocalDate.now()
				.withDayOfMonth(1);
		dataFim = DateUtils.lastDayOfMonth(dataInicio);

		// Order matters here. Views must be bound before the restore touches them, and the restore
		// runs while relatorio is still null, so checkbox listeners fired by setChecked return at
		// once. The interval label is drawn after the restore so it uses the restored month count.
		vincularViews();
		restaurarPreferencias();
		setIntervalo(intervaloView, qtdeMeses);

		String mesInicial = mesFormat.format(dataInicio.toDate());
		mesLabel.setText(UIUtils.underline(mesInicial.toUpperCase()));

		proximoMesSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> spinner, View view, 
					int pos, long id) {

				// Unlike the other spinner, this listener does nothing when isAdded() is false.
				if(!isAdded())
					return;

				// Child 0 is the view showing the selected item, so it is recoloured to the theme
				// label colour on every selection; it is null before the spinner has laid out.
				if (spinner.getChildAt(0) != null)
					((TextView) spinner.getChildAt(0)).setTextColor(
							ThemeApplication.getColorFromAttr(getContext(), R.attr.labelColor));

				// Positions 0 to 3 map to weekends, working days, Saturdays and Sundays; any other
				// position keeps the previous choice.
				switch (pos) {
				case 0:
					filtroCustomProximo = Custom.FinaisSemana;
					break;
				case 1:
					filtroCustomProximo = Custom.DiasUteis;
					break;
				case 2:
					filtroCustomProximo = Custom.Sabados;
					break;
				case 3:
					filtroCustomProximo = Custom.Domingos;
					break;
				}

				// The first callback after setup is swallowed because carregarRelatorio already
				// fills these figures. Each later selection rebuilds only the month's custom
				// section.
				if (!ignorarPrimeiroProximo)
					atualizarMesCustom();
				else
					ignorarPrimeiroProximo = false;
			}

			public void onNothingSelected(AdapterView<?> parentView) {}
		});

		proximosMesesSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> spinner, View v, int pos, 
					long id) {

				if ( spinner.getChildAt(0) != null )
					((TextView) spinner.getChildAt(0)).setTextColor(
							ThemeApplication.getColorFromAttr(getContext(), R.attr.labelColor));

				switch (pos) {
				case 0:
					filtroCustomProximos = Custom.FinaisSemana;
					break;
				case 1:
					filtroCustomProximos = Custom.DiasUteis;
					break;
				case 2:
					filtroCustomProximos = Custom.Sabados;
					break;
				case 3:
					filtroCustomProximos = Custom.Domingos;
					break;
				}

				// Uses the same position mapping, but drives the secondary custom filter and
				// rebuilds only the last-months custom section.
				if (!ignorarPrimeiroProximos)
					atualizarUltMesesCustom();
				else
					ignorarPrimeiroProximos = false;
			}

			public void onNothingSelected(AdapterView<?> parentView) {}
		});

		mesLabel.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {

				// Rebuilt from today's year and month on day 1, whatever month was shown before.
				dataInicio = new LocalDate(
						LocalDate.now().getYear(),
						LocalDate.now().getMonthOfYear(), 1);

				dataFim = DateUtils.lastDayOfMonth(dataInicio);

				String mesAtual = mesFormat.format(dataInicio.toDate());
				mesLabel.setText(UIUtils.underline(mesAtual.toUpperCase()));

				// Returning to the current month rebuilds the month report on every click.
				atualizarMes();
			}
		});

		// Runs last so that the filter already reflects the restored dates, month count, spinner
		// choices and checkboxes.
		carregarRelatorio();
		return rootView;
	}



	private TextView diasMesView, mediaMesView, totalMesView, diasCustomView, mediaCustomView, 
	totalCustomView, mediaMesesView, totalMesesView, mesMaisGasteiView,  valorMaisGasteiView,
	mesMenosGasteiView, valorMenosGasteiView, totalUltMesesCustomView,
	mediaUltMesesCustomView, diasUltMesesView, mediaDiariaUltMesesView,
	diasCustomUltView;
	private TextView intervaloView;

	// Evitam recarregar os dados na primeira seleção disparada ao configurar as views
	private boolean ignorarPrimeiroProximo = true;
	private boolean ignorarPrimeiroProximos = true;

	/**
	 * Rebuilds the month section. Each call creates its own Relatorios, uses it with the cached
	 * report and a fresh filter, and disposes it before touching the views.
	 */
	private void atualizarMes() {

		if(relatorio == null)
			return;

		Relatorios rel = new Relatorios();
		RelatorioMes relMes = rel.buildMonthReport(relatorio, montarFiltro());
		rel.dispose();

		diasMesView.setText(String.valueOf(relMes.getDias()));
		mediaMesView.setText(formatCurrency(relMes.getMedia()));
		totalMesView.setText(formatCurrency(relMes.getTotal()));

		YoYo.with(Techniques.FadeIn).playOn(diasMesView);
		YoYo.with(Techniques.FadeIn).playOn(mediaMesView);
		YoYo.with(Techniques.FadeIn).playOn(totalMesView);

		// Cascades so the month's custom figures always follow the same checkbox and date state.
		atualizarMesCustom();
	}

	private void atualizarMesCustom() {

		if(relatorio == null)
			return;

		Relatorios rel = new Relatorios();
		RelatorioMesCustom relCustomMes = rel.buildMonthCustomReport(relatorio, montarFiltro());
		rel.dispose();

		diasCustomView.setText(String.valueOf(relCustomMes.getDias()));
		mediaCustomView.setText(formatCurrency(relCustomMes.getMedia()));
		totalCustomView.setText(formatCurrency(relCustomMes.getTotal()));

		YoYo.with(Techniques.FadeIn).playOn(diasCustomView);
		YoYo.with(Techniques.FadeIn).playOn(mediaCustomView);
		YoYo.with(Techniques.FadeIn).playOn(totalCustomView);
	}

	/**
	 * Rebuilds the last-months section, including the names and values of the months with the
	 * highest and lowest spending.
	 */
	private void atualizarUltMeses() {

		if(relatorio == null)
			return;

		Relatorios rel = new Relatorios();
		RelatorioUltMeses relMeses = rel.buildLastMonthsReport(relatorio, montarFiltro());
		rel.dispose();

		diasUltMesesView.setText(String.valueOf(relMeses.getDias()));
		// The daily average is derived here rather than read from the report: a total of 900 over
		// 90 days shows 10.
		mediaDiariaUltMesesView.setText(formatCurrency( (relMeses.getTotal() / relMeses.getDias()) ));
		mediaMesesView.setText(formatCurrency(relMeses.getMedia()));
		totalMesesView.setText(formatCurrency(relMeses.getTotal()));
		mesMaisGasteiView.setText(relMeses.getMesMaisGastei());
		mesMenosGasteiView.setText(relMeses.getMesMenosGastei());
		valorMaisGasteiView.setText(formatCurrency(relMeses.getValorMaisGastei()));
		valorMenosGasteiView.setText(formatCurrency(relMeses.getValorMenosGastei()));

		YoYo.with(Techniques.FadeIn).playOn(diasUltMesesView);
		YoYo.with(Techniques.FadeIn).playOn(mediaDiariaUltMesesView);
		YoYo.with(Techniques.FadeIn).playOn(mediaMesesView);
		YoYo.with(Techniques.FadeIn).playOn(totalMesesView);
		YoYo.with(Techniques.FadeIn).playOn(mesMaisGasteiView);
		YoYo.with(Techniques.FadeIn).playOn(mesMenosGasteiView);
		YoYo.with(Techniques.FadeIn).playOn(valorMaisGasteiView);
		YoYo.with(Techniques.FadeIn).playOn(valorMenosGasteiView);

		// Cascades so the custom last-months figures follow the same state.
		atualizarUltMesesCustom();
	}

	/**
	 * Called directly by proximosMesesSpinner and by its two checkboxes, and indirectly through
	 * atualizarUltMeses.
	 */
	private void atualizarUltMesesCustom() {

		if(relatorio == null)
			return;

		Relatorios rel = new Relatorios();
		RelatorioUltMesesCustom relCustomMeses = 
				rel.buildLastMonthsCustomReport(relatorio, montarFiltro());
		rel.dispose();

		diasCustomUltView.setText(String.valueOf(relCustomMeses.getDias()));
		mediaUltMesesCustomView.setText(formatCurrency(relCustomMeses.getMedia()));
		totalUltMesesCustomView.setText(formatCurrency(relCustomMeses.getTotal()));

		YoYo.with(Techniques.FadeIn).playOn(diasCustomUltView);
		YoYo.with(Techniques.FadeIn).playOn(mediaUltMesesCustomView);
		YoYo.with(Techniques.FadeIn).playOn(totalUltMesesCustomView);
	}


	/**
	 * Fills all four sections from the one combined report without the fade animations used by the
	 * atualizar methods; later updates reuse the report stored here.
	 */
	private void carregarRelatorio(){

		// Skipped when isAdded() is false or getActivity() is null. In that case relatorio stays null and every
		// later refresh becomes a no-op.
		if(!isAdded() || getActivity() == null)
			return;

		Relatorios rel = new Relatorios();
		relatorio = rel.buildReport(montarFiltro());
		rel.dispose();

		diasMesView.setText(String.valueOf(relatorio.getMes().getDias()));
		mediaMesView.setText(formatCurrency(relatorio.getMes().getMedia()));
		totalMesView.setText(formatCurrency(relatorio.getMes().getTotal()));


		diasCustomView.setText(String.valueOf(relatorio.getMesCustom().getDias()));
		mediaCustomView.setText(formatCurrency(relatorio.getMesCustom().getMedia()));
		totalCustomView.setText(formatCurrency(relatorio.getMesCustom().getTotal()));

		diasUltMesesView.setText(String.valueOf(relatorio.getUltMeses().getDias()));
		// Uses the same total-divided-by-days derivation as atualizarUltMeses.
		mediaDiariaUltMesesView.setText(formatCurrency( (relatorio.getUltMeses().getTotal() / relatorio.getUltMeses().getDias()) ));
		mediaMesesView.setText(formatCurrency(relatorio.getUltMeses().getMedia()));
		totalMesesView.setText(formatCurrency(relatorio.getUltMeses().getTotal()));
		mesMaisGasteiView.setText(relatorio.getUltMeses().getMesMaisGastei());
		mesMenosGasteiView.setText(relatorio.getUltMeses().getMesMenosGastei());
		valorMaisGasteiView.setText(formatCurrency(relatorio.getUltMeses().getValorMaisGastei()));
		valorMenosGasteiView.setText(formatCurrency(relatorio.getUltMeses().getValorMenosGastei()));

		diasCustomUltView.setText(String.valueOf(relatorio.getUltMesesCustom().getDias()));
		mediaUltMesesCustomView.setText(formatCurrency(relatorio.getUltMesesCustom().getMedia()));
		totalUltMesesCustomView.setText(formatCurrency(relatorio.getUltMesesCustom().getTotal()));

	}



	/**
	 * SalvarPrefs defaults to true, so on a first run the restore branch runs with defaults:
	 * spinner positions 0, three months and all boxes unchecked. When it is false, only the save
	 * box is unchecked and the other fields keep their initial values.
	 */
	private void restaurarPreferencias() {

		if(!isAdded() || getActivity() == null)
			return;

		SharedPreferences prefs = App.getInstance().getSharedPreferences("MFRelatorioPrefs", 0);
		if(prefs != null) {

			if(prefs.getBoolean("SalvarPrefs", true)){

				salvarPrefsCheck.setChecked(true);
				// setSelection leads to selection callbacks that the ignore flags re-armed below
				// are meant to absorb.
				proximoMesSpinner.setSelection(prefs.getInt("opNesteMes", 0));
				proximosMesesSpinner.setSelection(prefs.getInt("opNestesMeses", 0));
				qtdeMeses = prefs.getInt("QtdeMeses", 3);
				btnQuantMeses.setText(String.valueOf(qtdeMeses));
				parceladosMesCheck.setChecked(prefs.getBoolean("checkBoxDescParceladosMes", false));
				parceladosMesCustomCheck.setChecked(prefs.getBoolean("checkBoxDescParceladosMesCustom", false));
				parceladosMesesCheck.setChecked(prefs.getBoolean("checkBoxDescParceladosMeses", false));
				parceladosMesesCustomCheck.setChecked(prefs.getBoolean("checkBoxDescParceladosMesesCustom", false));
				fixosMesCheck.setChecked(prefs.getBoolean("checkBoxDescFixosMes", false));
				fixosMesCustomCheck.setChecked(prefs.getBoolean("checkBoxDescFixosMesCustom", false));
				fixosMesesCheck.setChecked(prefs.getBoolean("checkBoxDescFixosMeses", false));
				fixosMesesCustomCheck.setChecked(prefs.getBoolean("checkBoxDescFixosMesesCustom", false));

				ignorarPrimeiroProximo = true;
				ignorarPrimeiroProximos = true;
			}
			else
				salvarPrefsCheck.setChecked(false);
		}		
	}

	/**
	 * Looks up and stores every view the other methods use and registers the listeners, so it must
	 * run before anything reads these fields.
	 */
	@SuppressLint("SimpleDateFormat")
	private void vincularViews(){

		if(!isAdded() || getActivity() == null)
			return;

		btnBackMonth = rootView.findViewById(R.id.btnBackMonth);
		btnNextMonth = rootView.findViewById(R.id.btnNextMonth);
		btnQuantMeses = (Button) rootView.findViewById(R.id.btnQuantMeses);

		btnBackMonth.setOnClickListener(this);
		btnNextMonth.setOnClickListener(this);
		btnQuantMeses.setOnClickListener(this);

		proximoMesSpinner = (Spinner) rootView.findViewById(R.id.spinnerNesteMes);
		proximosMesesSpinner = (Spinner) rootView.findViewById(R.id.spinnerNestesMeses);

		mesLabel = (TextView) rootView.findViewById(R.id.txtMonth);
		diasMesView = (TextView) rootView.findViewById(R.id.txtDiasMes);
		totalMesView = (TextView) rootView.findViewById(R.id.txtTotalMes);
		mediaMesView = (TextView) rootView.findViewById(R.id.txtMediaMes);
		totalCustomView = (TextView) rootView.findViewById(R.id.txtTotalCustom);
		mediaCustomView = (TextView) rootView.findViewById(R.id.txtMediaCustom);
		mediaMesesView = (TextView) rootView.findViewById(R.id.txtMediaMeses);
		totalMesesView = (TextView) rootView.findViewById(R.id.txtTotalMeses);
		mesMaisGasteiView = (TextView) rootView.findViewById(R.id.txtMesMaisGastei);
		valorMaisGasteiView = (TextView) rootView.findViewById(R.id.txtValor1);
		mesMenosGasteiView = (TextView) rootView.findViewById(R.id.txtMesMenosGastei);
		valorMenosGasteiView = (TextView) rootView.findViewById(R.id.txtValor2);

		totalUltMesesCustomView = (TextView) rootView.findViewById(R.id.txtTotalUltMesesCustom);
		mediaUltMesesCustomView = (TextView) rootView.findViewById(R.id.txtMediaUltMesesCustom);

		mediaDiariaUltMesesView = (TextView) rootView.findViewById(R.id.txtMediaDiariaUltMeses);
		diasCustomView = (TextView) rootView.findViewById(R.id.txtDiasCustom);
		diasCustomUltView = (TextView) rootView.findViewById(R.id.txtDiasCustomUlt);
		diasUltMesesView = (TextView) rootView.findViewById(R.id.txtDiasUltMeses);
		intervaloView = (TextView) rootView.findViewById(R.id.txtIntervalo);

		LinearLayout linearBarraMes = (LinearLayout) rootView.findViewById(R.id.linearBarraMes);
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
		// Fades in the month navigation bar once when the views are bound.
		linearBarraMes.startAnimation(animation);




		salvarPrefsCheck = (CheckBox) rootView.findViewById(R.id.chkSalvarPrefs);
		parceladosMesCheck = (CheckBox) rootView.findViewById(R.id.checkBoxDescParceladosMes);
		parceladosMesCustomCheck = (CheckBox) rootView.findViewById(R.id.checkBoxDescParceladosMesCustom);
		parceladosMesesCheck = (CheckBox) rootView.findViewById(R.id.checkBoxDescParceladosMeses);
		parceladosMesesCustomCheck = (CheckBox) rootView.findViewById(R.id.checkBoxDescParceladosMesesCustom);
		fixosMesCheck = (CheckBox) rootView.findViewById(R.id.checkBoxDescFixosMes);
		fixosMesCustomCheck = (CheckBox) rootView.findViewById(R.id.checkBoxDescFixosMesCustom);
		fixosMesesCheck = (CheckBox) rootView.findViewById(R.id.checkBoxDescFixosMeses);
		fixosMesesCustomCheck = (CheckBox) rootView.findViewById(R.id.checkBoxDescFixosMesesCustom);

		// Shared by parceladosMesCheck and fixosMesCheck; atualizarMes refreshes the month and its
		// custom part together.
		OnCheckedChangeListener checkedChange = new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				atualizarMes();
			}
		};

		parceladosMesCheck.setOnCheckedChangeListener(checkedChange);
		parceladosMesCustomCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				atualizarMesCustom();
			}
		});
		// The two last-months boxes call atualizarUltMeses, which also refreshes the custom part,
		// while each custom box refreshes only its own section.
		parceladosMesesCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {

				atualizarUltMeses();
			}
		});
		parceladosMesesCustomCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				atualizarUltMesesCustom();
			}
		});
		fixosMesCheck.setOnCheckedChangeListener(checkedChange);
		fixosMesCustomCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				atualizarMesCustom();
			}
		});
		fixosMesesCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {

				atualizarUltMeses();
			}
		});
		fixosMesesCustomCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				atualizarUltMesesCustom();
			}
		});
	}

	/**
	 * Builds a new filter from the current state on every call and changes no fields. Each
	 * checkbox is inverted: checking fixosMesCheck, for example, sends showIncome as false.
	 */
	private FiltroEstatisticas montarFiltro() {

		FiltroEstatisticas filtro = new FiltroEstatisticas();
		filtro.setStartDate(dataInicio.toDate());
		filtro.setEndDate(dataFim.toDate());
		filtro.setPeriodType(qtdeMeses);
		filtro.setPrimaryCustom(filtroCustomProximo);
		filtro.setSecondaryCustom(filtroCustomProximos);

		filtro.setShowSummary(!parceladosMesCheck.isChecked());
		filtro.setShowDetails(!parceladosMesCustomCheck.isChecked());
		filtro.setShowTotals(!parceladosMesesCheck.isChecked());
		filtro.setShowCharts(!parceladosMesesCustomCheck.isChecked());
		filtro.setShowIncome(!fixosMesCheck.isChecked());
		filtro.setShowExpenses(!fixosMesCustomCheck.isChecked());
		filtro.setShowBalance(!fixosMesesCheck.isChecked());
		filtro.setShowAverage(!fixosMesesCustomCheck.isChecked());

		return filtro;
	}

	/**
	 * Persists the options as a side effect and always returns false.
	 */
	@Override
	public boolean canRestoreState() {

		salvarPreferencias();
		return false;
	}

	/**
	 * With the save box off, only SalvarPrefs=false is written. Earlier values stay stored, but
	 * restaurarPreferencias ignores them while the flag is false. apply writes in the background.
	 */
	private void salvarPreferencias() {
		SharedPreferences prefs = 
				App.getInstance().getSharedPreferences("MFRelatorioPrefs", 0);

		 if (prefs != null) {

			 Editor editor = prefs.edit();

			 if (salvarPrefsCheck.isChecked()) {

				 editor.putInt("opNesteMes", proximoMesSpinner.getSelectedItemPosition());
				 editor.putInt("opNestesMeses", proximosMesesSpinner.getSelectedItemPosition());
				 editor.putInt("QtdeMeses", qtdeMeses);

				 editor.putBoolean("checkBoxDescParceladosMes", parceladosMesCheck.isChecked());
				 editor.putBoolean("checkBoxDescParceladosMesCustom", parceladosMesCustomCheck.isChecked());
				 editor.putBoolean("checkBoxDescParceladosMeses", parceladosMesesCheck.isChecked());
				 editor.putBoolean("checkBoxDescParceladosMesesCustom", parceladosMesesCustomCheck.isChecked());
				 editor.putBoolean("checkBoxDescFixosMes", fixosMesCheck.isChecked());
				 editor.putBoolean("checkBoxDescFixosMesCustom", fixosMesCustomCheck.isChecked());
				 editor.putBoolean("checkBoxDescFixosMeses", fixosMesesCheck.isChecked());
				 editor.putBoolean("checkBoxDescFixosMesesCustom", fixosMesesCustomCheck.isChecked());
			 }

			 editor.putBoolean("SalvarPrefs", salvarPrefsCheck.isChecked());

			 editor.apply();
		 }
	}

	/**
	 * For request code 262166 nothing is refreshed; any other result rebuilds the month and
	 * last-months sections, along with their custom parts.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 262166)
			return;

		atualizarMes();	
		atualizarUltMeses();
	}

	@Override
	public void onClick(View v) {

		// Back and next shift the viewed month; the only other registered view, btnQuantMeses,
		// opens the count dialog.
		if(v == btnBackMonth || v == btnNextMonth){
			if (v == btnBackMonth) {
				dataInicio = DateUtils.previousMonth(dataInicio);
				YoYo.with(Techniques.BounceInUp).playOn(mesLabel);
			} else {
				dataInicio = DateUtils.nextMonth(dataInicio);
				YoYo.with(Techniques.BounceInDown).playOn(mesLabel);
			}
			
			String mesAtual = mesFormat.format(dataInicio.toDate());
			mesLabel.setText(UIUtils.underline(mesAtual.toUpperCase()));
			
			// The end is taken from the shifted date, and the start is then forced to day 1 so the
			// filter covers the whole month. Only the month section is refreshed; the last-months
			// figures stay as they are.
			dataFim = DateUtils.lastDayOfMonth(dataInicio);
			dataInicio = new LocalDate(dataInicio.getYear(), dataInicio.getMonthOfYear(), 1);
			
			atualizarMes();
		}
		else {
			mostrarDialogQuantidade();
		}

	}

	/**
	 * Opens a themed dialog for choosing the month count. The count is seeded from qtdeMeses, and
	 * the dialog's own interval label previews the range while the value changes.
	 */
	private void mostrarDialogQuantidade() {
		
		final Dialog dialog = new Dialog(getActivity(), ThemeApplication.isDarkTheme() ?
				R.style.RoundedDialogTheme_Dark : R.style.RoundedDialogTheme);
				
		dialog.setContentView(R.layout.dialog_quantidade_mes);
		final Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
		final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		final Button btnMenos = (Button) dialog.findViewById(R.id.btnMenos);
		final Button btnMais = (Button) dialog.findViewById(R.id.btnMais);
		final EditText qtdeEdit = (EditText) dialog.findViewById(R.id.txtQtde);
		final TextView intervaloText = (TextView) dialog.findViewById(R.id.txtIntervalo);

		qtdeEdit.setText(String.valueOf(qtdeMeses));
		qtdeDialogo = qtdeMeses;
		setIntervalo(intervaloText, qtdeDialogo);

		qtdeEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text that does not parse, such as an empty field, leaves -1 and keeps the
				// previous preview; any number that parses, even 0, updates the working count.
				int qtde = -1;
				try{ qtde = Integer.parseInt(qtdeEdit.getText() + ""); } catch (Exception e) {}
				if(qtde != -1){
					qtdeDialogo = qtde;
					setIntervalo(intervaloText, qtde);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}

			public void afterTextChanged(Editable e) {
			}
		});


		final OnClickListener callBack = new OnClickListener() {

			public void onClick(View v) {
				// Validates the typed text, not qtdeDialogo. An empty field or 0 shakes the field
				// and keeps the dialog open, and the current count closes it without a refresh. A
				// new value such as 6 when 3 is stored is kept, updates the main label and button,
				// and rebuilds the last-months sections.
				int QtdeInserida = -1;

				try{ QtdeInserida = Integer.parseInt(qtdeEdit.getText() + ""); } 
				catch (Exception e) {}

				if(QtdeInserida <= 0){
					qtdeEdit.startAnimation(
							AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
					return;
				}
				else if(qtdeMeses == QtdeInserida){
					dialog.dismiss();
					return;
				}

				setIntervalo(intervaloText, QtdeInserida);
				qtdeMeses = QtdeInserida;
				dialog.dismiss();
				setIntervalo(intervaloView, qtdeMeses);
				btnQuantMeses.setText(qtdeEdit.getText().toString());
				atualizarUltMeses();
			}
		};

		btnMais.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Increments first, then checks: going from 98 to 99 disables the plus button. Any
				// value above 1 re-enables minus.
				qtdeDialogo += 1;
				if(qtdeDialogo < 99)
					btnMais.setEnabled(true);
				else
					btnMais.setEnabled(false);

				if(qtdeDialogo > 1)
					btnMenos.setEnabled(true);
				qtdeEdit.setText(String.valueOf(qtdeDialogo));
				setIntervalo(intervaloText, qtdeDialogo);
			}
		});

		btnMenos.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Clamps at 1 and disables minus there, so the stepper never produces zero or a
				// negative count.
				qtdeDialogo -= 1;
				if(qtdeDialogo <= 1) {
					btnMenos.setEnabled(false);
					qtdeDialogo = 1;
				}
				else
					btnMenos.setEnabled(true);

				qtdeEdit.setText(String.valueOf(qtdeDialogo));
				setIntervalo(intervaloText, qtdeDialogo);
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnOk.setOnClickListener(callBack);

		qtdeEdit.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					
					// The keyboard's done action goes through the same validation as the OK
					// button.
					callBack.onClick(btnOk);
					return true;
				}
				return false;
			}
		});

		setIntervalo(intervaloText, qtdeMeses);
		dialog.show();
	}	

	// Atualiza o texto do intervalo
	private void setIntervalo(TextView txtIntervalo, int qtd) {
		// Every call rewrites the text of the TextView passed in.
		// Interval example: with the current month March 2024 and qtd 3, fim is February 2024
		// and inicio is December 2023, so the text reads from DEC/2023 to FEB/2024. The
		// current month is never included.
		Date base = DateUtils.startOfCurrentMonth();
		Date fim = DateUtils.minusMonths(base, 1);
		Date inicio = DateUtils.minusMonths(base, qtd);

		// Html.fromHtml renders the bold tags, so both month labels appear in bold between the
		// localized words.
		txtIntervalo.setText(Html.fromHtml(getString(R.string.despesas)
				+ " " + getString(R.string.de).toLowerCase() + "   <b>" 
				+ mesFormat.format(inicio).toUpperCase() + "</b>   " 
				+ getString(R.string.ate) + "   <b>" 
				+ mesFormat.format(fim).toUpperCase() + "</b>"));
	}
}
