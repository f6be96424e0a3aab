/*
 * A settings screen for the finances module that shows stored preferences as checkboxes and
 * spinners and writes each change straight back to storage. onCreate binds the views, registers
 * this activity as click listener on every option row, and attaches spinner listeners before
 * carregarConfiguracoes fills in the stored values. The spinner listeners write only while the
 * inherited isInit flag is false, so the selections made during loading are not saved back. Clicks
 * go to the rows, and onClick toggles the matching checkbox and saves its new state. Option rows
 * that need extra resources are disabled.
 */
package cicero.minhasfinancas.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.manager.BroadcastManager;

public class ActConfiguracoesFinancas extends ActConfiguracoes implements View.OnClickListener
{
	private Spinner spinnerOrdemAbas, spinnerDateFormat, spinnerFormatoPlanilhas;
	private LinearLayout linearDestacarNegrito, linearInverterCoresCategorias, linearCaixaAlta, linearShowFAB,
			linearFinancasAbas, linearNotificarSaldo, linearEstatisticas, linearGraficoGastosDiario,
			linearDiscriminacaoFinancas,  linearProximasFaturasCartoes, linearTopCategoriasGanhos;
	private CheckBox chkDestacarNegrito, chkInverterCoresCategorias, chkCaixaAlta, chkShowFAB,
			chkFinancasAbas, chkNotificarSaldo, chkEstatisticas, chkGraficoGastosDiario,
			chkDiscriminacaoFinancas,  chkProximasFaturasCartoes, checkTopCategoriasGanhos;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_configuracoes_financas);

		chkDestacarNegrito = (CheckBox) findViewById(R.id.chkDestacarNegrito);
		chkInverterCoresCategorias = (CheckBox) findViewById(R.id.chkInverterCategorias);
		chkCaixaAlta = (CheckBox) findViewById(R.id.chkCaixaAlta);
		chkShowFAB = (CheckBox) findViewById(R.id.chkShowFAB);
		chkNotificarSaldo = (CheckBox) findViewById(R.id.chkNotificarSaldo);
		chkFinancasAbas = (CheckBox) findViewById(R.id.chkFinancasAbas);
		chkEstatisticas = (CheckBox) findViewById(R.id.chkEstatisticas);
		chkGraficoGastosDiario = (CheckBox) findViewById(R.id.chkGraficoGastosDiario);
		chkDiscriminacaoFinancas = (CheckBox) findViewById(R.id.chkDiscriminacaoFinancas);
		chkProximasFaturasCartoes = (CheckBox) findViewById(R.id.chkProximasFaturasCartoes);
		checkTopCategoriasGanhos = (CheckBox) findViewById(R.id.chkTopCategoriasGanhos);

		spinnerOrdemAbas = (Spinner) findViewById(R.id.spinnerOrdemAbas);
		spinnerFormatoPlanilhas = (Spinner) findViewById(R.id.spinnerFormatoPlanilhas);
		// The spreadsheet format can only be changed when App reports package resources. Otherwise
		// the spinner stays on the entry chosen at load.
		spinnerFormatoPlanilhas.setEnabled(App.isHavePackageResources());
		spinnerDateFormat = (Spinner) findViewById(R.id.spinnerDateFormat);

		linearDestacarNegrito = (LinearLayout) findViewById(R.id.linearDestacarNegrito);
		linearInverterCoresCategorias = (LinearLayout) findViewById(R.id.linearInverterCategorias);
		linearCaixaAlta = (LinearLayout) findViewById(R.id.linearCaixaAlta);
		linearShowFAB = (LinearLayout) findViewById(R.id.linearShowFAB);
		linearNotificarSaldo = (LinearLayout) findViewById(R.id.linearNotificarSaldo);
		linearFinancasAbas = (LinearLayout) findViewById(R.id.linearFinancasAbas);
		linearEstatisticas = (LinearLayout) findViewById(R.id.linearEstatisticas);
		linearGraficoGastosDiario= (LinearLayout) findViewById(R.id.linearGraficoGastosDiario);
		linearDiscriminacaoFinancas= (LinearLayout) findViewById(R.id.linearDiscriminacaoFinancas);
		linearProximasFaturasCartoes = (LinearLayout) findViewById(R.id.linearProximasFaturasCartoes);
		linearTopCategoriasGanhos= (LinearLayout) findViewById(R.id.linearTopCategoriasGanhos);

		linearDestacarNegrito.setOnClickListener(this);
		linearInverterCoresCategorias.setOnClickListener(this);
		linearCaixaAlta.setOnClickListener(this);
		linearShowFAB.setOnClickListener(this);
		linearNotificarSaldo.setOnClickListener(this);
		linearFinancasAbas.setOnClickListener(this);
		linearEstatisticas.setOnClickListener(this);
		linearGraficoGastosDiario.setOnClickListener(this);
		linearDiscriminacaoFinancas.setOnClickListener(this);
		linearProximasFaturasCartoes.setOnClickListener(this);
		linearTopCategoriasGanhos.setOnClickListener(this);

		// Each checkbox copies its row's enabled state so both look disabled together. A disabled
		// row gets no clicks, so its stored value stays as it was loaded.
		linearProximasFaturasCartoes.setEnabled(App.isHaveCategoryResources());
		chkProximasFaturasCartoes.setEnabled(linearProximasFaturasCartoes.isEnabled());
		linearTopCategoriasGanhos.setEnabled(App.isHaveResourcesGains());
		checkTopCategoriasGanhos.setEnabled(linearTopCategoriasGanhos.isEnabled());

		spinnerFormatoPlanilhas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				if(isInit == false){
					// Position 0 maps to ".xls" and any other position maps to ".xlsx". Only the
					// extension string is stored, not the index.
					Preferencias.setStringPreference("FORMAT_WORKSHEETs", (pos == 0 ? ".xls" : ".xlsx"));
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});

		spinnerDateFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				if(isInit == false){
					// The text and the index are stored under separate keys. The text is also kept
					// in App.FORMAT_DATES, so running code sees the new format at once. The index
					// is what carregarConfiguracoes reads back to restore the selection.
					App.FORMAT_DATES = spinnerDateFormat.getSelectedItem().toString();
					App.setStringPreferenceByDefault("KEY_FORMAT_DATES", App.FORMAT_DATES);
					App.setIntPreferenceByDefault("KEY_FORMAT_DATES_INDEX", pos);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});

		spinnerOrdemAbas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				if(isInit == false) {
					if (App.getPreferencias() != null) {
						// The position is stored as a string, for example "2", and
						// carregarConfiguracoes parses it back. Without a cached preferences
						// object nothing is saved.
						App.getPreferencias().setIniciarComFinanca( pos + "" );
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});

		carregarConfiguracoes();
	}

	/**
	 * Fills the widgets from storage. It sets isInit to true first, so spinner callbacks raised by
	 * setSelection do not write the values back.
	 */
	private void carregarConfiguracoes() {

		this.oPreferencia = App.getPreferencias();
		this.isInit = true;

		// The preferences object is loaded only when none is cached yet. It is then cached in App
		// so later screens reuse the same instance.
		if (this.oPreferencia == null) {
			Preferencias oPreferenciasDAO = new Preferencias();
			this.oPreferencia = oPreferenciasDAO.Carregar();
			App.setPreferencias(oPreferencia);
		}

		String posicaoPadrao = this.oPreferencia.getIniciarComFinanca();
		// Only the first character is tested. A stored "1" selects tab 1, while a value starting
		// with a letter falls back to tab 0.
		if ( Character.isDigit( posicaoPadrao.charAt(0) ) ){
			spinnerOrdemAbas.setSelection(Integer.parseInt(posicaoPadrao));
		}else{
			spinnerOrdemAbas.setSelection(0, true);
		}

		spinnerFormatoPlanilhas.setSelection(0);
		// With no stored index the date spinner starts at entry 1, not at entry 0.
		spinnerDateFormat.setSelection(App.getIntPreferenceByDefault("KEY_FORMAT_DATES_INDEX", 1), true);

		// Keys are split between two stores: BOLD_TEXT and KEY_UPPER_CASE_DESRIPTION go through
		// App's default preferences, and the rest go through Preferencias. A key must be read and
		// written through the same one, as onClick does.
		chkInverterCoresCategorias.setChecked(Preferencias.getBooleanPreference("INVERTER_MARCACAO_CATEGORIAS", true));
		chkDestacarNegrito.setChecked(App.getBooleanPreferenceByDefault("BOLD_TEXT", false));
		chkCaixaAlta.setChecked(App.getBooleanPreferenceByDefault("KEY_UPPER_CASE_DESRIPTION", false));
		// The floating button defaults to shown on API 14 (Ice Cream Sandwich) and above, and
		// hidden below that.
		chkShowFAB.setChecked(Preferencias.getBooleanPreference("CHK_MOSTRAR_BOTAO_FLUTUANTE", Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH));
		chkNotificarSaldo.setChecked(Preferencias.getBooleanPreference("CHK_NOTIFICAR_SALDO", false));

		chkFinancasAbas.setChecked(Preferencias.getBooleanPreference("CHK_OPERAR_COM_ABAS", true));
		chkEstatisticas.setChecked(Preferencias.getBooleanPreference("CHK_ESTATISTICAS_TOTAIS", true));
		chkGraficoGastosDiario.setChecked(Preferencias.getBooleanPreference("CHK_GRAFICO_GASTOS_DIARIOS_TOTAIS", true));
		chkDiscriminacaoFinancas.setChecked(Preferencias.getBooleanPreference("CHK_DISCRIMINACAO_FINANCAS_TOTAIS", true));
		// These two default to whether the needed resources exist, so an option that was never set
		// starts checked only when its row is enabled.
		checkTopCategoriasGanhos.setChecked(Preferencias.getBooleanPreference("CHK_TOP_CATEGORIAS_TOTAIS", App.isHaveResourcesGains()));
		chkProximasFaturasCartoes.setChecked(Preferencias.getBooleanPreference("CHK_PROXIMAS_FATURAS_TOTAIS", App.isHaveCategoryResources()));

	}
	
	@Override
	public void onClick(View v) {

		if(v == linearDestacarNegrito){
			chkDestacarNegrito.setChecked(!chkDestacarNegrito.isChecked());
			App.setBooleanPreferenceByDefault("BOLD_TEXT", chkDestacarNegrito.isChecked());
			// The static flag is updated as well as the stored value, so code that reads
			// App.setBoldTotalAndDescription sees the change without reloading preferences.
			App.setBoldTotalAndDescription = chkDestacarNegrito.isChecked();
		}else
		if(v == linearEstatisticas){
			chkEstatisticas.setChecked(!chkEstatisticas.isChecked());
			Preferencias.setBooleanPreference("CHK_ESTATISTICAS_TOTAIS", chkEstatisticas.isChecked());
		}else
		if(v == linearGraficoGastosDiario){
			chkGraficoGastosDiario.setChecked(!chkGraficoGastosDiario.isChecked());
			Preferencias.setBooleanPreference("CHK_GRAFICO_GASTOS_DIARIOS_TOTAIS", chkGraficoGastosDiario.isChecked());
		}else
		if(v == linearTopCategoriasGanhos) {
			checkTopCategoriasGanhos.setChecked(!checkTopCategoriasGanhos.isChecked());
			Preferencias.setBooleanPreference("CHK_TOP_CATEGORIAS_TOTAIS", checkTopCategoriasGanhos.isChecked());
		}else
		if(v == linearDiscriminacaoFinancas) {
			chkDiscriminacaoFinancas.setChecked(!chkDiscriminacaoFinancas.isChecked());
			Preferencias.setBooleanPreference("CHK_DISCRIMINACAO_FINANCAS_TOTAIS", chkDiscriminacaoFinancas.isChecked());
		}else
		if(v == linearProximasFaturasCartoes){
			chkProximasFaturasCartoes.setChecked(!chkProximasFaturasCartoes.isChecked());
			Preferencias.setBooleanPreference("CHK_PROXIMAS_FATURAS_TOTAIS", chkProximasFaturasCartoes.isChecked());
		}else
		if(v == linearShowFAB){
			chkShowFAB.setChecked(!chkShowFAB.isChecked());
			Preferencias.setBooleanPreference("CHK_MOSTRAR_BOTAO_FLUTUANTE", chkShowFAB.isChecked());
		}else
		if(v == linearNotificarSaldo) {
			chkNotificarSaldo.setChecked(!chkNotificarSaldo.isChecked());
			Preferencias.setBooleanPreference("CHK_NOTIFICAR_SALDO", chkNotificarSaldo.isChecked());
		}else
		if(v == linearFinancasAbas) {
			chkFinancasAbas.setChecked(!chkFinancasAbas.isChecked());
			Preferencias.setBooleanPreference("CHK_OPERAR_COM_ABAS", chkFinancasAbas.isChecked());
			// The tab setting is broadcast because other screens must rebuild their layout. It is
			// the only toggle here that notifies anyone.
			BroadcastManager.getInstance().notifyConfigAbaChanged();
		}else
		if(v == linearCaixaAlta){
			chkCaixaAlta.setChecked(!chkCaixaAlta.isChecked());
			App.setBooleanPreferenceByDefault("KEY_UPPER_CASE_DESRIPTION", chkCaixaAlta.isChecked());
		}else
		if(v == linearInverterCoresCategorias){
			chkInverterCoresCategorias.setChecked(!chkInverterCoresCategorias.isChecked());
			Preferencias.setBooleanPreference("INVERTER_MARCACAO_CATEGORIAS", chkInverterCoresCategorias.isChecked());
		}
	}
}
