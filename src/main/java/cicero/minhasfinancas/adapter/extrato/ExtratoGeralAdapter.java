/*
 * Builds a general statement list grouped by day. queryItems loads entries in ascending date
 * order, may insert an opening-balance entry computed from accounts (and, for future months, from
 * expense and income totals cached per month), then regroups them: a header per day, that day's
 * entries, optional credit and debit totals and a running-balance row. When descending order is
 * set the days and items are reversed with each header kept first. Last, it picks firstItem as the
 * scroll target: today's header on the first load, otherwise the header closest to the day
 * previously shown. saveState and restoreState carry firstItem, startAtToday and the balance cache
 * through a Bundle.
 */
package cicero.minhasfinancas.adapter.extrato;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.Extratos;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroExtrato;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.entity.system.Extrato;
import cicero.minhasfinancas.entity.system.TotalFinancas;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.views.PinnedSectionListView;
import cicero.minhasfinancas.views.row.ExtratoRowView;
import cicero.minhasfinancas.views.row.ExtratoRowView_;
import cicero.minhasfinancas.views.row.ExtratoSecaoRowView_;
import cicero.minhasfinancas.views.row.RowView;

import com.pixplicity.easyprefs.library.Prefs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;

// Adapter especial para o extrato geral. Possui duas views: uma eh tratada como "cabecalho"/separador, e a segunda sendo a row normal do extrato
// Modo 1 = separador (cabecalho do dia), modo 0 = row normal
public class ExtratoGeralAdapter extends BaseLoaderAdapter<Extrato, FiltroExtrato> implements PinnedSectionListView.PinnedSectionListAdapter {

    private boolean zebraStripes;

    /**
     * Index in the built list to scroll to, set at the end of queryItems.
     */
    private int firstItem;
    /**
     * True until the first query uses it to jump to today's header.
     */
    private boolean startAtToday;

    /**
     * The credit and debit sums span the whole query; finalBalance is the balance after the last
     * day.
     */
    private double totalDebits = 0d;
    private double totalCredits = 0d;
    private double runningBalance = 0d;
    private double finalBalance = 0d;
    /**
     * Maps a month's start date to its ending balance, so the next future month can open with it
     * without querying accounts again.
     */
    private HashMap<Date, Double> previousMonthBalances;

    public ExtratoGeralAdapter(@NonNull Activity context, @NonNull LoaderManager loaderManager, int loaderId) {
        super(context, loaderManager, loaderId, new ArrayList<>());

        startAtToday = true;
        previousMonthBalances = new HashMap<>();
    }

    @Override
    public View getItemView(final int position, View v, ViewGroup parent, Extrato current) {
        final Extrato item = getItem(position);
        RowView row = null;

        // New rows are chosen by mode; recycled views are reused as they are, relying on
        // getItemViewType so the list only hands back a view of the same mode.
        if (v == null) {
            if (item.mode == 1) {
                row = ExtratoSecaoRowView_.create(getContext());
            } else {
                row = ExtratoRowView_.create(getContext(), zebraStripes);
            }
        } else {
            row = RowView.fromView(v);
        }

        if (item.mode != 1) {
            ExtratoRowView rowNormal = (ExtratoRowView) RowView.fromView(row);

            // linhas morfas
            if (position - 1 >= 0 && getItem(position - 1).getMode() == 1) {
                // The top line is hidden right under a day header, so the connector starts at the
                // header.
                rowNormal.getViewLineTop().setVisibility(View.INVISIBLE);
            } else {
                rowNormal.getViewLineTop().setVisibility(View.VISIBLE);
            }

            // The bottom line shows unless this is the last row or the next row is a header.
            if ((position + 1) != getCount() && !(position + 1 < getCount() && getItem(position + 1).getMode() == 1)) {
                rowNormal.getViewLineBottom().setVisibility(View.VISIBLE);
            } else {
                rowNormal.getViewLineBottom().setVisibility(View.INVISIBLE);
            }
        }

        row.bind(item, position);

        return row;
    }

    @Override
    protected List<Extrato> queryItems(FiltroExtrato filtro) {
        LocalDate filtroDate = LocalDate.fromDateFields(filtro.getStartDate());
        zebraStripes = Prefs.getBoolean("ZEBRAR", false);
        Despesas despesas;
        List<Extrato> extratos;
        Date previousMonth;

        previousMonth = LocalDate.fromDateFields(filtro.getStartDate()).minusMonths(1).toDate();


        // The descending-order flag is turned off only for the DB load and restored afterwards. It
        // later controls the reverse ordering done here, so it must be back before that block.
        boolean saved = filtro.isDescendingDateOrder();

        filtro.setDescendingDateOrder(false);

        Extratos db = new Extratos();
        extratos = db.loadGeneral(filtro);
        db.dispose();

        filtro.setDescendingDateOrder(saved);

        String totalCredito = getContext().getString(R.string.total_credito);
        String totalDebito = getContext().getString(R.string.total_debito);
        String labelRunningTotal = getContext().getString(R.string.restante_s_ponto);

        runningBalance = 0d;

        // se considerar o saldo inicial, carrega o "saldo inicial" do periodo
        if (filtro.isIncludeOpeningBalance()) {
            // For a future month the balance is projected from the whole previous month; otherwise
            // the filter's own range is used.
            boolean isFuture = filtro.hasFutureDate();

            FiltroConta fPrevious = new FiltroConta();
            Date safeStartDate = filtro.getStartDate();
            fPrevious.setStartDate(isFuture ? DateUtils.toLocalDate(safeStartDate).minusMonths(1).toDate() : safeStartDate);
            fPrevious.setEndDate(!isFuture ? filtro.getEndDate() : DateUtils.lastDayOfMonthDate(fPrevious.getStartDate()).toDate());

            Contas contas = new Contas();
            List<Conta> lista = contas.listarContas(fPrevious);
            contas.dispose();

            if (isFuture) {
                // A cached ending balance skips the account, expense and income queries.
                if (previousMonthBalances.containsKey(previousMonth)) {
                    runningBalance = previousMonthBalances.get(previousMonth);

                    // primeiro caso, onde carregamos os saldos do mes atual
                } else {
                    for (Conta c : lista) {
                        // Accounts not marked to be summed are skipped unless non-summed transactions are included
                        // in the statement.
                        if (!c.isSomar() && !filtro.isIncludeNonSummedTransactions())
                            continue;

                        // Per summed account: opening balance plus received and scheduled income,
                        // minus outgoing transfers and scheduled expenses.
                        runningBalance += c.getSaldo().getSaldoInicial()
                                + c.getSaldo().getReceitasRealizadas()
                                + c.getSaldo().getReceitasAgendadas() - c.getSaldo().getTransferenciasSaida() - c.getSaldo().getDespesasAgendadas();
                    }

                    FiltroDespesa fDespesa = new FiltroDespesa();
                    fDespesa.setStartDate(fPrevious.getStartDate());
                    fDespesa.setEndDate(fPrevious.getEndDate());
                    despesas = new Despesas();
                    TotalFinancas despesa = despesas.computeTotals(fDespesa);

                    FiltroReceita fReceita = new FiltroReceita();
                    fReceita.setStartDate(fPrevious.getStartDate());
                    fReceita.setEndDate(fPrevious.getEndDate());
                    Receitas receitas = new Receitas();
                    TotalFinancas receita = receitas.buscarTotais(fReceita);
                    receitas.dispose();

                    despesas.dispose();

                    if (filtro.isIncludeNonSummedTransactions()) {
                        // Then adds the previous month's income minus expenses, as net balances
                        // when non-summed transactions are included and as adjusted subtotals
                        // otherwise.
                        runningBalance += receita.getNetBalance() - despesa.getNetBalance();
                    } else {
                        runningBalance += receita.getAdjustedSubtotal() - despesa.getAdjustedSubtotal();
                    }

                    // Cached so later queries for the same month reuse it.
                    previousMonthBalances.put(previousMonth, runningBalance);
                }

                // apenas o total da conta (mes anterior)
            } else {
                for (Conta c : lista) {
                    if (!c.isSomar() && !filtro.isIncludeNonSummedTransactions())
                        continue;

                    // For a non-future period only the accounts' opening balances count.
                    runningBalance += c.getSaldo().getSaldoInicial();
                }
            }

            Extrato saldoInicial = new Extrato();
            saldoInicial.setType(Extrato.Tipo.Receita);
            // A negative balance is marked as debit but keeps its sign in the amount.
            saldoInicial.setOperation(runningBalance < 0 ? Extrato.Operacao.Debito : Extrato.Operacao.Credito);
            saldoInicial.setAmount(runningBalance);
            saldoInicial.setStartDate(DateUtils.toLocalDate(filtro.getStartDate()).withDayOfMonth(1).toDate());
            saldoInicial.setName(getContext().getString(R.string.saldo_inicial));
            saldoInicial.setActive(true);
            // Fixed marks it as the opening balance: the grouping adds it to the balance but
            // leaves it out of credit totals.
            saldoInicial.setFixed(true);
            saldoInicial.setReconciled(true);

            // The opening-balance row goes before the first item dated after the filter start. If
            // no such item exists it goes at the end.
            int insertAt = extratos.size();
            for (int i = 0; i < extratos.size(); i++) {
                if (LocalDate.fromDateFields(extratos.get(i).getStartDate()).isAfter(filtroDate)) {
                    insertAt = i;
                    break;
                }
            }
            // Entries dated on the filter start day itself stay ahead of the opening balance.
            extratos.add(insertAt, saldoInicial);
        }

        // The queue is consumed from the front while extratos is rebuilt with headers and summary
        // rows.
        List<Extrato> queue = new ArrayList<>(extratos);

        extratos.clear();

        // agrupa os itens por dia, com um cabecalho para cada data
        totalDebits = 0;
        totalCredits = 0;
        double balance = 0;
        String weekdayName;
        LocalDate current;
        int position = 0, section = 0;
        while (queue.size() > 0) {
            Extrato first = queue.get(0);
            current = first.getLocalStartDate();
            // Entries outside the filter month get a short date label; those inside get just the
            // two-digit day, both followed by the weekday.
            if (filtroDate.getMonthOfYear() != current.getMonthOfYear()) {
                weekdayName = DateUtils.formatShortDate(current).toUpperCase() + " \u2022 " + DateUtils.getWeekdayName(current).toLowerCase();
            } else {
                weekdayName = String.format(Locale.getDefault(), "%02d", current.getDayOfMonth()) + " \u2022 " + DateUtils.getWeekdayName(current).toLowerCase();
            }

            // cabecalho do dia
            Extrato separator = new Extrato(1, weekdayName);
            separator.setStartDate(first.getStartDate());
            extratos.add(separator);
            position++;

            double dayCredits = 0, dayDebits = 0;
            Extrato extrato;
            // percorre os itens do mesmo dia
            while (queue.size() > 0) {
                // Takes entries while their date equals the first one's; this only groups
                // correctly because the load ran in ascending order.
                extrato = queue.get(0);
                if (first.getLocalStartDate().isEqual(extrato.getLocalStartDate())) {
                    extrato.mode = 0;
                    // weight is the day's section index and position the entry's index in the
                    // rebuilt list.
                    extrato.weight = section;
                    extrato.position = position;
                    position++;

                    extratos.add(extrato);

                    // ignora itens inativos conforme o filtro
                    if (!filtro.isIncludeNonSummedTransactions() && !extrato.isActive()) {
                    } else if (extrato.getOperation() == Extrato.Operacao.Credito || extrato.isFixed()) {
                        // Credits and the fixed opening balance raise the balance; debits lower
                        // it. From 100, a credit of 50 and a debit of 30 leave 120, with 50 in
                        // credits and 30 in debits.
                        balance += extrato.getAmount();

                        // itens fixos (saldo inicial) nao entram nos totais
                        if (!extrato.isFixed()) {
                            dayCredits += extrato.getAmount();
                            totalCredits += extrato.getAmount();
                        }
                    } else {
                        balance -= extrato.getAmount();
                        totalDebits += extrato.getAmount();
                        dayDebits += extrato.getAmount();
                    }

                    queue.remove(0);
                } else {
                    break;
                }
            }

            // total de creditos do dia
            if (filtro.isShowDailyCreditTotal()) {
                // Summary rows are mode 0 and reconciled, so the descending reversal keeps them at
                // the end of their day.
                separator = new Extrato(0, totalCredito);
                separator.setAmount(dayCredits);
                separator.setReconciled(true);
                separator.setHidden(true);
                separator.setOperation(Extrato.Operacao.Credito);
                position++;

                extratos.add(separator);
            }

            // total de debitos do dia
            if (filtro.isShowDailyDebitTotal()) {
                separator = new Extrato(0, totalDebito);
                separator.setAmount(dayDebits);
                separator.setReconciled(true);
                separator.setOperation(Extrato.Operacao.Debito);
                separator.setExported(true);
                position++;

                extratos.add(separator);
            }

            // Overwritten each day, so it ends as the last day's balance.
            finalBalance = balance;

            LocalDate now = LocalDate.now().withDayOfMonth(1);
            LocalDate inputDate = DateUtils.toLocalDate(filtro.getStartDate());

            // se atual ou futuro, guarda o saldo final para o calculo do mes seguinte
            if (inputDate.isEqual(now) || inputDate.isAfter(now)) {
                // Stored under this month's start date for the current or a future month, so the
                // next month's query finds it as its previous-month key.
                previousMonthBalances.put(filtro.getStartDate(), finalBalance);
            }

            // add no fim do dia o saldo restante
            separator = new Extrato(0, labelRunningTotal);
            // The day's closing balance includes every earlier day.
            separator.setAmount(balance);
            separator.setReconciled(true);
            separator.setPending(true);
            position++;

            extratos.add(separator);

            section++;
        }

        // inverte a ordem do extrato (dias e itens), mantendo cada cabecalho no inicio e os itens conciliados no fim do seu dia
        if (filtro.isDescendingDateOrder()) {
            // Walks backwards: unreconciled entries are appended in reverse, reconciled ones wait
            // until the day's header and are added after it in their original order. [H, a, b,
            // credit, debit, balance] becomes [H, b, a, credit, debit, balance], and the last day
            // comes first.
            List<Extrato> newExtratos = new ArrayList<>();
            List<Extrato> queueReconciled = new ArrayList<>();
            int last = extratos.size() - 1;
            int newPosition = 0;
            position = 0;

            for (int i = last; i >= 0; i--) {
                Extrato extrato = extratos.get(i);

                if (extrato.getMode() == 1) {
                    // header
                    List<Extrato> subqueue = new ArrayList<>();
                    for (int j = queueReconciled.size() - 1; j >= 0; j--) {
                        subqueue.add(queueReconciled.get(j));
                    }

                    newExtratos.add(newPosition, extrato);
                    newExtratos.addAll(subqueue);

                    // Every element walked so far is already in newExtratos, so this is its size,
                    // where the next day's header goes.
                    newPosition = position + 1;
                    queueReconciled.clear();
                } else {
                    // itens
                    if (extrato.isReconciled()) {
                        queueReconciled.add(extrato);
                    } else {
                        newExtratos.add(extrato);
                    }
                }

                position++;
            }

            extratos = newExtratos;
        }

        // Shadows the field; the setter below stores it.
        int firstItem = 0;
        try {
            if (!startAtToday) {
                // localiza o cabecalho a partir do primeiro item anterior
                firstItem = 0;
                if (getFirstItem() < getCount()) {
                    Extrato target = null;
                    // getItem still reads the previous list, so this finds the first real day
                    // header at or after the old scroll index.
                    for (int i = getFirstItem(); i < getCount(); i++) {
                        target = getItem(i);
                        if (target != null && target.getStartDate() != null && target.getMode() == 1
                                && !target.isFixed() && !target.isPending() && !target.isExported() && !target.isHidden()) {
                            break;
                        }
                    }

                    // localiza o indice da posicao nova
                    if (target != null) {
                        int index = 0;
                        for (Extrato item : extratos) {
                            if (item.getMode() == 1 && item.getStartDate() != null && !item.isFixed() && !item.isPending() && !item.isExported() && !item.isHidden()) {

                                // Only day of month is compared. An exact match wins and stops the
                                // search; a one-day match is kept but the search goes on, so for
                                // an old day 15 a new list with 14 and 15 picks 15, and one with
                                // only 16 picks 16.
                                if (item.getLocalStartDate().getDayOfMonth() == target.getLocalStartDate().getDayOfMonth()) {
                                    firstItem = index;
                                    break;

                                    // aceita tambem um dia de diferenca
                                } else {
                                    if (item.getLocalStartDate().getDayOfMonth() - 1 == target.getLocalStartDate().getDayOfMonth() || item.getLocalStartDate().getDayOfMonth() + 1 == target.getLocalStartDate().getDayOfMonth()) {
                                        firstItem = index;
                                        // mesmo com match aproximado continua a busca, priorizando o exato
                                    }
                                }
                            }

                            index++;
                        }
                    }
                }

                // na primeira carga, posiciona no cabecalho do dia atual
            } else {
                // The first load clears the flag and looks for today's header; without one the
                // list starts at the top.
                startAtToday = false;

                LocalDate now = LocalDate.now();
                int index = 0;
                for (Extrato item : extratos) {
                    if (item.getMode() == 1 && item.getLocalStartDate().isEqual(now)) {
                        firstItem = index;
                        break;
                    }

                    index++;
                }
            }

        } catch (Exception e) {
            // Any failure during the search falls back to the top of the list.
            firstItem = 0;
        }

        setFirstItem(firstItem);

        return extratos;
    }

    /**
     * Missing keys fall back to index 0 and to starting at today; the cache is replaced only if
     * the Bundle holds one.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null)
            return;

        firstItem = savedInstanceState.getInt("first_item", 0);
        startAtToday = savedInstanceState.getBoolean("comecar_dia_atual", true);

        Serializable data = savedInstanceState.getSerializable("saldo_mes_anterior");
        if (data != null)
            previousMonthBalances = (HashMap<Date, Double>) data;
    }

    public void saveState(@NonNull Bundle outRestore) {
        outRestore.putInt("first_item", firstItem);
        outRestore.putBoolean("comecar_dia_atual", startAtToday);
        // The balance cache goes into the Bundle as a HashMap, which is Serializable.
        outRestore.putSerializable("saldo_mes_anterior", previousMonthBalances);
    }

    public void setFirstItem(int firstItem) {
        this.firstItem = firstItem;
    }

    public void setPreviousMonthBalances(HashMap<Date, Double> previousMonthBalances) {
        this.previousMonthBalances = previousMonthBalances;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end reads item 0's mode.
        return getItem(position >= getCount() ? 0 : position).mode;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Day headers are the pinned sections.
        return viewType == 1;
    }

    public int getFirstItem() {
        return firstItem;
    }

    public double getFinalBalance() {
        return finalBalance;
    }
}
