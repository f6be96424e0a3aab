/*
 * Suggested transaction holding a description, an account or a card, an amount and a one-character
 * kind, all as plain properties with no checks.
 */
package cicero.minhasfinancas.entity.system;

import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.base.EntityBase;

public class Suggestion extends EntityBase {
	private String description;
	private Conta account;
	private CartaoCredito card;
	private double amount;
	/**
	 * Holds the char zero value until setKind is called; the codes it may take are chosen by
	 * callers.
	 */
	private char kind;
	
	public CartaoCredito getCard() {
		return card;
	}
	public Conta getAccount() {
		return account;
	}
	public String getDescription() {
		return description;
	}
	public char getKind() {
		return kind;
	}
	
	public double getAmount() {
		return amount;
	}
	
	public void setCard(CartaoCredito card) {
		this.card = card;
	}
	
	public void setAccount(Conta account) {
		this.account = account;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setKind(char kind) {
		this.kind = kind;
	}
	
	public void setAmount(double amount) {
		this.amount = amount;
	}
}
