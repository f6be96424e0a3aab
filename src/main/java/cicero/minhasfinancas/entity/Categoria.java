/*
 * Models one spending category, which may also stand for a credit card, with its limit, running
 * totals, invoice days, display color and icon. The balance is derived rather than stored: cards
 * subtract the open invoice amount from the limit, and other categories subtract the total. The
 * icon is kept as an Android drawable resource id, and setImgIDKey and getImgIDKey translate
 * between that id and an index from 0 to 14, so the two switches must list the same pairs. The due
 * date for a given month is computed on demand from the stored due day through DateUtils.
 */
package cicero.minhasfinancas.entity;

import android.graphics.Color;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.util.date.DateUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

public class Categoria implements Serializable {
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 855790628487745199L;
	private long id;
	private String nome;
	private double total;
	private List<Gasto> gastos;
	private double limite;
	private boolean cartaoCredito;
	/**
	 * -1 means no icon; setImgIDKey stores it for any unknown index, and getImgIDKey maps it back
	 * to -1.
	 */
	private int imgID = -1;
	/**
	 * Day-of-month defaults used until set: due on the 5th, closing on the 25th.
	 */
	private int diaVenciomentoFatura = 5;
	private int diaFechamentoFatura = 25;
	private Date dataVencimentoFatura;
	/**
	 * Default gray; setColor falls back to the same value when given 0.
	 */
	private int color = Color.parseColor("#7e7e7e"); // cinza
	private double valorAberto;
	private double valorFechado;
	private String numCartao;
	private Date dataFechamentoFatura;
	private String palavras;

	public Categoria() {
		super();
	}

	public Categoria(long id, String nome) {
		super();
		this.id = id;
		this.nome = nome;
	}

	public Date getDataVencimentoFatura() {
		return dataVencimentoFatura;
	}

	public void setDataVencimentoFatura(Date dataVencimentoFatura) {
		this.dataVencimentoFatura = dataVencimentoFatura;
	}

	public int getDiaVenciomentoFatura() {
		return diaVenciomentoFatura;
	}

	public void setDiaVenciomentoFatura(int diaVenciomentoFatura) {
		this.diaVenciomentoFatura = diaVenciomentoFatura;
	}

	/**
	 * Passes the given date and the stored due day (5 unless changed) to DateUtils.adaptarData and
	 * converts the result to a java.util.Date; unlike the getter above, it ignores the
	 * dataVencimentoFatura field.
	 */
	public Date getDataVencimentoFatura(LocalDate data) {
		return DateUtils.adaptarData(data, getDiaVenciomentoFatura()).toDate();
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		// 0 counts as no color, so fully transparent black (ARGB 0) can never be stored and
		// becomes the default gray instead.
		if (color != 0) {
			this.color = color;
		} else {
			this.color = Color.parseColor("#7e7e7e"); // cinza
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public List<Gasto> getGastos() {
		return gastos;
	}

	public void setGastos(List<Gasto> gastos) {
		this.gastos = gastos;
	}

	public double getLimite() {
		return limite;
	}

	public void setLimite(double limite) {
		this.limite = limite;
	}

	public boolean isCartaoCredito() {
		return cartaoCredito;
	}

	/**
	 * Single-letter form of the card flag: "S" for a card, "N" otherwise.
	 */
	public String getCartaoCreditoKey() {
		return isCartaoCredito() ? "S" : "N";
	}

	public void setCartaoCredito(boolean cartaoCredito) {
		this.cartaoCredito = cartaoCredito;
	}

	public int getImgID() {
		return imgID;
	}

	public void setImgID(int imgID) {
		this.imgID = imgID;
	}

	/**
	 * Maps an index from 0 to 14 to its drawable resource; any other index, negative ones
	 * included, clears the icon to -1. Example: 2 stores R.drawable.ic_master_card, which
	 * getImgIDKey turns back into 2.
	 */
	public void setImgIDKey(int imgID) {
		switch (imgID) {
		default:
			this.imgID = -1;
			break;
		case 0:
			this.imgID = R.drawable.ic_credit_card;
			break;
		case 1:
			this.imgID = R.drawable.ic_visa;
			break;

		case 2:
			this.imgID = R.drawable.ic_master_card;
			break;
		case 3:
			this.imgID = R.drawable.ic_credit_amex;
			break;
		case 4:
			this.imgID = R.drawable.ic_card_diners_club;
			break;
		case 5:
			this.imgID = R.drawable.ic_card_discover;
			break;
		case 6:
			this.imgID = R.drawable.ic_credit_card_bitcoin;
			break;
		case 7:
			this.imgID = R.drawable.ic_credit_card_paypal;
			break;
		case 8:
			this.imgID = R.drawable.ic_credit_card_wallet;
			break;
		case 9:
			this.imgID = R.drawable.ic_credit_card_western_union;
			break;
		case 10:
			this.imgID = R.drawable.ic_credit_card_skrill;
			break;
		case 11:
			this.imgID = R.drawable.ic_credit_card_two_co;
			break;
		case 12:
			this.imgID = R.drawable.ic_credit_card_world_pay;
			break;
		case 13:
			this.imgID = R.drawable.ic_card_hipercard;
			break;
		case 14:
			this.imgID = R.drawable.ic_card_elo;
			break;
		}
	}

	/**
	 * Inverse of setImgIDKey: finds the index of the stored resource id and returns -1 for no icon
	 * or for any resource not listed. These case labels require the R.drawable fields to be
	 * compile-time constants.
	 */
	public int getImgIDKey() {
		int resID = -1;
		switch (getImgID()) {
		default:
		case -1:

			break;
		case R.drawable.ic_credit_card:
			resID = 0;
			break;
		case R.drawable.ic_visa:
			resID = 1;
			break;

		case R.drawable.ic_master_card:
			resID = 2;
			break;
		case R.drawable.ic_credit_amex:
			resID = 3;
			break;
		case R.drawable.ic_card_diners_club:
			resID = 4;
			break;
		case R.drawable.ic_card_discover:
			resID = 5;
			break;
		case R.drawable.ic_credit_card_bitcoin:
			resID = 6;
			break;
		case R.drawable.ic_credit_card_paypal:
			resID = 7;
			break;
		case R.drawable.ic_credit_card_wallet:
			resID = 8;
			break;
		case R.drawable.ic_credit_card_western_union:
			resID = 9;
			break;
		case R.drawable.ic_credit_card_skrill:
			resID = 10;
			break;
		case R.drawable.ic_credit_card_two_co:
			resID = 11;
			break;
		case R.drawable.ic_credit_card_world_pay:
			resID = 12;
			break;

		case R.drawable.ic_card_hipercard:
			resID = 13;
			break;
		case R.drawable.ic_card_elo:
			resID = 14;
			break;
		}
		return resID;
	}

	public double getValorAberto() {
		return valorAberto;
	}

	public void setValorAberto(double valorAberto) {
		this.valorAberto = valorAberto;
	}

	/**
	 * Cards are measured against the open invoice, other categories against the total. Example: a
	 * limit of 1000 with 300 open gives 700 for a card; a limit of 1000 with a total of 1200 gives
	 * -200 for a plain category, so a negative result means the limit was passed.
	 */
	public double getSaldo() {
		if (isCartaoCredito()) {
			return limite - this.valorAberto;
		} else {
			return limite - this.total;
		}
	}

	public double getValorFechado() {
		return valorFechado;
	}

	public void setValorFechado(double valorFechado) {
		this.valorFechado = valorFechado;
	}

	public String getNumCartao() {
		return numCartao;
	}

	public void setNumCartao(String numCartao) {
		this.numCartao = numCartao;
	}

	public Date getDataFechamentoFatura() {
		return dataFechamentoFatura;
	}

	public void setDiaFechamentoFatura(int diaFechamentoFatura) {
		this.diaFechamentoFatura = diaFechamentoFatura;
	}

	public String getPalavras() {
		return palavras;
	}

	public void setPalavras(String palavras) {
		this.palavras = palavras;
	}

	public int getDiaFechamentoFatura() {
		return diaFechamentoFatura;
	}
}
