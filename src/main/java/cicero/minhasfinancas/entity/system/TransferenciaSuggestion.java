package cicero.minhasfinancas.entity.system;

import cicero.minhasfinancas.entity.Conta;

/**
 * Suggestion that carries a second Conta, beside whatever Suggestion itself holds.
 */
public class TransferenciaSuggestion extends Suggestion {

    private Conta account2;

    public Conta getAccount2() {
        return account2;
    }

    public void setAccount2(Conta account2) {
        this.account2 = account2;
    }
}
