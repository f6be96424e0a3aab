/*
 * Keeps a per-account, per-month balance row (initial balance, custom flag, note, overdraft limit)
 * and triggers recalculation of past months when revenues, expenses or transfers change. Most
 * entry points normalize a movement's date and call refreshAccountBalances, which hands the work
 * to Contas only for months before the current one. Many of them then call
 * ContaUtil.showSaldoConta with the inverse of the movement's settled flag. The write paths
 * (updateSaldo, upsertBalance, syncAccountBalance) first read the stored row through loadBalance
 * so the previously stored initial balance can be kept when it was customized.
 */
package cicero.minhasfinancas.dal;

import cicero.minhasfinancas.dal.base.DataAccessLayerBase;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.data.DbCommand;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.ContaSaldo;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.Transferencia;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.ContaUtil;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class ContaSaldoV2 extends DataAccessLayerBase {

    public ContaSaldoV2() {
        super("conta_saldo");
    }

    /**
     * The start date need not be the first of the month, because refreshAccountBalances truncates
     * it to day 1. A null expense is ignored.
     */
    public void recalculateExpenseBalanceFrom(Despesa despesa, LocalDate startDate) {
        if (despesa == null) {
            return;
        }
        refreshAccountBalances(startDate, despesa.getIdConta(), null, Atualizacao.Despesas);
    }

    /**
     * Dates after the first day of the current month use the future query and always write the
     * given initial balance. Otherwise a customized balance is replaced by reference, normally the
     * value already stored. For example, with today in March, 15 March and 1 April take the future
     * branch, while 1 March and any February date take the past branch.
     */
    public void updateSaldo(ContaSaldo conta, double reference, LocalDate date) {
        DbCommand cmd = getCommand(false);
        if (date.isAfter(LocalDate.now().withDayOfMonth(1))) {
            cmd.setSql(this.loadSql("atualizar_futuro"));
            cmd.setDoubleParameter(":si", conta.getSaldoInicial());
        } else {
            cmd.setSql(this.loadSql("atualizar"));
            cmd.setDoubleParameter(":si", !conta.isSaldoInicialCustomizado() ? conta.getSaldoInicial() : reference);
        }
        cmd.setLongParameter(":id_conta", conta.getIdConta());
        cmd.setStringParameter(":obs", conta.getObs());
        cmd.setIntegerParameter(":mes", date.getMonthOfYear());
        cmd.setIntegerParameter(":ano", date.getYear());
        cmd.setDoubleParameter(":cheque_especial", conta.getChequeEspecial());
        cmd.execute();
    }

    /**
     * Unlike updateSaldo, this also writes the si_custom flag and always uses the same query
     * whatever the month.
     */
    public void updateCustomBalance(ContaSaldo conta, LocalDate date) {
        DbCommand cmd = createCommand(false, loadSql("atualizar_conta"));
        cmd.setLongParameter(":id_conta", conta.getIdConta());
        cmd.setDoubleParameter(":si", conta.getSaldoInicial());
        cmd.setBooleanParameter(":si_custom", conta.isSaldoInicialCustomizado());
        cmd.setStringParameter(":obs", conta.getObs());
        cmd.setIntegerParameter(":mes", date.getMonthOfYear());
        cmd.setIntegerParameter(":ano", date.getYear());
        cmd.setDoubleParameter(":cheque_especial", conta.getChequeEspecial());
        cmd.execute();
    }

    /**
     * The month and year come from the balance object's own date, not from a separate argument, so
     * that date must be set.
     */
    public void updateChequeEspecial(Conta conta) {
        DbCommand cmd = getCommand(false);
        cmd.setSql("update conta_saldo set cheque_especial = :cheque_especial WHERE id_conta = :id_conta and mes = :mes and ano = :ano");
        cmd.setLongParameter(":id_conta", conta.getId());
        cmd.setDoubleParameter(":cheque_especial", conta.getSaldo().getChequeEspecial());
        cmd.setIntegerParameter(":mes", conta.getSaldo().getData().getMonthOfYear());
        cmd.setIntegerParameter(":ano", conta.getSaldo().getData().getYear());
        cmd.execute();
    }

    public void updateRevenueBalance(Receita receita) {
        if (receita == null) return;
        refreshAccountBalances(receita.getDataReferenciaDT(), receita.getIdConta(), null, Atualizacao.Receitas);
        ContaUtil.showSaldoConta(receita.getDataReferenciaDT().withDayOfMonth(1).toDate(), receita.getIdConta(), !receita.isEfetivada());
    }

    public void updateTransferBalance(Transferencia transferencia) {
        if (transferencia == null) return;
        refreshAccountBalances(transferencia.getDataVencimentoDT(), transferencia.getIdContaOrigem(), transferencia.getIdContaDestino(), Atualizacao.Transferencias);
    }

    /**
     * Retorna um objeto carregado com o saldo de uma conta.
     *
     * @param idConta - Id da Conta
     * @param mes     - mes de referencia para carregar o saldo
     * @param ano     - ano de referencia para carregar o saldo
     */
    public ContaSaldo loadBalance(long idConta, int mes, int ano, boolean somenteSaldo) {
        // Passing true selects the command variant used for reads, matching executeReader below.
        DbCommand cmd = getCommand(true);
        cmd.setSql(this.loadSql((somenteSaldo ? "carregar_saldo_basico" : "carregar_saldo")));
        cmd.setLongParameter(":id_conta", idConta);
        cmd.setIntegerParameter(":mes", mes);
        cmd.setIntegerParameter(":ano", ano);
        // The query also receives the first instant of the requested month, for example 1 June for
        // mes 6 and ano 2023.
        cmd.setLocalDateTimeParameter(":datainicio", new LocalDate(ano,mes, 1));
        DataReader reader = executeReader(cmd);
        // Null is returned when the account has no row for that month, and callers use this to
        // decide between insert and update.
        ContaSaldo result = null;
        if (reader.hasRow()) {
            result = new ContaSaldo();
            result.setAno(ano);
            result.setMes(mes);
            result.setIdConta(idConta);

            result.setSaldoInicial(reader.getDouble("si"));
            result.setSaldoInicialCustomizado(reader.getBoolean("si_custom"));

            result.setObs(reader.getString("obs"));
            // The overdraft limit may be null in the row, unlike the other numeric columns.
            result.setChequeEspecial(reader.getDoubleOrNull("cheque_especial"));

            // The basic query returns only the stored fields, so the movement totals are read only
            // from the full query.
            if(!somenteSaldo) {
                result.setDespesasRealizadas(reader.getDouble("dp_ef"));
                result.setReceitasRealizadas(reader.getDouble("dp_pd"));

                result.setReceitasFuturas(reader.getDouble("tc_ef"));
                result.setReceitasAgendadas(reader.getDouble("tc_pd"));

                result.setDespesasFuturas(reader.getDouble("td_ef"));
                result.setDespesasAgendadas(reader.getDouble("td_pd"));

                result.setReceitasPrevistas(reader.getDouble("gas_pg"));
                result.setTransferenciasSaida(reader.getDouble("gas_pd"));

                // Reversal totals are negated here, so the stored positive amounts become negative
                // values on the balance object.
                result.setDespesasPrevistas(reader.getDouble("estornos_efet") * -1);
                result.setReceitasExtras(reader.getDouble("estornos_pend") * -1);
            }
        }
        // The reader is closed before returning, on both the found and not-found paths.
        reader.close();
        return result;
    }

    public void refreshAccountBalances(LocalDate date, Long idOrigem, Long idDestino, Atualizacao atualizacao) {

        // While a database update is pending, no recalculation is done at all.
        if (DatabaseUpdater.isPendingUpdate()) return;
        // Any day is truncated to midnight on the first of its month. For example, 20 May becomes
        // 1 May 00:00.
        LocalDateTime SQLDate = new LocalDateTime(date.getYear(), date.getMonthOfYear(), 1, 0, 0, 0);

        // Somente meses anteriores ao mes atual tem os saldos recalculados
        if (SQLDate.isBefore(LocalDateTime.now().withDayOfMonth(1).withTime(0, 0, 0, 0))) {
            // Origin and destination are recalculated in turn with the same Contas instance, which
            // is disposed only after both calls.
            Contas contas = new Contas();
            contas.recalcularSaldos(SQLDate.toLocalDate(), idOrigem, atualizacao);
            if (idDestino != null) contas.recalcularSaldos(SQLDate.toLocalDate(), idDestino, atualizacao);
            contas.dispose();
        }
    }

    /**
     * Reads only the basic fields to test for an existing row for that account and month.
     */
    public void upsertBalance(ContaSaldo saldo, LocalDate date) {
        ContaSaldo current = loadBalance(saldo.getIdConta(), date.getMonthOfYear(), date.getYear(), true);
        if (current == null) {
            DbCommand cmd = createCommand(false, this.loadSql("criar_saldo_conta"));
            cmd.setLongParameter(":id_conta", saldo.getIdConta());
            cmd.setIntegerParameter(":mes", date.getMonthOfYear());
            cmd.setIntegerParameter(":ano", date.getYear());
            cmd.setDoubleParameter(":si", saldo.getSaldoInicial());
            cmd.setBooleanParameter(":si_custom", saldo.isSaldoInicialCustomizado());
            cmd.setStringParameter(":obs", saldo.getObs());
            // A newly created month row is always marked as not excluded.
            cmd.setBooleanParameter(":excluido_mes", false);
            cmd.setDoubleParameter(":cheque_especial", saldo.getChequeEspecial());
            cmd.execute();
        } else {
            // The stored initial balance is passed as the reference, so a customized value in a
            // past month survives the update.
            updateSaldo(saldo, current.getSaldoInicial(), date);
        }
    }

    /**
     * The reference date is moved to day 1 before both the recalculation and the display call.
     */
    void applyRevenueChange(Receita receita) {
        if (receita == null) {
            return;
        }

        LocalDate date = receita.getDataReferenciaDT().withDayOfMonth(1);
        refreshAccountBalances(date, receita.getIdConta(), null, Atualizacao.Receitas);

        ContaUtil.showSaldoConta(date.toDate(), receita.getIdConta(), !receita.isEfetivada());
    }

    /**
     * Behaves the same as applyRevenueChange.
     */
    void applyRevenueUpdate(Receita receita) {
        if (receita == null) {
            return;
        }

        LocalDate date = receita.getDataReferenciaDT().withDayOfMonth(1);
        refreshAccountBalances(date, receita.getIdConta(), null, Atualizacao.Receitas);
        ContaUtil.showSaldoConta(date.toDate(), receita.getIdConta(), !receita.isEfetivada());
    }

    /**
     * Synchronized so concurrent calls on this instance cannot both find no row for a month and
     * insert it twice.
     */
    synchronized void syncAccountBalance(Conta conta, LocalDate date, boolean currentBalance) {

        ContaSaldo saldoConta = loadBalance(conta.getId(), date.getMonthOfYear(), date.getYear(), true);
        if (saldoConta == null) {
            ContaSaldo saldo = new ContaSaldo();
            saldo.setIdConta(conta.getId());
            // currentBalance true takes the current balance, false the projected future one.
            saldo.setSaldoInicial(currentBalance ? conta.getSaldo().getSaldoAtual() : conta.getSaldo().getSaldoFuturo());
            // upsertBalance loads the row again, finds none and takes its insert branch.
            upsertBalance(saldo, date);
        } else {
            // The stored value is captured before being overwritten, so updateSaldo can restore it
            // when the row is customized.
            double referenceBalance = saldoConta.getSaldoInicial();
            saldoConta.setSaldoInicial(currentBalance ? conta.getSaldo().getSaldoAtual() : conta.getSaldo().getSaldoFuturo());
            updateSaldo(saldoConta, referenceBalance, date);
        }
    }

    /**
     * The display call receives the expense's reference date unchanged, while the recalculation
     * works from day 1 of that month.
     */
    void applyExpenseChange(Despesa expense) {
        if (expense == null) {
            return;
        }

        LocalDate startDate = expense.getDataReferenciaDT();
        refreshAccountBalances(startDate, expense.getIdConta(), null, Atualizacao.Despesas);
        ContaUtil.showSaldoConta(startDate.toDate(), expense.getIdConta(), !expense.isEfetivada());
    }

    void applyExpenseUpdate(Despesa expense) {
        if (expense == null) {
            return;
        }

        LocalDate startDate = expense.getDataReferenciaDT();
        refreshAccountBalances(startDate, expense.getIdConta(), null, Atualizacao.Despesas);
        ContaUtil.showSaldoConta(startDate.toDate(), expense.getIdConta(), !expense.isEfetivada());
    }

    /**
     * Origin and destination go through separate refresh calls, so the pending-update check and
     * the month test run once per account.
     */
    void applyTransferChange(Transferencia transferencia) {
        if (transferencia == null) {
            return;
        }
        LocalDate startDate = DateUtils.toLocalDate(transferencia.getDataVencimento());

        refreshAccountBalances(startDate, transferencia.getIdContaOrigem(), null, Atualizacao.Transferencias);
        refreshAccountBalances(startDate, transferencia.getIdContaDestino(), null, Atualizacao.Transferencias);
    }

    /**
     * Both accounts are refreshed in one call, sharing one Contas instance.
     */
    void applyTransferUpdate(Transferencia transferencia) {
        if (transferencia == null) {
            return;
        }

        LocalDate date = DateUtils.toLocalDate(transferencia.getDataVencimento()).withDayOfMonth(1);
        refreshAccountBalances(date, transferencia.getIdContaOrigem(), transferencia.getIdContaDestino(),
                Atualizacao.Transferencias);
    }

    /**
     * Inserts without checking whether the account already has a row for the month. upsertBalance
     * does that check first.
     */
    void insertBalance(ContaSaldo saldo, LocalDate date) {
        DbCommand cmd = createCommand(false, loadSql("criar_saldo_conta"));
        cmd.setLongParameter(":id_conta", saldo.getIdConta());
        cmd.setIntegerParameter(":mes", date.getMonthOfYear());
        cmd.setIntegerParameter(":ano", date.getYear());
        cmd.setDoubleParameter(":si", saldo.getSaldoInicial());
        cmd.setBooleanParameter(":si_custom", saldo.isSaldoInicialCustomizado());
        cmd.setStringParameter(":obs", saldo.getObs());
        cmd.setBooleanParameter(":excluido_mes", false);
        cmd.setDoubleParameter(":cheque_especial", saldo.getChequeEspecial());
        cmd.execute();
    }

    /**
     * Values come from the account's own balance object. Unlike insertBalance, no :excluido_mes
     * parameter is bound.
     */
    void createAccountBalance(Conta conta, LocalDate date) {
        ContaSaldo saldo = conta.getSaldo();
        String sql = this.loadSql("criar_saldo_conta");

        DbCommand cmd = getCommand(false);
        cmd.setSql(sql);
        cmd.setLongParameter(":id_conta", conta.getId());
        cmd.setIntegerParameter(":mes", date.getMonthOfYear());
        cmd.setIntegerParameter(":ano", date.getYear());
        cmd.setDoubleParameter(":si", saldo.getSaldoInicial());
        cmd.setBooleanParameter(":si_custom", saldo.isSaldoInicialCustomizado());
        cmd.setStringParameter(":obs", saldo.getObs());
        cmd.setDoubleParameter(":cheque_especial", saldo.getChequeEspecial());
        cmd.execute();
    }

    /**
     * resetBalance decides only whether ContaUtil.showSaldoConta is called after the
     * recalculation.
     */
    public void recalculateExpenseBalance(Despesa despesa, boolean resetBalance) {
        if(despesa == null) {
            return;
        }
        LocalDate startDate = despesa.getDataReferenciaDT().withDayOfMonth(1);

        refreshAccountBalances(startDate, despesa.getIdConta(), null, Atualizacao.Despesas);

        if (resetBalance) {
            ContaUtil.showSaldoConta(startDate.toDate(), despesa.getIdConta(), !despesa.isEfetivada());
        }
    }

    /**
     * Always asks for the display refresh after recalculating.
     */
    public void recalculateExpenseBalanceWithAccount(Despesa despesa) {
        recalculateExpenseBalance(despesa, true);
    }

    /**
     * Behaves the same as applyRevenueChange but is public.
     */
    public void recalculateRevenueBalance(Receita receita) {
        if (receita == null) return;
        LocalDate dtRef = receita.getDataReferenciaDT().withDayOfMonth(1);

        refreshAccountBalances(dtRef, receita.getIdConta(), null, Atualizacao.Receitas);
        ContaUtil.showSaldoConta(dtRef.toDate(), receita.getIdConta(), !receita.isEfetivada());
    }

    /**
     * Takes the due date as given. refreshAccountBalances truncates it to the month.
     */
    public void recalculateTransferBalance(Transferencia transferencia) {
        if (transferencia == null) return;
        refreshAccountBalances(transferencia.getDataVencimentoDT(), transferencia.getIdContaOrigem(), transferencia.getIdContaDestino(), Atualizacao.Transferencias);
    }

    /**
     * Passed through to Contas.recalcularSaldos to say which kind of movement triggered the
     * recalculation.
     */
    public enum Atualizacao {
        Receitas,
        Despesas,
        Transferencias,
        Todas
    }

    @Override
    public String getSqlRootPath() {
        return "ContaSaldo";
    }

    /**
     * Recalculates without calling ContaUtil.showSaldoConta.
     */
    public void recalculateExpenseBalance(Despesa despesa) {
        recalculateExpenseBalance(despesa, false);
    }
}
