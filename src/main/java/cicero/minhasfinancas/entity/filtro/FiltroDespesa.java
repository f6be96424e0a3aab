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
	 * Turning recurring on sets type "pd"; turning it off clears the type to null. A type set
	 * earlier is lost either way.
	 */
	@Override
	public void setRecurring(boolean recurring) {
		super.setRecurring(recurring);
		setType(recurring ? "pd" : null);
	}

	public boolean isShowRecurringExpense() {
		return showRecurringExpense;
	}

	/**
	 * No setter is declared here, so this stays false.
	 */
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

}
