/*
 * Carries the criteria of one search over expenses and incomes: a date range, ids of categories,
 * origins, types and incomes, a long set of boolean switches, card settings and an ordering
 * choice. Most members are plain accessors whose meaning is decided by the code that reads the
 * filter. Three places hold logic: getIdsCategorias creates its list on first use,
 * setDiaFechamentoFatura also turns the card-only switch on or off, and the static
 * mapIndexToFieldFilterOrderBy turns an ordering index into an ORDER BY fragment, asking
 * Preferencias for the direction.
 */
package cicero.minhasfinancas.entity;

import cicero.minhasfinancas.dal.Preferencias;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Filtro implements Serializable {
	/**
	 * Serialized filters only deserialize while this value stays the same.
	 */
	private static final long serialVersionUID = -2011154629000367365L;
	private Long Id; // Id da configuração
	private String Descricao; // Descrição do filtro
	private Date Inicio; // Data início do filtro
	private Date Fim; // Data fim do filtro
	private String Status;
	private Date dataCadastro;
	private int ordenarGastos;
	/**
	 * Nullable wrapper that stays null until set, so an unset value differs from 0.
	 */
	private Integer idTipoGasto = null;
	private boolean considerarDataCadastro;
	private boolean comTotais = false;
	private boolean naoListarFixos;
	/**
	 * The only boolean switch that starts as true; every other primitive boolean here starts
	 * false.
	 */
	private boolean todos = true;
	/**
	 * Id filters start at 0 rather than null.
	 */
	private long idCategoria = 0;
	private long idOrigem = 0;
	private long idGanho;
	/**
	 * Boxed Long, unlike idGanho, so it can be left null.
	 */
	private Long idTipoGanho;
	private boolean NovaFinanca = false;
	private boolean entreDatas;
	private boolean apenasMesAtual;
	private boolean apenasGerarSaldo;
	private boolean apenasContaCorrente;
	private boolean listarPagos;
	private boolean naoListarExcluidos;
	private boolean apenasMensais;
	private boolean desconsiderarMensais;
	private boolean relatorio;
	private List<Long> idsCategorias;
	private boolean abaTotais;
	private boolean onlySomarTotal;
	private boolean porSaldo;
	private boolean pesquisa;
	private boolean filtroExclusivo;
	private FiltroRelatorio.Custom customDia;
	private boolean isOnlyCoordenates;
	private boolean agruparGastos;
	private Long idDesconsiderar = null;
	private boolean naoListarGastosCartao;
	private String numCartao;
	private boolean apenasCartao;
	private boolean naoCartoes;
	/**
	 * Null until set; setDiaFechamentoFatura keeps apenasCartao equal to whether this is non-null.
	 */
	private Integer diaFechamentoFatura = null;
	private boolean padrao;
	/**
	 * Three states: null, true or false. The getter returns the wrapper, so unboxing an unset
	 * value into a boolean throws a NullPointerException.
	 */
	private Boolean faturaNoMesFechamentoMenorQueVencimento = null;

	public boolean isPadrao() {
		return padrao;
	}

	public void setPadrao(boolean padrao) {
		this.padrao = padrao;
	}

	public Boolean isFaturaNoMesFechamentoMenorQueVencimento() {
		return faturaNoMesFechamentoMenorQueVencimento;
	}

	public void setFaturaNoMesFechamentoMenorQueVencimento(
			Boolean faturaNoMesFechamentoMenorQueVencimento) {
		this.faturaNoMesFechamentoMenorQueVencimento = faturaNoMesFechamentoMenorQueVencimento;
	}

	public boolean isComTotais() {
		return comTotais;
	}

	public void setComTotais(boolean comTotais) {
		this.comTotais = comTotais;
	}

	public boolean isPorSaldo() {
		return porSaldo;
	}

	public void setPorSaldo(boolean porSaldo) {
		this.porSaldo = porSaldo;
	}

	public boolean isNaoListarFixos() {
		return naoListarFixos;
	}

	public void setNaoListarFixos(boolean naoListarFixos) {
		this.naoListarFixos = naoListarFixos;
	}

	public boolean isAbaTotais() {
		return abaTotais;
	}

	public void setAbaTotais(boolean abaTotais) {
		this.abaTotais = abaTotais;
	}

	public boolean isApenasCartao() {
		return apenasCartao;
	}

	public void setApenasCartao(boolean apenasCartao) {
		this.apenasCartao = apenasCartao;
	}

	public boolean isApenasMensais() {
		return apenasMensais;
	}

	public void setApenasMensais(boolean apenasMensais) {
		this.apenasMensais = apenasMensais;
	}

	public boolean isAgruparGastos() {
		return agruparGastos;
	}

	public void setAgruparGastos(boolean agruparGastos) {
		this.agruparGastos = agruparGastos;
	}

	public boolean isNaoListarExcluidos() {
		return naoListarExcluidos;
	}

	public void setNaoListarExcluidos(boolean naoListarExcluidos) {
		this.naoListarExcluidos = naoListarExcluidos;
	}

	public Long getIdTipoGanho() {
		return idTipoGanho;
	}

	public void setIdTipoGanho(Long idTipoGanho) {
		this.idTipoGanho = idTipoGanho;
	}

	public boolean isFiltroExclusivo() {
		return filtroExclusivo;
	}

	public void setFiltroExclusivo(boolean filtroExclusivo) {
		this.filtroExclusivo = filtroExclusivo;
	}

	public boolean isOnlySomarTotal() {
		return onlySomarTotal;
	}

	public void setOnlySomarTotal(boolean onlySomarTotal) {
		this.onlySomarTotal = onlySomarTotal;
	}

	public boolean isApenasContaCorrente() {
		return apenasContaCorrente;
	}

	public void setApenasContaCorrente(boolean apenasContaCorrente) {
		this.apenasContaCorrente = apenasContaCorrente;
	}

	public boolean isApenasGerarSaldo() {
		return apenasGerarSaldo;
	}

	public void setApenasGerarSaldo(boolean apenasGerarSaldo) {
		this.apenasGerarSaldo = apenasGerarSaldo;
	}

	public boolean isApenasMesAtual() {
		return apenasMesAtual;
	}

	public void setApenasMesAtual(boolean apenasMesAtual) {
		this.apenasMesAtual = apenasMesAtual;
	}

	public boolean isEntreDatas() {
		return entreDatas;
	}

	public void setEntreDatas(boolean entreDatas) {
		this.entreDatas = entreDatas;
	}

	public boolean isTodos() {
		return todos;
	}

	public void setTodos(boolean todos) {
		this.todos = todos;
	}

	public Long getId() {
		return Id;
	}

	public void setId(Long id) {
		Id = id;
	}

	public String getDescricao() {
		return Descricao;
	}

	public void setDescricao(String descricao) {
		Descricao = descricao;
	}

	public Date getInicio() {
		return Inicio;
	}

	public void setInicio(Date inicio) {
		Inicio = inicio;
	}

	public Date getFim() {
		return Fim;
	}

	public void setFim(Date fim) {
		Fim = fim;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String Status) {
		this.Status = Status;
	}

	public Date getDataCadastro() {
		return dataCadastro;
	}

	public void setDataCadastro(Date dataCadastro) {
		this.dataCadastro = dataCadastro;
	}

	public boolean isConsiderarDataCadastro() {
		return considerarDataCadastro;
	}

	public void setConsiderarDataCadastro(boolean considerarDataCadastro) {
		this.considerarDataCadastro = considerarDataCadastro;
	}

	public long getIdCategoria() {
		return idCategoria;
	}

	public void setIdCategoria(long idCategoria) {
		this.idCategoria = idCategoria;
	}

	public long getIdOrigem() {
		return idOrigem;
	}

	public void setIdOrigem(long idOrigem) {
		this.idOrigem = idOrigem;
	}

	public int getOrdenarGastos() {
		return ordenarGastos;
	}

	public void setOrdenarGastos(int ordenarGastos) {
		this.ordenarGastos = ordenarGastos;
	}

	/**
	 * Builds a column plus direction for an ORDER BY clause: index 0 sorts by descr, 1 by dt, 3 by
	 * dtcad, and 2 or any other index by val. The direction is whatever
	 * Preferencias.getOrdenacaoTipo returns for the same index; it is looked up before the switch,
	 * so even an unknown index is passed to it. Example: index 1 with a direction of "desc" yields
	 * "dt desc".
	 */
	public static String mapIndexToFieldFilterOrderBy(int index) {
		String orderFields = "";
		String orderByOption = "";
		orderByOption = Preferencias.getOrdenacaoTipo(index);
		switch (index) {
		case 0:
			orderFields = "descr " + orderByOption;
			break;
		case 1:
			orderFields = "dt " + orderByOption;
			break;
		case 3:
			orderFields = "dtcad " + orderByOption;
			break;
		case 2:
		default:
			orderFields = "val " + orderByOption;
			break;
		}
		return orderFields;
	}

	public long getIdGanho() {
		return idGanho;
	}

	public void setIdGanho(long idGanho) {
		this.idGanho = idGanho;
	}

	public boolean isPesquisa() {
		return pesquisa;
	}

	public void setPesquisa(boolean pesquisa) {
		this.pesquisa = pesquisa;
	}

	public boolean isNovaFinanca() {
		return NovaFinanca;
	}

	public void setNovaFinanca(boolean novaFinanca) {
		NovaFinanca = novaFinanca;
	}

	public boolean isDesconsiderarMensais() {
		return desconsiderarMensais;
	}

	public void setDesconsiderarMensais(boolean desconsiderarMensais) {
		this.desconsiderarMensais = desconsiderarMensais;
	}

	public boolean isListarPagos() {
		return listarPagos;
	}

	public void setListarPagos(boolean listarPagos) {
		this.listarPagos = listarPagos;
	}

	public boolean isRelatorio() {
		return relatorio;
	}

	public void setRelatorio(boolean relatorio) {
		this.relatorio = relatorio;
	}

	/**
	 * Creates an empty list on first read, so this never returns null, even after
	 * setIdsCategorias(null); ids added to the returned list stay in the filter.
	 */
	public List<Long> getIdsCategorias() {
		if (idsCategorias == null) {
			idsCategorias = new ArrayList<Long>();
		}
		return idsCategorias;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through this filter.
	 */
	public void setIdsCategorias(List<Long> idsCategorias) {
		this.idsCategorias = idsCategorias;
	}

	public FiltroRelatorio.Custom getCustomDia() {
		return customDia;
	}

	public void setCustomDia(FiltroRelatorio.Custom customDia) {
		this.customDia = customDia;
	}

	public boolean isOnlyCoordenates() {
		return isOnlyCoordenates;
	}

	public void setOnlyCoordenates(boolean isOnlyCoordenates) {
		this.isOnlyCoordenates = isOnlyCoordenates;
	}

	public Long getIdDesconsiderar() {
		return idDesconsiderar;
	}

	public void setIdDesconsiderar(Long idDesconsiderar) {
		this.idDesconsiderar = idDesconsiderar;
	}

	public String getNumCartao() {
		return numCartao;
	}

	public void setNumCartao(String numCartao) {
		this.numCartao = numCartao;
	}

	public Integer getDiaFechamentoFatura() {
		return diaFechamentoFatura;
	}

	/**
	 * Passing a day also sets apenasCartao to true, and passing null sets it to false, overwriting
	 * any earlier setApenasCartao call; call setApenasCartao afterwards to override it. Example:
	 * setDiaFechamentoFatura(25) leaves apenasCartao true.
	 */
	public void setDiaFechamentoFatura(Integer diaFechamentoFatura) {
		this.diaFechamentoFatura = diaFechamentoFatura;
		setApenasCartao(diaFechamentoFatura != null);
	}

	public boolean isNaoListarGastosCartao() {
		return naoListarGastosCartao;
	}

	public void setNaoListarGastosCartao(boolean naoListarGastosCartao) {
		this.naoListarGastosCartao = naoListarGastosCartao;
	}

	public Integer getIdTipoGasto() {
		return idTipoGasto;
	}

	public void setIdTipoGasto(Integer idTipoGasto) {
		this.idTipoGasto = idTipoGasto;
	}

	public boolean isNaoCartoes() {
		return naoCartoes;
	}

	public void setNaoCartoes(boolean naoCartoes) {
		this.naoCartoes = naoCartoes;
	}

}
