/*
 * Base transaction with a description, an amount and a date as plain properties; SmsTransaction
 * extends it.
 */
package cicero.minhasfinancas.entity.system;

import java.io.Serializable;
import java.util.Date;

public class Transaction implements Serializable {
	private String description;
	private double amount;
	private Date date;
	
	public double getAmount() {
		return amount;
	}
	
	public Date getDate() {
		return date;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setAmount(double amount) {
		this.amount = amount;
	}
	
	/**
	 * Stores the given Date object itself, so changing that object afterwards changes this
	 * transaction's date.
	 */
	public void setDate(Date date) {
		this.date = date;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
}
