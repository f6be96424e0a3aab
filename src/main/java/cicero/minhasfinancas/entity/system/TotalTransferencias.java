package cicero.minhasfinancas.entity.system;

/**
 * Adds incoming and outgoing amounts. Neither merge nor accumulate touches them, so they must be
 * set directly.
 */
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
}
