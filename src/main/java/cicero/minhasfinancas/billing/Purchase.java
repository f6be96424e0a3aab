/*
 * Immutable record of one purchase: SKU, order id, token and purchase state, all set once in the
 * constructor.
 */
package cicero.minhasfinancas.billing;

/**
 * Compra registrada na cobrança antiga.
 */
public class Purchase {

    private final String mSku;
    private final String mOrderId;
    private final String mToken;
    private final int mPurchaseState;

    /**
     * Values are stored as given; nothing checks that the state is one of 0, 1 or 2.
     */
    public Purchase(String sku, String orderId, String token, int purchaseState) {
        mSku = sku;
        mOrderId = orderId;
        mToken = token;
        mPurchaseState = purchaseState;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getToken() {
        return mToken;
    }

    /** 0 comprado, 1 cancelado, 2 reembolsado. */
    public int getPurchaseState() {
        return mPurchaseState;
    }
}
