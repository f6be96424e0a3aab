/*
 * Re-registers the app's scheduled alarms after the device finishes booting, based on saved
 * preferences. It sets the app context first and reads the two stored notification times. It then
 * registers the spending notification, the add-spending reminder, the automatic backup, the
 * invoice-closing reminder and the balance-generation alarm, each behind its own preference or an
 * already-active check. Any exception is caught and dropped, so registrations after the failing
 * step do not run.
 */
package cicero.minhasfinancas.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.dal.Preferencias;

import org.joda.time.DateTimeUtils;

public class ServicesAutoStartReceiver extends BroadcastReceiver
{
	private final String BOOT_COMPLETED_ACTION = "android.intent.action.BOOT_COMPLETED";
	
	@Override
	public void onReceive(final Context context, Intent intent)
	{

		// Any other broadcast action falls through and does nothing.
		if(intent.getAction().equals(BOOT_COMPLETED_ACTION))
		{
			try
			{
				App.setAppContext(context);
				/*Registrando serviço de notificação de gastos*/
				Time oTimeAddGastos = new Time();
				// When no time is stored, the current time is used instead.
				oTimeAddGastos.set(Preferencias.getLongPreference(
						"KEY_HORARIO_NOTIFICAR_ADD_GASTOS", DateTimeUtils.currentTimeMillis()));
				
				Time oTimeNotificarGastos = new Time();
				oTimeNotificarGastos.set(Preferencias.getLongPreference(
						"KEY_HORARIO_NOTIFICAR_GASTOS", DateTimeUtils.currentTimeMillis()));
				
				// Gated by the app-wide notification switch, while the add-spending reminder below
				// uses its own boolean key.
				if (App.getPreferencias().isEnableNotification())
					App.registerAlarmGastosService(context, oTimeNotificarGastos);
				
				if(Preferencias.getBooleanPreference("KEY_NOTIFICAR_ADD_GASTOS", false))
					App.registerAlarmAddGastosService(context, oTimeAddGastos);
				
				/*Registrando serviço de Backup Automático*/
				int intervalo = Preferencias.getIntPreference("OPTION_BACKUP_AUTO", 4);
				
				// Zero turns automatic backup off; an unset preference counts as 4.
				if(intervalo != 0)
					App.registerAlarmBackupService(context, intervalo);
				
				/*Registrando serviço de alerta de fechamento da fatura*/
				if(Preferencias.getBooleanPreference("CHK_LEMBRAR_FECHAMENTO_FATURA", false))
					App.registerAlarmFechamentoFaturaService(context);
				
				/*Registrando Serviço Gerador de Saldo*/
				if(!App.alarmAlreadyActive(context, new Intent(context, GerarSaldoReceiver.class)))
					App.registerAlarmGerarSaldoReceiver(context);
			}
			catch (Exception e) 
			{
			}
		}

	}

}
