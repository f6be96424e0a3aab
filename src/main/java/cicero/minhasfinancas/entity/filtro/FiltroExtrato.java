package cicero.minhasfinancas.entity.filtro;

/**
 * Statement filter settings. Several flags default to true (future, paid, balance column, notes,
 * separators); a new instance shows them unless turned off.
 */
public class FiltroExtrato extends Filtro {

    private boolean showDescription;
    private boolean showCategory;
    private boolean showAccount;
    private boolean showFuture = true;
    private boolean showPaidTransactions = true;
    private boolean showRunningTotal;
    private boolean showBalanceColumn = true;
    private boolean showNotes = true;
    /**
     * Separate from showTransfers in Filtro; both flags exist and are independent.
     */
    private boolean showTransfersExtract = false;
    private boolean showSeparators = true;
    private boolean showSummary = false;

    public boolean isShowDailyCreditTotal() {
        return showDescription;
    }

    public void setShowDailyCreditTotal(boolean showDailyCreditTotal) {
        this.showDescription = showDailyCreditTotal;
    }

    public boolean isShowDailyDebitTotal() {
        return showCategory;
    }

    public void setShowDailyDebitTotal(boolean showDailyDebitTotal) {
        this.showCategory = showDailyDebitTotal;
    }

    public boolean isShowAccount() {
        return showAccount;
    }

    public void setShowAccount(boolean showAccount) {
        this.showAccount = showAccount;
    }

    public void setDescendingDateOrder(boolean descendingDateOrder) {
        this.showRunningTotal = descendingDateOrder;
    }

    public boolean isShowFuture() {
        return showFuture;
    }

    public void setShowFuture(boolean showFuture) {
        this.showFuture = showFuture;
    }

    public boolean isDescendingDateOrder() {
        return showRunningTotal;
    }

    public boolean isShowPaidTransactions() {
        return showPaidTransactions;
    }

    public void setShowPaidTransactions(boolean showPaidTransactions) {
        this.showPaidTransactions = showPaidTransactions;
    }

    /** @return Flag to indicate whether balance should be displayed */
    public boolean isShowBalanceColumn() {
        return showBalanceColumn;
    }

    public void setShowBalanceColumn(boolean showBalanceColumn) {
        this.showBalanceColumn = showBalanceColumn;
    }

    /** @return Flag to indicate whether notes should be displayed */
    public boolean isShowNotes() {
        return showNotes;
    }

    public void setShowNotes(boolean showNotes) {
        this.showNotes = showNotes;
    }

    public boolean isShowSeparators() {
        return showSeparators;
    }

    public void setShowSeparators(boolean showSeparators) {
        this.showSeparators = showSeparators;
    }

    public void setShowSummary(boolean showSummary) {
        this.showSummary = showSummary;
    }

    public boolean isShowSummary() {
        return showSummary;
    }

    public void setIncludeNonSummedTransactions(boolean includeNonSummedTransactions) {
        this.showTransfersExtract = includeNonSummedTransactions;
    }

    public boolean isIncludeNonSummedTransactions() {
        return showTransfersExtract;
    }
}
