/*
 * Transaction read from an SMS. It keeps the message text and its place in the read sequence, the
 * card matched to it, the id of the transaction created from it and a processed flag. The second
 * group of accessors puts Portuguese names over the inherited description, amount and date and
 * over the card, so code using either set of names reads the same state.
 */
package cicero.minhasfinancas.entity.system;

import cicero.minhasfinancas.entity.CartaoCredito;

public class SmsTransaction extends Transaction {
	private int sequence;
	private boolean processed;
	private CartaoCredito card;
	private Long transactionId;
	private String smsBody;
	
	/**
	 * Only sequence and body are set here; card and transactionId start null and processed starts
	 * false.
	 */
	public SmsTransaction(int sequence, String smsBody) {
		this.sequence = sequence;
		this.smsBody = smsBody;
	}
	
	public CartaoCredito getCard() {
		return card;
	}
	
	public Long getTransactionId() {
		return transactionId;
	}
	
	public int getSequence() {
		return sequence;
	}
	
	public String getSmsBody() {
		return smsBody;
	}
	
	public boolean isProcessed() {
		return processed;
	}
	
	/**
	 * Sets the card; assigning a card marks the transaction as not processed.
	 * @param card 
	 */
	public void setCard(CartaoCredito card) {
		this.card = card;
		
		// A null card leaves the processed flag as it was, so clearing the card does not reopen
		// the message.
		if (card != null) {
			setProcessed(false);
		}
	}
	
	public void setProcessed(boolean processed) {
		this.processed = processed;
	}
	
	public void setTransactionId(Long transactionId) {
		this.transactionId = transactionId;
	}
	
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	// Nomes usados pela leitura de SMS e notificações (util/sms, util/notification)
	private Long contaId;
	private boolean debito;
	private Integer parcelas;

	public String getDescricao() {
		return getDescription();
	}

	public void setDescricao(String descricao) {
		setDescription(descricao);
	}

	public double getValor() {
		return getAmount();
	}

	public void setValor(double valor) {
		setAmount(valor);
	}

	public java.util.Date getData() {
		return getDate();
	}

	public void setData(java.util.Date data) {
		setDate(data);
	}

	public CartaoCredito getCartaoCredito() {
		return getCard();
	}

	/**
	 * Goes through setCard, so this alias also resets processed whenever the card is non-null.
	 */
	public void setCartaoCredito(CartaoCredito cartaoCredito) {
		setCard(cartaoCredito);
	}

	/**
	 * The body has no setter; only the constructor sets it.
	 */
	public String getTexto() {
		return getSmsBody();
	}

	public Long getContaId() {
		return contaId;
	}

	public void setContaId(Long contaId) {
		this.contaId = contaId;
	}

	public boolean isDebito() {
		return debito;
	}

	public void setDebito(boolean debito) {
		this.debito = debito;
	}

	public Integer getParcelas() {
		return parcelas;
	}

	public void setParcelas(Integer parcelas) {
		this.parcelas = parcelas;
	}
}
