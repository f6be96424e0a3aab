package cicero.minhasfinancas.util.finances;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.ContaSaldoV2;
import cicero.minhasfinancas.dal.Transferencias;
import cicero.minhasfinancas.dialog.EditarDescricaoDialog;
import cicero.minhasfinancas.entity.Transferencia;
import cicero.minhasfinancas.util.CalculatorCallbackUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.joda.time.LocalDate;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;

/**
 * Transfer actions on a selected date. Instance methods use the stored context and fragment
 * manager.
 */
public class TransferenciasUtilities {

    private EditarDescricaoDialog editDialog;

    private LocalDate date;
    private FragmentManager fragmentManager;
    private Context context;

    public TransferenciasUtilities(LocalDate date, FragmentManager fragmentManager, Context context) {
        this.date = date;
        this.fragmentManager = fragmentManager;
        this.context = context;

        // Reattaches a description dialog that survived recreation under the same tag used by
        // editDescription.
        editDialog = (EditarDescricaoDialog) getFragmentManager().findFragmentByTag("dialog_editar_descricao");
    }

    /**
     * Iniciar operacao de alteracao do valor da transferencia
     * @param context contexto que iniciou o fluxo de operacoes
     * @param transfer objeto que tera o valor alterado
     */
    public static void editTransferValue(final Context context, final LocalDate selectedDate, final Transferencia transfer)
    {
        CalculatorCallbackUtil calc = new CalculatorCallbackUtil(context);
        calc.setCallback(new CalculatorCallbackUtil.ICalculadoraCb() {
            @Override
            public void onNumberCallback(double val) {
                confirmValueChange(context, val, selectedDate, transfer);
            }
        });
        calc.showCalculator(transfer.getValor());
    }

    /**
     * Retorna o mes da transferencia
     * @param objTransf objeto que deseja voltar
     */
    public static void resetToPreviousMonth(Transferencia objTransf){
        LocalDate ld = objTransf.getDataVencimentoDT();
        // Example: a due date of 2024-03-15 gives a recurrence start of 2024-02-01. The change is
        // persisted immediately.
        objTransf.setDataInicioRecorrencia(ld.minusMonths(1).withDayOfMonth(1).toDate());

        Transferencias t = new Transferencias();
        t.atualizarDataInicioRecorrencia(objTransf.getDataInicioRecorrencia(), objTransf.getId());
        // Not in finally, so an exception from the update skips dispose.
        t.dispose();
    }

    /**
     * Confirma a mudanca do valor de uma transferencia.
     * NOTA: Atualiza todos as parcelas a frente da atual se houver
     * @param val valor informado pelo usuario
     * @param obj transferencia a ser atualizada
     */
    private static void confirmValueChange(final Context ctx, final double val, final LocalDate selectedDate, final Transferencia obj) {

        double oldValue = obj.getValor();
        final Transferencias t = new Transferencias();

        // The user is only asked about future installments when the value changed and installments
        // remain. An unchanged value does nothing in every branch.
        if(val != oldValue && obj.isRecorrenciaParcelada() && obj.getNumeroParcela() < obj.getNumeroParcelas()) {

            //Transferencia parcelada com parcelas futuras: pergunta se altera as proximas
            AlertDialog.Builder build = new AlertDialog.Builder(ctx);
            build.setTitle(R.string.so_mais_uma_coisa);
            build.setMessage(R.string.alterar_parcelas_futuras);
            build.setPositiveButton(R.string.sim, (dialog, which) -> {
                try {
                    // The day comes from today, clamped to the length of the selected month,
                    // unlike the other branches, which use the due day.
                    t.updateValor(obj, val, true, false, DateUtils.clampDayOfMonth(selectedDate, LocalDate.now().getDayOfMonth()).toDate());
                    Toast.makeText(ctx, R.string.valor_atualizado, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(ctx, ctx.getString(R.string.error), ex.getMessage());
                } finally {
                    // Disposed in both buttons' finally blocks. If the dialog is dismissed without
                    // a choice, t is never disposed.
                    t.dispose();
                    UIUtils.dismissProgressDialog();
                }
            });
            build.setNegativeButton(R.string.nao, (dialog, which) -> {
                try {
                    t.updateValor(obj, val, false,false, DateUtils.clampDayOfMonth(selectedDate, LocalDate.now().getDayOfMonth()).toDate());
                    Toast.makeText(ctx, R.string.valor_atualizado, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(ctx, ctx.getString(R.string.error), ex.getMessage());
                } finally {
                    t.dispose();
                    UIUtils.dismissProgressDialog();
                }
            });

            build.show();

        } else if(val != oldValue){

            //Verificar se existe alguma "colisao" entre valores fixos, se tiver pergunta se deseja
            //Verdadeiro se for para apenas o mes atual

            if(obj.isRecorrenciaFixa())
            {
                AlertDialog.Builder build = new AlertDialog.Builder(ctx);
                build.setTitle(R.string.como_deseja_aplicar_alteracoes);
                build.setMessage(ctx.getString(R.string.mesangem_alteracoes_transacao_fixa, DateUtils.formatMonthName(obj.getDataVencimento())));
                build.setPositiveButton(R.string.apenas_mes_selecionado, (dialog, which) -> {
                    try {
                        // The fourth argument true limits the change to the selected month; the
                        // negative button applies it from that month onward.
                        t.updateValor(obj, val,false, true, DateUtils.clampDayOfMonth(selectedDate, DateUtils.toLocalDate(obj.getDataVencimento()).getDayOfMonth()).toDate());
                        // Dispose runs only on success here; on an exception t stays open.
                        t.dispose();
                        Toast.makeText(ctx, R.string.valor_atualizado, Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(ctx, ctx.getString(R.string.error), ex.getMessage());
                    }
                });
                build.setNegativeButton(R.string.a_partir_dele, (dialog, which) -> {
                    try {
                        t.updateValor(obj, val,false, false, DateUtils.clampDayOfMonth(selectedDate, DateUtils.toLocalDate(obj.getDataVencimento()).getDayOfMonth()).toDate());
                        t.dispose();
                        Toast.makeText(ctx, R.string.valor_atualizado, Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(ctx, ctx.getString(R.string.error), ex.getMessage());
                    }
                });

                build.show();
            } else {

                try {
                    //Nao possui recorrencia ou eh uma transf normal
                    t.updateValor(obj, val ,false, false, DateUtils.clampDayOfMonth(selectedDate, DateUtils.toLocalDate(obj.getDataVencimento()).getDayOfMonth()).toDate());
                    t.dispose();
                    Toast.makeText(ctx, R.string.valor_atualizado, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(ctx, ctx.getString(R.string.error), ex.getMessage());
                }
            }
        }
    }

    /**
     * Limpa os dados da recorrencia caso seja necessario
     * Serve para limpar os dados da recorrencia quando apaga uma transacao fixa
     * @param objTransf objeto a se limpar os dados
     * @param selectedDate data selecionado
     */
    public static void clearRecurrence(@NonNull Transferencia objTransf, @NonNull LocalDate selectedDate){
        //Atualiza a data de recorrencia caso seja selecionado um mes anterior ao da efetivacao
        try(Transferencias t = new Transferencias()) {
            // The recurrence date is updated before the clear check, so the clear can undo this
            // update.
            if(objTransf.isRecorrente()) {
                t.atualizarDataRecorrencia(objTransf.getId(), objTransf.getDataVencimento());
            }

            if(objTransf.deveLimparRecorrencia(selectedDate.toDate())) {
                objTransf.setDataInicioRecorrencia(null);
                objTransf.setRecorrente(false);
                t.limparRecorrencia(objTransf.getId());
            }
        } catch (Exception e) {
            // Failures are only recorded, never shown to the user.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Alterar o status da transferencia
     * @param obj obj dona da transferencia
     */
    public void toggleTransferStatus(Transferencia obj, boolean updateBudget)
    {
        final Transferencias t = new Transferencias();
        try {
            // Both branches persist with the instance date, so the status is written against the
            // viewed date rather than the due date.
            if(obj.isEfetivada()) {
                obj.setEfetivada(false);
                t.updateWithBroadcast(obj, date.toDate(), updateBudget);
            } else {
                obj.setEfetivada(true);
                t.updateWithBroadcast(obj, date.toDate(), updateBudget);
            }
        }
        catch(Exception ex) {
            cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(getContext(), getContext().getString(R.string.error), ex.getMessage());
        }  finally {
            t.dispose();
        }
    }

    /**
     * Editar o titulo
     * @param obj transferencia a ter a descricao editada
     */
    public void editDescription(Transferencia obj)
    {
        // Replaces any dialog reattached in the constructor.
        editDialog = EditarDescricaoDialog.newInstance(obj);
        editDialog.showFragment(getFragmentManager(), "dialog_editar_descricao");
    }

    public Context getContext() {
        return context;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public static void changeValue(final Context context, final LocalDate selectedDate, final Transferencia transfer) {
        editTransferValue(context, selectedDate, transfer);
    }

    public static void alterarValor(final Context context, final LocalDate selectedDate, final Transferencia transfer) {
        editTransferValue(context, selectedDate, transfer);
    }

    /**
     * Arquiva a transferência: a data de exclusão passa a ser o primeiro dia do mês anterior ao
     * vencimento, como na exclusão com ARQUIVAR.
     */
    public static void arquivar(@NonNull Transferencia transfer) {
        transfer.setDataExclusao(transfer.getDataVencimentoDT().minusMonths(1).withDayOfMonth(1).toDate());
        Transferencias t = new Transferencias();
        try {
            t.setDataExclusao(transfer.getDataExclusao(), transfer.getId());
        } finally {
            t.dispose();
        }
        ContaSaldoV2 saldos = new ContaSaldoV2();
        saldos.refreshAccountBalances(DateUtils.toLocalDate(transfer.getDataExclusao()), transfer.getIdContaOrigem(), transfer.getIdContaDestino(), ContaSaldoV2.Atualizacao.Transferencias);
        saldos.dispose();
        BroadcastManager.getInstance().notifyTransacaoExcluida(transfer);
    }

    /** Restaura uma transferência arquivada ou excluída (a data de exclusão é apagada). */
    public static void restore(@NonNull Transferencia transfer, @NonNull LocalDate selectedDate) {
        Transferencias t = new Transferencias();
        try {
            t.undeleteById(transfer.getId());
            transfer.setDataExclusao(null);
        } finally {
            t.dispose();
        }
    }

    public static void restaurar(@NonNull Transferencia transfer, @NonNull LocalDate selectedDate) {
        restore(transfer, selectedDate);
    }

    public void toggleStatus(Transferencia obj, boolean updateBudget) {
        toggleTransferStatus(obj, updateBudget);
    }

    public void alterarEfetivacao(Transferencia obj, boolean updateBudget) {
        toggleTransferStatus(obj, updateBudget);
    }

    /** Abre os detalhes da conta de origem da transferência, no mês da transferência. */
    public void abrirConta(Transferencia obj) {
        if (obj.getContaOrigem() == null) return;
        cicero.minhasfinancas.activity.conta.ContaDetalhesCoolActivity_.createIntentBuilder(getContext())
                .conta(obj.getContaOrigem())
                .filterDate(date)
                .start();
    }
}
