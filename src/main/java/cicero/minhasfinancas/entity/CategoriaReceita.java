package cicero.minhasfinancas.entity;

/**
 * Income category that adds nothing to the base.
 */
public class CategoriaReceita extends CategoriaBase {
}
