/*
 * Holds the options of a report filter as plain mutable state. For installment and fixed entries
 * it has four flags each: single month, custom single month, several months and custom several
 * months. It also holds a count of earlier months, a start and end date, a flag limiting results
 * to entries with expenses, and a Custom choice for the single-month and several-month cases.
 * Nothing here validates the fields or ties them together, so the code that reads the filter
 * decides how they combine.
 */
package cicero.minhasfinancas.entity;

import java.io.Serializable;
import java.util.Date;

public class FiltroRelatorio {

	/**
	 * All four flags start false until a setter is called, and nothing stops several of them from
	 * being true at once.
	 */
	private boolean parceladosMes, parceladosMesCustom, parceladosMeses, parceladosMesesCustom;

	public boolean isParceladosMes() {
		return parceladosMes;
	}

	public void setParceladosMes(boolean parceladosMes) {
		this.parceladosMes = parceladosMes;
	}

	public boolean isParceladosMesCustom() {
		return parceladosMesCustom;
	}

	public void setParceladosMesCustom(boolean parceladosMesCustom) {
		this.parceladosMesCustom = parceladosMesCustom;
	}

	public boolean isParceladosMeses() {
		return parceladosMeses;
	}

	public void setParceladosMeses(boolean parceladosMeses) {
		this.parceladosMeses = parceladosMeses;
	}

	public boolean isParceladosMesesCustom() {
		return parceladosMesesCustom;
	}

	public void setParceladosMesesCustom(boolean parceladosMesesCustom) {
		this.parceladosMesesCustom = parceladosMesesCustom;
	}

	private boolean fixosMes, fixosMesCustom, fixosMeses, fixosMesesCustom;

	public boolean isFixosMes() {
		return fixosMes;
	}

	public void setFixosMes(boolean fixosMes) {
		this.fixosMes = fixosMes;
	}

	public boolean isFixosMesCustom() {
		return fixosMesCustom;
	}

	public void setFixosMesCustom(boolean fixosMesCustom) {
		this.fixosMesCustom = fixosMesCustom;
	}

	public boolean isFixosMeses() {
		return fixosMeses;
	}

	public void setFixosMeses(boolean fixosMeses) {
		this.fixosMeses = fixosMeses;
	}

	public boolean isFixosMesesCustom() {
		return fixosMesesCustom;
	}

	public void setFixosMesesCustom(boolean fixosMesesCustom) {
		this.fixosMesesCustom = fixosMesesCustom;
	}

	// período
	private int qtdeMesesAnteriores;

	/**
	 * Plain int with no range check, so zero or a negative count is kept as given.
	 */
	public int getQtdeMesesAnteriores() {
		return qtdeMesesAnteriores;
	}

	public void setQtdeMesesAnteriores(int qtdeMesesAnteriores) {
		this.qtdeMesesAnteriores = qtdeMesesAnteriores;
	}

	/**
	 * Null until set, as is fim, and no check keeps inicio before fim.
	 */
	private Date inicio;

	public Date getInicio() {
		return inicio;
	}

	public void setInicio(Date inicio) {
		this.inicio = inicio;
	}

	private Date fim;

	public Date getFim() {
		return fim;
	}

	public void setFim(Date fim) {
		this.fim = fim;
	}

	private boolean somentePossuiGastos;

	public boolean isSomentePossuiGastos() {
		return somentePossuiGastos;
	}

	public void setSomentePossuiGastos(boolean somentePossuiGastos) {
		this.somentePossuiGastos = somentePossuiGastos;
	}

	/**
	 * Serializable by itself, although the enclosing filter class does not implement Serializable.
	 */
	public enum Custom implements Serializable {
		FinaisSemana, DiasUteis, Sabados, Domingos
	}

	/**
	 * Both start null, so readers must handle the case where no Custom value was chosen.
	 */
	private Custom customMes, customMeses;

	public Custom getCustomMes() {
		return customMes;
	}

	public void setCustomMes(Custom customMes) {
		this.customMes = customMes;
	}

	public Custom getCustomMeses() {
		return customMeses;
	}

	public void setCustomMeses(Custom customMeses) {
		this.customMeses = customMeses;
	}
}
