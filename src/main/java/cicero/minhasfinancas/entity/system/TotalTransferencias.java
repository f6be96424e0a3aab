/*
 * Totals for transfers. It reuses the three status counts and the code list inherited from
 * TotalFinancas under transfer names, and adds its own incoming and outgoing amounts, effected and
 * pending, plus per-account amounts. Each alias and its base accessor read or write the same
 * field, so either name may be used.
 */
package cicero.minhasfinancas.entity.system;

public class TotalTransferencias extends TotalFinancas {
    private double amountIn;
    private double amountOut;
    
    public double getAmountOut() {
        return amountOut;
    }

    public double getAmountIn() {
        return amountIn;
    }
    
    public void setAmountOut(double amountOut) {
        this.amountOut = amountOut;
    }

    public void setAmountIn(double amountIn) {
        this.amountIn = amountIn;
    }

    // Totals the transfer list fills under these names.

    public int getQtdVencidas() {
        // getQtdVencidas reads countVariable, which accumulate raises for isVencida, and
        // getQtdVenceHoje reads countFixed, which it raises for isProximo.
        return getCountVariable();
    }

    public void setQtdVencidas(int value) {
        setCountVariable(value);
    }

    public int getQtdVenceHoje() {
        return getCountFixed();
    }

    public void setQtdVenceHoje(int value) {
        setCountFixed(value);
    }

    /**
     * Reads the countOther bucket, so getCountTotal on this object sums all three Qtd values.
     */
    public int getQtdPendentes() {
        return getCountOther();
    }

    public void setQtdPendentes(int value) {
        setCountOther(value);
    }

    public double getTotalSaida() {
        return getAmountOut();
    }

    public void setTotalSaida(double value) {
        setAmountOut(value);
    }

    public double getTotalEntrada() {
        return getAmountIn();
    }

    public void setTotalEntrada(double value) {
        setAmountIn(value);
    }

    /**
     * These four fields exist only in this class; merge and accumulate do not touch them.
     */
    private double totalSaidaPendente;

    public double getTotalSaidaPendente() {
        return totalSaidaPendente;
    }

    public void setTotalSaidaPendente(double value) {
        this.totalSaidaPendente = value;
    }

    private double totalEntradaPendente;

    public double getTotalEntradaPendente() {
        return totalEntradaPendente;
    }

    public void setTotalEntradaPendente(double value) {
        this.totalEntradaPendente = value;
    }

    private double totalSaidaConta;

    public double getTotalSaidaConta() {
        return totalSaidaConta;
    }

    public void setTotalSaidaConta(double value) {
        this.totalSaidaConta = value;
    }

    private double totalEntradaConta;

    public double getTotalEntradaConta() {
        return totalEntradaConta;
    }

    public void setTotalEntradaConta(double value) {
        this.totalEntradaConta = value;
    }

    /**
     * Codes of the account types seen, kept in the same list as the other totals' ids.
     */
    public java.util.List<Integer> getCodigosTipoConta() {
        // Same list object as getCategoryIds and getIconIds, so codes added through any of them
        // appear in all three.
        return getCategoryIds();
    }

    /**
     * The English names delegate through the Portuguese ones to the same fields.
     */
    public double getIncoming() {
        return getTotalEntrada();
    }

    public double getIncomingPending() {
        return getTotalEntradaPendente();
    }

    public double getOutgoing() {
        return getTotalSaida();
    }

    public double getOutgoingPending() {
        return getTotalSaidaPendente();
    }
}
