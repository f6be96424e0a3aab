/*
 * Settings screen for credit cards that keeps the reminder switches, their notification time and
 * the invoice navigation options in step with one another. onCreate reads the stored time into
 * horarioNotificacao and sets which rows are enabled. onPreferenceSelected reacts to taps: it
 * opens a time picker under request code 1, or fires, schedules or cancels the closing-invoice
 * alarm. onActivityResult takes the picked hour and minute back, stores them and reschedules. The
 * closing and due-date reminders share one alarm, so it is cancelled only when both are off.
 */
package cicero.minhasfinancas.activity.configuracao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.text.format.Time;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ShowDialogFragmentActivity_;
import cicero.minhasfinancas.activity.cartao_credito.ConfigurarOrdemCartoesActivity_;
import cicero.minhasfinancas.broadcast.NotificationFechamentoFaturaReceiver;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;

import com.pixplicity.easyprefs.library.Prefs;

import org.joda.time.DateTime;

public class ConfiguracoesCartoesCreditoActivity extends ConfiguracaoBaseActivity {

    /**
     * Holds the chosen notification time, so onCreate must run before onActivityResult or the
     * picker case read or change it. Later steps change only the hour and minute, so the date part
     * stays the one loaded in onCreate.
     */
    private Time horarioNotificacao;

    private Preference antecedenciaPreference;
    private Preference horarioNotificacaoPreference;
    private CheckBoxPreference navegacaoPendentesPreference;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed result that carries data is handled; request code 1 is the one the time
        // row uses when it opens the picker.
        if(resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if(requestCode == 1) {
                    horarioNotificacao.hour = data.getExtras().getInt("hour");
                    horarioNotificacao.minute = data.getExtras().getInt("minute");

                    // Formatting with %H:%M gives a zero-padded 24-hour time, so 9 h 5 min shows
                    // as 09:05.
                    horarioNotificacaoPreference.setTitle(getString(R.string.horario_notificacao) + " " + horarioNotificacao.format("%H:%M"));

                    // The whole timestamp is stored, not only the time of day; onCreate reads it
                    // back through Time.set.
                    Prefs.putLong("KEY_HORARIO_NOTIFICAR_VENC_CARTOES", horarioNotificacao.toMillis(false));

                    // Missing keys count as on because of the true defaults; when both reminders
                    // are off, nothing is scheduled or cancelled here.
                    if(Prefs.getBoolean("CHK_LEMBRAR_FECHAMENTO_FATURA", true) || Prefs.getBoolean("CHK_LEMBRAR_VENCIMENTO_FATURA", true))
                        BroadcastManager.getInstance().scheduleCreditCardClosingNotification(this, horarioNotificacao);
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        antecedenciaPreference               = findPreference("ANTECEDENCIA_VENC_CARTOES");
        navegacaoPendentesPreference         = (CheckBoxPreference) findPreference("CHK_NAVEGACAO_FATURAS_ATUAIS_PENDENTES");
        // The pending-invoices option can be used only while current-invoice navigation is stored
        // as on, and that setting is false by default.
        navegacaoPendentesPreference.setEnabled(Prefs.getBoolean("CHK_NAVEGACAO_FATURAS_ATUAIS", false));

        CheckBoxPreference lembrarVencimentoPreference = (CheckBoxPreference) findPreference("CHK_LEMBRAR_VENCIMENTO_FATURA");
        CheckBoxPreference lembrarFechamentoPreference = (CheckBoxPreference) findPreference("CHK_LEMBRAR_FECHAMENTO_FATURA");

        horarioNotificacaoPreference         = findPreference("KEY_HORARIO_NOTIFICAR_VENC_CARTOES");

        // Advance notice applies only to the due-date reminder, while the time row serves either
        // reminder.
        antecedenciaPreference.setEnabled(lembrarVencimentoPreference.isChecked());
        horarioNotificacaoPreference.setEnabled(lembrarVencimentoPreference.isChecked() || lembrarFechamentoPreference.isChecked());

        horarioNotificacao = new Time();
        // With no stored value the default is 09:00 today; seconds and milliseconds come from now,
        // so opening the screen at 14:37:22.500 gives 09:00:22.500.
        horarioNotificacao.set(Prefs.getLong("KEY_HORARIO_NOTIFICAR_VENC_CARTOES", DateTime.now().withHourOfDay(9).withMinuteOfHour(0).getMillis()));
        horarioNotificacaoPreference.setTitle(getString(R.string.horario_notificacao) + " " + horarioNotificacao.format("%H:%M"));
    }

    @Override
    protected void onPreferenceSelected(Preference preference, String key) {
        super.onPreferenceSelected(preference, key);

        // A switch on a null String throws NullPointerException, so key must not be null; keys
        // with no case do nothing beyond the base call.
        switch(key) {
            case "CHK_NAVEGACAO_FATURAS_ATUAIS":
                navegacaoPendentesPreference.setEnabled(Prefs.getBoolean("CHK_NAVEGACAO_FATURAS_ATUAIS", false));

                // Turning navigation off also clears the dependent option, both on screen and in
                // storage, so it is not left on while disabled.
                if(!navegacaoPendentesPreference.isEnabled()) {
                    navegacaoPendentesPreference.setChecked(false);
                    Prefs.putBoolean("CHK_NAVEGACAO_FATURAS_ATUAIS_PENDENTES", false);
                }
                break;

            case "KEY_HORARIO_NOTIFICAR_VENC_CARTOES":
                // Dialog type 0 is seeded with the current hour and minute; the answer comes back
                // in onActivityResult under request code 1.
                ShowDialogFragmentActivity_.intent(this).dialogType(0).hour(horarioNotificacao.hour).minute(horarioNotificacao.minute).startForResult(1);
                break;

            case "CHK_LEMBRAR_VENCIMENTO_FATURA":

                CheckBoxPreference lembrarVencimentoPreference2 = (CheckBoxPreference) preference;
                antecedenciaPreference.setEnabled(lembrarVencimentoPreference2.isChecked());
                // The tapped checkbox gives this reminder's state; the other reminder is read from
                // storage, where a missing key counts as on.
                horarioNotificacaoPreference.setEnabled(lembrarVencimentoPreference2.isChecked() || Prefs.getBoolean("CHK_LEMBRAR_FECHAMENTO_FATURA", true));

                if(lembrarVencimentoPreference2.isChecked()) {
                    // Turning a reminder on sends an explicit broadcast to the receiver right
                    // away, then schedules the alarm at the chosen time.
                    sendBroadcast(new Intent(this, NotificationFechamentoFaturaReceiver.class));

                    BroadcastManager.getInstance().scheduleCreditCardClosingNotification(this, horarioNotificacao);

                } else if(!Prefs.getBoolean("CHK_LEMBRAR_FECHAMENTO_FATURA", true)){

                    // The alarm is shared with the closing reminder, so it is cancelled only when
                    // that reminder is off too; otherwise it is left as it is.
                    BroadcastManager.getInstance().cancelAlarm(this, "RECEIVER_FECHAMENTO_FATURA", NotificationFechamentoFaturaReceiver.class);
                }

                break;

            case "CHK_LEMBRAR_FECHAMENTO_FATURA":

                CheckBoxPreference lembrarFechamentoPreference2 = (CheckBoxPreference) preference;
                // This follows the due-date case with the roles swapped; this reminder has no
                // advance-notice row to enable.
                horarioNotificacaoPreference.setEnabled(lembrarFechamentoPreference2.isChecked() || Prefs.getBoolean("CHK_LEMBRAR_VENCIMENTO_FATURA", true));

                if(lembrarFechamentoPreference2.isChecked()) {
                    sendBroadcast(new Intent(this, NotificationFechamentoFaturaReceiver.class));

                    BroadcastManager.getInstance().scheduleCreditCardClosingNotification(this, horarioNotificacao);

                } else if(!Prefs.getBoolean("CHK_LEMBRAR_VENCIMENTO_FATURA", true)){

                    BroadcastManager.getInstance().cancelAlarm(this, "RECEIVER_FECHAMENTO_FATURA", NotificationFechamentoFaturaReceiver.class);
                }

                break;

            case "KEY_CONFIGURAR_ORDEM":
                ConfigurarOrdemCartoesActivity_.createIntentBuilder(this).start();
                break;
        }

    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_CartaoCredito_Dark;
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_CartaoCredito;
    }

    @Override
    protected int getTitleRes() {
        return R.string.cartoes;
    }

    @Override
    protected int getPreferencesRes() {
        return R.xml.configuracao_cartoes;
    }

    @Override
    protected String getScreenName() {
        return "ConfiguracoesCartoesCreditoActivity";
    }
}
