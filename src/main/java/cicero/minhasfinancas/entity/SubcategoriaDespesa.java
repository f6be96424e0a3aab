package cicero.minhasfinancas.entity;

/**
 * Subcategory of an expense category.
 */
public class SubcategoriaDespesa extends SubcategoriaBase {
}
