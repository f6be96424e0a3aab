/*
 * Represents a savings goal (sonho) with a target amount, starting balance, icon, color and dates.
 * The current value adds the deposits total, which is set from outside, to the starting balance.
 * The remaining amount and the completion percentage are both derived from that current value.
 */
package cicero.minhasfinancas.entity;

import cicero.minhasfinancas.entity.base.EntityBase;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class Sonho extends EntityBase {
    @Expose
    private Date expectativa;
    @Expose
    private String descricao;
    @Expose
    private double meta;
    /**
     * New goals start with icon 770.
     */
    @Expose
    private int iconId = 770;
    @Expose
    private boolean realizado;
    @Expose
    private String motivacao;
    @Expose
    private Date dataRealizado;
    @Expose
    private int color;
    @Expose
    private Date dataCadastro;
    @Expose
    private double saldoInicial;
    private long idVinculado;
    private double valorDepositos;

    public void setValorDepositos(double valorDepositos) {
        this.valorDepositos = valorDepositos;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setExpectativa(Date expectativa) {
        this.expectativa = expectativa;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setIdVinculado(long idVinculado) {
        this.idVinculado = idVinculado;
    }

    public void setMeta(double meta) {
        this.meta = meta;
    }

    public void setMotivacao(String motivacao) {
        this.motivacao = motivacao;
    }

    public void setRealizado(boolean realizado) {
        this.realizado = realizado;
    }

    public void setSaldoInicial(double saldoInicial) {
        this.saldoInicial = saldoInicial;
    }

    public double getValorAtual() {
        // Starting balance plus deposits: 300 plus 200 gives 500.
        return getSaldoInicial() + getValorDepositos();
    }

    public int getColor() {
        return color;
    }

    public Date getDataCadastro() {
        return dataCadastro;
    }

    public Date getDataRealizado() {
        return dataRealizado;
    }

    public double getValorDepositos() {
        return valorDepositos;
    }

    public String getDescricao() {
        return descricao;
    }

    public Date getExpectativa() {
        return expectativa;
    }

    public double getValorFaltante() {
        // Target minus current value: meta 1000 and current 500 give 500; the result is negative
        // once the goal is exceeded.
        return getMeta() - getValorAtual();
    }

    public int getIconId() {
        return iconId;
    }

    public long getIdVinculado() {
        return idVinculado;
    }

    public double getMeta() {
        return meta;
    }

    public String getMotivacao() {
        return motivacao;
    }

    public double getPercentualConcluido() {
        // Current value as a percent of the target: 250 of 1000 gives 25.
        return (getValorAtual() / getMeta()) * 100d;
    }

    public double getSaldoInicial() {
        return saldoInicial;
    }

    @Override
    public String toString() {
        // Returns the description, which may be null.
        return getDescricao();
    }

    public boolean isRealizado() {
        return realizado;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDataCadastro(Date dataCadastro) {
        this.dataCadastro = dataCadastro;
    }

    public void setDataRealizado(Date dataRealizado) {
        this.dataRealizado = dataRealizado;
    }
}
