/*
 * Bottom-sheet dialog that edits the statement display options and reports them back as a
 * FiltroExtrato. When the view is ready it fills a set of checkboxes from stored preferences.
 * While the user toggles, it keeps the "list only summed" box and the "consider non-summed" box
 * mutually exclusive. On dismissal it writes every box to Prefs and into a new filter, which
 * travels back inside the arguments bundle before sendPositiveResult fires. The checkbox fields
 * are assigned only in onCustomViewReady, so onDismiss depends on that step having run first.
 */
package cicero.minhasfinancas.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.filtro.FiltroExtrato;
import cicero.minhasfinancas.util.ExtratoPreferences;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.UIUtils;

import com.pixplicity.easyprefs.library.Prefs;

import java.io.Serializable;

public class DialogConfigurarExtrato extends BottomSheetDialogFragmentBase {

    /**
     * One field per checkbox in the layout; each is read from and written to a preference key
     * named after its view id, e.g. checkOrdemAlfabetica.
     */
    private CheckBox ordemAlfabeticaCheck, infoFaturaDiariaCheck, ordemDataDescCheck, ordenarDataEfetivacaoCheck,
            exibirTotalCreditoDiarioCheck, exibirTotalDebitoDiarioCheck, exibirEfetivadasCheck,
            exibirPendentesCheck,
            considerarSaldoInicialCheck, considerarTransacoesNaoSomadasCheck, listarApenasSomadasCheck,
            agruparDespesasCartaoCheck;

    // Listing only summed transactions rules out considering the non-summed ones
    private void updateConsiderarTransacoesState(CompoundButton buttonView, boolean isChecked) {
        // Checking unchecks the dependent box before disabling it, so it can't be saved checked
        // while greyed out; unchecking only re-enables it and leaves it unchecked.
        if (isChecked) {
            considerarTransacoesNaoSomadasCheck.setChecked(false);
        }
        considerarTransacoesNaoSomadasCheck.setEnabled(!isChecked);
    }

    /**
     * Builds the sheet title as the configure-statement label plus " - " plus the type label. Any
     * type other than GERAL or CONTA, that is CARTAO_CREDITO, falls through to the cards label.
     * The message and both button arguments are passed as null.
     */
    public static DialogConfigurarExtrato newInstance(
            TipoExtrato tipoExtrato,
            ResultReceiverIon resultReceiverIon) {

        String tipo = UIUtils.getString(R.string.configurar_extrato) + " - " + (
                tipoExtrato == TipoExtrato.GERAL ?
                        UIUtils.getString(R.string.geral)
                        : tipoExtrato == TipoExtrato.CONTA ?
                        UIUtils.getString(R.string.contas)
                        :
                        UIUtils.getString(R.string.cartoes)
        );

        Bundle args = BottomSheetDialogFragmentBase.createArgumentsFromStrings(tipo,
                null,
                R.layout.dialog_configurar_extrato,
                null, null, resultReceiverIon);

        // The type is stored so onCustomViewReady can choose which boxes to hide for it.
        args.putSerializable("tipoExtrato", tipoExtrato);

        DialogConfigurarExtrato dialogConfigurarExtrato = new DialogConfigurarExtrato();
        dialogConfigurarExtrato.setArguments(args);
        return dialogConfigurarExtrato;
    }

    @Override
    protected void onCustomViewReady(View customView, Bundle savedInstanceState) {
        super.onCustomViewReady(customView, savedInstanceState);

        infoFaturaDiariaCheck = (CheckBox) findViewById(R.id.checkInfoFaturaDiaria);
        ordenarDataEfetivacaoCheck = (CheckBox) findViewById(R.id.checkOrdenarDataEfetivacao);
        ordemAlfabeticaCheck = (CheckBox) findViewById(R.id.checkOrdemAlfabetica);
        ordemDataDescCheck = (CheckBox) findViewById(R.id.checkOrdemDataDesc);
        exibirTotalCreditoDiarioCheck = (CheckBox) findViewById(R.id.checkExibirTotalCreditoDiario);
        exibirTotalDebitoDiarioCheck = (CheckBox) findViewById(R.id.checkExibirTotalDebitoDiario);
        exibirEfetivadasCheck = (CheckBox) findViewById(R.id.checkExibirEfetivadas);
        exibirPendentesCheck = (CheckBox) findViewById(R.id.checkExibirPendentes);
        considerarSaldoInicialCheck = (CheckBox) findViewById(R.id.checkConsiderarSaldoInicial);
        considerarTransacoesNaoSomadasCheck = (CheckBox) findViewById(R.id.checkConsiderarTransacoesNaoSomadas);
        listarApenasSomadasCheck = (CheckBox) findViewById(R.id.checkListarApenasSomadasAoTotal);
        agruparDespesasCartaoCheck = (CheckBox) findViewById(R.id.checkAgruparDespesasCartao);

        // Registered before the saved values are restored below. Restoring
        // listarApenasSomadasCheck as checked therefore runs the listener, which unchecks and
        // disables considerarTransacoesNaoSomadasCheck even if its stored value was true, because
        // that box is restored first.
        listarApenasSomadasCheck.setOnCheckedChangeListener(this::updateConsiderarTransacoesState);
        // The effective-date ordering box is always hidden, yet its checked state is still saved
        // on dismissal.
        ordenarDataEfetivacaoCheck.setVisibility(View.GONE);

        // Credit-card statements hide the balance and summed-transaction options, while the other
        // two types hide only the daily invoice box. Hidden boxes keep their restored values and
        // are still written back.
        if ((TipoExtrato) savedInstanceState.getSerializable("tipoExtrato") == TipoExtrato.CARTAO_CREDITO) {
            agruparDespesasCartaoCheck.setVisibility(View.GONE);
            considerarSaldoInicialCheck.setVisibility(View.GONE);
            considerarTransacoesNaoSomadasCheck.setVisibility(View.GONE);
            listarApenasSomadasCheck.setVisibility(View.GONE);
        } else {
            infoFaturaDiariaCheck.setVisibility(View.GONE);
        }

        // The filter is rebuilt from stored preferences with a null type, matching the null type
        // used for every key written in onDismiss.
        FiltroExtrato filtroExtrato = ExtratoPreferences.buildFiltroFromPrefs(null);

        // The daily invoice flag is read straight from Prefs with a default of true, so on first
        // use that box starts checked.
        infoFaturaDiariaCheck.setChecked(Prefs.getBoolean(
                ExtratoPreferences.keyWithTipo("checkInfoFaturaDiaria", null), true));

        ordemAlfabeticaCheck.setChecked(filtroExtrato.isAlphabeticalOrder());
        ordemDataDescCheck.setChecked(filtroExtrato.isDescendingDateOrder());
        exibirTotalCreditoDiarioCheck.setChecked(filtroExtrato.isShowDailyCreditTotal());
        exibirTotalDebitoDiarioCheck.setChecked(filtroExtrato.isShowDailyDebitTotal());
        exibirEfetivadasCheck.setChecked(filtroExtrato.isShowPaidEntries());
        exibirPendentesCheck.setChecked(filtroExtrato.isShowPendingEntries());
        considerarSaldoInicialCheck.setChecked(filtroExtrato.isIncludeOpeningBalance());
        considerarTransacoesNaoSomadasCheck.setChecked(filtroExtrato.isIncludeNonSummedTransactions());
        listarApenasSomadasCheck.setChecked(filtroExtrato.isShowRecurringScheduled());
        agruparDespesasCartaoCheck.setChecked(filtroExtrato.isGroupCardExpenses());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // A new filter is built from the current box states instead of editing the one loaded when
        // the view opened.
        FiltroExtrato filtroExtrato = new FiltroExtrato();
        filtroExtrato.setShowDailyInvoice(infoFaturaDiariaCheck.isChecked());
        filtroExtrato.setShowFuture(ordenarDataEfetivacaoCheck.isChecked());
        filtroExtrato.setAlphabeticalOrder(ordemAlfabeticaCheck.isChecked());
        filtroExtrato.setDescendingDateOrder(ordemDataDescCheck.isChecked());
        filtroExtrato.setShowDailyCreditTotal(exibirTotalCreditoDiarioCheck.isChecked());
        filtroExtrato.setShowDailyDebitTotal(exibirTotalDebitoDiarioCheck.isChecked());
        filtroExtrato.setShowPaidEntries(exibirEfetivadasCheck.isChecked());
        filtroExtrato.setShowPendingEntries(exibirPendentesCheck.isChecked());
        filtroExtrato.setIncludeOpeningBalance(considerarSaldoInicialCheck.isChecked());
        filtroExtrato.setIncludeNonSummedTransactions(considerarTransacoesNaoSomadasCheck.isChecked());
        filtroExtrato.setShowScheduled(listarApenasSomadasCheck.isChecked());
        filtroExtrato.setGroupCardExpenses(agruparDespesasCartaoCheck.isChecked());

        // Keys use the same checkbox names and null type as the read side, so the next opening
        // restores exactly what is written here.
        String keyInfoFatura = ExtratoPreferences.keyWithTipo("checkInfoFaturaDiaria", null);
        String keyOrdemAlfab = ExtratoPreferences.keyWithTipo("checkOrdemAlfabetica", null);
        String keyDataEfetiv = ExtratoPreferences.keyWithTipo("checkOrdenarDataEfetivacao", null);
        String keyOrdemData = ExtratoPreferences.keyWithTipo("checkOrdemDataDesc", null);
        String keyExibirCredit = ExtratoPreferences.keyWithTipo("checkExibirTotalCreditoDiario", null);
        String keyExibirDebit = ExtratoPreferences.keyWithTipo("checkExibirTotalDebitoDiario", null);
        String keyExibirEfetiv = ExtratoPreferences.keyWithTipo("checkExibirEfetivadas", null);
        String keyExibirPendent = ExtratoPreferences.keyWithTipo("checkExibirPendentes", null);
        String keyConsideraSaldo = ExtratoPreferences.keyWithTipo("checkConsiderarSaldoInicial", null);
        String keyConsiderarNaoSomadas = ExtratoPreferences.keyWithTipo("checkConsiderarTransacoesNaoSomadas", null);
        String keyListarApenasSomadas = ExtratoPreferences.keyWithTipo("checkListarApenasSomadasAoTotal", null);
        String keyAgruparDespesas = ExtratoPreferences.keyWithTipo("checkAgruparDespesasCartao", null);

        Prefs.putBoolean(keyInfoFatura, infoFaturaDiariaCheck.isChecked());
        Prefs.putBoolean(keyOrdemAlfab, ordemAlfabeticaCheck.isChecked());
        Prefs.putBoolean(keyDataEfetiv, ordenarDataEfetivacaoCheck.isChecked());
        Prefs.putBoolean(keyOrdemData, ordemDataDescCheck.isChecked());
        Prefs.putBoolean(keyExibirCredit, exibirTotalCreditoDiarioCheck.isChecked());
        Prefs.putBoolean(keyExibirDebit, exibirTotalDebitoDiarioCheck.isChecked());
        Prefs.putBoolean(keyExibirEfetiv, exibirEfetivadasCheck.isChecked());
        Prefs.putBoolean(keyExibirPendent, exibirPendentesCheck.isChecked());
        Prefs.putBoolean(keyConsideraSaldo, considerarSaldoInicialCheck.isChecked());
        Prefs.putBoolean(keyConsiderarNaoSomadas, considerarTransacoesNaoSomadasCheck.isChecked());
        Prefs.putBoolean(keyListarApenasSomadas, listarApenasSomadasCheck.isChecked());
        Prefs.putBoolean(keyAgruparDespesas, agruparDespesasCartaoCheck.isChecked());

        // Any data bundle already in the arguments is kept, and only its "filtro" entry is added
        // or replaced; a new bundle is made when none exists.
        Bundle data = getArguments().getBundle("result_receiver_data_key");
        if (data == null) data = new Bundle();
        data.putSerializable("filtro", filtroExtrato);
        getArguments().putBundle("result_receiver_data_key", data);

        // The result is reported as positive on every dismissal, however the sheet was closed.
        sendPositiveResult();
    }

    /**
     * Statement kind that picks the title label and which boxes are shown.
     */
    public enum TipoExtrato implements Serializable {
        GERAL, CONTA, CARTAO_CREDITO
    }
}
