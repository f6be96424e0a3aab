/*
 * Sends the app's in-process notifications through the AndroidX LocalBroadcastManager, so only
 * receivers registered in this process for the same action string get them. Callers fetch the
 * shared instance with getInstance and call one notify method per event. Each method builds an
 * Intent whose action is one of the public constants and attaches its payload under fixed extra
 * keys. Receivers must register for the same constant and read the extras by the same keys:
 * "value", "inicio" and "fim", or "tag".
 */
package cicero.minhasfinancas.manager;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cicero.minhasfinancas.App;

import java.io.Serializable;
import java.util.Date;

public class BroadcastManager {

    public static final String BROADCAST_TRANSACAO_SALVA = "BROADCAST_TRANSACAO_SALVA";
    public static final String BROADCAST_TRANSACAO_EXCLUIDA = "BROADCAST_TRANSACAO_EXCLUIDA";
    public static final String BROADCAST_CONFIG_ABA_CHANGED = "BROADCAST_CONFIG_ABA_CHANGED";
    public static final String BROADCAST_RANGE_DATE_CHANGED = "BROADCAST_RANGE_DATE_CHANGED";
    public static final String BROADCAST_PROCESS_FINISHED = "BROADCAST_PROCESS_FINISHED";
    private static BroadcastManager broadcastsManager = null;

    private BroadcastManager() {}

    /**
     * Creates the instance on the first call; later calls return the stored one once the field is
     * set.
     */
    public static BroadcastManager getInstance(){
        if(broadcastsManager == null) {
            synchronized (BroadcastManager.class) {
                broadcastsManager = new BroadcastManager();
            }
        }
        return broadcastsManager;
    }

    public void notifyTransacaoSalva(Serializable value){
        Intent intent = new Intent(BroadcastManager.BROADCAST_TRANSACAO_SALVA);
        intent.putExtra("value", value);
        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
    }

    public void notifyTransacaoExcluida(Serializable value){
        Intent intent = new Intent(BroadcastManager.BROADCAST_TRANSACAO_EXCLUIDA);
        intent.putExtra("value", value);
        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
    }

    /**
     * Both dates go in through the Serializable overload of putExtra, so receivers read them back
     * with getSerializableExtra.
     */
    public void notifyRangeChanged(Date inicio, Date fim){
        Intent intent = new Intent(BroadcastManager.BROADCAST_RANGE_DATE_CHANGED);
        intent.putExtra("inicio", inicio);
        intent.putExtra("fim", fim);
        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
    }

    /**
     * Carries no extras; the action alone signals the change.
     */
    public void notifyConfigAbaChanged(){
        Intent intent = new Intent(BroadcastManager.BROADCAST_CONFIG_ABA_CHANGED);
        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
    }

    public void notifyProcessFinished(String tag){
        Intent intent = new Intent(BroadcastManager.BROADCAST_PROCESS_FINISHED);
        intent.putExtra("tag", tag);
        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
    }
}
