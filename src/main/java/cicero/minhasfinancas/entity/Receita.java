package cicero.minhasfinancas.entity;

import cicero.minhasfinancas.entity.base.TransacaoPrincipal;

/**
 * Income transaction tied to income categories and subcategories.
 */
public class Receita extends TransacaoPrincipal<CategoriaReceita, SubcategoriaReceita> {
    @Override
    public String getPreferenciaAntecedencia() {
        // Key of the preference that holds the advance notice for income.
        return "ANTECEDENCIA_DEPOSITOS";
    }
}
