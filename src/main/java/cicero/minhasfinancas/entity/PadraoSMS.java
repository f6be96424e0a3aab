/*
 * Holds one SMS pattern record: an id, an example message, three integer positions (value,
 * description, card number), an enabled flag, a bank number text and a credit flag, exposed
 * through plain getters and setters with no validation.
 */
package cicero.minhasfinancas.entity;

import java.io.Serializable;

public class PadraoSMS implements Serializable {
	private int id;
	private String exemplo;
	private int indexValor;
	private int indexDescricao;
	private int indexNumCartao;
	private boolean enabled;
	private String numeroBanco;
	private boolean credito;

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getExemplo() {
		return exemplo;
	}
	
	public void setExemplo(String exemplo) {
		this.exemplo = exemplo;
	}
	
	public int getIndexValor() {
		return indexValor;
	}
	
	public void setIndexValor(int indexValor) {
		this.indexValor = indexValor;
	}
	
	public int getIndexNumCartao() {
		return indexNumCartao;
	}
	
	public void setIndexNumCartao(int indexNumCartao) {
		this.indexNumCartao = indexNumCartao;
	}
	
	public int getIndexDescricao() {
		return indexDescricao;
	}
	
	public void setIndexDescricao(int indexDescricao) {
		this.indexDescricao = indexDescricao;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public String getNumeroBanco() {
		return numeroBanco;
	}
	
	/**
	 * Stores the argument as the bank number as given; null or empty text is kept unchanged.
	 */
	public void setNumeroBanco(String indexBanco) {
		this.numeroBanco = indexBanco;
	}
	
	public boolean isCredito() {
		return credito;
	}
	
	public void setCredito(boolean credito) {
		this.credito = credito;
	}
}
