/*
 * Base for transaction detail screens. In onCreate it registers for the transaction-saved,
 * transaction-deleted, account-saved and account-deleted local broadcasts, which BaseRootActivity
 * delivers to onBroadcastReceived and removes in onDestroy. It also sends the analytics screen
 * name through getNomeTela.
 */
package cicero.minhasfinancas.activity.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

/**
 * Tela de detalhes de uma transação (receita, despesa, transferência). Recebe os broadcasts de
 * transação e conta salvas ou excluídas em {@link #onBroadcastReceived(android.content.Intent)},
 * para a tela recarregar a transação mostrada.
 */
public abstract class TransacaoBaseActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing any actions replaces the two default transaction actions, so those have to be
        // listed here next to the account actions.
        registerBroadcastReceiver("BROADCAST_TRANSACAO_SALVA", "BROADCAST_TRANSACAO_EXCLUIDA",
                "BROADCAST_CONTA_SALVA", "BROADCAST_CONTA_EXCLUIDA");
    }

    /**
     * Nome da tela para o analytics
     */
    protected String getNomeTela() {
        return getClass().getSimpleName();
    }

    @Override
    protected String getScreenName() {
        // Subclasses change the analytics name by overriding getNomeTela rather than
        // getScreenName.
        return getNomeTela();
    }

    /**
     * Gerenciador de fragments usado pelos utilitários de transação para abrir seus diálogos
     */
    public FragmentManager getTransacaoListener() {
        return getSupportFragmentManager();
    }
}
