/*
 * Serializable receipt line item; quantity is a primitive double, while prices and discount are
 * nullable Double values.
 */
package cicero.minhasfinancas.util.finances.nfce;

import java.io.Serializable;
import java.util.Date;

public class CupomItem implements Serializable {
    public String description;
    public Date date;
    public Double unitPrice;
    public Double totalPrice;
    public double quantity;
    public Double discount;
}
