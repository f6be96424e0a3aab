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
     * null means no period length is set.
     */
    public Integer getPeriodMonths() {
        return periodMonths;
    }

    public void setPeriodMonths(Integer periodMonths) {
        this.periodMonths = periodMonths;
    }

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

    public void setShowCompleted2(boolean showCompleted2) {
        this.showCompleted2 = showCompleted2;
    }

    public boolean isShowCompleted2() {
        return showCompleted2;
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
    private boolean showCompleted2;
    private boolean showLimit;
    private boolean showPercentage;
    private Integer periodMonths;

    /**
     * Defaults to the expense budget type.
     */
    private Orcamento.Tipo budgetType = Orcamento.Tipo.DESPESA;

}
