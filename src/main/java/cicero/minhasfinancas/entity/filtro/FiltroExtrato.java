/*
 * Holds the account-statement filter settings on top of Filtro. They cover daily credit and debit
 * totals, alphabetical or descending date order, future entries, daily invoices, paid and pending
 * entries, non-summed transactions, an opening balance and grouping of card expenses. It is a
 * plain holder whose fields the statement code reads back.
 */
package cicero.minhasfinancas.entity.filtro;

/**
 * Statement filter settings. Several flags default to true (future, daily invoice, paid entries,
 * pending entries, opening balance); a new instance shows them unless turned off.
 */
public class FiltroExtrato extends Filtro {

    private boolean showDailyCreditTotal;
    private boolean showDailyDebitTotal;
    /**
     * alphabeticalOrder and descendingDateOrder are independent booleans and both can be true;
     * this class does not decide which one wins.
     */
    private boolean alphabeticalOrder;
    private boolean showFuture = true;
    private boolean showDailyInvoice = true;
    private boolean descendingDateOrder;
    /**
     * These flags are separate from the inherited showPaid and showOpen, so setting one set does
     * not change the other.
     */
    private boolean showPaidEntries = true;
    private boolean showPendingEntries = true;
    /**
     * Non-summed transactions and card-expense grouping start off, unlike the display flags above.
     */
    private boolean includeNonSummedTransactions = false;
    private boolean includeOpeningBalance = true;
    private boolean groupCardExpenses = false;

    public boolean isShowDailyCreditTotal() {
        return showDailyCreditTotal;
    }

    public void setShowDailyCreditTotal(boolean showDailyCreditTotal) {
        this.showDailyCreditTotal = showDailyCreditTotal;
    }

    public boolean isShowDailyDebitTotal() {
        return showDailyDebitTotal;
    }

    public void setShowDailyDebitTotal(boolean showDailyDebitTotal) {
        this.showDailyDebitTotal = showDailyDebitTotal;
    }

    public boolean isAlphabeticalOrder() {
        return alphabeticalOrder;
    }

    public void setAlphabeticalOrder(boolean alphabeticalOrder) {
        this.alphabeticalOrder = alphabeticalOrder;
    }

    public void setDescendingDateOrder(boolean descendingDateOrder) {
        this.descendingDateOrder = descendingDateOrder;
    }

    /**
     * Overrides the Filtro version, which returns includeFuture. Here it returns the class's own
     * showFuture, so setIncludeFuture has no effect on this getter and setShowFuture does not
     * change isIncludeFuture.
     */
    public boolean isShowFuture() {
        return showFuture;
    }

    public void setShowFuture(boolean showFuture) {
        this.showFuture = showFuture;
    }

    public boolean isDescendingDateOrder() {
        return descendingDateOrder;
    }

    public boolean isShowDailyInvoice() {
        return showDailyInvoice;
    }

    public void setShowDailyInvoice(boolean showDailyInvoice) {
        this.showDailyInvoice = showDailyInvoice;
    }

    /** @return Flag to indicate whether paid entries should be displayed */
    public boolean isShowPaidEntries() {
        return showPaidEntries;
    }

    public void setShowPaidEntries(boolean showPaidEntries) {
        this.showPaidEntries = showPaidEntries;
    }

    /** @return Flag to indicate whether pending entries should be displayed */
    public boolean isShowPendingEntries() {
        return showPendingEntries;
    }

    public void setShowPendingEntries(boolean showPendingEntries) {
        this.showPendingEntries = showPendingEntries;
    }

    public boolean isIncludeOpeningBalance() {
        return includeOpeningBalance;
    }

    public void setIncludeOpeningBalance(boolean includeOpeningBalance) {
        this.includeOpeningBalance = includeOpeningBalance;
    }

    public void setGroupCardExpenses(boolean groupCardExpenses) {
        this.groupCardExpenses = groupCardExpenses;
    }

    public boolean isGroupCardExpenses() {
        return groupCardExpenses;
    }

    public void setIncludeNonSummedTransactions(boolean includeNonSummedTransactions) {
        this.includeNonSummedTransactions = includeNonSummedTransactions;
    }

    public boolean isIncludeNonSummedTransactions() {
        return includeNonSummedTransactions;
    }
}
