/*
 * A suggestion that also carries a destination account, stored and returned unchanged.
 */
package cicero.minhasfinancas.entity.system;

import cicero.minhasfinancas.entity.Conta;

public class TransferenciaSuggestion extends Suggestion {

    private Conta toAccount;

    public Conta getToAccount() {
        return toAccount;
    }

    public void setToAccount(Conta toAccount) {
        this.toAccount = toAccount;
    }
}
