/*
 * Describes an account with its display, default and summing flags, a category id, an image id and
 * a deletion date whose presence marks the account inactive. Fields marked @Expose are the ones
 * Gson serialization can carry. The balance, category and image objects are not exposed and are
 * created on first get. setCategoria and setImageId keep the id fields and these cached objects in
 * step, and setAtiva, isAtiva and isSameMonth all read or write the same deletion date.
 */
package cicero.minhasfinancas.entity;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.base.EntityBase;
import cicero.minhasfinancas.entity.system.ContaImage;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;

import com.google.gson.annotations.Expose;

import java.util.Date;

import org.joda.time.LocalDate;

public class Conta extends EntityBase {

    @Expose
    private Long id;

    @Expose
    private String descricao;

    @Expose
    private int sequence = 0;
    @Expose
    private boolean exibirSaldo;
    @Expose
    private boolean padrao;
    @Expose
    private boolean padraoImportacao;
    @Expose
    private boolean exibirTelaResumo;
    @Expose
    private int idCategoria;
    @Expose
    private Date dataLancamento;
    @Expose
    private Date dataExclusao;
    @Expose
    private boolean somar = true;
    @Expose
    private int imageId;
    @Expose
    private String dadosAdicionais;

    private ContaSaldo saldo;

    private CategoriaConta categoria;

    private ContaImage imagem;

    public void setDadosAdicionais(String dadosAdicionais) {
        this.dadosAdicionais = dadosAdicionais;
    }

    public void setSaldo(ContaSaldo saldo) {
        this.saldo = saldo;
    }

    public void setDataExclusao(Date dataExclusao) {
        this.dataExclusao = dataExclusao;
    }

    public void setDataLancamento(Date dataLancamento) {
        this.dataLancamento = dataLancamento;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setExibirSaldo(boolean exibirSaldo) {
        this.exibirSaldo = exibirSaldo;
    }

    public void setExibirTelaResumo(boolean exibirTelaResumo) {
        this.exibirTelaResumo = exibirTelaResumo;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Unboxes the argument, so a null idCategoria throws NullPointerException.
     */
    public void setIdCategoria(Integer idCategoria) {
        this.idCategoria = idCategoria;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
        // Drops the cached image so the next getImagem looks it up again with the new id.
        this.imagem = null;
    }

    public void setPadrao(boolean padrao) {
        this.padrao = padrao;
    }

    public void setPadraoImportacao(boolean padraoImportacao) {
        this.padraoImportacao = padraoImportacao;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSomar(boolean somar) {
        this.somar = somar;
    }

    public CategoriaConta getCategoria() {
        // Without a category, builds and caches a fallback named from R.string.outros, coloured
        // grey_600 and with id -1; idCategoria itself is left unchanged.
        if (categoria == null) {
            categoria = new CategoriaConta();
            categoria.setNome(UIUtils.getString(R.string.outros));
            categoria.setCor(App.getInstance().getResources().getColor(R.color.grey_600));
            categoria.setId(-1);
        }
        return categoria;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only by id. An account whose id is null equals only itself.
        // hashCode is not overridden here.
        return obj == this || (obj instanceof Conta && getId() != null && getId().equals(((Conta) obj).getId()));
    }

    public String getDadosAdicionais() {
        return dadosAdicionais;
    }

    public ContaSaldo getSaldo() {
        // Creates an empty balance on first read and keeps it, so callers can fill it in place.
        if (saldo == null) {
            saldo = new ContaSaldo();
        }
        return saldo;
    }

    public Date getDataExclusao() {
        return dataExclusao;
    }

    public Date getDataLancamento() {
        return dataLancamento;
    }

    public String getDescricao() {
        return descricao;
    }

    public Long getId() {
        return id;
    }

    public int getIdCategoria() {
        return idCategoria;
    }

    public int getImageId() {
        return imageId;
    }

    public ContaImage getImagem() {
        if (imagem == null) {
            // Looked up from imageId once and cached until setImageId changes the id.
            imagem = ContaImage.findByCode(getImageId());
        }

        return imagem;
    }

    public boolean isSameMonth(Date data) {
        // False when either date is null. Otherwise it is true when the deletion date and data
        // share month and year, so the same month of another year does not count.
        if (data == null || getDataExclusao() == null) return false;
        LocalDate date1 = DateUtils.toLocalDate(getDataExclusao());
        LocalDate date2 = DateUtils.toLocalDate(data);
        return date1.getMonthOfYear() == date2.getMonthOfYear() && date1.getYear() == date2.getYear();
    }

    public boolean isExibirSaldo() {
        return exibirSaldo;
    }

    public boolean isExibirTelaResumo() {
        return exibirTelaResumo;
    }

    public boolean isPadrao() {
        return padrao;
    }

    public boolean isPadraoImportacao() {
        return padraoImportacao;
    }

    public boolean isSomar() {
        return somar;
    }

    public void clearDataExclusao() {
        this.dataExclusao = null;
    }

    public void setCategoria(CategoriaConta categoria) {
        this.categoria = categoria;
        // A null category stores -1, the same id as the fallback built in getCategoria.
        if (categoria != null)
            setIdCategoria(categoria.getId());
        else
            setIdCategoria(-1);
    }

    private boolean chequeEspecialAtivo;

    public boolean isChequeEspecialAtivo() {
        return chequeEspecialAtivo;
    }

    public void setChequeEspecialAtivo(boolean chequeEspecialAtivo) {
        this.chequeEspecialAtivo = chequeEspecialAtivo;
    }

    /**
     * An account is active while it has no deletion date.
     */
    public boolean isAtiva() {
        return getDataExclusao() == null;
    }

    public void setAtiva(boolean ativa) {
        // Deactivating stamps the current moment as the deletion date, replacing any earlier one;
        // activating clears it.
        setDataExclusao(ativa ? null : new Date());
    }
}
