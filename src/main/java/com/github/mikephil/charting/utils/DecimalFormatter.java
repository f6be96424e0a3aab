package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

/**
 * Value Formatter que formatea los números en moneda según el país.
 */
public class DecimalFormatter implements ValueFormatter {

	/**
	 * Static, so every DecimalFormatter instance shares this one currency formatter for the
	 * default locale, and the symbols below belong to it too.
	 */
	private static NumberFormat nf = NumberFormat.getCurrencyInstance();
	/**
	 * The cast throws ClassCastException if the default locale's currency instance is not a
	 * DecimalFormat.
	 */
	private static DecimalFormatSymbols decimalFormatSymbols = ((DecimalFormat) nf).getDecimalFormatSymbols();
	private boolean currencyNoSimbol = false;

	/**
	 * Constructor por defecto.
	 */
	public DecimalFormatter() {

	}

	@Override
	public String getFormattedValue(float value) {

		// validamos si el formato es sin el simbolo de moneda
		if (currencyNoSimbol) {
			// This changes the shared symbols, so once set, the symbol stays empty for every
			// instance.
			decimalFormatSymbols.setCurrencySymbol("");
			((DecimalFormat) nf).setDecimalFormatSymbols(decimalFormatSymbols);
		}

		// float-formato
		return nf.format(value).trim();
	}

	/**
	 * Retorna el valor que indica si el formato será sin símbolo de moneda.
	 * 
	 * true: el formato no tendrá el símbolo de la moneda false: el formato
	 * incluirá el símbolo de la moneda
	 * 
	 * False por defecto.
	 * 
	 * @return valor
	 */
	public boolean isCurrencyNoSimbol() {
		return currencyNoSimbol;
	}

	/**
	 * Setea el valor que indica si el formato será sin símbolo de moneda.
	 * 
	 * true: el formato no tendrá el símbolo de la moneda false: el formato
	 * incluirá el símbolo de la moneda
	 * 
	 * False por defecto.
	 * 
	 * @param currencyNoSimbol
	 */
	public void setCurrencyNoSimbol(boolean currencyNoSimbol) {
		this.currencyNoSimbol = currencyNoSimbol;
	}

}
