/*
 * Lazily created singleton bound to the subcategorias_despesas Firestore collection, with its
 * behaviour inherited from SubcategoriasBaseCollection; getInstance returns the first instance on
 * later calls.
 */
package cicero.minhasfinancas.manager.firestore.collections;

import cicero.minhasfinancas.manager.firestore.collections.base.SubcategoriasBaseCollection;

public class SubcategoriasDespesasCollection extends SubcategoriasBaseCollection {

    private static SubcategoriasDespesasCollection instance;

    private SubcategoriasDespesasCollection() {
        super("subcategorias_despesas");
    }

    public static SubcategoriasDespesasCollection getInstance() {
        if (instance == null)
            instance = new SubcategoriasDespesasCollection();

        return instance;
    }
}
