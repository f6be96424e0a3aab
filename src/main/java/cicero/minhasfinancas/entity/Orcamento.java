/*
 * Holds a monthly budget for one income or expense category, or for one subcategory. The goal
 * (meta) and the realised amounts feed the derived percentage and remaining value. The two
 * realizado fields are set from outside and summed by getValorTotal, and getPercentualRealizado
 * and getValorRestante both build on that sum. criarCategoria turns the budget's id, description,
 * color and icon back into a category or subcategory object of the matching type.
 */
package cicero.minhasfinancas.entity;

import cicero.minhasfinancas.entity.base.EntityBase;
import cicero.minhasfinancas.util.date.DateUtils;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class Orcamento extends EntityBase {
    @Expose
    private Date data;
    @Expose
    private Date dataCriacao;
    @Expose
    private Date dataExclusao;
    @Expose
    private String descricao;
    @Expose
    private boolean exibirResumo;
    @Expose
    private long id;
    @Expose
    private int idCategoria;
    @Expose
    private Integer idSubcategoria;
    @Expose
    private double meta;
    @Expose
    private boolean notify_over;
    /**
     * New budgets default to the income type. isDespesa and isReceita compare against this field,
     * and a null tipo makes both of them false.
     */
    @Expose
    private Tipo tipo = Tipo.RECEITA;
    /**
     * Defaults to true; somarTodos and somarSubcategorias default to false.
     */
    @Expose
    private boolean considerarNaoSomadas = true;
    @Expose
    private boolean somarTodos = false;
    @Expose
    private boolean somarSubcategorias = false;
    private double realizadoPrincipal;
    private double realizadoSecundario;
    private int color;
    /**
     * Alert threshold in percent, compared against getPercentualRealizado; the default is 80.
     */
    private double percentualAlerta = 80d;
    /**
     * -1 means no icon has been chosen; getIconId replaces it on first read.
     */
    private int iconId = -1;

    public boolean isExcluido() {
        return getDataExclusao() != null;
    }

    public boolean isConsiderarNaoSomadas() {
        return considerarNaoSomadas;
    }

    public boolean isDespesa() {
        return tipo == Tipo.DESPESA;
    }

    public boolean isExibirResumo() {
        return exibirResumo;
    }

    public boolean isIdCategoriaNegativo() {
        return getIdCategoria() < 0;
    }

    public boolean isNotifyOver() {
        return notify_over;
    }

    public boolean isReceita() {
        return tipo == Tipo.RECEITA;
    }

    public boolean isSomarSubcategorias() {
        return somarSubcategorias;
    }

    public boolean isSomarTodos() {
        return somarTodos;
    }

    public boolean hasSubcategoria() {
        // A subcategory counts only when it is non-null and positive. setIdSubcategoria already
        // maps zero and negatives to null, so values set through the setter only need the null
        // check.
        return idSubcategoria != null && idSubcategoria > 0;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setConsiderarNaoSomadas(boolean considerarNaoSomadas) {
        this.considerarNaoSomadas = considerarNaoSomadas;
    }

    public void setData(Date date) {
        // Stores the date moved to day 1 of its month, so every date in a month maps to the same
        // budget month; for example the 17th becomes the 1st. Null stays null.
        data = date != null ? DateUtils.toDateTime(date).withDayOfMonth(1).toDate() : null;
    }

    public void setDataCriacao(Date dataCriacao) {
        this.dataCriacao = dataCriacao;
    }

    public void setDataExclusao(Date dataExclusao) {
        this.dataExclusao = dataExclusao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setRealizadoPrincipal(double realizadoPrincipal) {
        this.realizadoPrincipal = realizadoPrincipal;
    }

    public void setExibirResumo(boolean exibirResumo) {
        this.exibirResumo = exibirResumo;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIdCategoria(int idCategoria) {
        this.idCategoria = idCategoria;
    }

    public void setIdSubcategoria(Integer idSubcategoria) {
        // Zero or negative ids are treated as "no subcategory" and stored as null. This keeps
        // hasSubcategoria and getHash consistent.
        if (idSubcategoria != null && idSubcategoria <= 0) {
            idSubcategoria = null;
        }
        this.idSubcategoria = idSubcategoria;
    }

    public void setMeta(double meta) {
        this.meta = meta;
    }

    public void setNotifyOver(boolean notifyOver) {
        notify_over = notifyOver;
    }

    /**
     * Builds a subcategory when hasSubcategoria holds, otherwise a category. Despesa or Receita is
     * chosen by isDespesa. The budget's description becomes the name, and getIconId supplies the
     * icon, so the default icon applies when none was set. The caller chooses C through the
     * unchecked cast at the end, so a C that does not match the built type fails only where the
     * result is used.
     */
    public <C extends CategoriaBase> C criarCategoria() {
        CategoriaBase categoria;
        if (hasSubcategoria()) {
            SubcategoriaBase subcategoria;
            if (isDespesa()) {
                subcategoria = new SubcategoriaDespesa();
            } else {
                subcategoria = new SubcategoriaReceita();
            }
            categoria = subcategoria;
            // Unboxing here cannot see null, because hasSubcategoria already checked for it. The
            // parent category id is copied too, so the subcategory still points at its category.
            subcategoria.setId(getIdSubcategoria());
            categoria.setNome(getDescricao());
            categoria.setCor(getColor());
            categoria.setIconId(getIconId());
            subcategoria.setIdCategoria(getIdCategoria());
        } else {
            if (isDespesa()) {
                categoria = new CategoriaDespesa();
            } else {
                categoria = new CategoriaReceita();
            }
            categoria.setId(getIdCategoria());
            categoria.setNome(getDescricao());
            categoria.setCor(getColor());
            categoria.setIconId(getIconId());
        }
        return (C) categoria;
    }

    public void setRealizadoSecundario(double realizadoSecundario) {
        this.realizadoSecundario = realizadoSecundario;
    }

    public void setPercentualAlerta(double percentualAlerta) {
        this.percentualAlerta = percentualAlerta;
    }

    public void setSomarSubcategorias(boolean somarSubcategorias) {
        this.somarSubcategorias = somarSubcategorias;
    }

    public double getPercentualRealizado() {
        // Percentage of the goal already reached. For example, meta 200 and total 150 give (150 /
        // 200) × 100 = 75. A zero goal returns 0 instead of dividing by zero.
        return getMeta() != 0d ? (getValorTotal() / getMeta()) * 100 : 0;
    }

    public void setSomarTodos(boolean somarTodos) {
        this.somarTodos = somarTodos;
    }

    public int getColor() {
        return color;
    }

    public void setTipo(Tipo tipo) {
        this.tipo = tipo;
    }

    public Date getData() {
        return data;
    }

    public Date getDataCriacao() {
        return dataCriacao;
    }

    public Date getDataExclusao() {
        return dataExclusao;
    }

    public String getDescricao() {
        return descricao;
    }

    public double getRealizadoPrincipal() {
        return realizadoPrincipal;
    }

    public int getIconId() {
        // ícone padrão quando nenhum foi definido
        if (iconId == -1) {
            // Writes the default back into the field, so from the first read on the object holds
            // the default icon rather than -1.
            iconId = 683;
        }
        return iconId;
    }

    public long getId() {
        return id;
    }

    public int getIdCategoria() {
        return idCategoria;
    }

    public Integer getIdSubcategoria() {
        return idSubcategoria;
    }

    public double getMeta() {
        return meta;
    }

    public double getRealizadoSecundario() {
        return realizadoSecundario;
    }

    public double getPercentualAlerta() {
        return percentualAlerta;
    }

    public double getValorRestante() {
        // Negative once the budget is exceeded: meta 100 and total 130 give -30.
        return getMeta() - getValorTotal();
    }

    public Tipo getTipo() {
        return tipo;
    }

    public int getHash() {
        if (getDescricao() == null) {
            return -1;
        }
        // Joins description, id and subcategory id (or "" when there is none) and hashes the text.
        // For example, "Food", 5 and 12 hash the string "Food512". A null description
        // short-circuits to -1.
        return (getDescricao() + String.valueOf(getId()) + (getIdSubcategoria() != null ? String.valueOf(getIdSubcategoria()) : "")).hashCode();
    }

    public enum Tipo {DESPESA, RECEITA}

    public double getValorTotal() {
        // Sum of the primary and secondary realised amounts. Both percentage and remaining value
        // derive from this, so changing it changes both.
        return getRealizadoPrincipal() + getRealizadoSecundario();
    }
}
