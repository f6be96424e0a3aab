/*
 * Income settings screen: deposit notifications on or off, their lead time, and the time of day.
 * The time field holds the chosen hour and minute. It is loaded from Prefs in onCreate, updated
 * from the picker result with request code 1 and saved back as milliseconds. Enabling
 * notifications schedules the alarm through BroadcastManager with that time and reports pending
 * incomes at once; disabling cancels the NOTIFY_DEPOSITOS alarm. Changing the income order sends a
 * transaction-saved broadcast, and the screen uses the income styles for both themes.
 */
package cicero.minhasfinancas.activity.configuracao;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.text.format.Time;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ShowDialogFragmentActivity_;
import cicero.minhasfinancas.broadcast.NotificationReceitaReceiver;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.finances.ReceitaUtilities;

import com.pixplicity.easyprefs.library.Prefs;

import org.joda.time.DateTime;

public class ConfiguracoesReceitasActivity extends ConfiguracaoBaseActivity {
    private CheckBoxPreference notificacaoDepositosPref;
    private Preference antecedenciaPref;
    private Preference horarioNotificacaoPref;
    /**
     * Only hour and minute are changed or shown here; the date part comes from the stored
     * milliseconds.
     */
    private Time time;

    @Override
    protected int getTitleRes() { return R.string.receitas; }

    @Override
    protected int getPreferencesRes() {
        return R.xml.configuracao_receitas;
    }

    @Override
    protected String getScreenName() {
        return "ConfiguracoesReceitasActivity";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // See which child activity is calling us back.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    // The picker opened with dialogType 0 returns hour and minute extras. The code
                    // assumes getExtras is non-null.
                    time.hour = data.getExtras().getInt("hour");
                    time.minute = data.getExtras().getInt("minute");

                    // time.format with %H:%M gives 24-hour text, for example 07:05.
                    horarioNotificacaoPref.setTitle(getString(R.string.horario_notificacao) + " " + time.format("%H:%M"));

                    // The whole Time is stored as epoch milliseconds, date included, and is read
                    // back by the next onCreate.
                    Prefs.putLong("KEY_HORARIO_NOTIFICAR_DEPOSITOS", time.toMillis(false));

                    // A new time is scheduled only while notifications are on; otherwise any
                    // pending alarm is cancelled.
                    if (notificacaoDepositosPref.isChecked()) {
                        BroadcastManager.getInstance().scheduleIncomeNotification(this, time);
                    } else{
                        BroadcastManager.getInstance().cancelAlarm(this, "NOTIFY_DEPOSITOS", NotificationReceitaReceiver.class);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        notificacaoDepositosPref = (CheckBoxPreference)findPreference("CHK_NOTIFICACAO_DEPOSITOS");
        antecedenciaPref = findPreference("ANTECEDENCIA_DEPOSITOS");
        horarioNotificacaoPref = findPreference("KEY_HORARIO_NOTIFICACAO");

        // Lead time and time of day follow the stored checkbox state when the screen opens.
        antecedenciaPref.setEnabled(notificacaoDepositosPref.isChecked());
        horarioNotificacaoPref.setEnabled(notificacaoDepositosPref.isChecked());

        time = new Time();
        // The default keeps today's date and the current seconds and milliseconds. For example, at
        // 14:37:12.500 it becomes today 09:00:12.500, shown as 09:00.
        time.set(Prefs.getLong("KEY_HORARIO_NOTIFICAR_DEPOSITOS", DateTime.now().withHourOfDay(9).withMinuteOfHour(0).getMillis()));

        horarioNotificacaoPref.setTitle(getString(R.string.horario_notificacao) + " " + time.format("%H:%M"));
    }

    @Override
    protected void onPreferenceSelected(Preference preference, String key) {
        super.onPreferenceSelected(preference, key);

        switch (key){
            case "CHK_NOTIFICACAO_DEPOSITOS":
                CheckBoxPreference checkBoxPreference = (CheckBoxPreference)preference;

                // The clicked checkbox's state drives both dependent entries and the alarm in one
                // step.
                antecedenciaPref.setEnabled(checkBoxPreference.isChecked());
                horarioNotificacaoPref.setEnabled(checkBoxPreference.isChecked());

                if (checkBoxPreference.isChecked()){
                    BroadcastManager.getInstance().scheduleIncomeNotification(this, time);

                    // Pending incomes are reported right after scheduling, instead of waiting for
                    // the first alarm.
                    ReceitaUtilities.notifyPendingReceitas(this);
                } else{
                    BroadcastManager.getInstance().cancelAlarm(this, "NOTIFY_DEPOSITOS", NotificationReceitaReceiver.class);
                }
                break;
            case "KEY_HORARIO_NOTIFICACAO":
                // The current hour and minute are passed so the picker opens at the saved value;
                // its answer arrives in onActivityResult with code 1.
                ShowDialogFragmentActivity_.intent(this)
                        .dialogType(0)
                        .hour(time.hour)
                        .minute(time.minute)
                        .startForResult(1);
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changing the income order (written when chosen from the list) sends a transaction-saved
        // broadcast so that lists reload.
        if ("ORDEM_RECEITAS".equals(key))
            BroadcastManager.getInstance().sendTransactionSaved(null);
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Receitas_Dark;
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Receitas;
    }
}
