/*
 * Connects a screen to Google Play Billing through the nested BillingManager, which the activity
 * creates and starts in onCreate and shuts down in onDestroy. BillingManager is the listener for
 * both the connection and purchase updates. It reports everything by calling the activity's empty
 * hook methods, which subclasses override as needed. When setup succeeds it fires the setup and
 * ready hooks, asks the screen for its products and then queries owned in-app purchases. When
 * setup fails it reports the error and still posts queryInAppProducts. Purchases that come back OK
 * are recorded in FeaturesAccess before the screen hears of them.
 */
package cicero.minhasfinancas.activity.base;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cicero.minhasfinancas.util.security.FeaturesAccess;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tela com acesso às compras do app (Google Play Billing). A conexão é aberta em onCreate;
 * quando fica pronta, as compras do usuário são consultadas e entregues em
 * {@link #onPurchases(List)}. O resultado de uma compra feita na tela chega em
 * {@link #onPurchasesResult(List, boolean, boolean)}.
 */
public abstract class BillingBaseActivity extends BaseActivity {

    /**
     * Created in onCreate and null before that, which is why onDestroy checks it.
     */
    private BillingManager billingManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager keeps this activity to call its hooks, so its connection is ended in
        // onDestroy along with the screen.
        billingManager = new BillingManager(this);
        billingManager.startServiceConnection();
    }

    @Override
    public void onDestroy() {
        if (billingManager != null) {
            // The Play connection is ended before the activity's own teardown runs.
            billingManager.destroy();
        }
        super.onDestroy();
    }

    public BillingManager getBillingManager() {
        return billingManager;
    }

    /* ******************************************************************************
     * Callbacks das compras
     * ******************************************************************************/

    /**
     * Compras já feitas pelo usuário, consultadas depois que a conexão ficou pronta
     */
    public void onPurchases(List<Purchase> purchases) {
    }

    /**
     * Resultado de uma compra feita na tela
     *
     * @param success        a compra foi concluída
     * @param premiumVersion com a compra, a versão completa ficou liberada
     */
    public void onPurchasesResult(List<Purchase> purchases, boolean success, boolean premiumVersion) {
    }

    /**
     * Called with every setup result, successful or not, before the hooks for the success or
     * failure case.
     */
    public void onBillingSetupFinished(BillingResult billingResult) {
    }

    public void onBillingClientSetupFinished() {
    }

    public void onBillingReady() {
    }

    public void onBillingSuccess(BillingResult billingResult) {
    }

    public void onBillingError(BillingResult billingResult) {
    }

    public void onBillingError(String message, BillingResult billingResult) {
    }

    public void onBillingServiceDisconnected(BillingResult billingResult) {
    }

    public void onConsumeFinished(String purchaseToken, BillingResult billingResult) {
    }

    public void onPurchaseConsumed(String purchaseToken, BillingResult billingResult) {
    }

    /**
     * Chamado quando a conexão fica pronta, para a tela consultar os produtos que mostra
     */
    public void loadProducts() {
    }

    public void queryInAppProducts() {
    }

    /**
     * Conexão com o Google Play Billing usada pelas telas de compra
     */
    public static class BillingManager implements PurchasesUpdatedListener {

        private static final String TAG = "BillingManager";

        /**
         * Every callback goes to this activity; a manager is built for one screen and holds that
         * screen for its whole life.
         */
        private final BillingBaseActivity activity;
        private BillingClient billingClient;
        /**
         * True only between a successful setup and a disconnect or destroy; queryPurchases does
         * nothing while it is false.
         */
        private boolean serviceConnected;
        /**
         * -1 means setup has not answered yet; after that the field holds the setup response code.
         */
        private int billingClientResponseCode = -1;

        public BillingManager(@NonNull BillingBaseActivity activity) {
            this.activity = activity;
            // This manager is the purchase listener, so purchase results arrive in
            // onPurchasesUpdated; pending purchases are allowed.
            this.billingClient = BillingClient.newBuilder(activity)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }

        public void startServiceConnection() {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    // The code is stored first so getBillingClientResponseCode already shows this
                    // result inside the hooks called below.
                    billingClientResponseCode = billingResult.getResponseCode();
                    activity.onBillingSetupFinished(billingResult);

                    // On OK the order matters: the connection is marked first, then the setup
                    // hooks run, then the screen asks for products, and last come owned purchases,
                    // since queryPurchases needs serviceConnected already true.
                    if (billingClientResponseCode == BillingClient.BillingResponseCode.OK) {
                        serviceConnected = true;
                        activity.onBillingClientSetupFinished();
                        activity.onBillingReady();
                        activity.loadProducts();
                        activity.queryInAppProducts();
                        queryPurchases();
                    } else {
                        Log.w(TAG, "Billing indisponível: " + billingResult.getDebugMessage());
                        activity.onBillingError(billingResult);
                        activity.onBillingError(billingResult.getDebugMessage(), billingResult);
                        // The product screens still ask for their products once the screen is
                        // built: with no store they get none and show why (LojaRecursosActivity
                        // shows the "billing unavailable" message).
                        new android.os.Handler(android.os.Looper.getMainLooper()).post(activity::queryInAppProducts);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // After a disconnect, queryPurchases stays off until startServiceConnection
                    // succeeds again.
                    serviceConnected = false;
                    // The library's disconnect callback carries no result, so one is built with
                    // SERVICE_DISCONNECTED for the hook.
                    activity.onBillingServiceDisconnected(BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
                            .build());
                }
            });
        }

        /**
         * Código da última resposta da conexão (BillingClient.BillingResponseCode);
         * -1 enquanto a conexão não respondeu
         */
        public int getBillingClientResponseCode() {
            return billingClientResponseCode;
        }

        public void queryPurchases() {
            // Returns without a query before setup succeeds or after a disconnect; the success
            // path of setup calls it once the connection is marked.
            if (!serviceConnected) {
                return;
            }
            // Only in-app items are queried, not subscriptions.
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The purchases are recorded before the switch to the UI thread, so feature
                    // access is updated even when the screen's hook does nothing.
                    FeaturesAccess.recordPurchases(purchases);
                    activity.runOnUiThread(() -> activity.onPurchases(purchases));
                } else {
                    activity.runOnUiThread(() -> activity.onBillingError(billingResult));
                }
            });
        }

        /**
         * Results go straight to the caller's listener, not through any activity hook.
         */
        public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(itemType)
                    .build();
            billingClient.querySkuDetailsAsync(params, listener);
        }

        /**
         * Another name for querySkuDetailsAsync, with the same behaviour.
         */
        public void querySkuDetails(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
            querySkuDetailsAsync(itemType, skuList, listener);
        }

        public void initiatePurchaseFlow(SkuDetails skuDetails) {
            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            // launchBillingFlow only reports whether the purchase screen could open; the outcome
            // of the purchase arrives later in onPurchasesUpdated.
            BillingResult result = billingClient.launchBillingFlow(activity, params);
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                activity.onBillingError(result);
            }
        }

        public void doPurchase(SkuDetails skuDetails) {
            initiatePurchaseFlow(skuDetails);
        }

        public void consumePurchase(String purchaseToken) {
            ConsumeParams params = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            // onConsumeFinished runs for every result, then exactly one of onPurchaseConsumed or
            // onBillingError; all three run on the UI thread.
            billingClient.consumeAsync(params, (billingResult, token) -> activity.runOnUiThread(() -> {
                activity.onConsumeFinished(token, billingResult);
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    activity.onPurchaseConsumed(token, billingResult);
                } else {
                    activity.onBillingError(billingResult);
                }
            }));
        }

        public void acknowledgePurchase(String purchaseToken) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            // Success is reported through onBillingSuccess, since no hook exists just for
            // acknowledgements.
            billingClient.acknowledgePurchase(params, billingResult -> activity.runOnUiThread(() -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    activity.onBillingSuccess(billingResult);
                } else {
                    activity.onBillingError(billingResult);
                }
            }));
        }

        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
            // The library may pass null, so an empty list keeps the hooks free of null checks.
            List<Purchase> list = purchases != null ? purchases : new ArrayList<>();
            boolean success = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
            // A user cancel counts as neither success nor error: only onPurchasesResult runs, with
            // success false.
            if (!success && billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
                activity.onBillingError(billingResult);
            }
            if (success) FeaturesAccess.recordPurchases(list);
            // premiumVersion is true only when the purchase is OK and FeaturesAccess reports pro
            // enabled after recording this list. For example, an OK result whose recorded
            // purchases leave isProEnabled false gives success true and premiumVersion false.
            activity.onPurchasesResult(list, success, success && FeaturesAccess.isProEnabled());
        }

        public void destroy() {
            // endConnection is called only on a ready client, but the flag is cleared either way,
            // so later queryPurchases calls return early.
            if (billingClient != null && billingClient.isReady()) {
                billingClient.endConnection();
            }
            serviceConnected = false;
        }
    }
}
