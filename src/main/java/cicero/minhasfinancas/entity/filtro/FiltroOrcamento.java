/*
 * Holds the budget list filter settings on top of Filtro. It has display flags for percentage,
 * spent, remaining and limit, a month count for the period and a budget type that defaults to
 * expenses. The Portuguese-named members expose some of these to the budget queries under other
 * names. getTipo and setTipo wrap the budget type, setGeneralOnly and setSomenteGeral share one
 * flag, and setTodosPerfis and setIncluirTodos share another.
 */
package cicero.minhasfinancas.entity.filtro;

import cicero.minhasfinancas.entity.Orcamento;

/** Budget filter settings. */
public class FiltroOrcamento extends Filtro {

    public void setShowPercentage(boolean showPercentual) {
        showPercentage = showPercentual;
    }

    public boolean isShowPercentage() {
        return showPercentage;
    }

    public void setShowSpent(boolean spentValue) {
        showSpent = spentValue;
    }

    public boolean isShowSpent() {
        return showSpent;
    }

    public void setShowRemaining(boolean remainingValue) {
        showRemaining = remainingValue;
    }

    public boolean isShowRemaining() {
        return showRemaining;
    }

    public void setShowLimit(boolean showLimit) {
        this.showLimit = showLimit;
    }

    public boolean isShowLimit() {
        return showLimit;
    }

    /**
     * periodMonths is a wrapper that starts null, so callers must null-check before using it as a
     * month count.
     */
    public Integer getPeriodMonths() {
        return periodMonths;
    }

    public void setPeriodMonths(Integer periodMonths) {
        this.periodMonths = periodMonths;
    }

    /**
     * showActive3 is separate from the inherited showActive; each has its own setter and getter.
     */
    public void setShowActive3(boolean showActive3) {
        this.showActive3 = showActive3;
    }

    public boolean isShowActive3() {
        return showActive3;
    }

    public void setShowGroups(boolean showGroups) {
        this.showGroups = showGroups;
    }

    public boolean isShowGroups() {
        return showGroups;
    }

    public void setShowCompleted(boolean showCompleted) {
        this.showCompleted = showCompleted;
    }

    public boolean isShowCompleted() {
        return showCompleted;
    }

    public void setBudgetType(Orcamento.Tipo budgetType) {
        this.budgetType = budgetType;
    }

    public Orcamento.Tipo getBudgetType() {
        return budgetType;
    }

    /** Does nothing. */
    public void setShowDetails(boolean showDetails) {
    }

    private boolean showActive3;
    private boolean showGroups;
    private boolean showSpent;
    private boolean showRemaining;
    private boolean showCompleted;
    private boolean showLimit;
    private boolean showPercentage;
    private Integer periodMonths;

    private Orcamento.Tipo budgetType = Orcamento.Tipo.DESPESA;

    // Fields the budget queries read under these names.

    public Orcamento.Tipo getTipo() {
        // Reads the same field as getBudgetType, so the two names can never disagree.
        return getBudgetType();
    }

    public void setTipo(Orcamento.Tipo value) {
        setBudgetType(value);
    }

    private Integer idCategoria;

    /**
     * Without a set, this returns null.
     */
    public Integer getIdCategoria() {
        return idCategoria;
    }

    public void setIdCategoria(Integer value) {
        this.idCategoria = value;
    }

    /**
     * A call with an int picks this overload, while a null can only go to the Integer one; both
     * store into the same field.
     */
    public void setIdCategoria(int value) {
        this.idCategoria = value;
    }

    private Integer idSubcategoria;

    public Integer getIdSubcategoria() {
        return idSubcategoria;
    }

    public void setIdSubcategoria(Integer value) {
        this.idSubcategoria = value;
    }

    private String descricao;

    /**
     * descricao is a separate field from the inherited search value. It is stored exactly as
     * given, with none of the comma or quote handling that setSearchValue applies.
     */
    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String value) {
        this.descricao = value;
    }

    private boolean somenteGeral;

    public boolean isSomenteGeral() {
        return somenteGeral;
    }

    /**
     * Writes somenteGeral, the same field as setSomenteGeral, so either name turns general-only on
     * or off.
     */
    public void setGeneralOnly(boolean value) {
        this.somenteGeral = value;
    }

    public void setSomenteGeral(boolean value) {
        this.somenteGeral = value;
    }

    private boolean excluirGeral;

    /**
     * excluirGeral and somenteGeral are independent flags, and nothing here stops both from being
     * true at once.
     */
    public boolean isExcluirGeral() {
        return excluirGeral;
    }

    public void setExcluirGeral(boolean value) {
        this.excluirGeral = value;
    }

    private boolean exibirResumo;

    public boolean isExibirResumo() {
        return exibirResumo;
    }

    public void setExibirResumo(boolean value) {
        this.exibirResumo = value;
    }

    private boolean notifyOver;

    public boolean isNotifyOver() {
        return notifyOver;
    }

    public void setNotifyOver(boolean value) {
        this.notifyOver = value;
    }

    private boolean resumo;

    public boolean isResumo() {
        return resumo;
    }

    public void setResumo(boolean value) {
        this.resumo = value;
    }

    private boolean somenteAtivos;

    public boolean isSomenteAtivos() {
        return somenteAtivos;
    }

    public void setSomenteAtivos(boolean value) {
        this.somenteAtivos = value;
    }

    private boolean somenteComMeta;

    public boolean isSomenteComMeta() {
        return somenteComMeta;
    }

    public void setSomenteComMeta(boolean value) {
        this.somenteComMeta = value;
    }

    private boolean subcategorias;

    public boolean isSubcategorias() {
        return subcategorias;
    }

    public void setSubcategorias(boolean value) {
        this.subcategorias = value;
    }

    private boolean todosPerfis;

    public boolean isTodosPerfis() {
        return todosPerfis;
    }

    public void setTodosPerfis(boolean value) {
        this.todosPerfis = value;
    }

    public void setIncluirTodos(boolean value) {
        this.todosPerfis = value;
    }
}
