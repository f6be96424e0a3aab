package cicero.minhasfinancas.entity.system;

import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.ContaSaldo;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.Sonho;
import cicero.minhasfinancas.entity.base.EntityBase;
import cicero.minhasfinancas.util.date.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Dashboard summary. The expense and income lists start empty; every other list stays null until
 * it is set.
 */
@SuppressWarnings("ALL")
public class Resumo extends EntityBase {

    private List<Despesa> expenses = new ArrayList<>();
    private List<Receita> incomes = new ArrayList<>();
    private List<Sonho> dreams;
    private List<Orcamento> budgets, previousBudgets;
    private List<Conta> accounts;
    private List<CategoriaConta> categories, subcategories;
    private List<CartaoCredito> creditCards;
    private List<FinancaDia> dailyFinances;
    private Orcamento budget, previousBudget;
    private ContaSaldo balance;
    private TotalFinancas currentFinances, previousFinances;
    private TotalTransferencias transfers;
    private TotalCartoes cardTotals;
    private double totalBalance;
    private LocalDate date;

    public TotalCartoes getCardTotals() {
        return cardTotals;
    }

    /**
     * Retorna o saldo atual
     *
     * @return 0 se saldo ou finanças atuais não estiverem definidos
     */
    public double getCurrentBalance() {
        if (getBalance() == null || getCurrentFinances() == null) return 0.0d;

        // Opening balance plus adjustments plus future income minus future expenses.
        return getBalance().getSaldoInicial() + getCurrentFinances().getAdjustments() + getBalance().getReceitasFuturas() -
                getBalance().getDespesasFuturas();
    }

    /**
     * Representa o saldo projetado (outras operações)
     *
     * @return valor projetado
     */
    public double getProjectedBalance() {
        // Needs both balance and current finances to be set; this method has no zero fallback.
        return getBalance().getSaldoInicial() + getCurrentFinances().getAdjustments() + getCurrentFinances().getSubtotal() +
                getBalance().getReceitasFuturas() + getBalance().getReceitasAgendadas() - getBalance().getDespesasAgendadas() -
                getBalance().getDespesasFuturas();
    }

    /**
     * Retorna o saldo do mês anterior
     *
     * @return 0 se finanças anteriores ou saldo não estiverem definidos
     */
    public double getPreviousBalance() {
        // Returns 0 if either is null, even though only previous finances supply the value.
        if (getPreviousFinances() == null || getBalance() == null) return 0.0d;

        return getPreviousFinances().getAdjustments();
    }

    /**
     * Representa o saldo projetado do mês anterior (outras operações)
     *
     * @return valor projetado
     */
    public double getPreviousProjection() {
        if (getPreviousFinances() == null || getBalance() == null) return 0.0;

        return getPreviousFinances().getAdjustedSubtotal();
    }

    public List<Despesa> getExpenses() {
        return expenses;
    }

    public List<Receita> getIncomes() {
        return incomes;
    }

    /**
     * Retorna se a data da consulta é posterior ao último dia do mês atual
     */
    public boolean isFutureMonth() {
        // Compares by month, so only dates in later months count.
        return getDate() != null && DateUtils.isFutureMonth(getDate());
    }

    /**
     * Retorna se a data da consulta é anterior ao primeiro dia do mês atual
     */
    public boolean isPastMonth() {
        // Only dates in earlier months count; a null date gives false.
        return getDate() != null && getDate().isBefore(LocalDate.now().withDayOfMonth(1));
    }

    public void setSubcategories(List<CategoriaConta> subcategories) {
        this.subcategories = subcategories;
    }

    public void setCreditCards(List<CartaoCredito> creditCards) {
        this.creditCards = creditCards;
    }

    public void setAccounts(List<Conta> accounts) {
        this.accounts = accounts;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    public void setDailyFinances(List<FinancaDia> dailyFinances) {
        this.dailyFinances = dailyFinances;
    }

    public void setBudget(Orcamento budget) {
        this.budget = budget;
    }

    public void setPreviousBudget(Orcamento previousBudget) {
        this.previousBudget = previousBudget;
    }

    public void setBudgets(List<Orcamento> budgets) {
        this.budgets = budgets;
    }

    public void setPreviousBudgets(List<Orcamento> previousBudgets) {
        this.previousBudgets = previousBudgets;
    }

    public void setCategories(List<CategoriaConta> categories) {
        this.categories = categories;
    }

    public void setBalance(ContaSaldo balance) {
        this.balance = balance;
    }

    public void setPreviousFinances(TotalFinancas previousFinances) {
        this.previousFinances = previousFinances;
    }

    public void setCurrentFinances(TotalFinancas currentFinances) {
        this.currentFinances = currentFinances;
    }

    public void setTransfers(TotalTransferencias transfers) {
        this.transfers = transfers;
    }

    public void setTotalBalance(double totalBalance) {
        this.totalBalance = totalBalance;
    }

    public void setDreams(List<Sonho> dreams) {
        this.dreams = dreams;
    }

    public void setCardTotals(TotalCartoes cardTotals) {
        this.cardTotals = cardTotals;
    }

    public List<CategoriaConta> getSubcategories() {
        return subcategories;
    }

    public void setExpenses(List<Despesa> expenses) {
        this.expenses = expenses;
    }

    public void setIncomes(List<Receita> incomes) {
        this.incomes = incomes;
    }

    public List<CartaoCredito> getCreditCards() {
        return creditCards;
    }

    public List<Conta> getAccounts() {
        return accounts;
    }

    public LocalDate getDate() {
        return date;
    }

    public List<FinancaDia> getDailyFinances() {
        return dailyFinances;
    }

    public Orcamento getBudget() {
        return budget;
    }

    public Orcamento getPreviousBudget() {
        return previousBudget;
    }

    public List<Orcamento> getBudgets() {
        return budgets;
    }

    public List<Orcamento> getPreviousBudgets() {
        return previousBudgets;
    }

    public List<CategoriaConta> getCategories() {
        return categories;
    }

    public ContaSaldo getBalance() {
        return balance;
    }

    public TotalFinancas getPreviousFinances() {
        return previousFinances;
    }

    public TotalFinancas getCurrentFinances() {
        return currentFinances;
    }

    public TotalTransferencias getTransfers() {
        return transfers;
    }

    /**
     * Uses the guarded getters, so a missing part counts as 0.
     */
    public double getBalanceVariation() {
        return getCurrentBalance() - getPreviousBalance();
    }

    /**
     * Uses getProjectedBalance, so it has the same requirement that balance and current finances
     * are set.
     */
    public double getProjectedVariation() {
        return getProjectedBalance() - getPreviousProjection();
    }

    public double getTotalBalance() {
        return totalBalance;
    }

    public List<Sonho> getDreams() {
        return dreams;
    }

    // Names the summary screen (ResumoChartActivity), its loader and chart card use. Incomes are
    // the current finances and expenses the previous finances, as ResumoLoader fills them.

    public boolean isMesFuturo() {
        return isFutureMonth();
    }

    public boolean isMesPassado() {
        return isPastMonth();
    }

    /** The opening balance of the month, alone (its getSaldo() is the opening balance). */
    public ContaSaldo getSaldoInicial() {
        if (getBalance() == null) {
            return null;
        }
        ContaSaldo saldoInicial = new ContaSaldo();
        saldoInicial.setSaldoInicial(getBalance().getSaldoInicial());
        return saldoInicial;
    }

    private double saldoInicialValor() {
        return getBalance() != null ? getBalance().getSaldoInicial() : 0D;
    }

    /** Opening balance plus the effected incomes. */
    public double getTotalReceitas() {
        return saldoInicialValor() + (getCurrentFinances() != null ? getCurrentFinances().getAdjustments() : 0D);
    }

    /** Opening balance plus the effected and pending incomes. */
    public double getTotalReceitasPrevistas() {
        return saldoInicialValor() + (getCurrentFinances() != null ? getCurrentFinances().getAdjustedSubtotal() : 0D);
    }

    public double getTotalDespesas() {
        return getPreviousFinances() != null ? getPreviousFinances().getAdjustments() : 0D;
    }

    public double getTotalDespesasPrevistas() {
        return getPreviousFinances() != null ? getPreviousFinances().getAdjustedSubtotal() : 0D;
    }

    /** The general income budget (the summary adds it to the projection, as CardSaldoView does). */
    public Orcamento getGeneralIncomeBudget() {
        return getPreviousBudget();
    }

    public void setGeneralIncomeBudget(Orcamento budget) {
        setPreviousBudget(budget);
    }

    public Orcamento getOrcamentoReceitas() {
        return getGeneralIncomeBudget();
    }

    public Orcamento getOrcamentoDespesas() {
        return getBudget();
    }

    /** Months after the current one have no stored balance: their opening balance is carried from the month before. */
    public boolean shouldComputeInitialBalance() {
        return isFutureMonth();
    }

    public ContaSaldo getTotais() {
        return getBalance();
    }

    public ContaSaldo getTotaisPrevistos() {
        return getBalance();
    }
}
