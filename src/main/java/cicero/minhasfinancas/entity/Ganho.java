/*
 * Models an income entry on top of Financa. It adds bank-account and balance options, a type, a
 * list of associated expenses, and running amounts for deposits and for credit and debit
 * transfers. From these it derives a bonus value and a balance, using a stored expense total that
 * replaces the base class's installment-based total. Booleans are stored as "S"/"N" keys, and
 * recurrence as "P"/"M"/"N" keys matched against localized resource strings from
 * App.getResourceString, so both mappings depend on those texts. copy builds a new income from a
 * chosen subset of fields, and the inner Deposito keeps one deposit's data with its own recurrence
 * mapping and month-based deletion checks.
 */
package cicero.minhasfinancas.entity;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

public class Ganho extends Financa implements Serializable {

	private static final long serialVersionUID = 207428176717584887L;

	/**
	 * Both constructors start with an empty list, so getListaGastosAssociados is non-null unless a
	 * caller later sets null.
	 */
	public Ganho() {
		setListaGastosAssociados(new ArrayList<Gasto>());
	}

	public Ganho(long id, String descricao, double valor, Date data,
			Date dataCadastro, String recorrencia, String obs) {
		// Passes null for the base constructor's status argument.
		super(id, descricao, valor, data, dataCadastro, recorrencia, null, obs);
		setListaGastosAssociados(new ArrayList<Gasto>());
	}

	/**
	 * Read back through getDescricaoGanhoSaldo; copy fills it with the source's description when
	 * gerarSaldo is set.
	 */
	private String descricaoGanhoDescontar; // Descrição do ganho para
											// descontar este valor

	private boolean gerarSaldo = false; // Se vai gerar ou não um ganho para
										// esse ganho restante

	private long idGanhoSaldo;

	/**
	 * Kept apart from idTipo, and copy carries only idTipo, so a copy has a null tipoGanho.
	 */
	private TipoGanho tipoGanho;

	private long idTipo;

	private boolean contaBancaria = false;

	private boolean proximoReceber;

	public boolean isProximoReceber() {
		return proximoReceber;
	}

	public void setProximoReceber(boolean proximoReceber) {
		this.proximoReceber = proximoReceber;
	}

	private boolean manterSaldo;
	public boolean isManterSaldo() {
		return manterSaldo;
	}

	public void setManterSaldo(boolean manterSaldo) {
		this.manterSaldo = manterSaldo;
	}

	public boolean isContaBancaria() {
		return contaBancaria;
	}

	public void setContaBancaria(boolean contaBancaria) {
		this.contaBancaria = contaBancaria;
	}

	public long getIdGanhoSaldo() {
		return idGanhoSaldo;
	}

	public void setIdGanhoSaldo(long idGanhoSaldo) {
		this.idGanhoSaldo = idGanhoSaldo;
	}

	public String getDescricaoGanhoSaldo() {
		return descricaoGanhoDescontar;
	}

	public void setDescricaoGanhoDescontar(String descricaoGanhoDescontar) {
		this.descricaoGanhoDescontar = descricaoGanhoDescontar;
	}

	public boolean isGerarSaldo() {
		return gerarSaldo;
	}

	public void setGerarSaldo(boolean gerarSaldo) {
		this.gerarSaldo = gerarSaldo;
	}

	public TipoGanho getTipoGanho() {
		return tipoGanho;
	}

	public void setTipoGanho(TipoGanho tipoGanho) {
		this.tipoGanho = tipoGanho;
	}
	
	public long getIdTipo() {
		return idTipo;
	}

	public void setIdTipo(long idTipo) {
		this.idTipo = idTipo;
	}

	private List<Gasto> listaGastosAssociados;

	private boolean padraoDescontar;

	public boolean isPadraoDescontar() {
		return padraoDescontar;
	}

	public void setPadraoDescontar(boolean padraoDescontar) {
		this.padraoDescontar = padraoDescontar;
	}

	public String getPadraoDescontarKey() {
		return isPadraoDescontar() ? "S" : "N";
	}

	public List<Gasto> getListaGastosAssociados() {
		return listaGastosAssociados;
	}

	public void setListaGastosAssociados(List<Gasto> listaGastosAssociados) {
		this.listaGastosAssociados = listaGastosAssociados;
	}

	private boolean restoMesAnterior = false;

	public boolean isRestoMesAnterior() {
		return false;
	}

	public void setRestoMesAnterior(boolean restoMesAnterior) {
		this.restoMesAnterior = restoMesAnterior;
	}

	private double total;

	/**
	 * Returns the value stored by setTotalGastos, 0 by default, instead of the base class's
	 * installments times value, so the caller must set it before getSaldo is meaningful.
	 */
	@Override
	// TOTAL GASTOS
	public double getTotalGastos() {
		return total;
	}

	public void setTotalGastos(double total) {
		this.total = total;
	}

	/**
	 * Base value plus deposits plus credit transfers minus debit transfers; e.g. 1000 + 200 + 50 -
	 * 100 gives 1150.
	 */
	public double getValorBonificado() {
		double valor = getValor() + getValorDepositos()
				+ getValorTransferenciasCredito()
				- getValorTransferenciasDebito();
		return valor;
	}

	/**
	 * Same sum as getValorBonificado minus the stored expense total; with the figures above and
	 * 400 in expenses this gives 750.
	 */
	public double getSaldo() {
		double valor = getValor() + getValorDepositos()
				+ getValorTransferenciasCredito()
				- getValorTransferenciasDebito() - getTotalGastos();
		return valor;
	}

	/**
	 * isSomarTotal is already false for an entry marked excluido, so such an entry always maps to
	 * "N" here.
	 */
	public String isSomarTotalKey() {
		return isSomarTotal() ? "S" : "N";
	}
	
	public String getContaBancariaKey() {
		return isContaBancaria() ? "S" : "N";
	}
	
	
	public String getManterSaldoKey() {
		return isManterSaldo() ? "S" : "N";
	}
	
	/**
	 * Only exact "S" gives true, so "s" or "N" both give false; a null key throws
	 * NullPointerException.
	 */
	public void setContaBancariaKey(String key) {
		setContaBancaria(key.equals("S"));
	}

	public String isGerarSaldoKey() {
		return isGerarSaldo() ? "S" : "N";
	}

	public void setSomarTotalKey(String key) {
		setSomarTotal(key.equals("S"));
	}

	public String isRestoMesAnteriorKey() {
		return isRestoMesAnterior() ? "S" : "N";
	}

	public void setRestoMesAnteriorKey(String key) {
		setRestoMesAnterior(key.equals("S"));
	}

	// RECORRENCIA
	public String getRecorrenciaKey() {
		// A recorrencia text matching neither resource string maps to "N", and a null recorrencia
		// throws NullPointerException on equals.
		String recorrencia = "N";
		if (getRecorrencia().equals(
				App.getResourceString(R.string.rec_parcelado))) {
			recorrencia = "P";
		} else if (getRecorrencia().equals(
				App.getResourceString(R.string.rec_mensal))) {
			recorrencia = "M";
		}
		return recorrencia;
	}

	/**
	 * Any key other than "P" or "M", including "N" or an unknown letter, becomes the rec_nenhuma
	 * text.
	 */
	public void setRecorrenciaKey(String key) {
		String recorrencia = null;
		if (key.equals("P")) {
			recorrencia = App.getResourceString(R.string.rec_parcelado);
		} else if (key.equals("M")) {
			recorrencia = App.getResourceString(R.string.rec_mensal);
		} else {
			recorrencia = App.getResourceString(R.string.rec_nenhuma);
		}
		setRecorrencia(recorrencia);
	}

	/**
	 * Same key-to-text mapping as setRecorrenciaKey, usable without an instance.
	 */
	public static String matRecorrencia(String key) {
		return key.equals("P") ? App.getResourceString(R.string.rec_parcelado)
				: key.equals("M") ? App
						.getResourceString(R.string.rec_mensal) : App
						.getResourceString(R.string.rec_nenhuma);
	}

	/**
	 * These three checks go through getRecorrenciaKey, so they depend on the stored text matching
	 * the current resource strings.
	 */
	public boolean isMensal() {
		return getRecorrenciaKey().equals("M");
	}

	public boolean isParcelado() {
		return getRecorrenciaKey().equals("P");
	}

	public boolean isNenhuma() {
		return getRecorrenciaKey().equals("N");
	}

	// TRANSFERENCIAS
	private double valorDepositos;

	public double getValorDepositos() {
		return valorDepositos;
	}

	public void setValorDepositos(double valorDepositos) {
		this.valorDepositos = valorDepositos;
	}

	private double valorTransferenciasCredito;

	public double getValorTransferenciasCredito() {
		return valorTransferenciasCredito;
	}

	public void setValorTransferenciasCredito(
			double valorTransferenciasCredito) {
		this.valorTransferenciasCredito = valorTransferenciasCredito;
	}

	private double valorTransferenciasDebito;

	public double getValorTransferenciasDebito() {
		return valorTransferenciasDebito;
	}

	public void setValorTransferenciasDebito(double valorTransferenciasDebito) {
		this.valorTransferenciasDebito = valorTransferenciasDebito;
	}
	
		/**
		 * Uses the no-arg constructor, so the copy gets a fresh empty expense list. Not carried
		 * over are obs, contaBancaria, proximoReceber, tipoGanho, the stored total, the deposit
		 * and transfer amounts, idOrigem and both deletion fields. somarTotal comes from
		 * isSomarTotal, so an excluded source yields a copy with somarTotal false. Setting the
		 * date through setDataVencReceb recomputes dataPassou for the copy.
		 */
		public Ganho copy() {
			Ganho oGanhoDe = new Ganho();
			oGanhoDe.setDescricao(getDescricao(false));
			oGanhoDe.setSomarTotal(isSomarTotal());
			oGanhoDe.setPadraoDescontar(isPadraoDescontar());
			oGanhoDe.setRecorrencia(getRecorrencia());
			oGanhoDe.setRestoMesAnterior(isRestoMesAnterior());
			oGanhoDe.setDataVencReceb(getDataVencReceb());
			oGanhoDe.setDataLancamento(getDataLancamento());
			oGanhoDe.setId(getId());
			oGanhoDe.setIdTipo(getIdTipo()); // Tipo de ganho
			oGanhoDe.setGerarSaldo(isGerarSaldo());
			oGanhoDe.setManterSaldo(isManterSaldo());
			// When gerarSaldo is set, the copy points back to the source through its id and
			// description.
			if (isGerarSaldo()) {
				oGanhoDe.setIdGanhoSaldo(getId());
				oGanhoDe.setDescricaoGanhoDescontar(getDescricao(false));
			}
			// Uses the normalized getters, so a null installment number or count arrives as 1.
			oGanhoDe.setNumParcela(getNumParcela());
			oGanhoDe.setNumParcelas(getNumParcelas());
			oGanhoDe.setValor(getValor());
			oGanhoDe.setDataOriginal(getDataOriginal());
			return oGanhoDe;
		}
	
	/**
	 * Being a non-static inner class, each instance also holds a hidden reference to the enclosing
	 * Ganho, separate from the ganho field.
	 */
	public class Deposito implements Serializable {
		
		private String nomeGanho, descricao, recorrencia;
		
		private Ganho ganho;

		/**
		 * Plain doubles defaulting to 0; nothing here keeps valorGanhoDepois equal to
		 * valorGanhoAntes plus valor.
		 */
		private double valorGanhoAntes, valorGanhoDepois, valor;
		
		private long idGanho, id, idOrigem;
		
		private int numeroParcelas, numeroParcela;
		
		private boolean excluido;
		
		private Date data, dataExcluido;
		
		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getDescricao() {
			return descricao;
		}

		public void setDescricao(String descricao) {
			this.descricao = descricao;
		}

		public double getValor() {
			return valor;
		}

		public void setValor(double valor) {
			this.valor = valor;
		}

		public double getValorGanhoAntes() {
			return valorGanhoAntes;
		}

		public void setValorGanhoAntes(double valorGanhoAntes) {
			this.valorGanhoAntes = valorGanhoAntes;
		}

		public double getValorGanhoDepois() {
			return valorGanhoDepois;
		}

		public void setValorGanhoDepois(double valorGanhoDepois) {
			this.valorGanhoDepois = valorGanhoDepois;
		}

		public long getIdGanho() {
			return idGanho;
		}

		public void setIdGanho(long idGanho) {
			this.idGanho = idGanho;
		}

		public Date getData() {
			return data;
		}

		public void setData(Date data) {
			this.data = data;
		}

		public Ganho getGanho() {
			return ganho;
		}

		public void setGanho(Ganho ganho) {
			this.ganho = ganho;
		}

		public String getNomeGanho() {
			return nomeGanho;
		}

		public void setNomeGanho(String nomeGanho) {
			this.nomeGanho = nomeGanho;
		}

		public String getRecorrencia() {
			return recorrencia;
		}

		public void setRecorrencia(String recorrencia) {
			this.recorrencia = recorrencia;
		}

		public int getNumeroParcela() {
			return numeroParcela;
		}

		public void setNumeroParcela(int numeroParcela) {
			this.numeroParcela = numeroParcela;
		}

		public int getNumeroParcelas() {
			return numeroParcelas;
		}

		public void setNumeroParcelas(int numeroParcelas) {
			this.numeroParcelas = numeroParcelas;
		}

		public long getIdOrigem() {
			return idOrigem;
		}

		public void setIdOrigem(long idOrigem) {
			this.idOrigem = idOrigem;
		}
		
		public Date getDataExcluido() {
			return dataExcluido;
		}

		public void setDataExcluido(Date dataExcluido) {
			this.dataExcluido = dataExcluido;
		}
		
		public boolean isMensal() {
			return getRecorrenciaKey().equals("M");
		}

		public boolean isParcelado() {
			return getRecorrenciaKey().equals("P");
		}

		public boolean isNenhuma() {
			return getRecorrenciaKey().equals("N");
		}

		/**
		 * Same mapping as the outer getRecorrenciaKey, applied to the deposit's own recorrencia; a
		 * null recorrencia throws NullPointerException.
		 */
		public String getRecorrenciaKey() {
			String recorrencia = "N";
			if (getRecorrencia().equals(
					App.getResourceString(R.string.rec_parcelado))) {
				recorrencia = "P";
			} else if (getRecorrencia().equals(
					App.getResourceString(R.string.rec_mensal))) {
				recorrencia = "M";
			}
			return recorrencia;
		}

		/**
		 * Any key other than "P" or "M" stores the rec_nenhuma text.
		 */
		public void setRecorrenciaKey(String key) {
			String recorrencia = null;
			if (key.equals("P")) {
				recorrencia = App.getResourceString(R.string.rec_parcelado);
			} else if (key.equals("M")) {
				recorrencia = App.getResourceString(R.string.rec_mensal);
			} else {
				recorrencia = App.getResourceString(R.string.rec_nenhuma);
			}
			setRecorrencia(recorrencia);
		}

		public boolean isExcluidoParaFrente() {
			return getDataExcluido() != null;
		}

		/**
		 * Unlike the Financa version, a null data returns false here instead of being read as
		 * today.
		 */
		public boolean isExcluidoParaFrente(Date data) {
			boolean retorno = false;

			if (data != null && getDataExcluido() != null) {
				LocalDate dataExc = new LocalDate(getDataExcluido());
				LocalDate dataP = new LocalDate(data);

				if ((dataExc.getMonthOfYear() == dataP.getMonthOfYear())
						&& (dataExc.getYear() == dataP.getYear())) {
					retorno = true;
				}
			}
			return retorno;
		}

		/**
		 * One calendar month after dataExcluido, clamped to month end by Joda, or null when no
		 * deletion date is set.
		 */
		public Date getDataProxMesExclusao() {
			Date dataProxMesExclusao = null;
			if (getDataExcluido() != null) {
				LocalDate localDataExcluido = new LocalDate(getDataExcluido());
				dataProxMesExclusao = localDataExcluido.plusMonths(1).toDate();
			}

			return dataProxMesExclusao;
		}

		/**
		 * Independent of dataExcluido; setting one does not change the other.
		 */
		public boolean isExcluido() {
			return excluido;
		}

		public void setExcluido(boolean excluido) {
			this.excluido = excluido;
		}
	}

}
