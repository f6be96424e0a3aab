/*
 * Holds purchases keyed by SKU. For an unknown SKU, getPurchase returns null and hasPurchase
 * returns false.
 */
package cicero.minhasfinancas.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Compras do usuário encontradas na consulta à cobrança antiga.
 */
public class Inventory {

    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    /**
     * A second purchase with the same SKU replaces the first. The method is package-private, so
     * only billing classes fill the map.
     */
    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
