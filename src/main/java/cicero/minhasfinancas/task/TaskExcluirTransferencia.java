/*
 * Deletes or archives a transfer on a background Task according to OperacaoExcluir, together with
 * its linked charges expense when getIdDespEncargos is set. Fixed recurring transfers always
 * refresh both accounts' balances. Installment transfers recalculate the transfer balance after
 * each operation. The deletion broadcast is sent only from the installment branch. The app is
 * inactive during execute, and three data-access objects are disposed in finally. Success posts
 * onError(null), and failure records, posts and returns the exception.
 */
package cicero.minhasfinancas.task;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.dal.ContaSaldoV2;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.Transferencias;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.Transferencia;
import cicero.minhasfinancas.entity.enums.OperacaoExcluir;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.date.DateUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.vrallev.android.task.Task;

public class TaskExcluirTransferencia extends Task<Exception> {

    private Transferencia transferencia;
    private OperacaoExcluir operacao;
    private onTaskListener listener;

    public TaskExcluirTransferencia(Transferencia pTransferencia, OperacaoExcluir pOperacao) {
        super();

        this.transferencia = pTransferencia;
        this.operacao = pOperacao;
    }

    @Override
    protected Exception execute() {

        ContaSaldoV2 contaSaldoV2DAL = new ContaSaldoV2();
        Transferencias transferenciasDAL = new Transferencias();
        Despesas despesasDAL = new Despesas();
        try {
            // The notification id is the description's hashCode. A null description fails here and
            // goes to the catch.
            NotificationManager.getInstance().cancelNotification(transferencia.getDescricao().hashCode());

            App.getInstance().setActive(false);

            if (transferencia.isRecorrenciaFixa()) {
                // RECORRENCIA FIXA
                if (operacao == OperacaoExcluir.ARQUIVAR) {
                    // ARQUIVAR
                    transferencia.setDataExclusao(transferencia.getDataVencimentoDT().minusMonths(1).withDayOfMonth(1).toDate());
                    // The exclusion date lands on day 1 of the month before the due month and is
                    // saved by entity id.
                    transferenciasDAL.setDataExclusao(transferencia.getDataExclusao(), transferencia.getEntityId());
                } else {
                    // EXCLUIR
                    transferenciasDAL.deleteTransferencia(transferencia, (operacao == OperacaoExcluir.APENAS_NO_MES));
                }

                // For fixed transfers, the whole charges expense series is deleted whichever
                // operation was chosen, archiving included.
                if (transferencia.getIdDespEncargos() != null) {
                    despesasDAL.deleteDespesaOrigin(transferencia.getIdDespEncargos());
                }

                // Balances for both source and destination accounts are refreshed from the first
                // of the original month.
                // ATUALIZAR SALDOS
                contaSaldoV2DAL.refreshAccountBalances(DateUtils.toLocalDate(transferencia.getDataOriginal()).withDayOfMonth(1), transferencia.getIdContaOrigem(), transferencia.getIdContaDestino(), ContaSaldoV2.Atualizacao.Transferencias);
            } else {
                // RECORRENCIA PARCELA
                if (operacao == OperacaoExcluir.APENAS_INFORMADA) {
                    // EXCLUIR APENAS A ATUAL
                    transferenciasDAL.deleteTransferencia(transferencia, false);
                    // The charges expense is looked up on day 1 of the transfer's due month, and
                    // only its matching installment is removed.
                    if (transferencia.getIdDespEncargos() != null) {
                        Despesa transacao = despesasDAL.findByIdOnDate(transferencia.getIdDespEncargos(), transferencia.getDataVencimentoDT().withDayOfMonth(1));
                        if (transacao != null) {
                            despesasDAL.deleteInstallmentAndNotify(transacao.getNumeroParcela(), transacao.getIdOrigem());
                        }
                    }
                    contaSaldoV2DAL.recalculateTransferBalance(transferencia);
                } else if (operacao == OperacaoExcluir.TODAS) {

                    // EXCLUIR TODAS PARCELAS
                    Transferencia transferenciaAtual = transferenciasDAL.findByIdCurrent(transferencia.getIdOrigem());
                    transferenciasDAL.deleteByOrigem(transferencia.getIdOrigem()); // excluir todas da recorrencia
                    if (transferencia.getIdDespEncargos() != null) {
                        Despesa despesa = despesasDAL.findByIdOnDate(transferencia.getIdDespEncargos(), transferencia.getDataVencimentoDT().withDayOfMonth(1));
                        if (despesa != null) {
                            despesasDAL.deleteDespesaOrigin(despesa.getIdOrigem());
                        }
                    }
                    // The balance is recalculated from the current occurrence if one was found
                    // before the series was deleted, otherwise from the deleted transfer itself.
                    if (transferenciaAtual != null) {
                        contaSaldoV2DAL.recalculateTransferBalance(transferenciaAtual);
                    } else {
                        contaSaldoV2DAL.recalculateTransferBalance(transferencia);
                    }
                } else if (operacao == OperacaoExcluir.ATUAL_PROXIMAS) {

                    // Later transfer installments go first, then this one, then the count is
                    // updated. The same three steps are repeated on the charges expense series.
                    transferenciasDAL.deleteFollowingParcelas(transferencia.getNumeroParcela(), transferencia.getIdOrigem());
                    transferenciasDAL.deleteParcela(transferencia.getNumeroParcela(), transferencia.getIdOrigem());
                    transferenciasDAL.updateNumParcelas(transferencia.getIdOrigem());
                    if (transferencia.getIdDespEncargos() != null) {
                        Despesa despesa = despesasDAL.findByIdOnDate(transferencia.getIdDespEncargos(), transferencia.getDataVencimentoDT().withDayOfMonth(1));
                        if (despesa != null) {
                            despesasDAL.deleteInstallmentsAfter(despesa.getNumeroParcela(), despesa.getIdOrigem());
                            despesasDAL.deleteInstallmentAndNotify(despesa.getNumeroParcela(), despesa.getIdOrigem());
                            despesasDAL.updateNumParcelas(despesa.getIdOrigem());
                        }
                    }
                    contaSaldoV2DAL.recalculateTransferBalance(transferencia);
                } else {
                    // apenas a desse mes
                    transferenciasDAL.deleteTransferencia(transferencia, false);

                    Despesa despTransferenciaAberto = null;
                    // With no charges link the lookup is skipped and only the transfer itself is
                    // deleted.
                    if (transferencia.getIdDespEncargos() != null) {

                        despTransferenciaAberto = despesasDAL.findByIdOnDate(transferencia.getIdDespEncargos(), transferencia.getDataVencimentoDT().withDayOfMonth(1));
                        if (despTransferenciaAberto != null) {
                            despesasDAL.deleteDespesa(despTransferenciaAberto, false);
                        }
                    }
                    contaSaldoV2DAL.recalculateTransferBalance(transferencia);

                }

                // Inside the installment branch, so fixed transfers finish without this broadcast.
                BroadcastManager.getInstance().notifyTransacaoExcluida(transferencia);
            }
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
            contaSaldoV2DAL.dispose();
            transferenciasDAL.dispose();
            despesasDAL.dispose();
            App.getInstance().setActive(true);
        }

        // A null argument signals success.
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

    public onTaskListener getListener() {
        return listener;
    }

    public Transferencia getTransferencia() {
        return transferencia;
    }

    public void setListener(onTaskListener listener) {
        this.listener = listener;
    }

    /**
     * Null means success; non-null is the failure.
     */
    public interface onTaskListener {
        void onError(Exception error);
    }
}
