/*
 * Turns the statement-view checkboxes saved through the Prefs library into a FiltroExtrato, and
 * derives per-type preference keys. Each filter flag comes from one boolean key, with a fixed
 * default used when that key was never written.
 */
package cicero.minhasfinancas.util;

import cicero.minhasfinancas.dialog.DialogConfigurarExtrato;
import cicero.minhasfinancas.entity.filtro.FiltroExtrato;

import com.pixplicity.easyprefs.library.Prefs;

public class ExtratoPreferences {

    public static FiltroExtrato buildFiltroFromPrefs(final DialogConfigurarExtrato.TipoExtrato tipo) {
        FiltroExtrato filtro = new FiltroExtrato();
        // The daily-invoice flag is set only for CARTAO_CREDITO statements; other types keep
        // whatever default FiltroExtrato gives it.
        if (tipo == DialogConfigurarExtrato.TipoExtrato.CARTAO_CREDITO)
            filtro.setShowDailyInvoice(Prefs.getBoolean(
                    "checkInfoFaturaDiaria", true));
        // These reads use the plain keys rather than the per-type form from keyWithTipo, so every
        // statement type shares them.
        filtro.setAlphabeticalOrder(Prefs.getBoolean(
                "checkOrdemAlfabetica", false));
        filtro.setDescendingDateOrder(Prefs.getBoolean(
                "checkOrdemDataDesc", true));
        filtro.setShowDailyCreditTotal(Prefs.getBoolean(
                "checkExibirTotalCreditoDiario", false));
        filtro.setShowDailyDebitTotal(Prefs.getBoolean(
                "checkExibirTotalDebitoDiario", false));
        filtro.setShowPaidEntries(Prefs.getBoolean(
                "checkExibirEfetivadas", true));
        filtro.setShowPendingEntries(Prefs.getBoolean(
                "checkExibirPendentes", true));
        filtro.setIncludeOpeningBalance(Prefs.getBoolean(
                "checkConsiderarSaldoInicial", true));
        filtro.setGroupCardExpenses(Prefs.getBoolean(
                "checkAgruparDespesasCartao", true));
        filtro.setIncludeNonSummedTransactions(Prefs.getBoolean(
                "checkConsiderarTransacoesNaoSomadas", false));
        filtro.setShowScheduled(Prefs.getBoolean(
                "checkListarApenasSomadasAoTotal", false));
        return filtro;
    }

    public static String keyWithTipo(String key, final DialogConfigurarExtrato.TipoExtrato tipo) {
        // A null type leaves the key unchanged. Otherwise the type's string form is appended after
        // an underscore, so "checkOrdemAlfabetica" with CARTAO_CREDITO gives
        // "checkOrdemAlfabetica_CARTAO_CREDITO" when the enum keeps its default toString.
        return (tipo == null) ? key : (key + "_" + tipo);
    }

    public static String getKey(String key, final DialogConfigurarExtrato.TipoExtrato tipo) {
        return keyWithTipo(key, tipo);
    }
}
