/*
 * Empty marker type implemented by TotalCartoes and TotalFinancas; it declares no methods.
 */
package cicero.minhasfinancas.entity.system;

public interface Total {}
