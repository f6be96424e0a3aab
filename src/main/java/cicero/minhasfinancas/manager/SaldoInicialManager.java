/*
 * Keeps an in-memory map from month dates to balances. getInitialBalances returns the live map, so
 * changes made through it are seen by getSaldoInicial, which reads the entry for the month before
 * the one the app has selected.
 */
package cicero.minhasfinancas.manager;

import java.util.Date;
import java.util.HashMap;

public class SaldoInicialManager {
    private static SaldoInicialManager instance;
    /**
     * Starts empty and is emptied by clearBalances.
     */
    private HashMap<java.util.Date, Double> initialBalances = new HashMap<>();

    private SaldoInicialManager() {

    }

    public static SaldoInicialManager getInstance() {
        if (instance == null) {
            synchronized (SaldoInicialManager.class) {
                instance = new SaldoInicialManager();
            }
        }
        return instance;
    }

    public void clearBalances() {
        initialBalances.clear();
    }

    public HashMap<java.util.Date, Double> getInitialBalances() {
        return initialBalances;
    }

    public HashMap<java.util.Date, Double> getSaldosIniciais() {
        return getInitialBalances();
    }

    /** Saldo inicial do mês selecionado (o saldo final do mês anterior), 0 se ainda não calculado. */
    public double getSaldoInicial() {
        // The key is the selected month minus one converted to a Date, so a lookup only hits an
        // entry stored under an equal Date.
        java.util.Date mesAnterior = cicero.minhasfinancas.App.getInstance().getSelectedMonth().minusMonths(1).toDate();
        Double saldo = initialBalances.get(mesAnterior);
        // A missing entry yields 0.0 rather than null.
        return saldo != null ? saldo : 0.0;
    }
}
