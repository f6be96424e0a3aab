/*
 * Serializable holder of a parsed receipt: its key, registration number, store, issue date, total
 * and discount, plus its item list, description and url.
 */
package cicero.minhasfinancas.util.finances.nfce;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Cupom implements Serializable {
    public String accessKey;
    public String registrationNumber;
    public String storeName;
    public Date issueDate;
    public Double totalValue;
    public Double discountValue;

    public ArrayList<CupomItem> items;
    public String description;
    public String url;
}
