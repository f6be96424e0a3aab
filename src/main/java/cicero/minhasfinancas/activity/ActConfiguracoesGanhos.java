/*
 * A settings screen for earnings that has three yes/no options, each shown as a clickable row with
 * a checkbox. onCreate binds the views, registers this activity on each row and then loads the
 * stored values. Each click flips one checkbox and saves its new state at once.
 */
package cicero.minhasfinancas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Preferencias;

public class ActConfiguracoesGanhos extends ActConfiguracoes implements View.OnClickListener {

	private CheckBox chkSomarApenasDepoisReceber, chkDescCCPagosApenas, chkMostrarInfoBasicaGanhos;
	private LinearLayout linearSomarApenasDepoisReceber, linearDescCCPagosApenas, linearMostrarInfoBasicaGanhos;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_configuracoes_ganhos);

		chkSomarApenasDepoisReceber = (CheckBox) findViewById(R.id.chkSomarApenasDepoisReceber);
		chkDescCCPagosApenas = (CheckBox) findViewById(R.id.chkDescCCPagosApenas);
		chkMostrarInfoBasicaGanhos= (CheckBox) findViewById(R.id.chkMostrarInfoBasicaGanhos);

		linearSomarApenasDepoisReceber= (LinearLayout) findViewById(R.id.linearSomarApenasDepoisReceber);
		linearDescCCPagosApenas = (LinearLayout) findViewById(R.id.linearDescCCPagosApenas);
		linearMostrarInfoBasicaGanhos = (LinearLayout) findViewById(R.id.linearMostrarInfoBasicaGanhos);

		linearSomarApenasDepoisReceber.setOnClickListener(this);
		linearDescCCPagosApenas.setOnClickListener(this);
		linearMostrarInfoBasicaGanhos.setOnClickListener(this);

		carregarConfiguracoes();
	}

	private void carregarConfiguracoes() {
		
		// Defaults when nothing is stored: counting earnings only after receipt is off, the
		// CHK_DESC_CC_PAGOS_APENAS option is on, and basic earnings info is off.
		chkSomarApenasDepoisReceber.setChecked(Preferencias.getBooleanPreference("CHK_CONTABILIZAR_GANHO_APOS_RECEBER", false));
		chkDescCCPagosApenas.setChecked(Preferencias.getBooleanPreference("CHK_DESC_CC_PAGOS_APENAS", true));
		chkMostrarInfoBasicaGanhos.setChecked(Preferencias.getBooleanPreference("CHK_INFO_BASICA_GANHOS", false));

	}
	
	@Override
	public void onClick(View v) {

		if(v == linearMostrarInfoBasicaGanhos){
			chkMostrarInfoBasicaGanhos.setChecked(!chkMostrarInfoBasicaGanhos.isChecked());
			Preferencias.setBooleanPreference("CHK_INFO_BASICA_GANHOS", chkMostrarInfoBasicaGanhos.isChecked());
		}else
		if(v == linearSomarApenasDepoisReceber){
			chkSomarApenasDepoisReceber.setChecked(!chkSomarApenasDepoisReceber.isChecked());
			Preferencias.setBooleanPreference("CHK_CONTABILIZAR_GANHO_APOS_RECEBER", chkSomarApenasDepoisReceber.isChecked());
		}else
		if(v == linearDescCCPagosApenas){
			chkDescCCPagosApenas.setChecked(!chkDescCCPagosApenas.isChecked());
			Preferencias.setBooleanPreference("CHK_DESC_CC_PAGOS_APENAS", chkDescCCPagosApenas.isChecked());
		}
	}
}
