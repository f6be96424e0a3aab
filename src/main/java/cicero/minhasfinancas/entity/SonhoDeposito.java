/*
 * Records one deposit toward a savings goal: the amount, date, note, the goal's numeric id and
 * document id, an origin id, and a monthly flag. setFixo is a second name for the monthly flag.
 */
package cicero.minhasfinancas.entity;

import cicero.minhasfinancas.entity.base.EntityBase;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class SonhoDeposito extends EntityBase {
    @Expose
    private Date data;
    @Expose
    private double valor;
    @Expose
    private String observacao;
    @Expose
    private long idSonho;
    private long idOrigem;
    @Expose
    private boolean mensal;
    @Expose
    private String sonhoDocumentId;

    public Date getData() {
        return data;
    }

    public long getIdOrigem() {
        return idOrigem;
    }

    public long getIdSonho() {
        return idSonho;
    }

    public String getObservacao() {
        return observacao;
    }

    public String getSonhoDocumentId() {
        return sonhoDocumentId;
    }

    public double getValor() {
        return valor;
    }

    public boolean isMensal() {
        return mensal;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public void setIdOrigem(long idOrigem) {
        this.idOrigem = idOrigem;
    }

    public void setIdSonho(long idSonho) {
        this.idSonho = idSonho;
    }

    public void setMensal(boolean mensal) {
        this.mensal = mensal;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setSonhoDocumentId(String sonhoDocumentId) {
        this.sonhoDocumentId = sonhoDocumentId;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    /**
     * Writes the same field as setMensal.
     */
    public void setFixo(boolean fixo) {
        setMensal(fixo);
    }
}
