/*
 * Abstract base for dated money entries: due, effectuation, launch, original, exclusion and
 * reference dates, amounts, installment numbering, a one-letter recurrence code and a Drive
 * attachment reference. Status is worked out on each call from the flags and dates in a fixed
 * order (excluded, effectuated, overdue, upcoming, otherwise pending), and the upcoming check
 * reads a per-subclass lead-time preference through Prefs. LocalDate forms of the due and
 * effectuation dates are cached on first read and cleared by their setters, while the reference
 * date is derived once and then kept. Equality is by the numeric id, which also stands in for a
 * missing origin id.
 */
package cicero.minhasfinancas.entity.base;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.contracts.DriveAttachment;
import cicero.minhasfinancas.entity.enums.Status;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;

import com.google.gson.annotations.Expose;
import com.pixplicity.easyprefs.library.Prefs;
import com.rits.cloning.Cloner;

import java.util.Date;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public abstract class Transacao extends EntityBase implements DriveAttachment<Long> {

    private LocalDate dataEfetivacaoDT;
    private LocalDate dataReferenciaDT;
    private LocalDate dataVencimentoDT;

    @Expose
    private Date dataEfetivacao;
    @Expose
    private Date dataExclusao;
    @Expose
    private Date dataLancamento;
    @Expose
    private Date dataOriginal;
    @Expose
    private Date dataVencimento;
    @Expose
    private Integer numeroParcela;
    @Expose
    private Integer numeroParcelas;
    @Expose
    private String descricao;
    @Expose
    private String driveIdAttachment;
    @Expose
    private String obs;
    @Expose
    private String pathAttachment;

    private double valorAcrescimo;
    private double valorBase;
    @Expose
    private double valor;

    @Expose
    private boolean excluido;

    @Expose
    private boolean efetivada;
    @Expose
    private boolean efetivarAutomaticamente = false;
    @Expose
    private boolean efetivarInicioDia;
    private boolean naoConsiderar;

    /**
     * Not exposed; filled on first read by getDataReferencia.
     */
    private Date dataReferencia;

    @Expose
    private long id;
    @Expose
    private Long idOrigem;

    @Expose
    private int intervalo;

    /**
     * Starts as the code returned by getRecorrenciaNenhuma, "N" unless a subclass overrides it.
     */
    @Expose
    private String recorrencia = getRecorrenciaNenhuma();

    /**
     * The attachment's entity id is the transaction id; equals and getIdOrigem depend on this.
     */
    @Override
    public Long getEntityId() {
        return id;
    }

    /**
     * Each subclass names the Prefs key that holds its lead-time day count, read by isProximo.
     */
    public abstract String getPreferenciaAntecedencia();

    public Long getIdOrigem() {
        // A null, zero or negative origin is replaced by the own id and stored, so an entry with
        // no origin is its own origin; for example, id 42 with idOrigem 0 returns 42 on this and
        // every later call.
        if (idOrigem == null || idOrigem <= 0) {
            idOrigem = getEntityId();
        }
        return idOrigem;
    }

    public int getIntervalo() {
        return intervalo;
    }

    public Integer getNumeroParcela() {
        // Null reads as installment 1.
        if (numeroParcela == null) {
            return 1;
        }
        return numeroParcela;
    }

    public Integer getNumeroParcelas() {
        // Null or 0 both read as one installment, so getDescricaoCompleta adds no "n/m" suffix for
        // single entries.
        if (numeroParcelas == null || numeroParcelas == 0) {
            return 1;
        }
        return numeroParcelas;
    }

    public String getObs() {
        // Null becomes the empty string, so callers can append or compare without a null check.
        return obs == null ? "" : obs;
    }

    public String getRecorrencia() {
        return recorrencia;
    }

    public final String getRecorrenciaTexto() {
        String recorrenciaTexto;
        // Only installment recurrence gets an interval suffix; the fixed and none codes get a
        // plain label.
        if (recorrencia.equals(getRecorrenciaParcelada())) {
            recorrenciaTexto = UIUtils.getString(R.string.rec_parcelado);
            String[] possibilidades = App.getInstance().getResources()
                    .getStringArray(R.array.repetir_opcoes);
            // Intervals 90, 365, 30, 7 and 1 pick entries 3, 4, 0, 2 and 1 of repetir_opcoes. Any
            // other interval uses entry 5 with the day count, so interval 15 gives " (<entry 5> -
            // 15<dias>)" in lower case. The array therefore needs at least six entries.
            switch (getIntervalo()) {
                case 90:
                    recorrenciaTexto += (" (" + possibilidades[3] + ")").toLowerCase();
                    break;
                case 365:
                    recorrenciaTexto += (" (" + possibilidades[4] + ")").toLowerCase();
                    break;
                case 30:
                    recorrenciaTexto += (" (" + possibilidades[0] + ")").toLowerCase();
                    break;
                case 7:
                    recorrenciaTexto += (" (" + possibilidades[2] + ")").toLowerCase();
                    break;
                case 1:
                    recorrenciaTexto += (" (" + possibilidades[1] + ")").toLowerCase();
                    break;
                default:
                    recorrenciaTexto += (" (" + possibilidades[5] + " - " + getIntervalo() + UIUtils.getString(R.string.dias) + ")").toLowerCase();
                    break;
            }
        } else if (recorrencia.equals(getRecorrenciaFixa())) {
            recorrenciaTexto = UIUtils.getString(R.string.rec_fixa);
        } else {
            recorrenciaTexto = UIUtils.getString(R.string.rec_nenhuma);
        }
        return recorrenciaTexto;
    }

    public Status getStatus() {
        // The order matters: an excluded entry reports EXCLUIDO even when it is effectuated, and
        // an effectuated one never reaches the overdue or upcoming checks.
        if (isExcluido()) {
            return Status.EXCLUIDO;
        } else if (isEfetivada()) {
            return Status.EFETIVADO;
        } else if (isVencida()) {
            return Status.VENCIDO;
        } else if (isProximo()) {
            return Status.PROXIMO;
        }
        return Status.PENDENTE;
    }

    public String getEfetivadaTexto() {
        return efetivada ? UIUtils.getString(R.string.efetivada) :
                UIUtils.getString(R.string.tipo_pendente);
    }

    /**
     * Independent of valor; for example, base 100.0 with extra 15.5 gives 115.5 whatever valor
     * holds.
     */
    public double getValorTotal() {
        return valorBase + valorAcrescimo;
    }

    public double getValorAcrescimo() {
        return valorAcrescimo;
    }

    public double getValorBase() {
        return valorBase;
    }

    public double getValor() {
        return valor;
    }

    public boolean isVencido() {
        // A null due date is never overdue; otherwise only a due date strictly before today
        // counts, so an entry due today is not overdue.
        if (getDataVencimento() == null) {
            return false;
        }
        return !isEfetivada() && getDataVencimentoDT().isBefore(LocalDate.now());
    }

    public boolean isEfetivada() {
        return efetivada;
    }

    public boolean isEfetivadaAtrasada() {
        // Late means effectuated on a day after the due date, and same-day effectuation is not
        // late. A due date is required once both earlier checks pass.
        return isEfetivada() && getDataEfetivacao() != null && getDataVencimentoDT().isBefore(DateUtils.toLocalDate(getDataEfetivacao()));
    }

    public boolean isEfetivarAutomaticamente() {
        return efetivarAutomaticamente;
    }

    public boolean isEfetivarInicioDia() {
        return efetivarInicioDia;
    }

    public boolean isExcluido() {
        return excluido;
    }

    public boolean hasDataExclusao() {
        return getDataExclusao() != null;
    }

    public boolean isExcluidaNoMes(Date data) {
        // True only when the exclusion date falls in the same calendar month and year as data. For
        // example, excluded on the 5th and queried on the 28th of the same month gives true, while
        // the same month a year later gives false.
        boolean resp = false;
        if (getDataExclusao() != null) {
            LocalDate localDate = DateUtils.toLocalDate(getDataExclusao());
            LocalDate dataMes = DateUtils.toLocalDate(data);
            resp = (localDate.getMonthOfYear() == dataMes.getMonthOfYear()) &&
                    (localDate.getYear() == dataMes.getYear());
        }
        return resp;
    }

    @Override
    public String getDriveId() {
        return pathAttachment;
    }

    public boolean isRecorrenciaFixa() {
        return getRecorrencia().equals(getRecorrenciaFixa());
    }

    @Override
    public void setFileName(String pathAttachment) {
        this.pathAttachment = pathAttachment;
    }

    @Override
    public void setMimeType(String driveIdAttachment) {
        this.driveIdAttachment = driveIdAttachment;
    }

    public boolean isNaoConsiderar() {
        return naoConsiderar;
    }

    public <T extends Transacao> T copiar() {
        // Cloner copies the whole object graph, including id and documentId, so a copy that needs
        // its own document must call newUuid. Re-setting the dates on the clone through its
        // setters also clears the clone's cached due and effectuation LocalDates.
        // getDataReferencia derives and caches the source's reference date before it is copied
        // across.
        Transacao clone = null;
        clone = new Cloner()
                .deepClone(this);
        clone.setDataVencimento(getDataVencimento());
        clone.setDataLancamento(getDataLancamento());
        clone.setDataEfetivacao(getDataEfetivacao());
        clone.setDataExclusao(getDataExclusao());
        clone.setDataOriginal(getDataOriginal());
        clone.setDataReferencia(getDataReferencia());
        // Unchecked cast: the caller chooses T, and a mismatched type fails with
        // ClassCastException where the result is assigned.
        return (T) clone;
    }

    /**
     * The recurrence codes are "M" fixed, "N" none and "P" installments; every is*Recorrencia
     * check and getRecorrenciaTexto compare against these methods, so an override changes them all
     * together.
     */
    public String getRecorrenciaFixa() {
        return "M";
    }

    public boolean isRecorrenciaParcelada() {
        return getRecorrencia().equals(getRecorrenciaParcelada());
    }

    public String getRecorrenciaNenhuma() {
        return "N";
    }

    public String getRecorrenciaParcelada() {
        return "P";
    }

    public boolean isNaoEfetivada() {
        return !isEfetivada();
    }

    @Override
    public boolean equals(Object obj) {
        // Only the entity id is compared, so entries of different subclasses with the same id are
        // equal.
        return (obj instanceof Transacao) && ((Transacao) obj).getEntityId().equals(this.getEntityId());
    }

    /**
     * The lead-time preference is read as a string, default "3"; with 3 days and today the 10th,
     * due dates 10 through 13 count as upcoming. A non-numeric preference throws
     * NumberFormatException, and a null due date is never upcoming.
     */
    public boolean isProximo() {
        int dias = Integer.parseInt(Prefs.getString(getPreferenciaAntecedencia(), "3"));
        LocalDate hoje = LocalDate.now();
        // Adding one extra day and then testing isBefore makes today plus dias the last day
        // included.
        LocalDate maxData = hoje
                .plusDays(dias + 1);
        return !isEfetivada() && getDataVencimentoDT() != null &&
                (getDataVencimentoDT().isEqual(hoje) || getDataVencimentoDT().isAfter(hoje)) &&
                getDataVencimentoDT().isBefore(maxData);
    }

    public boolean isRecorrenciaNormal() {
        return getRecorrencia().equals(getRecorrenciaNenhuma());
    }

    public Date getDataEfetivacao() {
        return dataEfetivacao;
    }

    public LocalDate getDataEfetivacaoDT() {
        // Cached only once a date exists; setDataEfetivacao clears the cache, so changing the date
        // through the setter keeps both in step.
        if (this.dataEfetivacaoDT == null && this.dataEfetivacao != null) {
            this.dataEfetivacaoDT = DateUtils.toLocalDate(this.dataEfetivacao);
        }
        return dataEfetivacaoDT;
    }

    public boolean isVencida() {
        return isVencido() && !isEfetivada();
    }

    public Date getDataExclusao() {
        return dataExclusao;
    }

    public void setDataEfetivacao(Date dataEfetivacao) {
        this.dataEfetivacao = dataEfetivacao;
        this.dataEfetivacaoDT = null;
    }

    public Date getDataLancamento() {
        return dataLancamento;
    }

    public void setDataExclusao(Date dataExclusao) {
        this.dataExclusao = dataExclusao;
    }

    public Date getDataOriginal() {
        return dataOriginal;
    }

    public void setDataLancamento(Date dataLancamento) {
        this.dataLancamento = dataLancamento;
    }

    public Date getDataProximoMesExclusao() {
        if (getDataExclusao() != null) {
            LocalDate local = DateUtils.toLocalDate(getDataExclusao());
            local = local.plusMonths(1);
            return local.toDate();
        }
        return null;
    }

    public void setDataOriginal(Date dataOriginal) {
        this.dataOriginal = dataOriginal;
    }

    public Date getDataReferencia() {
        // When effectuated, the reference date is the effectuation date if set, otherwise the due
        // date, and it is then cached. Later changes to efetivada or to the dates do not move it
        // until setDataReferencia(null) lets it be derived again.
        if (dataReferencia == null) {
            if (efetivada) {
                if (dataEfetivacao != null) {
                    dataReferencia = dataEfetivacao;
                } else {
                    dataReferencia = dataVencimento;
                }
            } else {
                dataReferencia = dataVencimento;
            }
        }
        return dataReferencia;
    }

    public void setDataReferencia(Date dataReferencia) {
        this.dataReferencia = dataReferencia;
    }

    public LocalDate getDataReferenciaDT() {
        // Built from the cached reference date through LocalDate.fromDateFields, not through
        // DateUtils.
        if (dataReferenciaDT == null && getDataReferencia() != null) {
            dataReferenciaDT = LocalDate.fromDateFields(getDataReferencia());
        }
        return dataReferenciaDT;
    }

    public void setDataVencimento(Date dataVencimento) {
        this.dataVencimento = dataVencimento;
        this.dataVencimentoDT = null;
    }

    public Date getDataVencimento() {
        return dataVencimento;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public LocalDate getDataVencimentoDT() {
        if (dataVencimentoDT == null && dataVencimento != null) {
            dataVencimentoDT = DateUtils.toLocalDate(dataVencimento);
        }

        return dataVencimentoDT;
    }

    public void setEfetivada(boolean efetivada) {
        this.efetivada = efetivada;
        // Un-effectuating also drops the effectuation date, so effectuating again needs a new date
        // to be set.
        if (!efetivada) {
            dataEfetivacao = null;
        }
    }

    public String getDescricao() {
        return descricao;
    }

    public void setEfetivarAutomaticamente(boolean efetivarAutomaticamente) {
        this.efetivarAutomaticamente = efetivarAutomaticamente;
    }

    public String getDescricaoCompleta() {
        String descricaoCompleta = descricao;
        // The suffix is added only for more than one installment: description "Rent" with
        // installment 2 of 12 becomes "Rent  2/12", with two spaces.
        if (getNumeroParcelas() > 1) {
            descricaoCompleta += "  ";
            descricaoCompleta += getNumeroParcela() + "/" + getNumeroParcelas();
        }
        return descricaoCompleta;
    }

    public void setEfetivarInicioDia(boolean efetivarInicioDia) {
        this.efetivarInicioDia = efetivarInicioDia;
    }

    public void setExcluido(boolean excluido) {
        this.excluido = excluido;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIdOrigem(Long idOrigem) {
        this.idOrigem = idOrigem;
    }

    public int getDiferencaDias() {
        // For an overdue entry, this counts the days from the due date to today. Otherwise it
        // counts the days from the due date to the effectuation date, so due on the 10th and
        // effectuated on the 13th gives 3, and effectuated on the 8th gives -2. With no
        // effectuation date it gives 0.
        if (isVencida()) {
            return Days.daysBetween(DateUtils.toLocalDate(getDataVencimento()), LocalDate.now()).getDays();
        } else {
            return getDataEfetivacao() == null ? 0 : Days.daysBetween(getDataVencimentoDT(), DateUtils.toLocalDate(getDataEfetivacao())).getDays();
        }
    }

    public void setIntervalo(int intervalo) {
        this.intervalo = intervalo;
    }

    public void setNumeroParcela(Integer numeroParcela) {
        // Null is stored as 1, matching the getter's default.
        this.numeroParcela = numeroParcela != null ? numeroParcela : 1;
    }

    public String getDriveIdAttachment() {
        return driveIdAttachment;
    }

    public void setNumeroParcelas(Integer numeroParcelas) {
        // Null is stored as 0, which getNumeroParcelas reads as 1.
        this.numeroParcelas = numeroParcelas != null ? numeroParcelas : 0;
    }

    // 0: no automatic effectuation, 1: effectuate at start of day, 2: otherwise
    public int getTipoEfetivacaoAutomatica() {
        if (!efetivarAutomaticamente) {
            return 0;
        }
        if (efetivarInicioDia) {
            return 1;
        }

        return 2;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public void setRecorrencia(String recorrencia) {
        this.recorrencia = recorrencia;
    }

    public void setNaoConsiderar(boolean naoConsiderar) {
        this.naoConsiderar = naoConsiderar;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public void setValorAcrescimo(double valorAcrescimo) {
        this.valorAcrescimo = valorAcrescimo;
    }

    public void setValorBase(double valorBase) {
        this.valorBase = valorBase;
    }

    public long getId() {
        return id;
    }

    public LocalDate getDataOriginalLocal() {
        return getDataOriginal() != null ? DateUtils.toLocalDate(getDataOriginal()) : null;
    }

    public void setFixa(boolean fixa) {
        // Passing false sets the none code, which also ends installment recurrence, not only
        // fixed.
        setRecorrencia(fixa ? getRecorrenciaFixa() : getRecorrenciaNenhuma());
    }

    public boolean isRecorrente() {
        return !isRecorrenciaNormal();
    }

    public void setEfetivacaoAutomatica(Boolean efetivacaoAutomatica) {
        // Null counts as false.
        setEfetivarAutomaticamente(efetivacaoAutomatica != null && efetivacaoAutomatica);
    }

    public void setEfetivarAuto(Boolean efetivarAuto) {
        setEfetivarAutomaticamente(efetivarAuto != null && efetivarAuto);
    }

    public void setRecebido(Boolean recebido) {
        // Null or false un-effectuates the entry, and setEfetivada then clears the effectuation
        // date.
        setEfetivada(recebido != null && recebido);
    }

    public boolean isVenceHoje() {
        return !isEfetivada() && getDataVencimentoDT() != null && getDataVencimentoDT().isEqual(LocalDate.now());
    }

    public boolean isExcluidaEsteMes() {
        return isExcluidaNoMes(new Date());
    }

    /**
     * Gives the transaction a new random document id, as a copy that must not share the source's.
     */
    public String newUuid() {
        String uuid = java.util.UUID.randomUUID().toString();
        setDocumentId(uuid);
        return uuid;
    }

    // Screen state and import marks the rows, the description dialog and the importers use.

    private boolean expanded;
    private long idPai;
    private boolean importado;
    private Date dataAlteracao;

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** The installment group (idorigem). */
    public long getIdParcelamento() {
        // Because getIdOrigem stores its fallback, calling this also fixes idOrigem to the own id
        // when it was unset.
        return getIdOrigem() != null ? getIdOrigem() : 0L;
    }

    public long getIdPai() {
        return idPai;
    }

    public void setIdPai(long idPai) {
        this.idPai = idPai;
    }

    public boolean isImportado() {
        return importado;
    }

    public void setImportado(boolean importado) {
        this.importado = importado;
    }

    public Date getDataAlteracao() {
        return dataAlteracao;
    }

    public void setDataAlteracao(Date dataAlteracao) {
        this.dataAlteracao = dataAlteracao;
    }
}
