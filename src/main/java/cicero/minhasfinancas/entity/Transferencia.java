/*
 * Models a transfer between two accounts on top of the shared transaction base. The account
 * objects and their ids are linked: setting an account also sets its id, and null sets -1. An
 * empty description is replaced by a localized default. Boolean-object setters map null to
 * defaults, and the paid and remaining values depend on whether the transfer is effectuated.
 * deveLimparRecorrencia compares months only.
 */
package cicero.minhasfinancas.entity;

import android.text.TextUtils;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.base.Transacao;
import cicero.minhasfinancas.util.UIUtils;

import com.google.gson.annotations.Expose;
import java.util.Date;
import cicero.minhasfinancas.util.date.DateUtils;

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
        this.contaDestino = contaDestino;
        // Keeps the id in step with the object, using -1 when the account is null.
        // setIdContaDestino alone does not update contaDestino, so the two can drift apart.
        if (contaDestino != null)
            setIdContaDestino(contaDestino.getId());
        else
            setIdContaDestino(-1L);
    }

    public void setContaOrigem(Conta contaOrigem) {
        this.contaOrigem = contaOrigem;
        // Same rule for the origin account: a null account gives id -1.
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
        // A null or empty description is replaced by the localized word for transfer, so the base
        // never stores an empty description through this path.
        super.setDescricao(TextUtils.isEmpty(descricao) ? UIUtils.getString(R.string.transferencia) : descricao);
    }

    @Override
    public String getPreferenciaAntecedencia() {
        // Key of the preference that holds how far in advance transfer reminders fire.
        return "ANTECEDENCIA_TRANSF";
    }

    private String nomeGanhoDe;
    private String nomeGanhoPara;
    /**
     * Counted (contabilizada) defaults to true; excluidoMes defaults to false.
     */
    private boolean contabilizada = true;
    private boolean excluidoMes;
    private double encargos;
    private double totalContabilizado;
    private double totalPendente;
    private double valorAntigoGanhoDe;
    private double valorAntigoGanhoPara;
    private Date dataInicioRecorrencia;

    public String getNomeGanhoDe() {
        return nomeGanhoDe;
    }

    public void setNomeGanhoDe(String nomeGanhoDe) {
        this.nomeGanhoDe = nomeGanhoDe;
    }

    public String getNomeGanhoPara() {
        return nomeGanhoPara;
    }

    public void setNomeGanhoPara(String nomeGanhoPara) {
        this.nomeGanhoPara = nomeGanhoPara;
    }

    public boolean isContabilizada() {
        return contabilizada;
    }

    public void setContabilizada(boolean contabilizada) {
        this.contabilizada = contabilizada;
    }

    public void setContabilizada(Boolean contabilizada) {
        // A null Boolean counts as true, matching the field's default.
        this.contabilizada = contabilizada == null || contabilizada;
    }

    public boolean isExcluidoMes() {
        return excluidoMes;
    }

    public void setExcluidoMes(boolean excluidoMes) {
        this.excluidoMes = excluidoMes;
    }

    public void setExcluidoMes(Boolean excluidoMes) {
        // A null Boolean counts as false, matching the field's default.
        this.excluidoMes = excluidoMes != null && excluidoMes;
    }

    public double getEncargos() {
        return encargos;
    }

    public void setEncargos(double encargos) {
        this.encargos = encargos;
    }

    public double getTotalContabilizado() {
        return totalContabilizado;
    }

    public void setTotalContabilizado(double totalContabilizado) {
        this.totalContabilizado = totalContabilizado;
    }

    public double getTotalPendente() {
        return totalPendente;
    }

    public void setTotalPendente(double totalPendente) {
        this.totalPendente = totalPendente;
    }

    public double getValorAntigoGanhoDe() {
        return valorAntigoGanhoDe;
    }

    public void setValorAntigoGanhoDe(double valorAntigoGanhoDe) {
        this.valorAntigoGanhoDe = valorAntigoGanhoDe;
    }

    public double getValorAntigoGanhoPara() {
        return valorAntigoGanhoPara;
    }

    public void setValorAntigoGanhoPara(double valorAntigoGanhoPara) {
        this.valorAntigoGanhoPara = valorAntigoGanhoPara;
    }

    public Date getDataInicioRecorrencia() {
        return dataInicioRecorrencia;
    }

    public void setDataInicioRecorrencia(Date dataInicioRecorrencia) {
        this.dataInicioRecorrencia = dataInicioRecorrencia;
    }

    /**
     * The recurrence start is cleared when it falls in the same month as the given date or later.
     */
    public boolean deveLimparRecorrencia(Date data) {
        // Both dates are moved to day 1, so only year and month matter. If the recurrence starts
        // in month M and data is any day of M, or any earlier month, it returns true. If the
        // recurrence starts before data's month, it returns false. Either date null gives false.
        return dataInicioRecorrencia != null && data != null
                && !DateUtils.toLocalDate(dataInicioRecorrencia).withDayOfMonth(1).isBefore(DateUtils.toLocalDate(data).withDayOfMonth(1));
    }

    /**
     * Paid part: the whole value once effectuated, nothing before.
     */
    public double getValorPago() {
        // All or nothing: there is no partial payment. A transfer of 150 gives 150 once
        // effectuated and 0 before.
        return isEfetivada() ? getValor() : 0;
    }

    public double getValorRestante() {
        // Given getValorPago, this is the full value before effectuation and 0 after.
        return getValor() - getValorPago();
    }

    public void setRecorrente(boolean recorrente) {
        // true picks the fixed recurrence and false picks none; both values come from the base's
        // getters.
        setRecorrencia(recorrente ? getRecorrenciaFixa() : getRecorrenciaNenhuma());
    }

    /** The amount that leaves the origin account, formatted. */
    public String getValorOrigemFormatado() {
        // Formats the full transfer value with NumberUtil.formatCurrency.
        return cicero.minhasfinancas.util.NumberUtil.formatCurrency(getValor());
    }
}
