/*
 * Extends Transacao with category, subcategory and account links, each held both as an object and
 * as an exposed id, plus flags for statistics, totals, monthly savings and SMS import. Setting an
 * object updates its id. Setting the account id creates, updates or drops a Conta holding that id,
 * while the category and subcategory ids can be set alone without touching their objects. The
 * linked objects carry no @Expose, so Gson output keeps only the ids and flags.
 */
package cicero.minhasfinancas.entity.base;

import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.Conta;

import com.google.gson.annotations.Expose;

import java.util.Date;

public abstract class TransacaoPrincipal<C extends CategoriaBase, S extends CategoriaBase> extends Transacao {

    @Expose
    private Date vencimentoOriginouParcial;
    @Expose
    private Integer idCategoria;
    @Expose
    private Integer idSubcategoria;
    @Expose
    private Long idOriginouParcial;
    @Expose
    private String local;
    @Expose
    private boolean naoConsiderarEstatistica;
    /**
     * -1 means no account; setIdConta treats any value of 0 or below as none.
     */
    @Expose
    private long idConta = -1;
    /**
     * Defaults to true, and setSomar keeps it true when given null.
     */
    @Expose
    private boolean somarTotal = true;
    @Expose
    private boolean economiaMensal = true;
    @Expose
    private boolean importadoSMS = false;

    private C categoria;
    private S subcategoria;
    private Conta conta;

    public C getCategoria() {
        return categoria;
    }

    public Conta getConta() {
        return conta;
    }

    public Integer getIdCategoria() {
        return idCategoria;
    }

    public long getIdConta() {
        return idConta;
    }

    public Long getIdOriginouParcial() {
        return idOriginouParcial;
    }

    public Integer getIdSubcategoria() {
        return idSubcategoria;
    }

    public String getLocal() {
        return local;
    }

    public S getSubcategoria() {
        return subcategoria;
    }

    public double getValorPrincipal() {
        // Returns plain valor, not getValorTotal.
        return getValor();
    }

    public Date getVencimentoOriginouParcial() {
        return vencimentoOriginouParcial;
    }

    public boolean isEconomiaMensal() {
        return economiaMensal;
    }

    public boolean isImportadoSMS() {
        return importadoSMS;
    }

    public boolean isNaoConsiderarEstatistica() {
        return naoConsiderarEstatistica;
    }

    public boolean isSomarTotal() {
        return somarTotal;
    }

    public void setCategoria(C categoria) {
        this.categoria = categoria;
        // A null category clears the id as well, so the id never outlives the object.
        if (categoria != null) {
            this.setIdCategoria(categoria.getId());
        } else {
            this.setIdCategoria(null);
        }
    }

    public void setConta(Conta conta) {
        this.conta = conta;
        if (conta != null) {
            // This goes through setIdConta, so a Conta with id 0 leaves idConta 0 and conta set
            // back to null.
            this.setIdConta(conta.getId());
        } else {
            this.setIdConta(-1);
        }
    }

    public void setEconomiaMensal(boolean economiaMensal) {
        this.economiaMensal = economiaMensal;
    }

    public void setIdCategoria(Integer idCategoria) {
        this.idCategoria = idCategoria;
    }

    public void setIdConta(long idConta) {
        this.idConta = idConta;
        // A positive id reuses the current Conta and overwrites its id in place, which is seen by
        // every holder of that object, or creates an empty Conta that holds only the id. Zero or
        // below drops the reference.
        if (idConta > 0) {
            if (conta == null) {
                this.conta = new Conta();
            }
            this.conta.setId(idConta);
        } else {
            conta = null;
        }
    }

    public void setIdOriginouParcial(Long idOriginouParcial) {
        if (idOriginouParcial != null) {
            // Zero or negative ids are stored as null: 0L becomes null and 7L stays 7.
            idOriginouParcial = idOriginouParcial > 0 ? idOriginouParcial : null;
        }
        this.idOriginouParcial = idOriginouParcial;
    }

    public void setIdSubcategoria(Integer idSubcategoria) {
        this.idSubcategoria = idSubcategoria;
    }

    public void setImportadoSMS(boolean importadoSMS) {
        this.importadoSMS = importadoSMS;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public void setNaoConsiderarEstatistica(boolean naoConsiderarEstatistica) {
        this.naoConsiderarEstatistica = naoConsiderarEstatistica;
    }

    public void setSomarTotal(boolean somarTotal) {
        this.somarTotal = somarTotal;
    }

    public void setSubcategoria(S subcategoria) {
        this.subcategoria = subcategoria;
        if (subcategoria == null) {
            this.setIdSubcategoria(null);
        } else {
            this.setIdSubcategoria(subcategoria.getId());
        }
    }

    public void setVencimentoOriginouParcial(Date vencimentoOriginouParcial) {
        this.vencimentoOriginouParcial = vencimentoOriginouParcial;
    }

    public void setSomar(Boolean somar) {
        // Null counts as true, unlike the Boolean setters in Transacao, which treat null as false.
        setSomarTotal(somar == null || somar);
    }

    public boolean isEstatisticas() {
        // This is the inverse of naoConsiderarEstatistica, and setEstatisticas writes the
        // negation, so both names share one field.
        return !isNaoConsiderarEstatistica();
    }

    public void setEstatisticas(boolean estatisticas) {
        setNaoConsiderarEstatistica(!estatisticas);
    }
}
