/*
 * Lazily created singleton bound to the subcategorias_receitas Firestore collection, with its
 * behaviour inherited from SubcategoriasBaseCollection; getInstance returns the first instance on
 * later calls.
 */
package cicero.minhasfinancas.manager.firestore.collections;

import cicero.minhasfinancas.manager.firestore.collections.base.SubcategoriasBaseCollection;

public class SubcategoriasReceitasCollection extends SubcategoriasBaseCollection {

    private static SubcategoriasReceitasCollection instance;

    private SubcategoriasReceitasCollection() {
        super("subcategorias_receitas");
    }

    public static SubcategoriasReceitasCollection getInstance() {
        if (instance == null)
            instance = new SubcategoriasReceitasCollection();

        return instance;
    }
}
