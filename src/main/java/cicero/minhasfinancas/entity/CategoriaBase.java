/*
 * Base category entity: it holds the id, name, color, icon, exclusion date and two running totals
 * that screens add up. Subclasses change behavior by overriding getDefaultIconId, which getIconId
 * falls back to on first read, and isPadrao, which here means the catch-all category. Two
 * categories are equal when their ids match, or when both ids are null.
 */
package cicero.minhasfinancas.entity;

import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.base.EntityBase;

import com.google.gson.annotations.Expose;

import java.util.Date;

import org.joda.time.LocalDate;

public class CategoriaBase extends EntityBase {

    @Expose
    private Integer id;
    @Expose
    private int cor;
    private double valorPrincipal;
    private double valorSecundario;
    @Expose
    private boolean naoConsiderarTopCategorias;
    @Expose
    private String nome;
    @Expose
    private Date dataExclusao;
    @Expose
    private int iconId = -1;


    public double getValorTotal() {
        return getValorPrincipal() + getValorSecundario();
    }

    public int getCorResource() {
        // Maps a few specific stored color values to darker theme colors and every other value to
        // R.color.branco. The lookup goes through App.getInstance(), so it needs the application
        // instance to exist.
        if (getCor() == -141259 || getCor() == -13784) {
            return ContextCompat.getColor(App.getInstance(), R.color.yellow_900);
        } else if (getCor() == -4142541 || getCor() == -2825897) {
            return ContextCompat.getColor(App.getInstance(), R.color.lime_900);
        } else if (getCor() == -16718218) {
            return ContextCompat.getColor(App.getInstance(), R.color.green_900);
        } else {
            return ContextCompat.getColor(App.getInstance(), R.color.branco);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two unsaved categories, both with null ids, count as equal; otherwise both ids must be
        // present and equal.
        CategoriaBase categoria = (CategoriaBase)o;
        return categoria != null &&
                ((categoria.getId() == null && getId() == null) || (categoria.getId() != null && getId() != null && categoria.getId().equals(getId())));
    }

    public int getCor() {
        return cor;
    }

    public Date getDataExclusao() {
        return dataExclusao;
    }

    public String getNome() {
        return nome;
    }

    public double getValorSecundario() {
        return valorSecundario;
    }

    public String getDescricao() {
        return getNome();
    }

    public int getIconId() {
        // -1 marks "not chosen". On first read it is replaced by getDefaultIconId and stored, so a
        // subclass override of that method decides the icon: 667 here, 252 in CategoriaConta.
        if (iconId == -1) {
            iconId = getDefaultIconId();
        }
        return iconId;
    }


    public void setNome(String nome) {
        this.nome = nome;
    }
    public Integer getId() {
        return id;
    }

    public double getValorPrincipal() {
        return valorPrincipal;
    }

    public boolean isExcluida() {
        // A category counts as excluded from its exclusion day on, that day included; a future
        // exclusion date does not count yet. Compare CartaoCredito.isExcluido, which counts from
        // the start of the month.
        return this.dataExclusao != null && !LocalDate.fromDateFields(dataExclusao)
                .isAfter(LocalDate.now());
    }

    public boolean isNaoConsiderarTopCategorias() {
        return naoConsiderarTopCategorias;
    }


    public boolean isCategoriaOutros() {
        // Exact, case-sensitive match on the three names, so "outros" in lowercase does not count.
        return !TextUtils.isEmpty(getNome()) &&
                (nome.equals("Outros") || nome.equals("Otros") ||
                        nome.equals("Others"));
    }

    @Override
    public String toString() {
        return getNome();
    }

    public void setDataExclusao(Date dataExclusao) {
        this.dataExclusao = dataExclusao;
    }

    public int getDefaultIconId() {
        return 667;
    }

    public void setValorSecundario(double valorSecundario) {
        this.valorSecundario = valorSecundario;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setValorPrincipal(double valorPrincipal) {
        this.valorPrincipal = valorPrincipal;
    }

    public void setCor(int cor) {
        this.cor = cor;
    }

    public void ignoreInt(int i){}

    public void setNaoConsiderarTopCategorias(boolean naoConsiderarTopCategorias) {
        this.naoConsiderarTopCategorias = naoConsiderarTopCategorias;
    }

    /**
     * The catch-all category is the system default one.
     */
    public boolean isPadrao() {
        return isCategoriaOutros();
    }
}
