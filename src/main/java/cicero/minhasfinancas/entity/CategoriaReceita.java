/*
 * Income category whose getTotal returns the base class sum of the principal and secondary values.
 */
package cicero.minhasfinancas.entity;

public class CategoriaReceita extends CategoriaBase {

    public double getTotal() {
        return getValorTotal();
    }
}
