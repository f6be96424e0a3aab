/*
 * Runs the start-of-day pass for every active profile. It settles the current month's transfers,
 * expenses and incomes up to today that are flagged for automatic settlement at the start of the
 * day. On the 1st of the month it recalculates account balances, and on every run it applies
 * pending dream deposits. generateSaldos creates the data objects once and shares them across all
 * profiles, isolating each profile's failure. It then stores the run time, broadcasts a refresh
 * and notifies the listener. It must run off the main thread, and setListener must be called
 * before generateSaldos for the callbacks to fire.
 */
package cicero.minhasfinancas.util.finances;

import androidx.annotation.WorkerThread;

import cicero.minhasfinancas.bll.Sonhos;
import cicero.minhasfinancas.dal.ContaSaldoV2;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.Profiles;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.dal.Transferencias;
import cicero.minhasfinancas.dal.base.DataAccessLayerBase;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.Profile;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.Sonho;
import cicero.minhasfinancas.entity.SonhoDeposito;
import cicero.minhasfinancas.entity.Transferencia;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.entity.filtro.FiltroSonhos;
import cicero.minhasfinancas.entity.filtro.FiltroTransferencia;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.date.DateUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * 
 * Gerador de saldo para lançamentos efetivados
 * automaticamente no início do dia
 */
public final class GerarSaldoUtil
{
    /**
     * May be null, in which case completion is silent and errors only reach Crashlytics.
     */
    private OnExecuteFinishListener listener;

    /**
     * Every query covers the start of the current month up to now, so items dated earlier in the
     * month and still pending also get settled. Each item is saved in its own try, so a failing
     * item is reported and the rest continue.
     */
    @WorkerThread
    private void generateSaldoForProfile(int idProfile, Contas contaAccess, Transferencias transferDao, Receitas receitaDao, Despesas despesaDao, Sonhos sonhoAccess, LocalDate now)
    {
        // Transferências
        FiltroTransferencia filtroTransfer = new FiltroTransferencia();
        filtroTransfer.setStartDate(DateUtils.startOfCurrentMonth());
        filtroTransfer.setEndDate(now.toDate());
        // Only pending transfers with recurrence "N" (neither fixed nor in instalments) are selected.
        filtroTransfer.setRecorrencia("N");
        filtroTransfer.setContabilizada("N");
        filtroTransfer.setProfileId(idProfile);

        // Of the transfers the filter returns, only those with both the automatic flag and the
        // start-of-day flag are settled.
        List<Transferencia> transfers = transferDao.listFiltered(filtroTransfer);
        for (int i = 0; i < transfers.size(); i++)
        {
            Transferencia item = transfers.get(i);

            if (item.isEfetivarAutomaticamente() && item.isEfetivarInicioDia())
            {
                try
                {
                    item.setContabilizada(true);
                    // The entity is flagged before the update, so the saved transfer is marked as
                    // counted with today's date.
                    transferDao.updateWithBroadcast(item, now.toDate(), false);
                } catch (Exception e)
                {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        // Despesas
        FiltroDespesa filtroDespesa = new FiltroDespesa();
        // Expenses and incomes reuse the transfer window, from the start of the month to today.
        filtroDespesa.setStartDate(filtroTransfer.getStartDate());
        filtroDespesa.setEndDate(filtroTransfer.getEndDate());
        filtroDespesa.setIncludeAll(true);
        filtroDespesa.setProfileId(idProfile);

        List<Despesa> despesas = despesaDao.listFiltered(filtroDespesa);
        for (int i = 0; i < despesas.size(); i++)
        {
            Despesa item = despesas.get(i);

            if (item.isEfetivarAutomaticamente() && item.isEfetivarInicioDia())
            {
                try
                {
                    // Both the settled flag and today's date are set on the entity before
                    // updateStatusForDate saves it.
                    item.setEfetivada(true);
                    item.setDataEfetivacao(now.toDate());
                    despesaDao.updateStatusForDate(item, now.toDate(), false);
                } catch (Exception e)
                {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        // Receitas
        FiltroReceita filtroReceitas = new FiltroReceita();
        filtroReceitas.setStartDate(filtroTransfer.getStartDate());
        filtroReceitas.setEndDate(filtroTransfer.getEndDate());
        filtroReceitas.setShowRegular(true);
        filtroReceitas.setIncludeAll(true);
        filtroReceitas.setProfileId(idProfile);

        List<Receita> receitas = receitaDao.listarFiltradas(filtroReceitas);
        for (int i = 0; i < receitas.size(); i++)
        {
            Receita item = receitas.get(i);

            if (item.isEfetivarAutomaticamente() && item.isEfetivarInicioDia())
            {
                try
                {
                    // Same order as for expenses: flag and date first, then save.
                    item.setEfetivada(true);
                    item.setDataEfetivacao(now.toDate());
                    receitaDao.salvarEfetivacao(item, now.toDate(), false, false);
                } catch (Exception e)
                {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        // Contas
        if (now.getDayOfMonth() == 1)
        {
            FiltroConta filterAccount = new FiltroConta();
            filtroDespesa.setStartDate(now.minusMonths(1).toDate());
            filtroDespesa.setEndDate(DateUtils.lastDayOfMonthDate(filtroDespesa.getStartDate()).toDate());
            filtroDespesa.setProfileId(idProfile);

            List<Conta> accounts = contaAccess.listarContas(filterAccount);
            for (int i = 0; i < accounts.size(); i++)
            {
                Conta account = accounts.get(i);
                contaAccess.recalcularSaldos(now.minusMonths(1), account.getId(), ContaSaldoV2.Atualizacao.Todas);
            }
        }

        // Sonhos
        FiltroSonhos filterDreams = new FiltroSonhos();
        filterDreams.setSortIndex(now.getDayOfMonth());
        filterDreams.setShowPending(true);
        filterDreams.setProfileId(idProfile);

        // Each pending deposit is attached to its dream after setMensal(false). An exception here
        // is not caught per item, so it ends this profile's pass, and generateSaldos reports it.
        List<SonhoDeposito> dreamsDeposit = sonhoAccess.listDepositos(filterDreams);
        for (int i = 0; i < dreamsDeposit.size(); i++)
        {
            SonhoDeposito dream = dreamsDeposit.get(i);
            Sonho key = sonhoAccess.findSonhoById(dream.getIdSonho());

            dream.setMensal(false);
            sonhoAccess.addDepositoToSonho(key, dream);
        }
    }

    /**
     * The entry point. DatabaseUpdater is called first, before any data object is created.
     */
    @WorkerThread
    public void generateSaldos()
    {
        DatabaseUpdater.updateDatabaseIfNeeded();

        Contas contaAccess = new Contas();
        DataAccessLayerBase contaSaldoAccess = new ContaSaldoV2();
        Transferencias transferDao = new Transferencias();
        Receitas receitaDao = new Receitas();
        Despesas despesaDao = new Despesas();
        Sonhos sonhoAccess = new Sonhos();
        LocalDate now = LocalDate.now();

        Profiles profilesDao = new Profiles();

        try
        {
            // Salvar todos os saldos para todos perfis ativos
            List<Profile> perfis = profilesDao.listActiveProfiles();
            // The for body is the try statement alone, without braces. The lines after it run
            // once, after all profiles.
            for (Profile perfil : perfis)

                try
                {
                    generateSaldoForProfile(perfil.getProfileId(), contaAccess, transferDao, receitaDao, despesaDao, sonhoAccess, now);
                }
                catch (Exception ex)
                {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

            // The timestamp and the broadcast happen even when some profiles failed, because those
            // failures were caught inside the loop.
            Prefs.putLong("TIME_LAST_GERACAO_SALDO", DateTime.now().getMillis());
            BroadcastManager.getInstance().sendTransactionSaved(null);

            if(listener != null)
                listener.onFinish();
        } catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            // onError is reached only for failures outside the per-profile try, such as listing
            // the profiles.
            if(listener != null)
                listener.onError(e);
        } finally {
            // Every data object is disposed of whether the run finished or failed. The dream
            // helper uses its own disposeDataAccess.
            receitaDao.dispose();
            contaSaldoAccess.dispose();
            despesaDao.dispose();
            contaAccess.dispose();
            transferDao.dispose();
            sonhoAccess.disposeDataAccess();

            profilesDao.dispose();
        }
    }

    /**
     * The field is read only at the end of generateSaldos, so it must be set before that call.
     */
    public void setListener(OnExecuteFinishListener listener)
    {
        this.listener = listener;
    }

    /**
     * onFinish and onError are called on the thread running generateSaldos, not on the main
     * thread.
     */
    public interface OnExecuteFinishListener
    {
        void onFinish();

        void onError(Exception e);
    }
}
