/*
 * Holds the criteria a transaction listing is filtered by: account, category, subcategory, origin
 * id, description, type, recurrence text, period and a set of boolean switches, on top of what the
 * inherited Filtro keeps. It computes nothing; query code reads the values back through the
 * getters. Many fields have two getters or two setters, one English and one Portuguese name, that
 * reach the same field, so callers may mix them. Two setters write more than their own field:
 * setRecurring also sets the inherited showPaid flag, and setIdCategoria also sets the inherited
 * monthFilter.
 */
package cicero.minhasfinancas.entity.filtro;

public class FiltroTransacoes extends Filtro {

    /**
     * Both stay null until set; setAccountId writes accountId2, and getAccountId2 returns it.
     */
    private Integer accountId2, categoryId = null;

    private String description, type;
    /**
     * Every flag starts false; the explicit false on showHidden and recurring is the same as the
     * default.
     */
    private boolean expenses, incomes, onlyDue, showHidden = false, recurring = false, onlyPaid, includeTransfers;
    /**
     * Stays 0 until setTimestamp is called.
     */
    private long timestamp = 0;

    /**
     * The type comes from FiltroEstatisticas, so this filter and the statistics filter hold a
     * custom period in the same form.
     */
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
     * Keeps recurring and the inherited showPaid flag equal: setRecurring(true) sets both, and
     * setRecurring(false) clears both. FiltroTransferencia overrides this to also set the type
     * afterwards.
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

    /**
     * Setting categoryId with setCategoryId alone leaves monthFilter at its old value, so the two
     * fields agree only after this setter runs.
     */
    public void setIdCategoria(Integer value) {
        setCategoryId(value);
        // The subcategory queries (SubcategoriasReceitas/Despesas) read the parent category as monthFilter.
        setMonthFilter(value);
    }

    /**
     * Read by getSubcategoryId and getIdSubcategoria, and written by either setter; null until
     * set.
     */
    private Integer subcategoryId;

    public Integer getSubcategoryId() {
        return subcategoryId;
    }

    public Integer getIdSubcategoria() {
        return subcategoryId;
    }

    public void setSubcategoryId(Integer value) {
        this.subcategoryId = value;
    }

    public void setIdSubcategoria(Integer value) {
        this.subcategoryId = value;
    }

    /**
     * Primitive, so it can never be null; setIdOrigem stores a null Long as 0, the same as the
     * default, while setOriginId stores its value as given.
     */
    private long originId;

    public long getOriginId() {
        return originId;
    }

    public long getIdOrigem() {
        return originId;
    }

    public void setOriginId(long value) {
        this.originId = value;
    }

    public void setIdOrigem(Long value) {
        this.originId = value != null ? value : 0;
    }

    /**
     * Kept as free text; getRecorrencia and getRecurrence both return it.
     */
    private String recorrencia;

    public String getRecorrencia() {
        return recorrencia;
    }

    public String getRecurrence() {
        return recorrencia;
    }

    public void setRecorrencia(String value) {
        this.recorrencia = value;
    }

    /**
     * Written only by setEconomiaMensal, and read by both isOnlyEconomiaMensal and
     * isSomenteEconomiaMensal.
     */
    private boolean somenteEconomiaMensal;

    public boolean isOnlyEconomiaMensal() {
        return somenteEconomiaMensal;
    }

    public boolean isSomenteEconomiaMensal() {
        return somenteEconomiaMensal;
    }

    public void setEconomiaMensal(boolean value) {
        this.somenteEconomiaMensal = value;
    }

    private boolean ordenarPorData;

    public boolean isOrderByDate() {
        return ordenarPorData;
    }

    public boolean isOrdenarPorData() {
        return ordenarPorData;
    }

    public void setOrdenarPorData(boolean value) {
        this.ordenarPorData = value;
    }

    private boolean somenteDescricao;

    public boolean isSearchDescriptionOnly() {
        return somenteDescricao;
    }

    public boolean isBuscarSomenteDescricao() {
        return somenteDescricao;
    }

    public void setSomenteDescricao(boolean value) {
        this.somenteDescricao = value;
    }

    private boolean filtrarStatus;

    public boolean isFilterByStatus() {
        return filtrarStatus;
    }

    public boolean isFiltrarStatus() {
        return filtrarStatus;
    }

    public void setFiltrarStatus(boolean value) {
        this.filtrarStatus = value;
    }

    private boolean dashboard;

    public boolean isDashboard() {
        return dashboard;
    }

    public void setDashboard(boolean value) {
        this.dashboard = value;
    }

    /**
     * Defaults to true, unlike the other flags, so isApenasAtivas and isOnlyActive return true on
     * a new filter until setApenasAtivas or setAtivas clears it.
     */
    private boolean apenasAtivas = true;

    public boolean isApenasAtivas() {
        return apenasAtivas;
    }

    public boolean isOnlyActive() {
        return apenasAtivas;
    }

    public void setApenasAtivas(boolean value) {
        this.apenasAtivas = value;
    }

    public void setAtivas(boolean value) {
        this.apenasAtivas = value;
    }

    /**
     * Written only by setArquivadas; isApenasExcluidas and isOnlyDeleted both read this one field.
     */
    private boolean apenasArquivadas;

    public boolean isApenasExcluidas() {
        return apenasArquivadas;
    }

    public boolean isOnlyDeleted() {
        return apenasArquivadas;
    }

    public void setArquivadas(boolean value) {
        this.apenasArquivadas = value;
    }
}
