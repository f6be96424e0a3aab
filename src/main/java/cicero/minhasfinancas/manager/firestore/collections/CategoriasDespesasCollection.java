/*
 * Lazily created singleton bound to the categorias_despesas Firestore collection, with its
 * behaviour inherited from CategoriasBaseCollection; getInstance returns the first instance on
 * later calls.
 */
package cicero.minhasfinancas.manager.firestore.collections;

import cicero.minhasfinancas.manager.firestore.collections.base.CategoriasBaseCollection;

public class CategoriasDespesasCollection extends CategoriasBaseCollection {

    private static CategoriasDespesasCollection instance;

    private CategoriasDespesasCollection() {
        super("categorias_despesas");
    }

    public static CategoriasDespesasCollection getInstance() {
        if (instance == null)
            instance = new CategoriasDespesasCollection();

        return instance;
    }
}
