package cicero.minhasfinancas.manager.broadcast;

import java.util.ArrayList;

/**
 * Pairs a callback with an optional tag used by the delivery filter.
 */
public class BroadcastsManagerReceiver {
    BroadcastsManagerCallback callback;
    /**
     * Tag responsável por identificar qual view iniciou a execução da ação. Por exemplo:
     * caso a aplicação possua dois calendários, eles terão o mesmo receiver porém,
     * não deve ser executado o mesmo para os dois, mas apenas o que foi disparado.
     */
    String tag = null;

    public BroadcastsManagerReceiver() {
        new ArrayList<>();
    }
}
