/*
 * Declares the income subcategory type, adding nothing to the subcategory base.
 */
package cicero.minhasfinancas.entity;

public class SubcategoriaReceita extends SubcategoriaBase {
}
