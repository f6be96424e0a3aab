/*
 * Expense settings screen that manages two timed reminders and travel mode. Each reminder has a
 * checkbox, a time row and a Time field. onCreate loads the stored times with defaults, and each
 * time row opens a picker under request code 1 or 2. onActivityResult stores the picked time, then
 * schedules or cancels the matching alarm according to its checkbox. Checking travel mode opens a
 * setup screen under request code 4, and any answer other than OK unchecks it again. Changes to
 * the expense order in shared preferences are announced through the transaction-saved broadcast.
 */
package cicero.minhasfinancas.activity.configuracao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.text.format.Time;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ShowDialogFragmentActivity_;
import cicero.minhasfinancas.broadcast.NotificationAddDespesaReceiver;
import cicero.minhasfinancas.broadcast.NotificationExpensesReceiver;
import cicero.minhasfinancas.constants.Emojis;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.pixplicity.easyprefs.library.Prefs;

import org.joda.time.DateTime;

public class ConfiguracoesDespesaActivity extends ConfiguracaoBaseActivity {

    private CheckBoxPreference modoViagemPreference;
    private CheckBoxPreference notificacaoDespesasPreference;
    private CheckBoxPreference notificarAddGastosPreference;
    private Preference antecedenciaPreference;
    private Preference horarioNotificacaoGastosPreference;
    private Preference horarioAddGastosPreference;

    /**
     * Picked times for the due-expense warning and the add-expense reminder; onCreate fills both
     * before any picker or result reads them. Later steps change only hour and minute, so the date
     * stays the one loaded at startup.
     */
    private Time horarioGastos;
    private Time horarioAddGastos;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Request 1 comes from the due-expense time row. The new time is stored as a full
                // timestamp, and the alarm is rescheduled if its checkbox is on or cancelled if
                // not.
                if(requestCode == 1) {

                    horarioGastos.hour = data.getExtras().getInt("hour");
                    horarioGastos.minute = data.getExtras().getInt("minute");

                    horarioNotificacaoGastosPreference.setTitle(getString(R.string.horario_aviso_despesas_vencer) + " " + horarioGastos.format("%H:%M"));

                    Prefs.putLong("KEY_HORARIO_NOTIFICAR_GASTOS", horarioGastos.toMillis(false));

                    if (notificacaoDespesasPreference.isChecked())
                        BroadcastManager.getInstance().scheduleExpensesNotification(this, horarioGastos);
                    else
                        BroadcastManager.getInstance().cancelAlarm(this, "NOTIFY_EXPENSES", NotificationExpensesReceiver.class);

                } else if(requestCode == 2) {

                    // Request 2 comes from the add-expense reminder row and follows the same steps
                    // with its own key, title and alarm.
                    horarioAddGastos.hour = data.getExtras().getInt("hour");
                    horarioAddGastos.minute = data.getExtras().getInt("minute");

                    horarioAddGastosPreference.setTitle(getString(R.string.horario_lembrete_adicionar_despesas) + " " + horarioAddGastos.format("%H:%M"));

                    Prefs.putLong("KEY_HORARIO_NOTIFICAR_ADD_GASTOS", horarioAddGastos.toMillis(false));

                    if (notificarAddGastosPreference.isChecked())
                        BroadcastManager.getInstance().scheduleAddExpenseReminder(this, horarioAddGastos);
                    else
                        BroadcastManager.getInstance().cancelAlarm(this, "RECEIVER_LEMBRETE_ADD_GASTOS", NotificationAddDespesaReceiver.class);

                }
            }
        }

        // This check sits outside the result and data guards, so a cancelled or empty travel-mode
        // setup also reaches the else branch, which unchecks the option and stores false.
        if(requestCode == 4) {
            // Only a confirmed setup keeps travel mode on and shows the short confirmation.
            if(resultCode == Activity.RESULT_OK) {
                Snackbar.make(getRootView(), Emojis.appendEmojis(getString(R.string.modo_viagem_ativo), 9992), Snackbar.LENGTH_SHORT).show();
            } else {
                modoViagemPreference.setChecked(false);
                Prefs.putBoolean("CHK_MODO_VIAGEM", false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        modoViagemPreference                 = (CheckBoxPreference) findPreference("CHK_MODO_VIAGEM");

        notificacaoDespesasPreference        = (CheckBoxPreference) findPreference("CHK_NOTIFICACAO_DESPESAS");
        antecedenciaPreference               = findPreference("ANTECEDENCIA_DESPESAS");
        horarioNotificacaoGastosPreference   = findPreference("KEY_HORARIO_NOTIFICAR_GASTOS");

        notificarAddGastosPreference       = (CheckBoxPreference) findPreference("KEY_NOTIFICAR_ADD_GASTOS");
        horarioAddGastosPreference         = findPreference("KEY_HORARIO_NOTIFICAR_ADD_GASTOS");

        // The advance-notice and time rows can be used only while their reminder is checked.
        antecedenciaPreference.setEnabled(notificacaoDespesasPreference.isChecked());
        horarioNotificacaoGastosPreference.setEnabled(notificacaoDespesasPreference.isChecked());

        horarioAddGastosPreference.setEnabled(notificarAddGastosPreference.isChecked());

        horarioAddGastos = new Time();
        // Defaults are 20:00 for the add-expense reminder and 09:00 for the due-expense warning,
        // both today, with seconds and milliseconds taken from now.
        horarioAddGastos.set(Prefs.getLong("KEY_HORARIO_NOTIFICAR_ADD_GASTOS", DateTime.now().withHourOfDay(20).withMinuteOfHour(0).getMillis()));

        horarioGastos = new Time();
        horarioGastos.set(Prefs.getLong("KEY_HORARIO_NOTIFICAR_GASTOS", DateTime.now().withHourOfDay(9).withMinuteOfHour(0).getMillis()));

        // As on the card and income screens, the titles show the stored times when the screen opens.
        horarioNotificacaoGastosPreference.setTitle(getString(R.string.horario_aviso_despesas_vencer) + " " + horarioGastos.format("%H:%M"));
        horarioAddGastosPreference.setTitle(getString(R.string.horario_lembrete_adicionar_despesas) + " " + horarioAddGastos.format("%H:%M"));
    }

    @Override
    protected void onPreferenceSelected(Preference preference, String key) {
        super.onPreferenceSelected(preference, key);

        switch(key) {
            case "CHK_NOTIFICACAO_DESPESAS":
                // Toggling a reminder enables its rows and then either schedules its alarm at the
                // stored time or cancels it by its name and receiver class.
                CheckBoxPreference notificarDespesasCheckBox = (CheckBoxPreference) preference;
                antecedenciaPreference.setEnabled(notificarDespesasCheckBox.isChecked());
                horarioNotificacaoGastosPreference.setEnabled(notificarDespesasCheckBox.isChecked());

                if (notificarDespesasCheckBox.isChecked())
                    BroadcastManager.getInstance().scheduleExpensesNotification(this, horarioGastos);
                else
                    BroadcastManager.getInstance().cancelAlarm(this, "NOTIFY_EXPENSES", NotificationExpensesReceiver.class);
                break;

            case "KEY_NOTIFICAR_ADD_GASTOS":

                CheckBoxPreference lembreteAddGastosCheckBox = (CheckBoxPreference) preference;
                horarioAddGastosPreference.setEnabled(lembreteAddGastosCheckBox.isChecked());

                if (lembreteAddGastosCheckBox.isChecked())
                    BroadcastManager.getInstance().scheduleAddExpenseReminder(this, horarioAddGastos);
                else
                    BroadcastManager.getInstance().cancelAlarm(this, "RECEIVER_LEMBRETE_ADD_GASTOS", NotificationAddDespesaReceiver.class);
                break;


            case "KEY_HORARIO_NOTIFICAR_GASTOS":
                // The picker is seeded with the current time; request codes 1 and 2 tell
                // onActivityResult which reminder to update.
                ShowDialogFragmentActivity_.intent(this).dialogType(0).hour(horarioGastos.hour).minute(horarioGastos.minute).startForResult(1);

                break;

            case "KEY_HORARIO_NOTIFICAR_ADD_GASTOS":
                ShowDialogFragmentActivity_.intent(this).dialogType(0).hour(horarioAddGastos.hour).minute(horarioAddGastos.minute).startForResult(2);
                break;

            case "CHK_MODO_VIAGEM":
                // Only checking opens the setup; unchecking does nothing more here.
                if(modoViagemPreference.isChecked())
                    ShowConfigurarModoViagemActivity_.intentBuilder(this).startForResult(4);

                break;

        }


    }

    /**
     * Called for changes to any key, but only ORDEM_DESPESAS triggers the transaction-saved
     * broadcast, which is sent with null.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The order is written when it is chosen from the list, after the row's click.
        if ("ORDEM_DESPESAS".equals(key))
            BroadcastManager.getInstance().sendTransactionSaved(null);
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Despesas_Dark;
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Despesas;
    }

    @Override
    protected int getTitleRes() {
        return R.string.despesas;
    }

    @Override
    protected int getPreferencesRes() {
        return R.xml.configuracao_despesas;
    }

    @Override
    protected String getScreenName() {
        return "ConfiguracoesDespesaActivity";
    }
}
