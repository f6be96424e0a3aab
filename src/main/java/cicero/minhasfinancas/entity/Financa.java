/*
 * Abstract base for a financial entry, holding id, description, amount, due or receipt date,
 * recurrence text, notes, registration date, installment data and deletion state. Several getters
 * turn missing values into defaults: obs becomes "", a null or zero installment count becomes 1, a
 * null installment number becomes 1, and a null origin id becomes 0 and is stored. Setting the
 * date through setDataVencReceb also recomputes dataPassou against today. Deletion has two forms:
 * the excluido flag, which turns off somarTotal, and dataExclusao, which marks a deletion from a
 * given month onward.
 */
package cicero.minhasfinancas.entity;

import java.io.Serializable;
import java.util.Date;

import org.joda.time.LocalDate;

public abstract class Financa implements Serializable {

	private static final long serialVersionUID = -8742770607739790009L;
	private long Id;
	private String Descricao;
	private double Valor;
	private Date Data;
	private String Recorrencia;
	private String obs;

	private Date dataCadastro;

	// gastos parcelados
	private Integer numParcelas, numParcela;
	private Long idOrigem;
	private Date dataOriginal;

	/**
	 * Protected, so subclasses can read it directly, but isSomarTotal also folds in the excluido
	 * flag.
	 */
	protected boolean somarTotal;

	private Date dataExclusao;
	private boolean excluido;
	private boolean dataPassou;


	public boolean isDataPassou() {
		return dataPassou;
	}

	public void setDataPassou(boolean dataPassou) {
		this.dataPassou = dataPassou;
	}

	public Financa() {

	}

	public Date getDataExclusao() {
		return dataExclusao;
	}

	public void setDataExclusao(Date dataExclusao) {
		this.dataExclusao = dataExclusao;
	}

	/**
	 * Any non-null deletion date counts here, whatever its month.
	 */
	public boolean isExcluidoParaFrente() {
		return getDataExclusao() != null;
	}

	/**
	 * True only when the deletion date falls in the same calendar month and year as data, so the
	 * 3rd and the 28th of one month match. Day of month is ignored.
	 */
	public boolean isExcluidoParaFrente(Date data) {
		boolean retorno = false;

		if (getDataExclusao() != null) {
			LocalDate dataExc = new LocalDate(getDataExclusao());
			LocalDate dataP = new LocalDate(data);

			if ((dataExc.getMonthOfYear() == dataP.getMonthOfYear())
					&& (dataExc.getYear() == dataP.getYear())) {
				retorno = true;
			}
		}
		return retorno;
	}

	/**
	 * Adds one calendar month to the deletion date using Joda's plusMonths, which clamps to the
	 * month's end, so the 31st becomes the 30th when the next month has 30 days. Returns null when
	 * there is no deletion date.
	 */
	public Date getDataProxMesExclusao() {
		Date dataProxMesExclusao = null;
		if (getDataExclusao() != null) {
			LocalDate localDataExcluido = new LocalDate(getDataExclusao());
			dataProxMesExclusao = localDataExcluido.plusMonths(1).toDate();
		}

		return dataProxMesExclusao;
	}

	public boolean isExcluido() {
		return excluido;
	}

	public void setExcluido(boolean excluido) {
		this.excluido = excluido;
	}

	public boolean isSomarTotal() {
		return somarTotal && !isExcluido();
	}

	public void setSomarTotal(boolean somarTotal) {
		this.somarTotal = somarTotal;
	}

	public Date getDataOriginal() {
		return dataOriginal;
	}

	public void setDataOriginal(Date dataOriginal) {
		this.dataOriginal = dataOriginal;
	}

	public Date getDataLancamento() {
		return dataCadastro;
	}

	public void setDataLancamento(Date dataCadastro) {
		this.dataCadastro = dataCadastro;
	}

	public String getObs() {
		return obs != null ? obs : "";
	}

	public void setObs(String obs) {
		this.obs = obs;
	}

	public long getId() {
		return Id;
	}

	/**
	 * The date goes through setDataVencReceb rather than the field, so dataPassou is computed at
	 * construction.
	 */
	public Financa(long id, String descricao, double valor, Date data,
			Date dataCadastro, String recorrencia, String status, String obs) {
		Id = id;
		Descricao = descricao;
		Valor = valor;
		setDataVencReceb(data);
		Recorrencia = recorrencia;
		this.obs = obs;
		this.dataCadastro = dataCadastro;
	}

	public void setId(long id) {
		Id = id;
	}

	/**
	 * With format on and more than one installment, e.g. "Rent", numParcela 3 and numParcelas 10,
	 * gives "Rent  3/10" with two spaces. A count of 0 or null reads as 1 through getNumParcelas,
	 * so the plain text is returned.
	 */
	public String getDescricao(boolean format) {
		return format && getNumParcelas().intValue() > 1 ? Descricao + "  "
				+ numParcela + "/" + numParcelas : Descricao;
	}

	public void setDescricao(String descricao) {
		Descricao = descricao;
	}

	public double getValor() {
		return Valor;
	}

	public void setValor(double valor) {
		Valor = valor;
	}

	public Date getDataVencReceb() {
		return Data;
	}

	public void setDataVencReceb(Date data) {
		Data = data;
		// dataPassou is true when the date is today or earlier; Joda reads a null date as today,
		// so a null date also gives true.
		setDataPassou(new LocalDate(data).compareTo(LocalDate.now()) <= 0);
	}

	public String getRecorrencia() {
		return Recorrencia;
	}

	public void setRecorrencia(String recorrencia) {
		Recorrencia = recorrencia;
	}

	/**
	 * For example, 4 installments of 250.0 give 1000.0, and an entry without installments gives
	 * its own value.
	 */
	public double getTotalGastos() {
		return (getNumParcelas().intValue() == 0 ? 1 : getNumParcelas()
				.intValue()) * getValor();
	}

	public Integer getNumParcelas() {
		return numParcelas != null && numParcelas.intValue() != 0 ? numParcelas
				: Integer.valueOf(1);
	}

	public void setNumParcelas(Integer numParcelas) {
		// A null is stored as 0, which getNumParcelas then reports as 1.
		this.numParcelas = numParcelas != null ? numParcelas.intValue() : 0;
	}

	public Integer getNumParcela() {
		return numParcela == null ? Integer.valueOf(1) : numParcela;
	}

	public void setNumParcela(Integer numParcela) {
		this.numParcela = numParcela != null ? numParcela.intValue() : 1;
	}

	public Long getIdOrigem() {
		// First read of a null origin replaces the field with 0, so later reads return that same
		// stored value.
		if (idOrigem == null) {
			idOrigem = Long.valueOf(0L);
		}
		return idOrigem;
	}

	public void setIdOrigem(Long idOrigem) {
		this.idOrigem = idOrigem != null ? idOrigem.longValue() : 0;
	}
}
