package cicero.minhasfinancas.entity;

import android.text.TextUtils;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.base.Transacao;
import cicero.minhasfinancas.util.UIUtils;

import com.google.gson.annotations.Expose;

/**
 * Transfer between two accounts, with only the account ids and the charges expense id marked with
 * Expose.
 */
public class Transferencia extends Transacao {

    @Expose
    private long idContaOrigem;
    @Expose
    private long idContaDestino;
    @Expose
    private Long idDespEncargos;
    private String observacao;
    private String numeroDocumento;
    private double valorTransferido;
    private Conta contaOrigem;
    private Conta contaDestino;

    public Conta getContaDestino() {
        return contaDestino;
    }

    public Conta getContaOrigem() {
        return contaOrigem;
    }

    public String getNumeroDocumento() {
        return numeroDocumento;
    }

    public String getObservacao() {
        return observacao;
    }

    public double getValorTransferido() {
        return valorTransferido;
    }

    public long getIdContaDestino() {
        return idContaDestino;
    }

    public long getIdContaOrigem() {
        return idContaOrigem;
    }

    public Long getIdDespEncargos() {
        return idDespEncargos;
    }

    public void setContaDestino(Conta contaDestino) {
        // The id is kept in sync with the account object, and -1 is used when the account is null.
        this.contaDestino = contaDestino;
        if (contaDestino != null)
            setIdContaDestino(contaDestino.getId());
        else
            setIdContaDestino(-1L);
    }

    public void setContaOrigem(Conta contaOrigem) {
        // Same rule as for the destination account: a null account sets the id to -1.
        this.contaOrigem = contaOrigem;
        if (contaOrigem != null)
            setIdContaOrigem(contaOrigem.getId());
        else
            setIdContaOrigem(-1L);
    }

    public void setNumeroDocumento(String numeroDocumento) {
        this.numeroDocumento = numeroDocumento;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setValorTransferido(double valorTransferido) {
        this.valorTransferido = valorTransferido;
    }

    public void setIdContaDestino(long idContaDestino) {
        this.idContaDestino = idContaDestino;
    }

    public void setIdContaOrigem(long idContaOrigem) {
        this.idContaOrigem = idContaOrigem;
    }

    public void setIdDespEncargos(Long idDespEncargos) {
        this.idDespEncargos = idDespEncargos;
    }

    @Override
    public void setDescricao(String descricao) {
        // An empty description is replaced with the default transfer text from the resources.
        super.setDescricao(TextUtils.isEmpty(descricao) ? UIUtils.getString2(R.string.transferencia) : descricao);
    }

    @Override
    public String getPreferenciaAntecedencia() {
        // Key of the preference that holds the advance notice for transfers.
        return "ANTECEDENCIA_TRANSF";
    }
}
