/*
 * Holds one category/subcategory split of an amount with a description, and matches such splits
 * against each other. An entry can be built from category objects, whose ids are copied in, or
 * from stored ids alone, so the object fields may be null while the ids are set. matches compares
 * either way, and equals, indexOf and removeMatching all build on it. setCategoria and
 * setSubcategoria keep each object and its id in step, while setIdCategoria and setIdSubcategoria
 * change only the id.
 */
package cicero.minhasfinancas.entity;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.entity.base.EntityBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class CategoriaValor<C extends CategoriaBase, S extends CategoriaBase> extends EntityBase {

    private long idRegistro;

    private boolean ativo;

    private int idCategoria;

    private int idSubcategoria;

    private C categoria;

    private S subcategoria;

    private double valor;

    private Date data;

    private String descricao;

    private long codigo;

    public CategoriaValor(C categoria, S subcategoria, double valor, String descricao) {
        this.categoria = categoria;
        this.subcategoria = subcategoria;

        this.valor = valor;
        this.descricao = descricao;

        // Ids are copied only for non-null objects, so a null category leaves idCategoria at 0.
        if (categoria != null)
            this.idCategoria = idOf(categoria);
        if (subcategoria != null)
            this.idSubcategoria = idOf(subcategoria);
    }

    /**
     * A category with a null id maps to 0, the same value an unset id field has.
     */
    private static int idOf(CategoriaBase categoria) {
        Integer id = categoria.getId();
        return id != null ? id : 0;
    }

    /**
     * Builds an entry from stored ids without the category objects, so matching it relies on the
     * id branch of matches.
     */
    public CategoriaValor(long idRegistro, double valor, int idCategoria, int idSubcategoria, String descricao, Date data) {
        this.idRegistro = idRegistro;
        this.valor = valor;
        this.descricao = descricao;
        this.data = data;
        this.idCategoria = idCategoria;
        this.idSubcategoria = idSubcategoria;
    }

    public CategoriaValor() {
    }

    /**
     * Returns the index of the first entry that matches objeto, comparing amounts only when
     * compararValor is true; a null objeto or no match gives -1.
     */
    public static <C extends CategoriaBase, S extends CategoriaBase> int indexOf(@NonNull ArrayList<CategoriaValor<C, S>> list, CategoriaValor<C, S> objeto, boolean compararValor) {
        if (objeto == null)
            return -1;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).matches(objeto, compararValor))
                return i;
        }
        return -1;
    }

    /**
     * Removes every entry matching objeto, whatever its amount. Unlike indexOf it has no null
     * check, so objeto must not be null.
     */
    public static <C extends CategoriaBase, S extends CategoriaBase> void removeMatching(@NonNull ArrayList<CategoriaValor<C, S>> list, CategoriaValor<C, S> objeto) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).matches(objeto, false)) {
                list.remove(i);
                // Steps back so the element that shifted into index i after the removal is checked
                // too; without it the second of two matching neighbours would stay in the list.
                i--;
            }
        }
    }

    public void setIdSubcategoria(int idSubcategoria)
    {
        this.idSubcategoria = idSubcategoria;
    }

    public void setIdRegistro(long idRegistro) {
        this.idRegistro = idRegistro;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setSubcategoria(S subcategoria) {
        this.subcategoria = subcategoria;
        if (subcategoria != null)
            this.idSubcategoria = idOf(subcategoria);
        else
            this.idSubcategoria = 0;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    /**
     * Amounts are compared with Double.compare, so 0.0 and -0.0 differ. Categories match if both
     * object pairs are equal or both id pairs are equal, so an entry holding objects matches an
     * id-only entry with the same ids. Descriptions compare with null read as "", so a null and an
     * empty description match.
     */
    public boolean matches(CategoriaValor objeto, boolean compararValor) {
        return (!compararValor || Double.compare(objeto.valor, this.valor) == 0) &&
                (Objects.equals(this.categoria, objeto.categoria) &&
                        Objects.equals(this.subcategoria, objeto.subcategoria)
                ||
                this.getIdCategoria() == objeto.getIdCategoria() &&
                this.getIdSubcategoria() == objeto.getIdSubcategoria()
                )
                &&
                Objects.equals(cicero.minhasfinancas.util.Objects.firstNonNull(this.descricao, ""), cicero.minhasfinancas.util.Objects.firstNonNull(objeto.descricao, ""));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, then matches including the amount.
        if (o == null || getClass() != o.getClass()) return false;
        CategoriaValor<?, ?> that = (CategoriaValor<?, ?>) o;
        return matches(that, true);
    }

    public C getCategoria() {
        return categoria;
    }

    public Date getData() {
        return data;
    }

    public long getCodigo() {
        return codigo;
    }

    @Override
    public int hashCode() {
        // Hashes only the amount and the description, with a null description taken as "", since
        // entries may be equal through either their objects or their ids.
        return Objects.hash(valor, cicero.minhasfinancas.util.Objects.firstNonNull(descricao, ""));
    }

    public int getIdCategoria() {
        return idCategoria;
    }

    public int getIdSubcategoria() {
        return idSubcategoria;
    }

    public long getIdRegistro() {
        return idRegistro;
    }

    public String getDescricao() {
        return descricao;
    }

    public S getSubcategoria() {
        return subcategoria;
    }

    public double getValor() {
        return valor;
    }

    public boolean isAtivo() {
        return ativo;
    }

    public void setCategoria(C categoria) {
        this.categoria = categoria;
        // Clearing the category also resets its id to 0, so the id branch of matches stops pairing
        // it with its former category.
        if (categoria != null)
            this.idCategoria = idOf(categoria);
        else
            this.idCategoria = 0;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }

    public void setCodigo(long codigo) {
        this.codigo = codigo;
    }

    public void setIdCategoria(int idCategoria) {
        this.idCategoria = idCategoria;
    }

    private boolean excluido;

    public boolean isExcluido() {
        return excluido;
    }

    /**
     * A null flag is stored as false.
     */
    public void setExcluido(Boolean excluido) {
        this.excluido = excluido != null && excluido;
    }
}
