/*
 * Settings screen for expense options: most options are rows whose click flips a checkbox and
 * writes the new value to a preference at once, with no separate save step. Values live in several
 * places: the inherited oPreferencia object, App.getPreferencias(), and the static key/value
 * helpers on Preferencias and App. onCreate attaches every listener first and then calls
 * carregarConfiguracoes to copy the stored values into the widgets. Two Time fields hold the
 * notification times. The time-picker callbacks update these fields, save them as milliseconds
 * and, when the matching checkbox is on, register the alarm again through App.
 */
package cicero.minhasfinancas.activity;

import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.util.dialog.MFDialog;

import com.telberio.date_time_picker.datetimepicker.time.RadialPickerLayout;
import com.telberio.date_time_picker.datetimepicker.time.TimePickerDialog;

import org.joda.time.DateTimeUtils;

public class ActConfiguracoesGastos extends ActConfiguracoes implements View.OnClickListener {

	/**
	 * Each checkbox mirrors one stored flag; the user toggles it by clicking its enclosing row,
	 * which is registered as the click target below.
	 */
	private CheckBox chkEnableNotification, chkObsAutomatica, chkListarPagos, chkDataPagManual, chkBotaPagar, chkShakeToNewFinance,
			chkNotificarAddGastos, chkMostrarInfoBasicaGastos, chkCategoriasComTotal, chkLembrarFechamentoFatura, chkMarcarImagens;
	private LinearLayout linearEnableNotification, linearListarPagos, linearObsAutomatica, linearDataPagManual, linearBotaoPagar, linearShakeToNewFinance, linearNotificarAddGastos,
			linearMostrarInfoBasicaGastos, linearCategoriasComTotal, linearLembrarFechamentoFatura, linearMarcarImagens;
	private Button btnHorarioNotificacaoGastos, btnHorarioNotificaoAddGastos;
	/**
	 * Only hour and minute are edited here, but the whole Time, including its date part, is saved
	 * as milliseconds.
	 */
	private Time timeNotificarGastos, timeAddGastos;
	private Spinner spAntecedencia, spinnerShakeOption;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_configuracoes_gastos);

		chkEnableNotification = (CheckBox) findViewById(R.id.chkEnableNotification);
		chkObsAutomatica = (CheckBox) findViewById(R.id.chkObsAutomatica);
		chkListarPagos = (CheckBox) findViewById(R.id.chkListarPagos);
		chkMarcarImagens = (CheckBox) findViewById(R.id.chkMarcarImagens);
		chkDataPagManual = (CheckBox) findViewById(R.id.chkDataPagManual);
		chkBotaPagar = (CheckBox) findViewById(R.id.chkBotaoPagar);
		chkShakeToNewFinance = (CheckBox) findViewById(R.id.chkShakeToNewFinance);
		chkNotificarAddGastos = (CheckBox) findViewById(R.id.chkNotificarAddGastos);
		chkMostrarInfoBasicaGastos = (CheckBox) findViewById(R.id.chkMostrarInfoBasicaGastos);
		chkCategoriasComTotal = (CheckBox) findViewById(R.id.chkCategoriasComTotal);
		chkLembrarFechamentoFatura = (CheckBox) findViewById(R.id.chkLembrarFechamentoFatura);
		btnHorarioNotificacaoGastos = (Button) findViewById(R.id.btnHorarioNotificacaoGastos);
		btnHorarioNotificaoAddGastos = (Button) findViewById(R.id.btnHorarioNotificacarAddGastos);
		linearEnableNotification = (LinearLayout) findViewById(R.id.linearEnableNotification);
		linearListarPagos = (LinearLayout) findViewById(R.id.linearListarPagos);
		linearObsAutomatica = (LinearLayout) findViewById(R.id.linearObsAutomatica);
		linearMarcarImagens = (LinearLayout) findViewById(R.id.linearMarcarImagens);
		linearDataPagManual = (LinearLayout) findViewById(R.id.linearDataPagManual);
		linearBotaoPagar = (LinearLayout) findViewById(R.id.linearBotaoPagar);
		linearMostrarInfoBasicaGastos = (LinearLayout) findViewById(R.id.linearMostrarInfoBasicaGastos);
		linearShakeToNewFinance = (LinearLayout) findViewById(R.id.linearShakeToNewFinance);
		linearNotificarAddGastos = (LinearLayout) findViewById(R.id.linearNotificarAddGastos);
		linearCategoriasComTotal = (LinearLayout) findViewById(R.id.linearCategoriasComTotal);
		linearLembrarFechamentoFatura = (LinearLayout) findViewById(R.id.linearLembrarFechamentoFatura);
		spAntecedencia = (Spinner) findViewById(R.id.spinnerAntecedencia);
		spinnerShakeOption = (Spinner) findViewById(R.id.spinnerShakeOption);

		// Shake actions are selectable only when App reports package resources; onClick may lock
		// the spinner again when shake-to-new-finance is turned on.
		spinnerShakeOption.setEnabled(App.isHavePackageResources());

		linearEnableNotification.setOnClickListener(this);
		linearListarPagos.setOnClickListener(this);
		linearObsAutomatica.setOnClickListener(this);
		linearMarcarImagens.setOnClickListener(this);
		linearDataPagManual.setOnClickListener(this);
		linearBotaoPagar.setOnClickListener(this);
		linearShakeToNewFinance.setOnClickListener(this);
		linearMostrarInfoBasicaGastos.setOnClickListener(this);
		btnHorarioNotificaoAddGastos.setOnClickListener(this);
		btnHorarioNotificacaoGastos.setOnClickListener(this);
		linearNotificarAddGastos.setOnClickListener(this);
		linearCategoriasComTotal.setOnClickListener(this);
		linearLembrarFechamentoFatura.setOnClickListener(this);

		spinnerShakeOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Writes only while the inherited isInit flag is false, so selections made while
				// it is set are not saved.
				if (!isInit) {
					App.setIntPreferenceByDefault("ACAO_VIBRAR", position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spAntecedencia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Also skips the write when App.getPreferencias() is null, instead of failing.
				if (!isInit)
					if (App.getPreferencias() != null) {
						App.getPreferencias().setIndexAtencedenciaAvisos(position);
					}
			}
		});

		// Runs after the listeners are attached, so the setSelection calls inside it reach the
		// spinner listeners and depend on the isInit check there.
		carregarConfiguracoes();
	}

	private void carregarConfiguracoes() {
		// The saved index is used directly as the spinner position, so it must stay within the
		// spinner's item count.
		spAntecedencia.setSelection(oPreferencia.getIndexAtencedenciaAvisos());
		chkEnableNotification.setChecked(oPreferencia.isEnableNotification());
		chkObsAutomatica.setChecked(oPreferencia.isObservacaoAutomatica());
		chkListarPagos.setChecked(oPreferencia.isNaoListarPagos());
		// Unlike the other flags, this one and the pay-button flag default to true when no value
		// is saved.
		chkMarcarImagens.setChecked(App.getBooleanPreferenceByDefault("IS_LIST_IMG_STATUS", true));
		spinnerShakeOption.setSelection(App.getIntPreferenceByDefault("ACAO_VIBRAR", 0));
		chkDataPagManual.setChecked(Preferencias.getBooleanPreference("CHK_DT_PAGAMENTO_MANUAL", false));
		chkBotaPagar.setChecked(App.getBooleanPreferenceByDefault("KEY_SHOW_PAY_BUTTON", true));
		chkShakeToNewFinance.setChecked(Preferencias.getBooleanPreference("CHK_SHAKE_TO_NEW_FINANCE", false));
		chkNotificarAddGastos.setChecked(Preferencias.getBooleanPreference("KEY_NOTIFICAR_ADD_GASTOS", false));
		chkMostrarInfoBasicaGastos.setChecked(Preferencias.getBooleanPreference("CHK_INFO_BASICA_GASTOS", false));
		chkCategoriasComTotal.setChecked(Preferencias.getBooleanPreference(Preferencias.CHK_LISTAR_CATEGORIAS_GASTO_COM_TOTAIS, false));
		chkLembrarFechamentoFatura.setChecked(Preferencias.getBooleanPreference("CHK_LEMBRAR_FECHAMENTO_FATURA", false));

		timeAddGastos = new Time();
		// When no time has been saved, the current time is used, so the button first shows the
		// current hour and minute.
		timeAddGastos.set(Preferencias.getLongPreference("KEY_HORARIO_NOTIFICAR_ADD_GASTOS", DateTimeUtils.currentTimeMillis()));

		timeNotificarGastos = new Time();
		timeNotificarGastos.set(Preferencias.getLongPreference("KEY_HORARIO_NOTIFICAR_GASTOS", DateTimeUtils.currentTimeMillis()));

		btnHorarioNotificacaoGastos.setText(getString(R.string.horario_notificacao) + " " + timeNotificarGastos.format("%H:%M"));
		btnHorarioNotificaoAddGastos.setText(getString(R.string.horario_notificacao) + " " + timeAddGastos.format("%H:%M"));
		
		// A disabled view does not deliver clicks, so the fatura-closing reminder cannot be
		// toggled here without category resources.
		if(!App.isHaveCategoryResources()){
			linearLembrarFechamentoFatura.setEnabled(false);
			chkLembrarFechamentoFatura.setEnabled(false);
		}
	}

	/**
	 * Registers the expense alarm at the chosen time and records the state in two places: a
	 * persisted flag and App's running flag.
	 */
	private void startServiceNotification() {

		App.registerAlarmGastosService(this, timeNotificarGastos);
		App.setBooleanPreferenceByDefault("KEY_ALARM_SERVICE_REGISTED", true);
		App.setServiceRunning(true);

		// The checkbox is then set again from App.isServiceRunning(), so what the screen shows
		// follows App's state rather than the click.
		updateServiceStatus();
	}

	private void stopServiceNotification() {
		// Flags are cleared before the alarm is removed; updateServiceStatus then unchecks the box
		// and saves the disabled setting.
		App.setBooleanPreferenceByDefault("KEY_ALARM_SERVICE_REGISTED", false);
		App.setServiceRunning(false);

		App.removeAlarmGastosService(this);

		updateServiceStatus();
	}

	private void updateServiceStatus() {
		chkEnableNotification.setChecked(App.isServiceRunning());
		// Keeps the stored enable-notification value in step with the checkbox that was just set.
		App.getPreferencias().setEnableNotification(chkEnableNotification.isChecked());
	}

	private void showTimerDialog(Time time, TimePickerDialog.OnTimeSetListener listener) {
		// The picker opens on the Time's current hour and minute; the listener receives the chosen
		// values.
		TimePickerDialog mTimePicker = TimePickerDialog.newInstance(listener, time.hour, time.minute, true, true);
		mTimePicker.show(getSupportFragmentManager(), "TIME_CONFIG");
	}

	@Override
	public void onClick(View v) {

		// Views are matched by identity against the fields, so each registered row or button must
		// have its own branch or its click is ignored.
		if (v == linearShakeToNewFinance) {

			if (!App.isHavePackageResources()) {
				// Without package resources, the dialog explains the missing feature and the
				// preference is left unchanged.
				MFDialog oMFDialog = new MFDialog(App.getContext());
				oMFDialog.setIdIcon(R.drawable.ic_package_download);
				oMFDialog.setTextTitle(R.string.billing_title);
				oMFDialog.setTextMessage(R.string.nao_possui_recurso);
				oMFDialog.setTextButton1(R.string.ok);
				oMFDialog.show();
			} else {
				chkShakeToNewFinance.setChecked(chkShakeToNewFinance.isChecked() ? false : true);
				// Turning shake-to-new-finance on resets the shake action to index 0, both stored
				// and shown, and locks the spinner; turning it off unlocks the spinner.
				if (chkShakeToNewFinance.isChecked()) {
					App.setIntPreferenceByDefault("ACAO_VIBRAR", 0);
					spinnerShakeOption.setSelection(0);
					spinnerShakeOption.setEnabled(false);
				}
				else
					spinnerShakeOption.setEnabled(true);
				Preferencias.setBooleanPreference("CHK_SHAKE_TO_NEW_FINANCE", chkShakeToNewFinance.isChecked());
			}

		} else if (v == linearMostrarInfoBasicaGastos) {
			chkMostrarInfoBasicaGastos.setChecked(chkMostrarInfoBasicaGastos.isChecked() ? false : true);
			Preferencias.setBooleanPreference("CHK_INFO_BASICA_GASTOS", chkMostrarInfoBasicaGastos.isChecked());
		}
		else if (v == linearDataPagManual) {
			chkDataPagManual.setChecked(chkDataPagManual.isChecked() ? false : true);
			Preferencias.setBooleanPreference("CHK_DT_PAGAMENTO_MANUAL", chkDataPagManual.isChecked());
		}
		else if (v == linearCategoriasComTotal) {
			chkCategoriasComTotal.setChecked(chkCategoriasComTotal.isChecked() ? false : true);
			Preferencias.setBooleanPreference(Preferencias.CHK_LISTAR_CATEGORIAS_GASTO_COM_TOTAIS, chkCategoriasComTotal.isChecked());
		}
		else if (v == linearEnableNotification) {
			chkEnableNotification.setChecked(chkEnableNotification.isChecked() ? false : true);
			// The box is flipped first, and its new state chooses between starting and stopping
			// the alarm.
			if (chkEnableNotification.isChecked()) {
				startServiceNotification();
			} else {
				stopServiceNotification();
			}
		}
		else if (v == linearListarPagos) {
			chkListarPagos.setChecked(chkListarPagos.isChecked() ? false : true);
			oPreferencia.setNaoListarPagos(chkListarPagos.isChecked());
		}
		else if (v == linearObsAutomatica) {
			chkObsAutomatica.setChecked(chkObsAutomatica.isChecked() ? false : true);
			oPreferencia.setObservacaoAutomatica(chkObsAutomatica.isChecked());
		}
		else if (v == linearBotaoPagar) {
			chkBotaPagar.setChecked(chkBotaPagar.isChecked() ? false : true);
			App.setBooleanPreferenceByDefault("KEY_SHOW_PAY_BUTTON", chkBotaPagar.isChecked());
		}
		else if (v == linearMarcarImagens) {
			chkMarcarImagens.setChecked(chkMarcarImagens.isChecked() ? false : true);
			App.setBooleanPreferenceByDefault("IS_LIST_IMG_STATUS", chkMarcarImagens.isChecked());
		}
		else if (btnHorarioNotificacaoGastos == v) {
			showTimerDialog(timeNotificarGastos, new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
					// Only hour and minute change; the Time keeps the date it was loaded with, so
					// toMillis(false) yields that date at the new clock time (for example, 21:30
					// on the load date).
					timeNotificarGastos.hour = hourOfDay;
					timeNotificarGastos.minute = minute;
					btnHorarioNotificacaoGastos.setText(getString(R.string.horario_notificacao) + " " + timeNotificarGastos.format("%H:%M"));
					Preferencias.setLongPreference("KEY_HORARIO_NOTIFICAR_GASTOS", timeNotificarGastos.toMillis(false));

					// The alarm is registered again only when notifications are on; otherwise only
					// the stored time changes.
					if (chkEnableNotification.isChecked()) {
						App.registerAlarmGastosService(ActConfiguracoesGastos.this, timeNotificarGastos);
					}
				}
			});
		}
		else if (v == linearNotificarAddGastos) {
			chkNotificarAddGastos.setChecked(chkNotificarAddGastos.isChecked() ? false : true);
			Preferencias.setBooleanPreference("KEY_NOTIFICAR_ADD_GASTOS", chkNotificarAddGastos.isChecked());
			// The add-expense alarm uses timeAddGastos as currently held, which is the last value
			// picked or loaded.
			if (chkNotificarAddGastos.isChecked()) {
				App.registerAlarmAddGastosService(this, timeAddGastos);
			} else {
				App.removeAddAlarmGastosService(this);
			}
		}
		else if (v == btnHorarioNotificaoAddGastos) {
			showTimerDialog(timeAddGastos, new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
					timeAddGastos.hour = hourOfDay;
					timeAddGastos.minute = minute;
					btnHorarioNotificaoAddGastos.setText(getString(R.string.horario_notificacao) + " " + timeAddGastos.format("%H:%M"));
					Preferencias.setLongPreference("KEY_HORARIO_NOTIFICAR_ADD_GASTOS", timeAddGastos.toMillis(false));

					if (chkNotificarAddGastos.isChecked()) {
						App.registerAlarmAddGastosService(ActConfiguracoesGastos.this, timeAddGastos);
					}
				}
			});
		}
		else if (v == linearLembrarFechamentoFatura) {
			chkLembrarFechamentoFatura.setChecked(chkLembrarFechamentoFatura.isChecked() ? false : true);
			Preferencias.setBooleanPreference("CHK_LEMBRAR_FECHAMENTO_FATURA", chkLembrarFechamentoFatura.isChecked());
			// Registers or removes the fatura-closing reminder to match the new checkbox state.
			if(chkLembrarFechamentoFatura.isChecked()){
				App.registerAlarmFechamentoFaturaService(this);
			}else{
				App.removeAlarmFechamentoFaturaService(this);
			}
		}
	}
}
