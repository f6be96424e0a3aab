package cicero.minhasfinancas.entity;

/**
 * Subcategory of an expense category.
 */
public class SubcategoriaDespesa extends SubcategoriaBase {

    /** The catch-all subcategory ("Outros") is not shown: menus, filters and charts use the category alone. */
    public boolean isHidden() {
        return isCategoriaOutros();
    }
}
