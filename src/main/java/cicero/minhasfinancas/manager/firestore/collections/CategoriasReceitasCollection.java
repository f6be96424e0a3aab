/*
 * Lazily created singleton bound to the categorias_receitas Firestore collection, with its
 * behaviour inherited from CategoriasBaseCollection; getInstance returns the first instance on
 * later calls.
 */
package cicero.minhasfinancas.manager.firestore.collections;

import cicero.minhasfinancas.manager.firestore.collections.base.CategoriasBaseCollection;

public class CategoriasReceitasCollection extends CategoriasBaseCollection {

    private static CategoriasReceitasCollection instance;

    private CategoriasReceitasCollection() {
        super("categorias_receitas");
    }

    public static CategoriasReceitasCollection getInstance() {
        if (instance == null)
            instance = new CategoriasReceitasCollection();

        return instance;
    }
}
