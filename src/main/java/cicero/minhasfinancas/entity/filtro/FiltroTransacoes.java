package cicero.minhasfinancas.entity.filtro;

/**
 * Transaction list filter. setRecurring also calls setShowPaid with the same value, so the two
 * flags change together whenever recurrence is set.
 */
public class FiltroTransacoes extends Filtro {

    /**
     * Both are nullable Integers; null means the filter does not constrain by account or category.
     */
    private Integer accountId2, categoryId = null;

    private String description, type;
    private boolean expenses, incomes, onlyDue, showHidden = false, recurring = false, onlyPaid, includeTransfers;
    /**
     * Zero is the default until setTimestamp is called.
     */
    private long timestamp = 0;

    private FiltroEstatisticas.Custom period;

    public boolean isRecurring() {
        return recurring;
    }

    public boolean isIncludeTransfers() {
        return includeTransfers;
    }

    public boolean isShowHidden() {
        return showHidden;
    }

    public boolean isOnlyPaid() {
        return onlyPaid;
    }

    public boolean isExpenses() {
        return expenses;
    }

    public void setOnlyDue(boolean onlyDue) {
        this.onlyDue = onlyDue;
    }

    public void setPeriod(FiltroEstatisticas.Custom period) {
        this.period = period;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAccountId(Integer accountId2) {
        this.accountId2 = accountId2;
    }

    /**
     * Order matters: a subclass that overrides this and then changes other fields relies on this
     * running first.
     */
    public void setRecurring(boolean recurring) {
        this.recurring = recurring;
        setShowPaid(recurring);
    }

    public void setIncludeTransfers(boolean includeTransfers) {
        this.includeTransfers = includeTransfers;
    }

    public void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOnlyPaid(boolean onlyPaid) {
        this.onlyPaid = onlyPaid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public FiltroEstatisticas.Custom getPeriod() {
        return period;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Integer getAccountId2() {
        return accountId2;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public boolean isOnlyDue() {
        return onlyDue;
    }

    public boolean isIncomes() {
        return incomes;
    }
}
