/*
 * Adds a parent category id to the category base so a subcategory can point at its category. Two
 * extra setters accept a nullable Integer under two names and store 0 when given null.
 */
package cicero.minhasfinancas.entity;

import com.google.gson.annotations.Expose;

public class SubcategoriaBase extends CategoriaBase {
    @Expose
    private int idCategoria;

    public int getIdCategoria() {
        return idCategoria;
    }

    public void setIdCategoria(int idCategoria) {
        this.idCategoria = idCategoria;
    }

    public void setCategoriaId(Integer categoriaId) {
        // A null id becomes 0, because the field is a primitive int.
        setIdCategoria(categoriaId != null ? categoriaId : 0);
    }

    public void setCategoryId(Integer categoryId) {
        setIdCategoria(categoryId != null ? categoryId : 0);
    }
}
