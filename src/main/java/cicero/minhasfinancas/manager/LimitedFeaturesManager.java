/*
 * Caches how many accounts and credit cards the current profile has, for limit checks: at least
 * one card, and five accounts as the account limit. The counts are reloaded through the Contas and
 * CartoesCredito DAL classes when local broadcasts about saved, deleted or archived items arrive,
 * or when refresh/refreshLimits is called. Every refresh is skipped until DatabaseUpdater reports
 * the database updated, so the counts keep their previous values, zero at first.
 */
package cicero.minhasfinancas.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.data.DatabaseUpdater;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class LimitedFeaturesManager {
    private int accountCount;
    private int creditCardCount;

    private static LimitedFeaturesManager instance;

    /**
     * The receiver is registered with LocalBroadcastManager using the application instance and is
     * never unregistered here, so it lives as long as the singleton.
     */
    private LimitedFeaturesManager() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_CARTAO_CREDITO_SALVO");
        intentFilter.addAction("BROADCAST_CARTAO_CREDITO_EXCLUIDO");
        intentFilter.addAction("BROADCAST_CARTAO_CREDITO_ARQUIVADO_RESTAURADO");
        intentFilter.addAction("BROADCAST_CONTA_SALVA");
        intentFilter.addAction("BROADCAST_CONTA_EXCLUIDA");

        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            private void handleAction(Intent intent) {
                // Card actions reload only the card count and account actions only the account
                // count; any other action does nothing.
                switch (intent.getAction()) {
                    case "BROADCAST_CARTAO_CREDITO_SALVO":
                    case "BROADCAST_CARTAO_CREDITO_EXCLUIDO":
                    case "BROADCAST_CARTAO_CREDITO_ARQUIVADO_RESTAURADO":
                        refreshCreditCardCount();
                        break;
                    case "BROADCAST_CONTA_SALVA":
                    case "BROADCAST_CONTA_EXCLUIDA":
                        refreshAccountCount();
                        break;
                }
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null)
                    return;
                // Each broadcast starts a new thread, keeping the database query off the thread
                // that delivers the broadcast, as the @WorkerThread methods require.
                new Thread(() -> handleAction(intent)).start();
            }
        };

        LocalBroadcastManager.getInstance(App.getInstance()).registerReceiver(broadcastReceiver, intentFilter);
    }

    public static LimitedFeaturesManager getInstance() {
        // The whole check runs under the class lock, so the receiver is registered at most once.
        synchronized (LimitedFeaturesManager.class) {
            if (instance == null)
                instance = new LimitedFeaturesManager();
            return instance;
        }
    }

    public int getCreditCardCount() {
        return creditCardCount;
    }

    public int getAccountCount() {
        return accountCount;
    }

    public boolean hasCreditCards() {
        // True for one or more cards.
        return getCreditCardCount() >= 1;
    }

    public boolean hasReachedAccountLimit() {
        // Five or more accounts counts as the limit: 4 gives false, 5 gives true.
        return getAccountCount() >= 5;
    }

    @WorkerThread
    public void refreshLimits() {
        if (!DatabaseUpdater.isDatabaseUpdated())
            return;
        refreshAccountCount();
        refreshCreditCardCount();
    }

    @WorkerThread
    public void refreshCreditCardCount() {
        if (!DatabaseUpdater.isDatabaseUpdated())
            return;
        CartoesCredito cartoesCredito = new CartoesCredito();
        try {
            // Counted for ProfileManager's current profile id; on an exception the previous count
            // is kept and the DAL is still disposed.
            creditCardCount = cartoesCredito.countCards(ProfileManager.getInstance().getProfileId());
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            cartoesCredito.dispose();
        }
    }

    @WorkerThread
    public void refreshAccountCount() {
        if (!DatabaseUpdater.isDatabaseUpdated())
            return;
        Contas contas = new Contas();
        try {
            accountCount = contas.countByProfile(ProfileManager.getInstance().getProfileId());
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            contas.dispose();
        }
    }

    @WorkerThread
    public void refresh() {
        // Alias of refreshLimits.
        refreshLimits();
    }
}
