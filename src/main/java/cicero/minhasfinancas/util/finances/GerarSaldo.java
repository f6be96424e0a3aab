/*
 * Carries each leftover balance (saldo) from the month of MesAtual into the following month, on a
 * background thread through AsyncTask. doInBackground runs two queries with one Filtro covering
 * that whole month: earnings flagged to generate a balance, then current-account earnings. Each
 * earning in the first list either gets a new one-installment copy worth its balance, or has its
 * balance recorded as a Deposito by depositarSaldo. Each earning in the second list has its value
 * replaced by its balance and its due date moved one month ahead. The count of successes, or -1 on
 * any exception, reaches the listener in onPostExecute, so the listener must be set before the
 * task finishes.
 */
package cicero.minhasfinancas.util.finances;

import android.content.Context;
import android.os.AsyncTask;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Depositos;
import cicero.minhasfinancas.dal.Ganhos;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.Ganho;
import cicero.minhasfinancas.util.date.DateUtils;

import java.text.SimpleDateFormat;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class GerarSaldo extends AsyncTask<Void, Integer, Integer> {

    private LocalDate MesAtual;
    private Context context;
    OnPostExecuteListener onPostExecuteListener;

    public GerarSaldo(Context context, LocalDate MesAtual) {
        this.MesAtual = MesAtual;
        this.context = context;
    }

    @Override
    public void onPreExecute() {
        //procedimento a ser executado antes da thread
    }

    @Override
    protected Integer doInBackground(Void... nada) {

        final int ERRO_DEPOSITAR_SALDO = -1;

        try {
            Filtro oFiltro = new Filtro();
            //Criar filtro do mes de vencimento pelo mes actual
            LocalDateTime fim = DateUtils.getEndOfMonth(MesAtual.toDate());
            // Day 1 of the year and month of fim, so the filter spans from the start to the end of
            // the same month.
            LocalDate inicio = new LocalDate(fim.getYear(), fim.getMonthOfYear(), 1);
            oFiltro.setInicio(inicio.toDate());
            oFiltro.setFim(fim.toDate());
            oFiltro.setApenasGerarSaldo(true);
            //Carregar lista de ganhos a partir do filtro
            Ganhos oGanhos = new Ganhos();

            List<Ganho> collGanhosDepositarSaldo = oGanhos.Listar(oFiltro);

            // The same Filtro is reused, so the month range stays and only the flags change; the
            // first flag is cleared here so the second query is not also limited to
            // balance-generating earnings.
            oFiltro.setApenasGerarSaldo(false);
            oFiltro.setApenasContaCorrente(true);

            List<Ganho> collGanhosManterSaldo = oGanhos.Listar(oFiltro);
            oGanhos.Dispose();

            int cont = 0; //contar o total de sucesso

            Ganho oGanho = null;
            //Depositar saldo para os ganhos que geram saldo
            LocalDate ProximoMes = DateUtils.adaptarData(MesAtual.plusMonths(1), 1); //temos que depositar o saldo para o proximo mes

            // ProximoMes is MesAtual plus one month, passed through DateUtils.adaptarData with 1;
            // every carried balance is dated there.
            for (int i = 0; i < collGanhosDepositarSaldo.size(); i++) {
                oGanho = null;
                boolean tem_filho = false;
                // An earning whose idGanhoSaldo differs from its own id points to another earning:
                // the earning with that id due in ProximoMes is loaded as the target. An earning
                // pointing to itself keeps its own balance.
                if (collGanhosDepositarSaldo.get(i).getIdGanhoSaldo() != (collGanhosDepositarSaldo.get(i).getId())) {
                    tem_filho = false;
                    //Procurar o ganho para deposito de saldo que ter um id de ganho igual a este ganho e vencimento no proximo mês
                    Ganhos rGanhos = new Ganhos();
                    oGanho = rGanhos.Carregar(collGanhosDepositarSaldo.get(i).getIdGanhoSaldo(), ProximoMes.toDate());
                    rGanhos.Dispose();
                } else {
                    tem_filho = true;
                }

                // Sem ganho no proximo mes, o saldo fica com o proprio ganho
                if (oGanho == null) {
                    // When no linked earning exists in ProximoMes, the current earning becomes the
                    // target, so oGanho is never null below.
                    oGanho = collGanhosDepositarSaldo.get(i);
                    tem_filho = true;
                }

                // A copy is created only for a non-monthly earning that is either not in
                // installments or at or past its last installment (installment 3 of 3 yes, 2 of 3
                // no), and whose target is itself. In that case oGanho is always the current
                // earning.
                if (!collGanhosDepositarSaldo.get(i).isMensal() && (!collGanhosDepositarSaldo.get(i).isParcelado()
                        || collGanhosDepositarSaldo.get(i).getNumParcela().intValue()
                        >= collGanhosDepositarSaldo.get(i).getNumParcelas().intValue()) && tem_filho) {
                    //Gerar um novo ganho para o proximo mes
                    Ganho oGanhoCopia = collGanhosDepositarSaldo.get(i).copy();

                    // The copy is reset to a single, non-recurring installment, so it does not
                    // spread into later months.
                    oGanhoCopia.setNumParcelas(1);
                    oGanhoCopia.setNumParcela(1);
                    oGanhoCopia.setRecorrenciaKey("N");

                    oGanho.setDescricao(oGanho.getDescricao(false) + "  (" + context.getString(R.string.restante_s_ponto) + ")");
                    // The copy's value is the source earning's balance, not its original value.
                    oGanhoCopia.setValor(collGanhosDepositarSaldo.get(i).getSaldo());
                    oGanhoCopia.setDataVencReceb(ProximoMes.toDate());
                    Ganhos ganhos = new Ganhos();
                    ganhos.Salvar(oGanhoCopia);
                    ganhos.Dispose();
                    cont++;
                } else {
                    //Depositar o saldo no disponivel do proximo mes
                    int erro = depositarSaldo(oGanho, collGanhosDepositarSaldo.get(i).getSaldo(), ProximoMes);
                    // depositarSaldo returns 0 on success, 1 on failure and -1 for a zero balance;
                    // only 0 is counted, so zero balances add nothing to the total.
                    if(erro == 0) cont++;
                }
            }

            //Ganhos que mantem o saldo so precisa adicionar o saldo ao proprio ganho
            for (int i = 0; i < collGanhosManterSaldo.size(); i++) {
                Ganho ganho = collGanhosManterSaldo.get(i);
                // The earning keeps its own balance as its new value, and its own due date moves
                // forward one month before atualizarValor is called with ProximoMes.
                ganho.setValor(ganho.getSaldo());

                Ganhos ganhos = new Ganhos();
                LocalDate dataVencReceb = new LocalDate(ganho.getDataVencReceb());
                ganho.setDataVencReceb(dataVencReceb.plusMonths(1).toDate());
                ganhos.atualizarValor(ganho, false, ProximoMes.toDate());
                ganhos.Dispose();

                // Each earning in this list is counted, since a failure here throws and ends the
                // whole task.
                cont++;
            }
            return cont;
        } catch (Exception e) {
            // Any exception in either loop replaces the count with -1. Saves already done by this
            // method are not undone here.
            return ERRO_DEPOSITAR_SALDO;
        }
    }

    @Override
    public void onPostExecute(Integer result) {
        // The listener is optional; without one the result is dropped.
        if (onPostExecuteListener != null)
            onPostExecuteListener.onPostExecute(result);
    }

    public interface OnPostExecuteListener {
        void onPostExecute(Integer result);
    }

    public OnPostExecuteListener getOnPostExecuteListener() {
        return onPostExecuteListener;
    }

    public void setOnPostExecuteListener(OnPostExecuteListener onPostExecuteListener) {
        this.onPostExecuteListener = onPostExecuteListener;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns -1 and touches nothing when valorDeposito is 0. Otherwise it builds a Deposito bound
     * to oGanho that records the value before and after, for example 100 before and 25 deposited
     * gives 125 after. Only the Deposito is passed to depositos.salvar.
     */
    private int depositarSaldo(Ganho oGanho, double valorDeposito, LocalDate data) {
        int erro = -1;
        if(valorDeposito != 0) {
            Ganhos oGanhos = new Ganhos();
            Depositos depositos = new Depositos();
            try {
                //Liberar o saldo pro disponivel do outro mes
                Ganho.Deposito deposito = oGanho.new Deposito();

                deposito.setValor(valorDeposito);
                deposito.setValorGanhoAntes(oGanho.getValor());

                oGanho.setValor(oGanho.getValor() + deposito.getValor());

                deposito.setValorGanhoDepois(oGanho.getValor());
                // The label names the month before data, that is the month the balance came from,
                // as an abbreviated month name and year in the default locale, upper-cased.
                deposito.setDescricao(context.getString(R.string.restante_s_ponto)+ " " +  new SimpleDateFormat("MMM/yyyy").format(data.minusMonths(1).toDate()).toUpperCase());
                deposito.setIdGanho(oGanho.getId());
                deposito.setData(data.toDate());
                deposito.setNomeGanho(oGanho.getDescricao(true));
                deposito.setRecorrenciaKey("N");
                oGanho.setObs(oGanho.getObs() + "\n" + context.getString(R.string.resto_mes_passado_tip) + ":  " + App.formatNumberCurrency(valorDeposito));

                depositos.salvar(deposito);
                erro = 0;
            } catch (Exception e) {
                erro = 1;
            } finally {
                // Both helpers are disposed whether salvar succeeded or threw.
                depositos.Dispose();
                oGanhos.Dispose();
            }
        }
        return erro;
    }

}
