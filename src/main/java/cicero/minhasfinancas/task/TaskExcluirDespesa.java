/*
 * Deletes or archives an expense on a background Task according to the chosen OperacaoExcluir,
 * recalculating account balances after each change. Fixed recurring expenses and installment
 * expenses take separate branches. The app is marked inactive while execute runs, and both
 * data-access objects are disposed in finally whatever the outcome. On success the deletion is
 * broadcast and onError(null) is posted to the app handler. On failure the exception is recorded,
 * posted as onError(e) and returned, so a null argument to the listener means success.
 */
package cicero.minhasfinancas.task;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.dal.ContaSaldoV2;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.enums.OperacaoExcluir;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.date.DateUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.vrallev.android.task.Task;

import org.joda.time.LocalDate;

public class TaskExcluirDespesa extends Task<Exception> {

    private Despesa despesa;
    private OperacaoExcluir operacao;
    private OnTaskListener listener;

    public TaskExcluirDespesa(Despesa despesa, OperacaoExcluir operacao) {
        super();

        this.despesa = despesa;
        this.operacao = operacao;
    }

    @Override
    public Exception execute() {
        Despesas despesasDAL = new Despesas();
        ContaSaldoV2 saldoDAL = new ContaSaldoV2();

        try {
            // The reminder id is the description's hashCode. A null description throws here,
            // before any data is touched, and the catch reports it.
            NotificationManager.getInstance().cancelNotification(despesa.getDescricao().hashCode());

            App.getInstance().setActive(false);

            if (despesa.isRecorrenciaFixa()) {
                if (operacao == OperacaoExcluir.ARQUIVAR) {
                    // Archiving sets the exclusion date to day 1 of the month before the due
                    // month; for example, a due date on day 15 of month M becomes day 1 of month
                    // M-1.
                    despesa.setDataExclusao(despesa.getDataVencimentoDT().minusMonths(1).withDayOfMonth(1).toDate());
                    despesasDAL.markExcluded(despesa);
                } else {

                    // The second argument is true only for APENAS_NO_MES, which limits the
                    // deletion to the month instead of the whole series.
                    despesasDAL.deleteDespesa(despesa, (operacao == OperacaoExcluir.APENAS_NO_MES));

                    if (operacao == OperacaoExcluir.TODAS) {
                        // Only TODAS refreshes balances, starting on day 1 of the original date's
                        // month. Only the expense's account is passed, with null for the second
                        // account.
                        saldoDAL.refreshAccountBalances(DateUtils.toLocalDate(despesa.getDataOriginal()).withDayOfMonth(1), despesa.getIdConta(), null, ContaSaldoV2.Atualizacao.Despesas);
                    }
                }
            } else {
                if (operacao == OperacaoExcluir.APENAS_INFORMADA) {

                    // APENAS_INFORMADA removes only this installment number within its origin
                    // series.
                    despesasDAL.deleteInstallmentAndNotify(despesa.getNumeroParcela(), despesa.getIdOrigem());
                    saldoDAL.recalculateExpenseBalance(despesa);

                } else {

                    if (operacao == OperacaoExcluir.TODAS) {
                        // The current occurrence is looked up before deleteDespesaOrigin removes
                        // the series, so its balance can still be recalculated afterwards.
                        Despesa despesaAtual = despesasDAL.findByIdOnDate(despesa.getIdOrigem(), despesa.getDataVencimentoDT());// BUSCAR O ATUAL
                        despesasDAL.deleteDespesaOrigin(despesa.getIdOrigem());
                        if (despesaAtual != null) saldoDAL.recalculateExpenseBalance(despesaAtual);
                    } else {

                        if (operacao == OperacaoExcluir.ATUAL_PROXIMAS) {
                            // Installments after this one are removed first, then this one. The
                            // installment count of the remaining series is then updated.
                            despesasDAL.deleteInstallmentsAfter(despesa.getNumeroParcela(), despesa.getIdOrigem());
                            despesasDAL.deleteInstallmentAndNotify(despesa.getNumeroParcela(), despesa.getIdOrigem());
                            despesasDAL.updateNumParcelas(despesa.getIdOrigem());
                            saldoDAL.recalculateExpenseBalance(despesa);
                        } else {

                            // Any other operation deletes just this occurrence, then undoes its
                            // links to other expenses.
                            despesasDAL.deleteDespesa(despesa, false);
                            saldoDAL.recalculateExpenseBalance(despesa);

                            // For a bill advance, the linked reversed expense is looked up at
                            // today's date and deleted as well. Its balance is recalculated with
                            // the extra false argument.
                            if (despesa.isAdiantamentoFatura()) {
                                // adiantamento fatura, precisa excluir a entrada dessa mesma fatura
                                Despesa despesaEstornoFatura = despesasDAL.findByIdOnDate(despesa.getIdDespesaEstornada(), LocalDate.now());
                                if (despesaEstornoFatura != null) {
                                    despesasDAL.deleteDespesa(despesaEstornoFatura, false);
                                    saldoDAL.recalculateExpenseBalance(despesaEstornoFatura, false);
                                }
                            }

                            // Needs both the originating id and its due date. The due date is
                            // moved to day 1 of its month before the lookup. The original gets
                            // this value back; for example, 300 plus 100 gives 400.
                            if (despesa.getIdOriginouParcial() != null && despesa.getVencimentoOriginouParcial() != null) {
                                // Parcial de uma parcelada, devolver valor para a original
                                LocalDate vencimento = DateUtils.toLocalDate(despesa.getVencimentoOriginouParcial()).dayOfMonth().withMinimumValue();
                                Despesa despesaOriginouParcial = despesasDAL.findByIdOnDate(despesa.getIdOriginouParcial(), vencimento);
                                if (despesaOriginouParcial != null) {
                                    despesasDAL.updateValueAndBroadcast(despesaOriginouParcial, (despesaOriginouParcial.getValor() + despesa.getValor()), false, despesaOriginouParcial.isRecorrenciaFixa(), vencimento.toDate());
                                }
                            }
                        }
                    }
                }
            }

            // Reached only when no exception was thrown.
            BroadcastManager.getInstance().notifyTransacaoExcluida(despesa);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            if (getListener() != null) {
                App.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        getListener().onError(e);
                    }
                });

            }
            // The error is posted to the listener and also returned as the task result.
            return e;
        } finally {
            App.getInstance().setActive(true);
            despesasDAL.dispose();
            saldoDAL.dispose();
        }

        // A null argument signals success to the listener.
        if (getListener() != null) {
            App.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    getListener().onError(null);
                }
            });

        }
        return null;
    }

    public Despesa getDespesa() {
        return despesa;
    }

    public OnTaskListener getListener() {
        return listener;
    }

    public void setListener(OnTaskListener listener) {
        this.listener = listener;
    }

    /**
     * Single callback for both outcomes: null means the deletion finished, non-null carries the
     * failure.
     */
    public interface OnTaskListener {
        void onError(Exception error);
    }
}
