package cicero.minhasfinancas.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * ResultReceiverIon é uma extensão da classe ResultReceiver, porém com suporte a funções lambda.
 */
@SuppressLint("ParcelCreator")
public class ResultReceiverIon extends ResultReceiver {
    private Bundle extras;
    private OnResultReceiverListener listener;
    /**
     * Counts every construction. It is static and never decremented or read here.
     */
    private static int instanceCount = 0;

    public ResultReceiverIon(Bundle extras, OnResultReceiverListener listener) {
        this(null, extras, listener);
    }

    public OnResultReceiverListener getListener() {
        return listener;
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * Interface para escutar as mensagens do ResultReceiver
     * @see ResultReceiver
     * */
    public interface OnResultReceiverListener {
        /**
         * @param resultCode Na verdade, o resultCode é o status code dado.
         * @param isSuccess  true se o resultCode for RESULT_OK (-1).
         */
        void onResultReceived(ResultReceiverIon receiver, int resultCode, Bundle resultData, boolean isSuccess);
    }


    /**
     * The listener runs on the Handler given to the constructor. With a null Handler, the
     * ResultReceiver contract delivers on whatever thread calls send().
     */
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (listener != null) {
            // isSuccess is true only for RESULT_OK (-1). Every other code, RESULT_CANCELED
            // included, counts as failure.
            listener.onResultReceived(this, resultCode, resultData, resultCode == Activity.RESULT_OK);
        }
    }

    /**
     * Without a listener every result is dropped.
     */
    public ResultReceiverIon() {
        this(null, null, null);
    }

    public ResultReceiverIon(OnResultReceiverListener listener) {
        this(null, listener);
    }

    /**
     * Cria uma nova instância de ResultReceiver para enviar os resultados para os objetos ouvintes.
     *
     * @param extras encapsula dados adicionais.
     * @param listener recebe os resultados.
     */
    public ResultReceiverIon(Handler h, Bundle extras, OnResultReceiverListener listener) {
        super(h);
        this.listener = listener;
        this.extras = extras;
        ++instanceCount;
    }
}
