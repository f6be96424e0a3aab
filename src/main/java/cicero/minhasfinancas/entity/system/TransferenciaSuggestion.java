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

    // Other names the callers use for the members above and inherited ones.

    public void setDescricao(String descricao) {
        setDescription(descricao);
    }

    public void setValor(double valor) {
        setAmount(valor);
    }

    public void setTipo(char tipo) {
        setKind(tipo);
    }

    public void setContaDe(Conta conta) {
        setAccount(conta);
    }

    public void setContaPara(Conta conta) {
        setAccount2(conta);
    }

    public Conta getAccount1() {
        return getAccount();
    }

    public char getType() {
        return getKind();
    }

    public double getValue() {
        return getAmount();
    }
}
