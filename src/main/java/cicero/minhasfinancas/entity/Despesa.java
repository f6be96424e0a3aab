/*
 * Represents an expense entry on top of the shared transaction base, adding card and invoice
 * links, location, receipt and calendar data, charges and a list of category splits. Its principal
 * value is the base value plus charges, and the sign of that value drives the reversal flag, the
 * status, the absolute value and the card-limit reservation. The card id is normalised on both set
 * and get, so a missing card always reads as -1. dadosFatura is a single string written by two
 * setters. Fields without @Expose carry runtime and row state beside the exposed ones.
 */
package cicero.minhasfinancas.entity;

import cicero.minhasfinancas.entity.base.TransacaoPrincipal;
import cicero.minhasfinancas.entity.enums.Status;
import cicero.minhasfinancas.entity.system.Total;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Date;
import org.joda.time.LocalDate;
import cicero.minhasfinancas.util.date.DateUtils;

public class Despesa extends TransacaoPrincipal<CategoriaDespesa, SubcategoriaDespesa> implements Total {

    /**
     * Per-category splits of the amount; isMultiplasCategorias reads the separate numCategorias
     * count, not this list's size.
     */
    @Expose
    private ArrayList<CategoriaValor<CategoriaDespesa, SubcategoriaDespesa>> categoriasValores;

    @Expose
    private Integer idCartaoCredito;

    private CartaoCredito cartaoCredito;

    private long idFatura;

    @Expose
    private String idCalendario;

    @Expose
    private Date dataEvento;

    @Expose
    private String idEvento;

    @Expose
    private double encargos = 0;

    @Expose
    private String cupomURL;

    @Expose
    private double longitude = -1;

    @Expose
    private double latitude = -1;

    @Expose
    private int numCategorias;

    @Expose
    private boolean adiantamentoFatura;

    /**
     * Defaults to true, so a new expense counts against the card limit unless switched off;
     * isDebito and getValorReservado read it.
     */
    @Expose
    private boolean considerarLimiteCartao = true;

    @Expose
    private String dadosFatura;

    @Expose
    private String placeId;

    @Expose
    private Long idDespesaEstornada;

    private boolean confirmado = false;

    private String codigoRecorrencia;

    public boolean isAdiantamentoFatura() {
        return adiantamentoFatura;
    }

    public boolean isConfirmado() {
        return confirmado;
    }

    public boolean isConsiderarLimiteCartao() {
        return considerarLimiteCartao;
    }

    public boolean isAdiantadaOuEstorno() {
        // True for invoice advances and for reversals; isAdiantadaSemEstorno keeps only the
        // advances that are not reversals.
        return isAdiantamentoFatura() || isEstorno();
    }

    public boolean isEstorno() {
        // Uses the value with charges: a value of -50 with no charges is a reversal, while -10
        // with 15 in charges gives 5 and is not.
        return getValorPrincipal() < 0;
    }

    public boolean isMultiplasCategorias() {
        // Relies on the stored count, so an expense with one category or none reads as single.
        return numCategorias > 1;
    }

    public boolean isAdiantadaSemEstorno() {
        return isAdiantamentoFatura() && !isEstorno();
    }

    public void setAdiantamentoFatura(boolean adiantamentoFatura) {
        this.adiantamentoFatura = adiantamentoFatura;
    }

    public void setConfirmado(boolean confirmado) {
        this.confirmado = confirmado;
    }

    public void setCartaoCredito(CartaoCredito cartaoCredito) {
        this.cartaoCredito = cartaoCredito;
        // The card id is taken from getEntityId of the card. A null card or a null value there stores
        // -1.
        if (this.cartaoCredito != null && cartaoCredito.getEntityId() != null)
            this.setIdCartaoCredito(cartaoCredito.getEntityId());
        else
            this.setIdCartaoCredito(null);
    }

    public void setCategoriasValores(ArrayList<CategoriaValor<CategoriaDespesa, SubcategoriaDespesa>> categoriasValores) {
        this.categoriasValores = categoriasValores;
    }

    @Override
    public Status getStatus() {
        // A reversal overrides whatever status the base class would report.
        if (isEstorno())
            return Status.ESTORNO;
        return super.getStatus();
    }

    public void setConsiderarLimiteCartao(boolean considerarLimiteCartao) {
        this.considerarLimiteCartao = considerarLimiteCartao;
    }

    @Override
    public double getValorPrincipal() {return getValor() + getEncargos(); }

    @Override
    public String getRecorrenciaParcelada() {
        return "M";
    }

    @Override
    public String getRecorrenciaFixa() {
        return "F";
    }

    public double getValorTotalComParcelas() {
        // A count of 0 is treated as one installment: 3 installments of 50 give 150, and 0 gives
        // 50. Charges are left out since it uses getValor.
        return (getNumeroParcelas() == 0 ? 1 : getNumeroParcelas()) * getValor();
    }

    @Override
    public String getPreferenciaAntecedencia() {
        return "ANTECEDENCIA_DESPESAS";
    }

    public void setCupomURL(String cupomURL) {
        this.cupomURL = cupomURL;
    }

    public void setDadosFaturaNumeros(int numeroPagina, int altura, int largura) {
        // Writes page, height and width into the same dadosFatura field that setFatura fills with
        // card, month and year, so whichever is called last is kept.
        this.setDadosFatura(numeroPagina + "," + altura + "," + largura);
    }

    public void setDadosFatura(String dadosFatura) {
        this.dadosFatura = dadosFatura;
    }

    public void setDataEvento(Date dataEvento) {
        this.dataEvento = dataEvento;
    }

    public void setEncargos(double encargos) {
        this.encargos = encargos;
    }

    public void setIdCalendario(String idCalendario) {
        this.idCalendario = idCalendario;
    }

    public void setIdCartaoCredito(Integer idCartaoCredito) {
        // Null, zero and negative ids all become -1.
        this.idCartaoCredito = idCartaoCredito == null || idCartaoCredito <= 0 ? -1 : idCartaoCredito;
    }

    public void setIdFatura(long idFatura) {
        this.idFatura = idFatura;
    }

    public void setIdDespesaEstornada(Long idDespesaEstornada) {
        this.idDespesaEstornada = idDespesaEstornada;
    }

    public void setIdEvento(String idEvento) {
        this.idEvento = idEvento;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setNumCategorias(int numCategorias) {
        this.numCategorias = numCategorias;
    }

    public void setCodigoRecorrencia(String codigoRecorrencia) {
        this.codigoRecorrencia = codigoRecorrencia;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public CartaoCredito getCartaoCredito() {
        return cartaoCredito;
    }

    public ArrayList<CategoriaValor<CategoriaDespesa, SubcategoriaDespesa>> getCategoriasValores() {
        return categoriasValores;
    }

    public String getCupomURL() {
        return cupomURL;
    }

    public String getDadosFatura() {
        return dadosFatura;
    }

    public Date getDataEvento() {
        return dataEvento;
    }

    public double getEncargos() {
        return encargos;
    }

    public String getIdCalendario() {
        return idCalendario;
    }

    public Integer getIdCartaoCredito() {
        // Reads back -1 for a missing or non-positive id, so callers can compare against -1
        // without a null check.
        return idCartaoCredito != null && idCartaoCredito > 0 ? (int)idCartaoCredito : -1;
    }

    public long getIdFatura() {
        return idFatura;
    }

    public Long getIdDespesaEstornada() {
        return idDespesaEstornada;
    }

    public String getIdEvento() {
        // A missing event id reads as an empty string.
        return idEvento != null ? idEvento : "";
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getNumCategorias() {
        return numCategorias;
    }

    public String getCodigoRecorrencia() {
        return codigoRecorrencia;
    }

    public String getPlaceId() {
        return placeId;
    }

    public double getValorAbsoluto() {
        // Magnitude of the value with charges, so a reversal of -50 reports 50.
        return Math.abs(getValorPrincipal());
    }

    private double valorPago;
    private double valorAcumulado;
    private boolean automatica;

    public double getValorPago() {
        return valorPago;
    }

    public void setValorPago(double valorPago) {
        this.valorPago = valorPago;
    }

    public double getValorAcumulado() {
        return valorAcumulado;
    }

    public void setValorAcumulado(double valorAcumulado) {
        this.valorAcumulado = valorAcumulado;
    }

    public boolean isAutomatica() {
        return automatica;
    }

    public void setAutomatica(boolean automatica) {
        this.automatica = automatica;
    }

    public Despesa copy() {
        return copiar();
    }

    // Card-invoice links and row state used by CartoesCreditoUtil, DespesaUtilities and DespesaRow.

    private long idVinculo;
    private String observacaoCategoria;
    private boolean pagamentoParcial;
    private Date dataPagamentoParcial;
    private boolean dicasDesativadas;
    private String tags;
    private String referenciaParcelamento;

    public Long getContaId() {
        return getIdConta();
    }

    /** Entries of an invoice payment are bound to each other by this id (id_vinculo). */
    public long getIdVinculo() {
        return idVinculo;
    }

    public void setIdVinculo(long idVinculo) {
        this.idVinculo = idVinculo;
    }

    public boolean isLancamentoVinculado() {
        // Linked when the id is positive; the default 0 means no link.
        return idVinculo > 0;
    }

    /** The invoice key "card,month,year" (dados_fatura) that Despesas.getFaturas looks up. */
    public void setFatura(Integer idCartao, int mes, int ano) {
        // Shares dadosFatura with setDadosFaturaNumeros; a null idCartao is written as the text
        // "null" by string concatenation.
        setDadosFatura(idCartao + "," + mes + "," + ano);
    }

    public String getReferenciaParcelamento() {
        return referenciaParcelamento;
    }

    public void setReferenciaParcelamento(String referenciaParcelamento) {
        this.referenciaParcelamento = referenciaParcelamento;
    }

    public String getObservacaoCategoria() {
        return observacaoCategoria;
    }

    public void setObservacaoCategoria(String observacaoCategoria) {
        this.observacaoCategoria = observacaoCategoria;
    }

    public boolean hasPagamentoCompleto() {
        // Inverse of the partial flag, so a new expense counts as fully paid.
        return !pagamentoParcial;
    }

    public void setPagamentoParcial(boolean pagamentoParcial) {
        this.pagamentoParcial = pagamentoParcial;
    }

    public Date getDataPagamentoParcial() {
        return dataPagamentoParcial;
    }

    public void setDataPagamentoParcial(Date dataPagamentoParcial) {
        this.dataPagamentoParcial = dataPagamentoParcial;
    }

    public boolean isDicasDesativadas() {
        return dicasDesativadas;
    }

    public void setDicasDesativadas(boolean dicasDesativadas) {
        this.dicasDesativadas = dicasDesativadas;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /** What this expense already takes from the card limit, given back when its value is edited. */
    public double getValorReservado() {
        // An expense outside the card limit reserves nothing. Otherwise the reservation is the
        // value with charges, which is negative for a reversal.
        return isConsiderarLimiteCartao() ? getValorPrincipal() : 0D;
    }

    /** A purchase with the card's debit function: paid from the account, outside the card limit. */
    public boolean isDebito() {
        return !isConsiderarLimiteCartao();
    }

    public boolean isPagoNoMes(Date mes) {
        // Compares the effective date and mes by their first of month, so the year must match too.
        // An expense that is not effective, a missing effective date or a null mes gives false.
        return isEfetivada() && getDataEfetivacao() != null && mes != null
                && DateUtils.toLocalDate(getDataEfetivacao()).withDayOfMonth(1).isEqual(DateUtils.toLocalDate(mes).withDayOfMonth(1));
    }
}
