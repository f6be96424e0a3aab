/*
 * Models one expense on top of Financa, adding calendar-event data, categories, a linked income
 * (Ganho) to deduct from, a location and a payment date. Status and recurrence are held as
 * localized resource texts and converted to short storage keys: "pg"/"pd" for status, "M"/"F"/"N"
 * for recurrence, "S"/"N" for the statistics flag. isPago, isVencido and isProximoVencer are all
 * derived from the status key, so they need a non-null status. A comparator orders expenses by
 * description, then id, and copy() builds a new expense from a subset of the fields.
 */
package cicero.minhasfinancas.entity;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Gasto extends Financa implements Serializable {
	
	private static final long serialVersionUID = -4747019822603452719L;
	private boolean addToCalendar;
	private String idCalendario;
	private String idEvento;
	private Date dataEvento;
	/**
	 * Category list, created empty on the first getListCategoria call; categoriasCarregadas
	 * becomes true only through setListCategoria.
	 */
	private List<Categoria> categoria;
	private boolean categoriasCarregadas = false;
	private List<Long> listIdsCategoria;
	private long idGanhoDescontar;
	private String Status;
	private boolean considerarEstatistica = true;
	private boolean proximoVencer;
	private Ganho ganhoDescontar;
	private double latitude = -1;
	private double longitude = -1;
	
	private Date dataPagamento;
	
	public Gasto() {
		this.idGanhoDescontar = 0;
	}
	
	public Gasto(long id, String descricao, double valor, Date dataVencReceb, Date dataLancamento, String recorrencia, String status, String obs, long idGanhoDescontar) {
		super(id, descricao, valor, dataVencReceb, dataLancamento, recorrencia, status, obs);
		this.idGanhoDescontar = idGanhoDescontar;
		this.Status = status;
	}

	/**
	 * True only when the flag was set and the status key is "pd", so a paid expense never reports
	 * as close to due, whatever the flag holds.
	 */
	public boolean isProximoVencer() {
		return proximoVencer && getStatusKey().equals( "pd");
	}

	public void setProximoVencer(boolean proximoVencer) {
		this.proximoVencer = proximoVencer;
	}

	/**
	 * Falls back to the due date while no payment date has been set, so this returns null only if
	 * that date is null too.
	 */
	public Date getDataPagamento() {
		return dataPagamento == null ? getDataVencReceb() : dataPagamento;
	}

	public void setDataPagamento(Date dataPagamento) {
		this.dataPagamento = dataPagamento;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getIdEvento() {
		return idEvento == null ? "" : idEvento; 
	}

	public void setIdEvento(String idEvento) {
		this.idEvento = idEvento;
	}

	/**
	 * Marks categories as loaded even when the list passed is null or empty, which lets callers
	 * tell "loaded, none" from "not loaded yet".
	 */
	public void setListCategoria(List<Categoria> categoria){
		this.categoria = categoria;
		this.categoriasCarregadas = true;
	}

	public long getIdGanhoDescontar() {
		return idGanhoDescontar;
	}

	public void setIdGanhoDescontar(long idGanhoDescontar) {
		this.idGanhoDescontar = idGanhoDescontar;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public Ganho getGanhoDescontar() {
		return ganhoDescontar;
	}

	/**
	 * Keeps idGanhoDescontar in step with the object; passing null clears the object but leaves
	 * the previous id untouched.
	 */
	public void setGanhoDescontar(Ganho ganhoDescontar) {
		this.ganhoDescontar = ganhoDescontar;
		if (ganhoDescontar != null)
			setIdGanhoDescontar(ganhoDescontar.getId());
	}

	/**
	 * Orders by getDescricao(false) using String.compareTo, which is case-sensitive; equal
	 * descriptions fall back to ascending id, e.g. two "Aluguel" entries with ids 7 and 3 sort as
	 * 3 then 7, and 0 results only for same description and same id.
	 */
	public static Comparator<Gasto> getComparatorGasto() {
		Comparator<Gasto> _compare = new Comparator<Gasto>() {
			public int compare(Gasto t1, Gasto t2) {
				int vretval;
				String vDesc1;
				String vDesc2;

				vDesc1 = t1.getDescricao(false);
				vDesc2 = t2.getDescricao(false);
				vretval = vDesc1.compareTo(vDesc2);
				
				if (vretval == 0) {
					long vCodigo1 = t1.getId();
					long vCodigo2 = t2.getId();
					if (vCodigo1 < vCodigo2)
						vretval = -1;
					else if (vCodigo1 == vCodigo2)
						vretval = 0;
					else
						vretval = 1;
				}
				
				return vretval;
			}
		}; 
		
		return _compare;
	}

	public String getIdCalendario() {
		return idCalendario;
	}

	public void setIdCalendario(String idCalendario) {
		this.idCalendario = idCalendario;
	}

	public boolean isAddToCalendar() {
		return addToCalendar;
	}

	public void setAddToCalendar(boolean addToCalendar) {
		this.addToCalendar = addToCalendar;
	}

	public Date getDataEvento() {
		return dataEvento;
	}

	public void setDataEvento(Date dataEvento) {
		this.dataEvento = dataEvento;
	}

	/**
	 * Lazily creates and returns the live list, so items added to the result stay on this expense;
	 * this does not set categoriasCarregadas.
	 */
	public List<Categoria> getListCategoria() {
		if (this.categoria == null)
			this.categoria = new ArrayList<Categoria>();
		return this.categoria;
	}	

	public List<Long> getListIdsCategoria() {
		if (this.listIdsCategoria == null)
			this.listIdsCategoria = new ArrayList<Long>();
		return this.listIdsCategoria;
	}

	@Override
	public boolean isSomarTotal() {
		return somarTotal && !isExcluido();
	}

	public void setListIdsCategoria(List<Long> listIdsCategoria) {
		this.listIdsCategoria = listIdsCategoria;
	}

	/**
	 * isFixo compares the recurrence text with the localized fixed text, isParcelado only checks
	 * for more than one installment, and isNenhum is true when neither holds.
	 */
	public boolean isFixo(){
		return getRecorrencia().equals(App.getResourceString(R.string.rec_fixo));
	}

	public boolean isParcelado(){
		return this.getNumParcelas() > 1;
	}

	public boolean isNenhum(){
		return !isFixo() && !isParcelado();
	}

	/**
	 * Any status other than the localized paid text, including the pending text or an unknown one,
	 * maps to "pd".
	 */
	public String  getStatusKey(){
		return getStatus().equals(App.getResourceString(R.string.tipo_pago)) ? "pg" : "pd";
	}

	public void setStatusKey(String key){
		if (key.equals("pg"))
			setStatus(App.getResourceString(R.string.tipo_pago));
		else
			setStatus(App.getResourceString(R.string.tipo_pendente));
	}

	public String  getRecorrenciaKey(){
		String value = "N";
		if (getRecorrencia().equals(App.getResourceString(R.string.rec_parcelado)))
			value = "M";
		else if (getRecorrencia().equals(App.getResourceString(R.string.rec_fixo)))
			value = "F";
		return value;
	}

	/**
	 * Inverse of getRecorrenciaKey: "M" and "F" select their texts, and any other key, "N"
	 * included, falls back to the no-recurrence text.
	 */
	public void setRecorrenciaKey(String key){
		String value;
		if (key.equals("M"))
			value = App.getResourceString(R.string.rec_parcelado);
		else if (key.equals("F"))
			value = App.getResourceString(R.string.rec_fixo);
		else
			value = App.getResourceString(R.string.rec_nenhuma);
		setRecorrencia(value);
	}

	public static String matRecorrencia(String key){
		return key.equals("M") ? App.getResourceString(R.string.rec_parcelado)
				: key.equals("F") ? App.getResourceString(R.string.rec_fixo) 
					: App.getResourceString(R.string.rec_nenhuma);
	}

	public static String mapStatus(String key){
		return key.equals("pg") ? App.getResourceString(R.string.tipo_pago) : App.getResourceString(R.string.tipo_pendente);
	}

	public boolean isPago(){
		return getStatusKey().equals( "pg");
	}

	/**
	 * Overdue means the date has passed (flag kept by Financa) and the status key is not "pg".
	 */
	public boolean isVencido(){
		return isDataPassou() && !isPago();
	}

	public boolean isConsiderarEstatistica() {
		return considerarEstatistica;
	}

	public void setConsiderarEstatistica(boolean considerarEstatistica) {
		this.considerarEstatistica = considerarEstatistica;
	}

	public String  getConsiderarEstatisticaKey(){
		return this.considerarEstatistica ? "S" : "N";
	}

	/**
	 * Only the exact key "S" turns the flag on; "s", "N" or anything else turns it off.
	 */
	public void setConsiderarEstatisticaKey(String considerarEstatisticaKey) {
		this.considerarEstatistica = considerarEstatisticaKey.equals("S");
	}

	/**
	 * The copy gets no id, recurrence, observations, categories, Ganho object or statistics flag
	 * from this expense; only the fields set below are carried over.
	 */
	public Gasto copy(){
		Gasto oGasto = new Gasto();
		oGasto.setDescricao(getDescricao(false));
		oGasto.setValor(getValor());
		oGasto.setDataPagamento(getDataPagamento());
		oGasto.setDataEvento(getDataEvento());
		oGasto.setLatitude(getLatitude());
		oGasto.setLongitude(getLongitude());
		oGasto.setIdCalendario(getIdCalendario());
		oGasto.setIdEvento(getIdEvento());
		oGasto.setNumParcela(getNumParcela());
		oGasto.setNumParcelas(getNumParcelas());
		// Copies derived values rather than raw flags: somarTotal comes out false for an excluded
		// source, and proximoVencer is already combined with the "pd" check.
		oGasto.setSomarTotal(isSomarTotal());
		oGasto.setDataVencReceb(getDataVencReceb());
		oGasto.setDataLancamento(getDataLancamento());
		oGasto.setIdGanhoDescontar(getIdGanhoDescontar());
		oGasto.setStatus(getStatus());
		oGasto.setProximoVencer(isProximoVencer());
		oGasto.setDataPassou(isDataPassou());
		return oGasto;
	}

    public boolean isCategoriasCarregadas() {
        return categoriasCarregadas;
    }
}
