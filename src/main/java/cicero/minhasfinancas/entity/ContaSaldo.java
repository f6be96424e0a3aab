/*
 * Holds one account's balance figures for a month and derives current and projected balances from
 * them. The month is kept both as ano/mes and as a LocalDate built from them on first read. ano
 * and mes carry @Expose along with the opening balance, overdraft limit, note and account id,
 * while the movement totals are plain fields set from outside. The derived getters combine those
 * totals as the field notes further down describe, and the current balance feeds the overdraft
 * checks.
 */
package cicero.minhasfinancas.entity;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.entity.base.EntityBase;
import cicero.minhasfinancas.util.date.DateUtils;

import com.google.gson.annotations.Expose;

import org.joda.time.LocalDate;

public class ContaSaldo extends EntityBase {

    /**
     * Cached first-of-month date; setAno and setMes clear it so getData rebuilds it from the new
     * values.
     */
    private LocalDate data;

    @Expose
    private int ano;

    @Expose
    private int mes;

    @Expose
    private double saldoInicial;

    @Expose
    private boolean saldoInicialCustomizado = false;

    private double despesasRealizadas;

    private double despesasAgendadas;

    private double despesasPrevistas;

    private double despesasFuturas;

    private double receitasPrevistas;

    private double receitasFuturas;

    private double receitasAgendadas;

    private double receitasRealizadas;

    private double receitasExtras;

    @Expose
    private double chequeEspecial;

    private double transferenciasEntrada;

    private double transferenciasSaida;

    @Expose
    private String obs;

    @Expose
    private long idConta;

    /**
     * Projected balance plus the overdraft limit; with a limit of 500, a projected -200 gives 300.
     */
    public double getSaldoFuturoComLimite()
    {
        return getSaldoFuturo() + getChequeEspecial();
    }

    public double getSaldoAtualBase()
    {
        return (getSaldoInicial() + getDespesasRealizadas() + getReceitasFuturas() - getDespesasFuturas());
    }

    /**
     * Adds receitasRealizadas and the scheduled amounts to the items of getSaldoAtualBase, so it
     * differs from that base by exactly receitasRealizadas + receitasAgendadas -
     * despesasAgendadas.
     */
    public double getSaldoFuturoBase()
    {
        return (getSaldoInicial() + getDespesasRealizadas() + getReceitasRealizadas() + getReceitasFuturas() + getReceitasAgendadas() - (getDespesasAgendadas()) - getDespesasFuturas());
    }

    public double getResultadoPrevisto() {
        return getReceitasPrevistas() - getDespesasPrevistas();
    }

    /**
     * Equals getGastosDeduzidos plus getGastosPendentesDeduzidos, so getSaldoFuturo subtracts both
     * the settled and the pending deductions.
     */
    public double getResultadoComTransferencias()
    {
        return (getReceitasPrevistas() + getTransferenciasSaida() - getDespesasPrevistas() - getReceitasExtras());
    }

    public double getReceitasComTransferencias()
    {
        return (getReceitasPrevistas() + getTransferenciasSaida());
    }

    public double getMovimentoRealizado()
    {
        return (getDespesasPrevistas() + getReceitasExtras());
    }

    public double getMovimentoExtra()
    {
        return (getDespesasRealizadas() + getReceitasRealizadas());
    }

    public double getReceitasFuturasTotal() {
        return getReceitasFuturas() + getReceitasAgendadas();
    }

    public double getDespesasFuturasTotal() {
        return getDespesasFuturas() + getDespesasAgendadas();
    }

    public double getReceitasFuturas() {
        return receitasFuturas;
    }

    public double getReceitasAgendadas() {
        return receitasAgendadas;
    }

    public double getDespesasFuturas() {
        return despesasFuturas;
    }

    public double getDespesasAgendadas() {
        return despesasAgendadas;
    }

    public boolean isDataFutura()
    {
        // True for any month after the current one when data is a first of month, as getData
        // builds it. A date set through setData later in the current month also counts, since only
        // the first of this month is excluded.
        return getData() != null && getData().isAfter(LocalDate.now().withDayOfMonth(1));
    }

    public boolean isSaldoInicialCustomizado() {
        return saldoInicialCustomizado;
    }

    public boolean isUsandoChequeEspecial()
    {
        // Needs a positive limit and a negative current balance; with no limit, a negative balance
        // is not counted as overdraft use.
        return getChequeEspecial() > 0 && getSaldoAtual() < 0;
    }

    public void setAno(int ano) {
        // A zero year means the current year.
        this.ano = ano == 0 ? LocalDate.now().getYear() : ano;
        this.data = null;
    }

    public void setChequeEspecial(Double chequeEspecial) {
        // A null limit is stored as 0.
        this.chequeEspecial = chequeEspecial == null ? 0 : chequeEspecial.doubleValue();
    }

    public void setTransferenciasEntrada(double transferenciasEntrada) {
        this.transferenciasEntrada = transferenciasEntrada;
    }

    public void setData(LocalDate data) {
        // data must not be null; the year and month are taken from it so getAno and getMes agree
        // with getData.
        this.data = data;
        this.ano = data.getYear();
        this.mes = data.getMonthOfYear();
    }

    public void setReceitasPrevistas(double receitasPrevistas) {
        this.receitasPrevistas = receitasPrevistas;
    }

    public void setTransferenciasSaida(double transferenciasSaida) {
        this.transferenciasSaida = transferenciasSaida;
    }

    public void setDespesasPrevistas(double despesasPrevistas) {
        this.despesasPrevistas = despesasPrevistas;
    }

    public void setReceitasExtras(double receitasExtras) {
        this.receitasExtras = receitasExtras;
    }

    public void setIdConta(long idConta) {
        this.idConta = idConta;
    }

    public int getAno() {
        // An unset year reads as the current one and is stored on first read.
        if (ano == 0) ano = LocalDate.now().getYear();
        return ano;
    }

    public void setMes(int mes) {
        this.mes = mes == 0 ? LocalDate.now().getMonthOfYear() : mes;
        this.data = null;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public double getChequeEspecial() {
        return chequeEspecial;
    }

    public void setDespesasRealizadas(double despesasRealizadas) {
        this.despesasRealizadas = despesasRealizadas;
    }

    public double getTransferenciasEntrada() {
        return transferenciasEntrada;
    }

    public void setReceitasRealizadas(double receitasRealizadas) {
        this.receitasRealizadas = receitasRealizadas;
    }

    public LocalDate getData() {
        // Built on day 1 of the stored year and month, with either one taken from today if it is
        // still 0.
        if (data == null)
            data = new LocalDate(getAno(), getMes(), 1);
        return data;
    }

    public void setSaldoInicial(double saldoInicial) {
        this.saldoInicial = saldoInicial;
    }

    public double getReceitasPrevistas() {
        return receitasPrevistas;
    }

    public void setSaldoInicialCustomizado(boolean saldoInicialCustomizado) {
        this.saldoInicialCustomizado = saldoInicialCustomizado;
    }

    public double getTransferenciasSaida() {
        return transferenciasSaida;
    }

    public void setReceitasFuturas(double receitasFuturas) {
        this.receitasFuturas = receitasFuturas;
    }

    public double getDespesasPrevistas() {
        return despesasPrevistas;
    }

    public void setReceitasAgendadas(double receitasAgendadas) {
        this.receitasAgendadas = receitasAgendadas;
    }

    public double getReceitasExtras() {
        return receitasExtras;
    }

    public void setDespesasFuturas(double despesasFuturas) {
        this.despesasFuturas = despesasFuturas;
    }

    public long getIdConta() {
        return idConta;
    }

    public void setDespesasAgendadas(double despesasAgendadas) {
        this.despesasAgendadas = despesasAgendadas;
    }

    public int getMes() {
        if (mes == 0) mes = LocalDate.now().getMonthOfYear();
        return mes;
    }

    public String getObs() {
        return obs;
    }

    public double getDespesasRealizadas() {
        return despesasRealizadas;
    }

    public double getReceitasRealizadas() {
        return receitasRealizadas;
    }

    /**
     * Worked through: saldoInicial 100, despesasRealizadas 50, receitasFuturas 20 and
     * despesasFuturas 10 give a base of 160. receitasPrevistas 30 and despesasPrevistas 5 give a
     * result of 25, so the balance is 135 before the project's round with 2.
     */
    public double getSaldoAtual() {
        return cicero.minhasfinancas.util.Math.round(getSaldoAtualBase() - getResultadoPrevisto(), 2);
    }

    // meses posteriores ao atual usam o saldo projetado
    public double getSaldoEm(@NonNull LocalDate dataBase)
    {
        return DateUtils.isFutureMonth(dataBase) ? getSaldoFuturo() : getSaldoAtual();
    }

    public double getSaldoAtualComLimite() {
        return getSaldoAtual() + getChequeEspecial();
    }

    public double getSaldoInicial() {
        return saldoInicial;
    }

    /**
     * With the figures from getSaldoAtual plus receitasRealizadas 40 and transferenciasSaida 15,
     * and the scheduled amounts at 0, the base is 200 and the deduction is 30 + 15 - 5 = 40,
     * giving 160.
     */
    public double getSaldoFuturo() {
        return cicero.minhasfinancas.util.Math.round(getSaldoFuturoBase() - getResultadoComTransferencias(), 2);
    }

    private double saldoContasNaoSomadas;

    public double getSaldoContasNaoSomadas() {
        return saldoContasNaoSomadas;
    }

    public void setSaldoContasNaoSomadas(double saldoContasNaoSomadas) {
        this.saldoContasNaoSomadas = saldoContasNaoSomadas;
    }

    /**
     * A month before the current one is closed.
     */
    public boolean isClosed() {
        // When data is a first of month, this uses the same bound as isDataFutura, so the current
        // month is neither closed nor future.
        return getData() != null && getData().isBefore(LocalDate.now().withDayOfMonth(1));
    }

    // The month's movements are kept as the
    // account queries fill them: despesasRealizadas/receitasRealizadas hold the received and pending
    // incomes, receitasPrevistas/transferenciasSaida the paid and pending expenses,
    // despesasPrevistas/receitasExtras the paid and pending reversals, receitasFuturas/Agendadas the
    // incoming and despesasFuturas/Agendadas the outgoing transfers (done and pending).

    public double getIncomesTotal() {
        return getDespesasRealizadas() + getReceitasRealizadas();
    }

    public double getExpensesTotal() {
        return getReceitasPrevistas() + getTransferenciasSaida();
    }

    /**
     * Same value as getResultadoPrevisto: paid expenses less paid reversals, per the notes above.
     */
    public double getGastosDeduzidos() {
        return getReceitasPrevistas() - getDespesasPrevistas();
    }

    /**
     * The pending counterpart of getGastosDeduzidos; for example, transferenciasSaida 15 and
     * receitasExtras 5 give 10.
     */
    public double getGastosPendentesDeduzidos() {
        return getTransferenciasSaida() - getReceitasExtras();
    }
}
