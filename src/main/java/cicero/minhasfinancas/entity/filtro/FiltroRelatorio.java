/*
 * Holds a saved report's criteria: a date range, date reference, text fields, selected cards,
 * accounts and subcategories, and the report id and type. applyCommonFilters copies these onto a
 * fresh expense or income filter, filling a missing date with the current month's bound and fixing
 * several flags to report defaults. toDespesaFilter and toReceitaFilter are its only callers. copy
 * makes a deep clone so an edited copy leaves the stored filter unchanged.
 */
package cicero.minhasfinancas.entity.filtro;

import android.text.TextUtils;

import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.SubcategoriaBase;
import cicero.minhasfinancas.entity.base.EntityBase;
import cicero.minhasfinancas.util.date.DateUtils;

import com.rits.cloning.Cloner;

import java.text.DateFormat;
import java.util.ArrayList;

import org.joda.time.LocalDate;

/**
 * Encapsulate the report filter, with logic to apply the fetched values to the specific entities
 * search (cards, accounts, transactions, etc).
 */
public class FiltroRelatorio extends EntityBase {

    /**
     * Dates are LocalDate here and are converted to java.util.Date only when they are copied onto
     * a transaction filter.
     */
    private Filtro.DataReferencia dateReference;
    private LocalDate endDate;
    private LocalDate startDate;
    private String recurrence;
    private String description;
    private String observation;
    private String hashtag;
    private String sortKey;
    private String statusFilter;

    /**
     * reportType starts at 0, and reportId starts at 0 as a primitive.
     */
    private int reportType = 0;
    private long reportId;
    private boolean temporary;

    /** Selected cards. */
    private ArrayList<CartaoCredito> cards = new ArrayList<>();

    /** Categories and subcategories. */
    private ArrayList<SubcategoriaBase> subcategories = new ArrayList<>();

    /** Selected accounts. */
    private ArrayList<Conta> accounts = new ArrayList<>();

    /**
     * The list setters keep the list they are given, not a copy, and accept null. The getters
     * return that same list, so changes made through it change this filter.
     */
    public void setCards(ArrayList<CartaoCredito> cards) {
        this.cards = cards;
    }

    public void setSubcategories(ArrayList<SubcategoriaBase> subcategories) {
        this.subcategories = subcategories;
    }

    public void setAccounts(ArrayList<Conta> accounts) {
        this.accounts = accounts;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public void setDateReference(Filtro.DataReferencia referenceDate) {
        dateReference = referenceDate;
    }

    public void setRecurrence(String recurrence) {
        this.recurrence = recurrence;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    /**
     * Sets the temporary flag (stored in the temp column).
     */
    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public void setReportId(long reportId) {
        this.reportId = reportId;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setStatusFilter(String statusFilter) {
        this.statusFilter = statusFilter;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    /** Does nothing. */
    public void setDetailed(boolean detailed) {
    }

    /** @return A copy of this class. */
    public FiltroRelatorio copy() {
        // Uses the cloning library's deep clone, so the copy's lists and the entities in them are
        // separate objects from this filter's.
        Cloner cloner = new Cloner();
        return cloner.deepClone(this);
    }

    public ArrayList<CartaoCredito> getCards() {
        return cards;
    }

    public ArrayList<SubcategoriaBase> getSubcategories() {
        return subcategories;
    }

    public ArrayList<Conta> getAccounts() {
        return accounts;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public Filtro.DataReferencia getReferenceDate() {
        return dateReference;
    }

    public String getDescription() {
        return description;
    }

    public String getHashtag() {
        return hashtag;
    }

    public long getReportId() {
        return reportId;
    }

    /** @return Report date range. */
    public String getPeriodText() {
        // Both dates are needed. If either one is missing the result is an empty string, so a
        // header built from it may also be empty.
        if (getStartDate() != null && getEndDate() != null) {
            DateFormat dateFormat = DateUtils.dateFormat;
            return dateFormat.format(getStartDate().toDate()) + " - " + dateFormat.format(getEndDate().toDate());
        }
        return "";
    }

    public String getObservation() {
        return observation;
    }

    /** @return Observation + line break + period. */
    public String getHeaderText() {
        // Uses "</br>" as the break, so the header is meant for HTML output. With no observation only
        // the period is returned, which can be empty.
        String titulo = !TextUtils.isEmpty(observation) ? observation + "</br>" : "";

        titulo += getPeriodText();
        return titulo;
    }

    public String getSortKey() {
        return sortKey;
    }

    public String getRecurrence() {
        return recurrence;
    }

    public String getStatusFilter() {
        return statusFilter;
    }

    public int getReportType() {
        return reportType;
    }

    public boolean isTemporary() {
        return temporary;
    }

    /**
     * Works on any FiltroTransacoes subtype and returns the same object, so callers can add
     * type-specific settings afterwards.
     */
    private <F extends FiltroTransacoes> F applyCommonFilters(F transacoes) {
        transacoes.setShowCredit(false);

        // A report with no start date starts on day 1 of the current month.
        if (getStartDate() == null) {
            transacoes.setStartDate(LocalDate.now().withDayOfMonth(1).toDate());
        } else {
            transacoes.setStartDate(getStartDate().toDate());
        }
        // A missing end date becomes DateUtils.lastDayOfMonth of today. Each bound is filled on
        // its own, so a report with neither date covers the current month.
        if (getEndDate() == null) {
            transacoes.setEndDate(DateUtils.lastDayOfMonth(LocalDate.now()).toDate());
        } else {
            transacoes.setEndDate(getEndDate().toDate());
        }

        // Paid, transfer and installment entries are always switched on, while credit, the
        // active-only flag and the paid-only flag are switched off, whatever the target filter
        // held.
        transacoes.setShowPaid(true);
        transacoes.setDateReference(getReferenceDate());
        // The report fields are mapped onto filter fields: recurrence
        // (the kind code N/P/M) to recurrence, hashtag to search text, sort key to sort key, report id to account
        // id, status to type. Change both sides together.
        transacoes.setRecorrencia(getRecurrence());
        transacoes.setShowTransfers(true);
        // The type is set from the status filter. On FiltroDespesa and FiltroReceita a later
        // setRecurring call also writes the type, and that would replace this value.
        transacoes.setType(getStatusFilter());
        transacoes.setShowActive(false);
        transacoes.setSearchValue(null);
        transacoes.setOnlyPaid(false);
        transacoes.setSearchText(getHashtag());
        transacoes.setShowInstallments(true);
        transacoes.setSortKey(getSortKey());
        // The report id goes into the account id field of the transaction filter.
        transacoes.setAccountId(getReportId());
        return transacoes;
    }

    /** @return a specific filter for expenses. */
    public FiltroDespesa toDespesaFilter() {
        FiltroDespesa filtroDespesas = new FiltroDespesa();
        // No settings are added beyond the common ones.
        applyCommonFilters(filtroDespesas);
        return filtroDespesas;
    }

    /** @return a specific filter for incomes. */
    public FiltroReceita toReceitaFilter() {
        FiltroReceita filtroDespesas = new FiltroReceita();
        applyCommonFilters(filtroDespesas);
        // Income filters additionally get the status-filter switch turned on, which the expense
        // filter does not get.
        filtroDespesas.setFiltrarStatus(true);
        return filtroDespesas;
    }

    private boolean includeEmpty;

    public boolean isIncludeEmpty() {
        return includeEmpty;
    }

    public void setIncludeEmpty(boolean value) {
        this.includeEmpty = value;
    }

    /**
     * A null id is stored as 0, because reportId is a primitive long.
     */
    public void setId(Long id) {
        setReportId(id != null ? id : 0);
    }
}
