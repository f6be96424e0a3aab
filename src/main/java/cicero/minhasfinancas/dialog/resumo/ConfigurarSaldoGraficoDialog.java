/*
 * Shows the summary and chart settings in a bottom sheet and saves them back to Prefs.
 * onCustomViewReady binds every control, fills it from its Prefs key (or that key's default),
 * gates the two budget options, and then links the chart-period radio to the day-label radio.
 * onDismiss writes every control back to the same keys, posts a BlurBalancePrefEvent and sends a
 * transaction-saved broadcast so other screens refresh. onDismiss reads the fields that
 * onCustomViewReady assigns, so the view must be ready before dismissal.
 */
package cicero.minhasfinancas.dialog.resumo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.events.resumo.BlurBalancePrefEvent;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import com.pixplicity.easyprefs.library.Prefs;

import org.greenrobot.eventbus.EventBus;

public class ConfigurarSaldoGraficoDialog extends BottomSheetDialogFragmentBase {

    /**
     * Assigned in onCustomViewReady and read again in onDismiss; null until the custom view is
     * ready.
     */
    private CheckBox checkExibirGrafico,
            checkOfuscarSaldo,
            checkPorcentagem,
            checkConsiderarSaldoInicial,
            checkAcumularSaldo,
            checkApenasVariaveis,
            checkConsiderarOrcReceitas,
            checkConsiderarOrcDespesas;

    private RadioGroup radioTipoGrafico,
            radioTipoData,
            radioDiaLabel;

    private Spinner spinnerExibirComSaldo;

    /**
     * Passes the title string and the layout; the remaining resource slots receive -1 and there is
     * no result receiver.
     */
    public static ConfigurarSaldoGraficoDialog newInstance() {
        Bundle args = BottomSheetDialogFragmentBase.createArguments(
                R.string.configurar_grafico_saldo,
                -1, R.layout.dialog_configurar_saldo_grafico,
                -1, -1, null);
        
        ConfigurarSaldoGraficoDialog dialog = new ConfigurarSaldoGraficoDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void onCustomViewReady(View view, Bundle arguments) {
        super.onCustomViewReady(view, arguments);

        checkExibirGrafico = (CheckBox) findCustomView(R.id.checkGrafico);
        checkOfuscarSaldo = (CheckBox) findCustomView(R.id.checkSegurarSaldoOfuscar);
        checkConsiderarSaldoInicial = (CheckBox) findCustomView(R.id.checkConsiderarSaldoInicial);
        checkPorcentagem = (CheckBox) findCustomView(R.id.checkPorcentagem);
        checkAcumularSaldo = (CheckBox) findCustomView(R.id.checkAcumularSaldo);
        checkApenasVariaveis = (CheckBox) findCustomView(R.id.checkApenasVariaveis);
        radioTipoGrafico = (RadioGroup) findCustomView(R.id.radioTipoGrafico);
        radioTipoData = (RadioGroup) findCustomView(R.id.radioTipoData);
        radioDiaLabel = (RadioGroup) findCustomView(R.id.radioGraficoDiaLabel);
        spinnerExibirComSaldo = (Spinner) findCustomView(R.id.spinnerExibirComSaldo);
        checkConsiderarOrcReceitas = (CheckBox) findCustomView(R.id.checkConsiderarOrcReceitas);
        checkConsiderarOrcDespesas = (CheckBox) findCustomView(R.id.checkConsiderarOrcDespesas);

        // The second argument is the value used when the key was never saved, so on first use the
        // chart, initial balance and accumulation options start checked and the rest unchecked.
        checkOfuscarSaldo.setChecked(Prefs.getBoolean("resumo_ofuscar_saldo", false));
        checkExibirGrafico.setChecked(Prefs.getBoolean("resumo_exibir_grafico", true));
        checkPorcentagem.setChecked(Prefs.getBoolean("resumo_exibir_saldo_perc", false));
        checkConsiderarSaldoInicial.setChecked(Prefs.getBoolean("resumo_considerar_saldo_inicial", true));
        checkAcumularSaldo.setChecked(Prefs.getBoolean("resumo_acumular_saldo", true));
        // This key must be spelled exactly as in the matching write in onDismiss, or the saved
        // value is never read back.
        checkApenasVariaveis.setChecked(Prefs.getBoolean("resumo_apenas_variveis", false));
        checkConsiderarOrcReceitas.setChecked(Prefs.getBoolean("resumo_orc_receitas_saldo_previsto", false));
        checkConsiderarOrcDespesas.setChecked(Prefs.getBoolean("resumo_orc_despesas_saldo_previsto", false));

        // Each two-option radio group is stored as one boolean: true selects the first option
        // shown here, false the second.
        radioTipoGrafico.check(Prefs.getBoolean("resumo_semana_atual", false)
                ? R.id.radioSemanaAtual
                : R.id.radioUltimos7Dias);

        radioTipoData.check(Prefs.getBoolean("resumo_data_lancamento", true)
                ? R.id.radioDataLancamento
                : R.id.radioDataVencimento);

        radioDiaLabel.check(Prefs.getBoolean("resumo_grafico_label_dia_mes", true)
                ? R.id.radioDiasMes
                : R.id.radioDiasSemana);

        // The spinner choice is stored as its item position, with the first entry (0) as the
        // default.
        spinnerExibirComSaldo.setSelection(Prefs.getInt("resumo_exibir_com_saldo", 0));

        // When FeaturesAccess.hasLocalStateAccess() is false, the two budget options cannot be
        // changed.
        boolean premium = FeaturesAccess.hasLocalStateAccess();
        checkConsiderarOrcReceitas.setEnabled(premium);
        checkConsiderarOrcDespesas.setEnabled(premium);
        // Unchecking them means onDismiss writes false for both keys, which replaces any true
        // saved earlier.
        if (!premium) {
            checkConsiderarOrcReceitas.setChecked(false);
            checkConsiderarOrcDespesas.setChecked(false);
        }

        // The listener is attached only after the saved values are restored, so the check() call
        // above cannot overwrite the restored day label.
        radioTipoGrafico.setOnCheckedChangeListener((group, checkedId) ->
                onTipoGraficoChecked(group, checkedId));
    }

    /**
     * Keeps the label in step with the period: choosing current week selects weekday labels, and
     * any other choice (last 7 days) selects day-of-month labels.
     */
    private void onTipoGraficoChecked(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radioSemanaAtual) {
            radioDiaLabel.check(R.id.radioDiasSemana);
        } else {
            radioDiaLabel.check(R.id.radioDiasMes);
        }
    }

    /**
     * Settings are saved on every dismissal, whether or not the user changed anything.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        Prefs.putBoolean("resumo_ofuscar_saldo", checkOfuscarSaldo.isChecked());
        Prefs.putBoolean("resumo_exibir_grafico", checkExibirGrafico.isChecked());
        Prefs.putBoolean("resumo_orc_receitas_saldo_previsto", checkConsiderarOrcReceitas.isChecked());
        Prefs.putBoolean("resumo_orc_despesas_saldo_previsto", checkConsiderarOrcDespesas.isChecked());

        Prefs.putBoolean("resumo_exibir_saldo_perc", checkPorcentagem.isChecked());
        Prefs.putBoolean("resumo_considerar_saldo_inicial", checkConsiderarSaldoInicial.isChecked());
        Prefs.putBoolean("resumo_acumular_saldo", checkAcumularSaldo.isChecked());
        Prefs.putBoolean("resumo_apenas_variveis", checkApenasVariaveis.isChecked());

        // A group with nothing checked returns -1 from getCheckedRadioButtonId, so its key is
        // saved as false.
        Prefs.putBoolean("resumo_data_lancamento", radioTipoData.getCheckedRadioButtonId() == R.id.radioDataLancamento);
        Prefs.putBoolean("resumo_semana_atual", radioTipoGrafico.getCheckedRadioButtonId() == R.id.radioSemanaAtual);
        Prefs.putBoolean("resumo_grafico_label_dia_mes", radioDiaLabel.getCheckedRadioButtonId() == R.id.radioDiasMes);
        Prefs.putInt("resumo_exibir_com_saldo", spinnerExibirComSaldo.getSelectedItemPosition());

        // Listeners receive the new obscure setting directly, and the broadcast with a null
        // transaction makes other screens reload with the new preferences.
        EventBus.getDefault().post(new BlurBalancePrefEvent(checkOfuscarSaldo.isChecked()));
        BroadcastManager.getInstance().sendTransactionSaved(null);
    }
}
