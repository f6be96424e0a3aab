/*
 * Holds the credit-card list filter settings. It inherits the common search, date, account and
 * card fields of Filtro and adds a card type, free-text label, bank and card filter strings, and
 * booleans for closed, invoice, available, expired, owned and disabled cards. It is a plain
 * holder: callers set fields and later read them back, every boolean starts false and nothing here
 * computes a query.
 */
package cicero.minhasfinancas.entity.filtro;

import cicero.minhasfinancas.entity.CartaoCredito;

public class FiltroCartaoCredito extends Filtro {

    private String cardFilter;
    private CartaoCredito.Tipo cardType;
    /**
     * onlyActive and dueDay use wrapper types that start at null, and this class assigns them
     * nowhere else. On a new instance both getters return null, so a caller must null-check before
     * unboxing.
     */
    private Boolean onlyActive = null;
    private Integer dueDay = null;
    private boolean showClosed;
    private boolean showInvoices;
    private boolean showAvailable;
    private boolean showExpired;
    private boolean showOwned;

    private boolean showDisabled;

    /**
     * The text fields start as null, not as empty strings, so readers must treat null as no value
     * chosen.
     */
    private String cardLabel;
    private String bankName;

    /**
     * Only active cards.
     */
    public Boolean getOnlyActive() {
        return onlyActive;
    }

    public Integer getDueDay() {
        return dueDay;
    }

    public boolean isShowClosed() {
        return showClosed;
    }

    public void setShowClosed(boolean showClosed) {
        this.showClosed = showClosed;
    }

    public void setShowInvoices(boolean showInvoices) {
        this.showInvoices = showInvoices;
    }

    public boolean isShowInvoices() {
        return showInvoices;
    }

    public void setShowAvailable(boolean showAvailable) {
        this.showAvailable = showAvailable;
    }

    public void setShowExpired(boolean showExpired) {
        this.showExpired = showExpired;
    }

    public boolean isShowExpired() {
        return showExpired;
    }

    public boolean isShowOwned() {
        return showOwned;
    }

    public void setShowOwned(boolean showOwned) {
        this.showOwned = showOwned;
    }

    public String getCardLabel() {
        return cardLabel;
    }

    public void setCardLabel(String cardLabel) {
        this.cardLabel = cardLabel;
    }

    public String getCardFilter() {
        return cardFilter;
    }

    public void setCardFilter(String cardFilter) {
        this.cardFilter = cardFilter;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public CartaoCredito.Tipo getCardType() {
        return cardType;
    }

    public void setCardType(CartaoCredito.Tipo cardType) {
        this.cardType = cardType;
    }

    public boolean isShowAvailable() {
        return showAvailable;
    }

    public boolean isShowDisabled() {
        return showDisabled;
    }

    public void setShowDisabled(boolean showDisabled) {
        this.showDisabled = showDisabled;
    }

    /** Does nothing. */
    public void setShowAllCards(boolean showAllCards) {
    }
}
