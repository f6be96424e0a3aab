/*
 * Holds the expense list filter settings on top of FiltroTransacoes. setRecurring is overridden to
 * also set the type code, and the rest are flags that the expense screens and queries set and
 * read. Several pairs of setters write the same field, so whichever of a pair runs last decides
 * the value. Examples are setFilterActive and setFilterChanged, setSearchActive and
 * setSearchEnabled, and setFiltrarPorPeriodo and setFiltrandoCategoria.
 */
package cicero.minhasfinancas.entity.filtro;

/**
 * Class with filter settings for expenses entity. It extends Filter class that has some common
 * filter settings for others entities.
 */
public class FiltroDespesa extends FiltroTransacoes {

	private boolean showUnpaid = false;
	private boolean showFixed = false;
	private boolean showVariable;
	private boolean showRecurringExpense;

	/**
	 * Runs the inherited behavior first and then sets the type. True gives "pd" and false sets it
	 * to null, so turning recurrence off also drops any type set earlier through setType.
	 */
	@Override
	public void setRecurring(boolean recurring) {
		super.setRecurring(recurring);
		setType(recurring ? "pd" : null);
	}

	public boolean isShowRecurringExpense() {
		return showRecurringExpense;
	}

	public boolean isShowUnpaid() {
		return showUnpaid;
	}

	public boolean isShowFixed() {
		return showFixed;
	}

	public void setShowFixed(boolean showFixed) {
		this.showFixed = showFixed;
	}

	public void setShowVariable(boolean showVariable) {
		this.showVariable = showVariable;
	}

	public boolean isShowVariable() {
		return showVariable;
	}

    // Fields the callers read and write under these names.

    private Boolean exibirTotal = false;

    /**
     * exibirTotal starts as false rather than null and is written only by setCalcularTotais.
     */
    public Boolean getExibirTotal() {
        return exibirTotal;
    }

    public void setCalcularTotais(boolean value) {
        this.exibirTotal = value;
    }

    private boolean ocultarEstornos;

    /**
     * Returns the boolean written by setOcultarEstornos.
     */
    public boolean getOriginIdOrNull() {
        return ocultarEstornos;
    }

    public void setOcultarEstornos(boolean value) {
        this.ocultarEstornos = value;
    }

    private boolean apenasCartao;

    public boolean isApenasCartao() {
        return apenasCartao;
    }

    public void setApenasCartao(boolean value) {
        this.apenasCartao = value;
    }

    private boolean apenasSemOrcamento;

    public boolean isApenasSemOrcamento() {
        return apenasSemOrcamento;
    }

    /**
     * isApenasSemOrcamento and isWithoutBudget read the same field, so both always agree.
     */
    public boolean isWithoutBudget() {
        return apenasSemOrcamento;
    }

    public void setApenasSemOrcamento(boolean value) {
        this.apenasSemOrcamento = value;
    }

    private boolean listagem;

    public boolean isListagem() {
        return listagem;
    }

    public void setListagem(boolean value) {
        this.listagem = value;
    }

    private boolean showNonSummed;

    public boolean isShowNonSummed() {
        return showNonSummed;
    }

    public void setShowNonSummed(boolean value) {
        this.showNonSummed = value;
    }

    private boolean filterActive;

    public boolean isFilterActive() {
        return filterActive;
    }

    public void setFilterActive(boolean value) {
        this.filterActive = value;
    }

    /**
     * Writes the same flag as setFilterActive, and isFilterActive returns whichever of the two ran
     * last.
     */
    public void setFilterChanged(boolean value) {
        this.filterActive = value;
    }

    private boolean periodSet;

    public boolean isPeriodSet() {
        return periodSet;
    }

    public void setPeriodChanged(boolean value) {
        this.periodSet = value;
    }

    private boolean searchActive;

    public void setSearchActive(boolean value) {
        this.searchActive = value;
    }

    /**
     * Shares searchActive with setSearchActive.
     */
    public void setSearchEnabled(boolean value) {
        this.searchActive = value;
    }

    private boolean mensal;

    public void setMensal(boolean value) {
        this.mensal = value;
    }

    private boolean modoSelecao;

    public void setModoSelecao(boolean value) {
        this.modoSelecao = value;
    }

    private boolean filtrarPorPeriodo;

    public void setFiltrarPorPeriodo(boolean value) {
        this.filtrarPorPeriodo = value;
    }

    /**
     * Writes filtrarPorPeriodo, the same field as setFiltrarPorPeriodo.
     */
    public void setFiltrandoCategoria(boolean value) {
        this.filtrarPorPeriodo = value;
    }

    private boolean showCanceled;

    public void setShowCanceled(boolean value) {
        this.showCanceled = value;
    }

    /**
     * Returns the inherited account id; this class keeps no separate filter id.
     */
    public Long getFilterId() {
        return getAccountId();
    }

    /**
     * A null category clears the category id to null; otherwise the category's own id is passed
     * on.
     */
    public void setCategoria(cicero.minhasfinancas.entity.CategoriaDespesa categoria) {
        setCategoryId(categoria != null ? categoria.getId() : null);
    }
}
