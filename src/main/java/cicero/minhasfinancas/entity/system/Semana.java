/*
 * Value object for one week: a display label plus the first and last day, both Joda LocalDate
 * values with no time part, set through the constructor or the setters.
 */
package cicero.minhasfinancas.entity.system;

import java.io.Serializable;
import org.joda.time.LocalDate;

public class Semana implements Serializable {
	private String label;
	
	public String getLabel() {
		return label;
	}
	
	@Override
	public String toString() {
		// Returns the label as it is, so a week built with the no-argument constructor prints as
		// null until setLabel is called.
		return getLabel();
	}

	// First and last day of the week, as the charts filter by them.

	private LocalDate inicio;
	private LocalDate fim;

	public Semana() {
	}

	public Semana(String label, LocalDate inicio, LocalDate fim) {
		this.label = label;
		this.inicio = inicio;
		this.fim = fim;
	}

	public LocalDate getInicio() {
		return inicio;
	}

	public void setInicio(LocalDate inicio) {
		this.inicio = inicio;
	}

	public LocalDate getFim() {
		return fim;
	}

	public void setFim(LocalDate fim) {
		this.fim = fim;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
