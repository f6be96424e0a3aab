/*
 * Deletes or archives an income entry on a background Task according to OperacaoExcluir, with one
 * branch for fixed recurring entries and one for installment entries. Each deleting path then
 * recalculates or refreshes account balances. The app is marked inactive during execute, and it is
 * restored in finally after both data-access objects are disposed. A successful run broadcasts the
 * deletion and posts onError(null) to the app handler. A failure records the exception, posts
 * onError(e) and returns it.
 */
package cicero.minhasfinancas.task;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.dal.ContaSaldoV2;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.enums.OperacaoExcluir;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.date.DateUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;

import net.vrallev.android.task.Task;

public class TaskExcluirReceita extends Task<Exception> {

    private Receita receita;
    private OperacaoExcluir operacao;
    private onTaskListener listener;

    public TaskExcluirReceita(Receita pReceita, OperacaoExcluir pOperacao) {
        super();

        this.receita = pReceita;
        this.operacao = pOperacao;
    }

    @Override
    public Exception execute() {

        ContaSaldoV2 saldoDAL = new ContaSaldoV2();
        Receitas receitasDAL = new Receitas();
        try {
            // The notification id is the description's hashCode. A null description fails here and
            // is reported through the catch.
            NotificationManager.getInstance().cancelNotification(receita.getDescricao().hashCode());

            App.getInstance().setActive(false);

            if (receita.isRecorrenciaFixa()) {
                // RECORRENCIA FIXA

                if (operacao == OperacaoExcluir.ARQUIVAR) {
                    // ARQUIVAR
                    receita.setDataExclusao(receita.getDataVencimentoDT().minusMonths(1).withDayOfMonth(1).toDate());
                    // The exclusion date is set on the object first and then persisted by entity
                    // id. It falls on day 1 of the month before the due month.
                    receitasDAL.definirDataExclusao(receita.getDataExclusao(), receita.getEntityId());
                } else {
                    // EXCLUIR
                    receitasDAL.excluir(receita, (operacao == OperacaoExcluir.APENAS_NO_MES));

                    // Only TODAS refreshes balances, from day 1 of the original date's month, for
                    // this entry's account alone.
                    if (operacao == OperacaoExcluir.TODAS) {
                        // ATUALIZAR SALDOS
                        saldoDAL.refreshAccountBalances(DateUtils.toLocalDate(receita.getDataOriginal()).withDayOfMonth(1), receita.getIdConta(), null, ContaSaldoV2.Atualizacao.Receitas);
                    }
                }
            } else {
                // RECORRENCIA PARCELA
                if (operacao == OperacaoExcluir.APENAS_INFORMADA) {
                    // EXCLUIR APENAS A ATUAL
                    receitasDAL.excluir(receita, false);
                    // Unlike expenses, APENAS_INFORMADA here deletes this single entry rather than
                    // an installment by number.
                    saldoDAL.recalculateRevenueBalance(receita);
                } else {

                    if (operacao == OperacaoExcluir.TODAS) {
                        // EXCLUIR TODAS PARCELAS
                        Receita receitaAtual = receitasDAL.buscarAtual(receita.getIdOrigem());// BUSCAR O ATUAL
                        // The current entry was fetched just before this call because the whole
                        // origin series is removed here. It is found by origin id alone, with no
                        // date.
                        receitasDAL.excluirPorOrigem(receita.getIdOrigem());
                        if (receitaAtual != null) saldoDAL.recalculateRevenueBalance(receitaAtual);
                    } else {

                        if (operacao == OperacaoExcluir.ATUAL_PROXIMAS) {

                            // Later installments are removed first, then this installment. The
                            // count of the remaining series is then updated.
                            receitasDAL.excluirParcelasPosteriores(receita.getNumeroParcela(), receita.getIdOrigem());
                            receitasDAL.excluirParcelas(receita.getNumeroParcela(), receita.getIdOrigem());
                            receitasDAL.atualizarNumParcelas(receita.getIdOrigem());
                            saldoDAL.recalculateRevenueBalance(receita);
                        } else {
                            // APENAS A DESTE MES
                            receitasDAL.excluir(receita, false);
                            // Any other operation deletes only this month's entry.
                            saldoDAL.recalculateRevenueBalance(receita);

                            if (receita.getIdOriginouParcial() != null && receita.getVencimentoOriginouParcial() != null) {

                                // Parcial de uma parcelada, devolver valor para a original
                                Date vencimento = DateUtils.toLocalDate(receita.getVencimentoOriginouParcial()).dayOfMonth().withMinimumValue().toDate();
                                Receita receitaOriginouParcial = receitasDAL.buscarPorId(receita.getIdOriginouParcial(), vencimento);
                                if (receitaOriginouParcial != null) {
                                    // The originating entry, looked up on day 1 of its due month,
                                    // gets this value added back; for example, 500 plus 120 gives
                                    // 620.
                                    receitasDAL.atualizarValor(receitaOriginouParcial, (receitaOriginouParcial.getValor() + receita.getValor()), false, receitaOriginouParcial.isRecorrenciaFixa(), vencimento);
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when the chosen branch completed without throwing.
            BroadcastManager.getInstance().notifyTransacaoExcluida(receita);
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
            saldoDAL.dispose();
            receitasDAL.dispose();
            App.getInstance().setActive(true);
        }

        // A null argument tells the listener the deletion succeeded.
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

    public Receita getReceita() {
        return receita;
    }

    public void setListener(onTaskListener listener) {
        this.listener = listener;
    }

    /**
     * Null means success; a non-null argument is the failure.
     */
    public interface onTaskListener {
        void onError(Exception error);
    }
}
