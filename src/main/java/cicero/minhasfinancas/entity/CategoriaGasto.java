/*
 * Holds one link between an expense and a category as three ids set once in the constructor; there
 * are no setters, so changing a link means building a new object.
 */
package cicero.minhasfinancas.entity;

/**
 * Link between an expense and one of its categories (table categoria_gasto of the old version).
 */
public class CategoriaGasto {

    private long id;
    private long idCategoria;
    private long idGasto;

    public CategoriaGasto(long id, long idCategoria, long idGasto) {
        this.id = id;
        this.idCategoria = idCategoria;
        this.idGasto = idGasto;
    }

    public long getId() {
        return id;
    }

    public long getIdCategoria() {
        return idCategoria;
    }

    public long getIdGasto() {
        return idGasto;
    }
}
