/*
 * Represents one row of a statement list, either a dated entry or a section header, told apart by
 * the public type field. Entries carry a description, date, value, debit or credit operation and a
 * kind. String keys are turned into the enums by setOperacaoKey and setTipoKey.
 */
package cicero.minhasfinancas.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Extrato {

	public enum Tipo {
		Gasto, Transferencia, Deposito
	}

	public enum Operacao {
		Debito, Credito

	}

	/**
	 * Values of type: ITEM rows print their date in toString, while SECTION rows print only the
	 * description.
	 */
	public static final int ITEM = 0;
	public static final int SECTION = 1;
	public int type = ITEM;

	private String descricao;
	private Date data;
	private double valor;

	private Operacao operacao;
	private Tipo tipo;
	private boolean gastoFixo = false;
	public int sectionPosition;
	public int listPosition;
	private boolean saldo;

	public Extrato() {
		super();
	}

	public Extrato(int type, String descricao) {
		this.type = type;
		this.descricao = descricao;
	}

	public boolean isSaldo() {
		return saldo;
	}

	public void setSaldo(boolean saldo) {
		this.saldo = saldo;
	}

	public boolean isGastoFixo() {
		return gastoFixo;
	}

	public void setGastoFixo(boolean gastoFixo) {
		this.gastoFixo = gastoFixo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public Operacao getOperacao() {
		return operacao;
	}

	public void setOperacao(Operacao operacao) {
		this.operacao = operacao;
	}

	/**
	 * Only the exact string "cred" gives Credito; every other value, the empty string included,
	 * gives Debito, and null throws a NullPointerException.
	 */
	public void setOperacaoKey(String operacao) {
		if (operacao.equals("cred")) {
			setOperacao(Operacao.Credito);
		} else {
			setOperacao(Operacao.Debito);
		}
	}

	public Tipo getTipo() {
		return tipo;
	}

	public void setTipo(Tipo tipo) {
		this.tipo = tipo;
	}

	/**
	 * "t" gives Transferencia and "d" gives Deposito; any other key falls back to Gasto, and null
	 * throws a NullPointerException.
	 */
	public void setTipoKey(String key) {
		if (key.equals("t")) {
			setTipo(Tipo.Transferencia);
		} else if (key.equals("d")) {
			setTipo(Tipo.Deposito);
		} else {
			setTipo(Tipo.Gasto);
		}
	}

	@Override
	public String toString() {
		String result = "";
		// Item example: a date of 3 March with the description Mercado prints "03/03 - Mercado";
		// data must be set first, or format throws.
		if (type == ITEM) {
			result = new SimpleDateFormat("dd/MM").format(this.getData())
					+ " - " + this.getDescricao();
		} else {
			result = this.getDescricao();
		}

		return result;
	}

}
