/*
 * Holds the statistics screen settings on top of Filtro. These are an integer period type, display
 * flags for summary, details, totals, charts, income, expenses, balance and average, and two
 * day-of-week choices. Custom gives each day choice its own bit, so a set of days can be stored as
 * one integer and tested with testMascara. The class only stores values; it computes nothing from
 * them.
 */
package cicero.minhasfinancas.entity.filtro;

import java.io.Serializable;

/** Statistics filter settings. */
public class FiltroEstatisticas extends Filtro {

	public void setPrimaryCustom(Custom primaryCustom) {
		this.primaryCustom = primaryCustom;
	}

	public Custom getPrimaryCustom() {
		return primaryCustom;
	}

	public void setSecondaryCustom(Custom secondaryCustom) {
		this.secondaryCustom = secondaryCustom;
	}

	public Custom getSecondaryCustom() {
		return secondaryCustom;
	}

	/**
	 * periodType and status are plain ints that start at 0 on a new instance.
	 */
	public void setPeriodType(int periodType) {
		this.periodType = periodType;
	}

	public int getPeriodType() {
		return periodType;
	}

	public boolean isShowIncome() {
		return showIncome;
	}

	public void setShowIncome(boolean showIncome) {
		this.showIncome = showIncome;
	}

	public boolean isShowExpenses() {
		return showExpenses;
	}

	public void setShowExpenses(boolean showExpenses) {
		this.showExpenses = showExpenses;
	}

	public boolean isShowBalance() {
		return showBalance;
	}

	public void setShowBalance(boolean showBalance) {
		this.showBalance = showBalance;
	}

	public boolean isShowAverage() {
		return showAverage;
	}

	public void setShowAverage(boolean showAverage) {
		this.showAverage = showAverage;
	}

	private int periodType;
	private boolean showSummary;

	private boolean showDetails;
	private boolean showTotals;
	private boolean showCharts;
	private boolean showIncome;
	private boolean showExpenses;
	private boolean showBalance;
	private boolean showAverage;

	/** @return flag to indicate to display the entity details. */
	public boolean isShowDetails() {
		return showDetails;
	}

	public void setShowDetails(boolean showDetails) {
		this.showDetails = showDetails;
	}

	/** @return flag to indicate to display the totals. */
	public boolean isShowTotals() {
		return showTotals;
	}

	public void setShowTotals(boolean showTotals) {
		this.showTotals = showTotals;
	}

	/** @return flag to display the entity charts. */
	public boolean isShowCharts() {
		return showCharts;
	}

	public void setShowCharts(boolean showCharts) {
		this.showCharts = showCharts;
	}

	public boolean isShowSummary() {
		return showSummary;
	}

	public void setShowSummary(boolean showSummary) {
		this.showSummary = showSummary;
	}

	private Custom primaryCustom;
	private Custom secondaryCustom;

	/**
	 * Days of the week filter. Each value has a bit mask.
	 */
	public enum Custom implements Serializable {
		/**
		 * Each constant is a distinct power of two. DiasUteis (128) and FinaisSemana (256) are
		 * bits of their own, not the union of the weekday bits, so a mask of 31 (Monday to Friday)
		 * does not satisfy DiasUteis.
		 */
		Segundas(1), Tercas(2), Quartas(4), Quintas(8), Sextas(16), Sabados(32), Domingos(
				64), DiasUteis(128), FinaisSemana(256);
		int mascara;

		Custom(int mascara) {
			this.mascara = mascara;
		}

		public int getMascara() {
			return mascara;
		}

		/**
		 * True when every bit of this constant is set in the given mask. For a mask of 5 (1 + 4),
		 * Segundas gives 5 & 1 = 1, which is true, and Tercas gives 5 & 2 = 0, which is false. A
		 * mask of 0 fails for every constant.
		 */
		public boolean testMascara(int mascaraDiasUteis) {
			return (mascaraDiasUteis & getMascara()) == getMascara();
		}

	}

	/**
	 * Stored as a bare int with no mapping in this class; callers decide what each value means.
	 */
	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
