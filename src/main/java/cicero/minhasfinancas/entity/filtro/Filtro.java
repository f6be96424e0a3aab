package cicero.minhasfinancas.entity.filtro;

import android.text.TextUtils;

import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.util.date.DateUtils;

import java.io.Serializable;
import java.util.Date;

import org.joda.time.LocalDate;

/**
 * Base entity to persist filter settings. Used in budgets, entries, and others.
 * Also it sets the order of fetched entity list.
 */
public class Filtro implements Serializable {

    private String searchText;// Search text

    private String sortKey;// Order

    private String searchValue = ""; // Search query

    private Long accountId;// Account

    private Long cardId; // Card ID

    private String orderBy; // Order type

    private Integer profileId;

    private boolean checked; // Checked
    private boolean showExcluded;
    private boolean showDeactivated;
    private boolean showCredit; // Credit
    private boolean showTransfers; // Display Transfers
    private boolean showRecurringScheduled;

    private boolean includeFuture;
    private boolean showPaid;
    private boolean showOpen; // Is open
    private boolean showOverdue; // Is late

    /**
     * Builds the ORDER BY clause from an optional prefix and an order code. Excluded rows always
     * sort first by the excluido column; the prefix comes next, then the chosen order.
     */
    public static String buildOrderClause(String assort, String order) {

        // Order: 1: Data 2: Data Inv 3: Cadastro 4: Cadastro Inv 5: Valor
        // 6: Valor Inv 7: Categoria 8: Conta; others: Descrição
        String orderBy;
        // A null order throws NullPointerException in the string switch. Any code not listed falls
        // to the description order.
        switch (order) {
            default:// Defaults to description
                orderBy = "descr asc, dt desc";
                break;
            case "1":
                orderBy = "dt asc, descr asc";
                break;
            case "2":
                orderBy = "dt desc, descr asc";
                break;
            case "3":
                orderBy = "dtcad asc, dt desc";
                break;
            case "4":
                orderBy = "dtcad desc, dt desc";
                break;
            case "5":
                orderBy = "val asc, dt desc";
                break;
            case "6":
                orderBy = "val desc, dt desc";
                break;
            case "7":
                // Listagem por categoria
                orderBy = "cat_nome asc, subcat_nome asc, dt desc";
                break;
            case "8":
                // Conta
                orderBy = "conta_desc asc, dt desc";
                break;
        }
        // A single column such as "conta" gets ", " appended. A prefix that already contains a
        // comma is taken as ready, so it must end with ", " itself. For example, ("conta", "5")
        // gives " ORDER BY excluido, conta, val asc, dt desc".
        if (!TextUtils.isEmpty(assort) && !assort.contains(",")) {
            assort += ", ";
        }
        // A null assort is concatenated as the text "null"; pass an empty string when there is no
        // prefix.
        return " ORDER BY excluido, " + assort + orderBy;
    }

    /** @return flag to indicate whether the excluded entries must be shown */
    public boolean isShowExcluded() {
        return showExcluded;
    }

    public void setShowExcluded(boolean showExcluded) {
        this.showExcluded = showExcluded;
    }

    /** @return flag to indicate whether the credit transactions must be shown */
    public boolean isShowCredit() {
        return showCredit;
    }

    public void setShowCredit(boolean showCredit) {
        this.showCredit = showCredit;
    }

    /** @return flag to indicate whether transactions\budgets, ... should include the future ones */
    public boolean isIncludeFuture() {
        return includeFuture;
    }

    /**
     * Setter for the flag to indicate whether transactions\budgets, ... should include the future
     * ones.
     */
    public void setIncludeFuture(boolean includeFuture) {
        this.includeFuture = includeFuture;
    }

    /**
     * @return true to return transactions opened
     */
    public boolean isShowOpen() {
        return showOpen;
    }

    /** Set whether open transactions must be returned */
    public void setShowOpen(boolean showOpen) {
        this.showOpen = showOpen;
    }

    /** @return flag to indicate whether overdue transactions, cards shall returned */
    public boolean isShowOverdue() {
        return showOverdue;
    }

    /**
     * Setter for the flag to indicate whether overdue transactions, cards must be fetched with
     * others.
     */
    public void setShowOverdue(boolean showOverdue) {
        this.showOverdue = showOverdue;
    }

    /** @return bool: null - All; true - Open; false - Closed */
    public Boolean getPaid() {
        return paid;
    }

    /** @param paid bool: null - All; true - Open; false - Closed */
    public void setPaid(Boolean paid) {
        this.paid = paid;
    }

    /** Type of date reference to use in the date filters */
    private DataReferencia dateReference;

    private boolean includeAll;


    /** @return the search value */
    public String getSearchValue() {
        return searchValue;
    }

    /**
     * Search query (from the search view)
     *
     * @param value Search text; a decimal number written with comma is normalized
     */
    public void setSearchValue(String value) {
        // Only input with a comma is normalized. "12,5" becomes "12.5"; "1,234,5" fails to parse
        // and is kept as typed before quotes are stripped.
        if (!TextUtils.isEmpty(value) && value.contains(",")) {
            try {
                double d = Double.parseDouble(value.replace(",", "."));
                value = String.valueOf(d);
            } catch (Exception ignored) {
            }
        }
        this.searchValue = DataParameter.stripQuotes(value);
    }

    /**
     * Extract #tags from the informed string
     *
     * @param input The search text
     */
    public void setSearchFromInput(String input) {
        setSearchInput(input, true);
    }

    /**
     * Parse the input looking for tags.
     *
     * @param input         Input text to be parse.
     * @param clearSearchBox Clear the searchbox if it was a tag-only search.
     */
    public void setSearchInput(String input, boolean clearSearchBox) {
        // The search value is set before the tag check, so a tag search keeps the raw "#..." in
        // searchValue unless clearSearchBox is true.
        setSearchValue(input);
        // Check if the filter is searching for entries with specific tags
        if (input != null && input.startsWith("#")) {
            setSearchText(input);
            if (clearSearchBox) setSearchValue("");
        } else {
            setSearchText("");
        }
    }

    /** How data filters will be parsed on the search */
    public enum TypeSearch implements Serializable {
        BACK, NEUTRAL, NEXT
    }

    /** Does nothing. */
    public void applySearchType(TypeSearch typeSearch) {
    }

    /**
     * Date reference for date filters
     *
     * <p>L = Launch date V = Maturity E = Reconciliation
     */
    public enum DataReferencia implements Serializable {
        LANCAMENTO("L"), VENCIMENTO("V"), EFETIVACAO("E");
        String id;

        DataReferencia(String id) {
            this.id = id;
        }

        /**
         * Translate the reference letter.
         *
         * @return the reference date enum
         */
        public static DataReferencia getForId(String id) {
            // Any letter other than L or V, such as "E", maps to EFETIVACAO. A null id throws
            // NullPointerException.
            switch (id) {
                case "L":
                    return LANCAMENTO;
                case "V":
                    return VENCIMENTO;
                default:
                    return EFETIVACAO;
            }
        }

        /**
         * @return the reference letter.
         */
        public String getId() {
            return id;
        }
    }

    /** @return whether the start date is after today */
    public boolean hasFutureDate() {
        // Compares only the date part of the start date, so a start date later today is not in the
        // future.
        return getStartDate() != null && DateUtils.toLocalDate(getStartDate()).isAfter(LocalDate.now());
    }

    /** @return the date reference used by the date filters. */
    public DataReferencia getDateReference() {
        return dateReference;
    }

    public void setDateReference(DataReferencia dateReference) {
        this.dateReference = dateReference;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public boolean isShowTransfers() {
        return showTransfers;
    }

    public void setShowTransfers(boolean showTransfers) {
        this.showTransfers = showTransfers;
    }

    public Integer getMonthFilter() {
        return monthFilter;
    }

    public void setMonthFilter(Integer monthFilter) {
        this.monthFilter = monthFilter;
    }

    public Integer getYearFilter() {
        return yearFilter;
    }

    public void setYearFilter(Integer yearFilter) {
        this.yearFilter = yearFilter;
    }

    public boolean isShowRecurring() {
        return showRecurring;
    }

    public void setShowRecurring(boolean showRecurring) {
        this.showRecurring = showRecurring;
    }

    public boolean isShowInstallments() {
        return showInstallments;
    }

    public void setShowInstallments(boolean showInstallments) {
        this.showInstallments = showInstallments;
    }

    public boolean isIncludeAll() {
        return includeAll;
    }

    public void setIncludeAll(boolean includeAll) {
        this.includeAll = includeAll;
    }

    public boolean isShowRecurringScheduled() {
        return showRecurringScheduled;
    }

    public void setShowScheduled(boolean showScheduled) {
        this.showRecurringScheduled = showScheduled;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        // Trims only non-empty text; null and empty strings are stored as they are.
        this.searchText = !TextUtils.isEmpty(searchText) ? searchText.trim() : searchText;
    }

    public boolean isOnlyFavorites() {
        return onlyFavorites;
    }

    public void setOnlyFavorites(boolean onlyFavorites) {
        this.onlyFavorites = onlyFavorites;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public Integer getProfileId() {
        return profileId;
    }

    public void setProfileId(Integer profileId) {
        this.profileId = profileId;
    }

    public Long getCardId() {
        return cardId;
    }

    public void setCardId(Long cardId) {
        this.cardId = cardId;
    }

    /** The ID of the selected entry */
    private long selectedId = -1L;

    /**
     * @return The ID of the selected entry
     */
    public long getSelectedId() {
        return selectedId;
    }

    /** Id of the selected entry */
    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    /** Show the active entries only. */
    private boolean showActive = true;

    public boolean isShowPaid() {
        return showPaid;
    }

    public void setShowPaid(boolean showPaid) {
        this.showPaid = showPaid;
    }

    public boolean isShowActive() {
        return showActive;
    }

    public void setShowActive(boolean showActive) {
        this.showActive = showActive;
    }

    public boolean isHideEmpty() {
        return hideEmpty;
    }

    public boolean isShowDeactivated() {
        return showDeactivated;
    }

    public boolean isChecked() {
        return checked;
    }

    /** Also sets the paid filter to the same value. */
    public void setChecked(boolean checked) {
        // Also overwrites paid, so setChecked(false) turns the three-state paid filter from null
        // (all) into false.
        this.checked = checked;
        paid = checked;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    private boolean hideEmpty = false;
    private Date startDate;
    private Date endDate;
    private Boolean paid;
    private Integer monthFilter;
    private boolean showRecurring;
    private boolean showInstallments;
    private Integer yearFilter;
    private boolean onlyFavorites;

    public boolean isShowFuture() {
        return isIncludeFuture();
    }

    public void setCardId(Integer cardId) {
        setCardId(cardId != null ? Long.valueOf(cardId) : null);
    }
}
