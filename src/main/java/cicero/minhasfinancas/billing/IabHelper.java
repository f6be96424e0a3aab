/*
 * Looks up the store's billing service and reports the outcome to listeners, but every path of
 * startSetup ends with a billing-unavailable IabResult and leaves mSetupDone false. As a result,
 * queryInventoryAsync answers with a failure and an empty Inventory. Both calls post their
 * listener callback through mHandler, so the result arrives after the call has returned, on the
 * main thread. After dispose, any later startSetup or queryInventoryAsync throws
 * IllegalStateException. getResponseDesc is shared with IabResult, which appends its text to every
 * message.
 */
package cicero.minhasfinancas.billing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * Cobrança antiga (In-app Billing v3), usada pela versão antiga da tela inicial.
 *
 * Ela fala com o serviço de cobrança da loja ("com.android.vending.billing.InAppBillingService.BIND").
 * Este build não traz a interface desse serviço, e sem o serviço não há como consultar compras:
 * a preparação informa que a cobrança não está disponível e nenhuma compra é encontrada.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    private static final String TAG = "IabHelper";

    private final Context mContext;
    private final String mSignatureBase64;
    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    private boolean mDisposed = false;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread even when setup or the
     * query is started from another thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // Only the application context is kept, not the one passed in, so holding the helper does
        // not hold an activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Procura o serviço de cobrança da loja. Sem ele (ou sem a interface para falar com ele) o
     * resultado é "cobrança indisponível".
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // This only queries for services in that package that answer the bind action. Nothing is
        // bound; the list only decides which message is reported.
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        // Example: no matching service gives "Billing service unavailable on device.", while one
        // or more gives the interface message. Both end with response code 3.
        String message = (services == null || services.isEmpty())
                ? "Billing service unavailable on device."
                : "Billing service interface not available.";
        logDebug(message);
        mSetupDone = false;
        final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, message);
        // A null listener gets nothing. Otherwise the callback is queued rather than run inline,
        // so the caller returns first.
        if (listener != null) mHandler.post(() -> listener.onIabSetupFinished(result));
    }

    /** Consulta as compras; sem a cobrança preparada, o resultado é uma falha sem compras. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        // The inventory is empty in both branches; only the result code and message differ.
        final IabResult result = mSetupDone
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.")
                : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "IAB helper is not set up.");
        final Inventory inventory = new Inventory();
        if (listener != null) mHandler.post(() -> listener.onQueryInventoryFinished(result, inventory));
    }

    public void dispose() {
        mSetupDone = false;
        mDisposed = true;
    }

    /**
     * A code with no case falls to the default, e.g. 7 gives "7:Unknown".
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "OK";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "Billing Unavailable";
            case IABHELPER_BAD_RESPONSE: return "Bad response received";
            default: return code + ":Unknown";
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
