package cicero.minhasfinancas.entity.system;

import cicero.minhasfinancas.entity.Conta;

/**
 * Suggestion that carries a second Conta, beside whatever Suggestion itself holds.
 */
public class TransferenciaSuggestion extends Suggestion {

    private Conta account2;

    public Conta getToAccount() {
        return account2;
    }

    public void setToAccount(Conta toAccount) {
        this.account2 = toAccount;
    }
}
